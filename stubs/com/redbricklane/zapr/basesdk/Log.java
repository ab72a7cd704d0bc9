/*
 * Stand-in for the Zapr SDK's log settings (stubs/, no real SDK here): it keeps the level asked for.
 */
package com.redbricklane.zapr.basesdk;

public class Log {

    public enum LOG_LEVEL { verbose, error }

    private static LOG_LEVEL logLevel = LOG_LEVEL.error;

    public static void setLogLevel(LOG_LEVEL level) {
        logLevel = level;
    }
}
