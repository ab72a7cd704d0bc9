/*
 * Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads-lite 19.0.1 signatures). It
 * shows nothing. loadAd answers later on the main looper: loaded when an ad unit id is set, else
 * failed with ERROR_CODE_INVALID_REQUEST. show() of a loaded ad uses it up and tells onAdOpened,
 * then onAdClosed; show() with nothing loaded does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public final void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public final void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public final void loadAd(AdRequest adRequest) {
        final boolean valid = adRequest != null && adUnitId != null && !adUnitId.isEmpty();
        post(new Runnable() {
            @Override
            public void run() {
                loaded = valid;
                if (adListener == null) return;
                if (valid) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public final void show() {
        if (!loaded) return;
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdOpened();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdClosed();
            }
        });
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
