package com.tellalin.nexagemraid.a;

/**
 * The MRAID engine's log level.
 */
public class b {

    private static a_2 level = a_2.error;

    public static void a(a_2 logLevel) {
        level = logLevel;
    }

    public enum a_2 {
        verbose, error
    }
}
