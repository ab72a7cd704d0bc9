/*
 * Stand-in for the AppNext SDK entry point (stubs/, no real SDK here): init only records that the
 * SDK was started, which every later ad load needs.
 */
package com.appnext.base;

import android.content.Context;

public class Appnext {

    static volatile boolean initialised = false;

    public static void init(Context context) {
        initialised = context != null;
    }
}
