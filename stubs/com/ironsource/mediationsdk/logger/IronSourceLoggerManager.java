// Stand-in for the IronSource mediation SDK's log manager: writes the adapter's lines to Android's log.
package com.ironsource.mediationsdk.logger;

import android.util.Log;

public class IronSourceLoggerManager {

    private static final IronSourceLoggerManager sLogger = new IronSourceLoggerManager();

    public static IronSourceLoggerManager getLogger() {
        return sLogger;
    }

    public void log(IronSourceLogger.IronSourceTag tag, String message, int level) {
        Log.d("IronSource " + tag, message);
    }
}
