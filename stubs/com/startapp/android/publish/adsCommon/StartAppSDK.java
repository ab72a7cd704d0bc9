/*
 * Stand-in for the StartApp SDK's StartAppSDK: it keeps the app id that StartAppAd loads need.
 */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK {

    static String appId;

    /** Return ads are not served by the stand-in, whatever the flag says. */
    public static void init(Activity activity, String appId, boolean returnAds) {
        StartAppSDK.appId = appId;
    }
}
