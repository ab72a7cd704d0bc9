/*
 * Stand-in for the Zapr audience ("data") SDK (stubs/, no real SDK here): it records whether it
 * was started or killed and whether it may ask for permissions; it collects and sends nothing.
 */
package com.redbricklane.zaprSdkBase;

import android.content.Context;

public class Zapr {

    private static boolean requestForPermissionsEnabled = true;
    private static boolean started = false;

    public static void setRequestForPermissionsEnabled(boolean enabled) {
        requestForPermissionsEnabled = enabled;
    }

    public static void start(Context context) {
        started = true;
    }

    public static void killSdk(Context context) {
        started = false;
    }
}
