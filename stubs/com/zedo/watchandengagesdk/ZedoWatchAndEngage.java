/*
 * Stand-in for the Zedo Watch and Engage SDK, a rewarded video that shows nothing. All events come
 * later on the main looper. initialize with a key succeeds (onInitialized), with an empty key it
 * fails (onInitializationFailed). loadAd after a successful initialize gives onAdLoaded, else
 * onError. showAd of a loaded ad uses it up and plays opened, video started, rewarded, closed;
 * with nothing loaded it gives onError (to the listener of initialize, if any).
 */
package com.zedo.watchandengagesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zedo.watchandengagesdk.listener.AdBehavior;

public class ZedoWatchAndEngage {

    private static AdBehavior listener;
    private static boolean initialized = false;
    private static boolean loaded = false;

    public static void initialize(String key, AdBehavior adBehavior, Activity activity) {
        listener = adBehavior;
        initialized = key != null && !key.isEmpty();
        post(new Runnable() {
            @Override
            public void run() {
                if (initialized) {
                    listener.onInitialized();
                } else {
                    listener.onInitializationFailed();
                }
            }
        });
    }

    public static void loadAd(Activity activity) {
        if (!initialized) {
            error();
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public static void showAd(Activity activity) {
        if (!loaded) {
            error();
            return;
        }
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdOpened();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoStarted();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewarded();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed();
            }
        });
    }

    private static void error() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError();
            }
        });
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
