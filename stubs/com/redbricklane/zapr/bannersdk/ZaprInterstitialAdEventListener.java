/*
 * Stand-in for the Zapr SDK's interstitial listener (stubs/, no real SDK here): ZaprInterstitialAd
 * calls it on the main looper.
 */
package com.redbricklane.zapr.bannersdk;

public interface ZaprInterstitialAdEventListener {

    void onInterstitialAdLoaded();

    void onInterstitialAdShown();

    void onInterstitialAdClicked();

    void onInterstitialAdClosed();

    void onFailedToLoadInterstitialAd(int errorCode, String errorMessage);
}
