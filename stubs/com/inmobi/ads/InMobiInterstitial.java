// Stand-in for the InMobi ads SDK's full-screen ad (interstitial or rewarded, as its placement is set up). It shows
// nothing real: load asks InMobiSdk.requestAd for a fill, and show plays the callbacks of an ad that is watched,
// tapped (plain ad) or rewarded (rewarded ad), then closed. Every callback comes later, on the main looper.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {

    public interface InterstitialAdListener2 {

        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial ad);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdDismissed(InMobiInterstitial ad);

        void onUserLeftApplication(InMobiInterstitial ad);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mPlacementId;
    private final InterstitialAdListener2 mListener;
    private Map<String, String> mExtras;
    // The loaded ad: null when there is none, else whether it is rewarded.
    private Boolean mAd;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    public void setExtras(Map<String, String> extras) {
        mExtras = extras;
    }

    public void load() {
        mHandler.post(() -> {
            mAd = InMobiSdk.requestAd(mPlacementId);
            if (mAd == null) {
                mListener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill for placement " + mPlacementId));
                return;
            }
            mListener.onAdReceived(this);
            mListener.onAdLoadSucceeded(this);
        });
    }

    public boolean isReady() {
        return mAd != null;
    }

    public void show() {
        final Boolean ad = mAd;
        mAd = null;
        mHandler.post(() -> {
            if (ad == null) {
                mListener.onAdDisplayFailed(this);
                return;
            }
            mListener.onAdWillDisplay(this);
            mListener.onAdDisplayed(this);
            if (ad) {
                mListener.onAdRewardActionCompleted(this, new HashMap<Object, Object>());
            } else {
                mListener.onAdInteraction(this, new HashMap<Object, Object>());
            }
            mListener.onAdDismissed(this);
        });
    }
}
