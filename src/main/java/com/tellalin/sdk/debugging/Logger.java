/*
 * Each method writes to logcat under the "Tellalin" tag only while shouldLog is true; d, i and e
 * map to the matching Log levels, and stack traces are written at error level.
 */
package com.tellalin.sdk.debugging;

import android.util.Log;

/**
 * The SDK's log, written to logcat under the tag "Tellalin" only while debugging is switched on
 * (TellalinAds.Debugging.shouldDebug).
 */
public final class Logger {

    private static final String TAG = "Tellalin";
    /**
     * Off by default: nothing is logged until setShouldLog(true) is called.
     */
    private static boolean shouldLog = false;

    private Logger() {
    }

    public static boolean getShouldLog() {
        return shouldLog;
    }

    public static void setShouldLog(boolean log) {
        shouldLog = log;
    }

    public static void d(String msg) {
        if (shouldLog) Log.d(TAG, msg);
    }

    public static void i(String msg) {
        if (shouldLog) Log.i(TAG, msg);
    }

    public static void e(String msg) {
        if (shouldLog) Log.e(TAG, msg);
    }

    public static void printStackTrace(String msg, Throwable t) {
        if (shouldLog) Log.e(TAG, msg, t);
    }

    public static void printStackTrace(Throwable t) {
        // Logs the throwable with an empty message.
        printStackTrace("", t);
    }
}
