/*
 * Stand-in for Google Mobile Ads' AdListener (play-services-ads-lite 19.0.1 signatures): the
 * banner and interstitial events, each doing nothing until a subclass overrides it.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
