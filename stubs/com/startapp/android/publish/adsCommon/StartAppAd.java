/*
 * Stand-in for the StartApp SDK's StartAppAd, an interstitial that shows nothing. All events come
 * later on the main looper. loadAd receives an ad when StartAppSDK.init was given an app id, else
 * it fails with a message. showAd of a received ad uses it up and tells adDisplayed, then
 * adHidden; with nothing received it tells adNotDisplayed.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {

    private boolean ready = false;

    public StartAppAd(Context context) {
    }

    /** The stand-in shows no splash screen. */
    public static void disableSplash() {
    }

    public void loadAd(final AdEventListener listener) {
        final String appId = StartAppSDK.appId;
        post(new Runnable() {
            @Override
            public void run() {
                ready = appId != null && !appId.isEmpty();
                if (ready) {
                    errorMessage = null;
                    listener.onReceiveAd(StartAppAd.this);
                } else {
                    errorMessage = "StartAppSDK.init was given no app id";
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(final AdDisplayListener listener) {
        if (!ready) {
            errorMessage = "no ad received";
            post(new Runnable() {
                @Override
                public void run() {
                    listener.adNotDisplayed(StartAppAd.this);
                }
            });
            return;
        }
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                listener.adDisplayed(StartAppAd.this);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.adHidden(StartAppAd.this);
            }
        });
    }

    /** The shown ad closes by itself, so the activity's lifecycle has nothing to pass on. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onBackPressed() {
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
