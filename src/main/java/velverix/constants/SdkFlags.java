/*
 * Holds two mutable process-wide switches: logging on and test mode off by default.
 */
package velverix.constants;

public class SdkFlags {
    public static boolean loggingEnabled = true;
    public static boolean testMode = false;
}
