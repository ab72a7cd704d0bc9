package com.tellalin.nexagemraid.util;

import android.util.Log;

/**
 * The MRAID engine's log: its messages reach logcat (tag "MRAID") only at level verbose.
 */
public class MraidLog {

    private static Level level = Level.error;

    public static void setLevel(Level logLevel) {
        level = logLevel;
    }

    public static void log(String message) {
        if (level == Level.verbose) Log.d("MRAID", message);
    }

    public enum Level {
        verbose, error
    }
}
