package com.tellalin.nexagemraid.a;

import android.util.Log;

/**
 * The MRAID engine's log: its messages reach logcat (tag "MRAID") only at level verbose.
 */
public class b {

    private static a_2 level = a_2.error;

    public static void a(a_2 logLevel) {
        level = logLevel;
    }

    public static void log(String message) {
        if (level == a_2.verbose) Log.d("MRAID", message);
    }

    public enum a_2 {
        verbose, error
    }
}
