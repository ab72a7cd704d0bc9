/*
 * Stand-in for Google Mobile Ads' MobileAds (play-services-ads-lite 19.0.1 signatures): hands out
 * the one rewarded-video object of the process. That object shows nothing. loadAd answers later
 * on the main looper: loaded for a non-empty ad unit id, else failed with
 * ERROR_CODE_INVALID_REQUEST. show() of a loaded video uses it up and plays opened, started,
 * completed, rewarded, closed; show() with nothing loaded does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    private static RewardedVideoAd rewardedVideoAd;

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideo();
        }
        return rewardedVideoAd;
    }

    private static final class RewardedVideo implements RewardedVideoAd {

        private RewardedVideoAdListener listener;
        private boolean loaded = false;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest adRequest) {
            final boolean valid = adRequest != null && adUnitId != null && !adUnitId.isEmpty();
            post(new Runnable() {
                @Override
                public void run() {
                    loaded = valid;
                    if (listener == null) return;
                    if (valid) {
                        listener.onRewardedVideoAdLoaded();
                    } else {
                        listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                }
            });
        }

        @Override
        public void show() {
            if (!loaded) return;
            loaded = false;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onRewardedVideoAdOpened();
                }
            });
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onRewardedVideoStarted();
                }
            });
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onRewardedVideoCompleted();
                }
            });
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onRewarded(new RewardItem() {
                    });
                }
            });
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onRewardedVideoAdClosed();
                }
            });
        }

        private static void post(Runnable event) {
            new Handler(Looper.getMainLooper()).post(event);
        }
    }
}
