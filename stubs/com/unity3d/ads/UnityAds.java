/*
 * Stand-in for the Unity Ads SDK (2.x-era API). It shows nothing and holds one placement,
 * "rewardedVideo". All events come later on the main looper. initialize with a game id makes the
 * placement ready (onUnityAdsReady); an empty game id gives onUnityAdsError(INITIALIZE_FAILED).
 * show of a ready placement uses it up and plays start, finish COMPLETED, then the next ad is
 * ready; show with nothing ready gives onUnityAdsError(SHOW_ERROR).
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {

    public enum FinishState {
        ERROR,
        COMPLETED
    }

    public enum UnityAdsError {
        INITIALIZE_FAILED,
        SHOW_ERROR
    }

    private static final String PLACEMENT = "rewardedVideo";
    private static IUnityAdsListener listener;
    private static boolean ready = false;

    public UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        initialize(activity, gameId, listener, false);
    }

    /** Test mode changes nothing here: the stand-in never serves real ads. */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener, boolean testMode) {
        listener = unityAdsListener;
        if (gameId == null || gameId.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "no game id");
                }
            });
        } else {
            fill();
        }
    }

    /** The stand-in keeps no debug log. */
    public static void setDebugMode(boolean debugMode) {
    }

    public static void show(Activity activity) {
        if (listener == null) return;
        if (!ready) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement " + PLACEMENT + " is not ready");
                }
            });
            return;
        }
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsStart(PLACEMENT);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
            }
        });
        fill();
    }

    private static void fill() {
        post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onUnityAdsReady(PLACEMENT);
            }
        });
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
