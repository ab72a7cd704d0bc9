package com.tellalin.sdk.utils;

import android.content.Context;

import com.tellalin.sdk.debugging.Logger;

/**
 * The debug log of ad events.
 */
public final class DebugLogUtils {

    private DebugLogUtils() {
    }

    public static void log(Context context, String msg) {
        Logger.d(msg);
    }
}
