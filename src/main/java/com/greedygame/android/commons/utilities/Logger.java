package com.greedygame.android.commons.utilities;

import android.text.TextUtils;
import android.util.Log;

/**
 * Logcat output of the SDK, each line tagged with the SDK version.
 */
public class Logger {
    private static final String TAG = "GreedyGame";

    /** Set from SDKHelper when the configuration is built. */
    public static String SDK_VERSION = "";

    private static boolean sDebug;

    /**
     * Debug lines are written when logcat allows the "GreedyGame" tag at DEBUG level. A missing game
     * id is reported, since no campaign can be served without it.
     */
    public static void checkDebug(String gameId) {
        sDebug = Log.isLoggable(TAG, Log.DEBUG);
        if (TextUtils.isEmpty(gameId)) {
            e(TAG, "No game id in the application's meta-data");
        }
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, "[" + SDK_VERSION + "] " + msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, "[" + SDK_VERSION + "] " + msg);
    }
}
