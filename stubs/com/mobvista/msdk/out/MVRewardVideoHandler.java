/*
 * Stand-in for the MobVista SDK's rewarded-video handler (stubs/, no real SDK, ad server or player
 * here). A load succeeds when the SDK was initialised and the unit id is set, and fails through
 * onVideoLoadFail otherwise. A show of a loaded video with a reward id uses it up and plays it to
 * the end: onAdShow, then onAdClose(true, reward id, one reward). A show with nothing loaded or no
 * reward id fails through onShowFail. Nothing is shown, so no click is reported. Every callback is
 * posted to the main looper, never run inside the call.
 */
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MVRewardVideoHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private RewardVideoListener listener;
    private volatile boolean loaded = false;

    public MVRewardVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return loaded;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (!MobVistaSDKFactory.initialised) {
                    listener.onVideoLoadFail("SDK is not initialised");
                } else if (!MobVistaSDKFactory.isSet(unitId)) {
                    listener.onVideoLoadFail("Unit id is not set");
                } else {
                    loaded = true;
                    listener.onVideoLoadSuccess(unitId);
                }
            }
        });
    }

    public void show(final String rewardId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (!loaded) {
                    listener.onShowFail("No video loaded for unit " + unitId);
                } else if (!MobVistaSDKFactory.isSet(rewardId)) {
                    listener.onShowFail("Reward id is not set");
                } else {
                    loaded = false;
                    listener.onAdShow();
                    listener.onAdClose(true, rewardId, 1);
                }
            }
        });
    }
}
