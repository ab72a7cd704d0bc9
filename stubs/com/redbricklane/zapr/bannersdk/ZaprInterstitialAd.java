/*
 * Stand-in for the Zapr SDK's interstitial (stubs/, no real SDK or ad server here): loads as ZaprAd
 * describes, answering onInterstitialAdLoaded or onFailedToLoadInterstitialAd; a show plays shown,
 * closed. Nothing is shown, so no click is reported.
 */
package com.redbricklane.zapr.bannersdk;

import android.content.Context;

import com.redbricklane.zapr.basesdk.ZaprAd;

public class ZaprInterstitialAd extends ZaprAd {

    private ZaprInterstitialAdEventListener listener;

    public ZaprInterstitialAd(Context context) {
        super(context);
    }

    public void setInterstitialAdEventListener(ZaprInterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void loadInterstitialAd() {
        requestAd();
    }

    public void showInterstitialAd() {
        showLoadedAd();
    }

    @Override
    protected void onLoaded(String adUnitId) {
        if (listener != null) listener.onInterstitialAdLoaded();
    }

    @Override
    protected void onLoadFailed(int code, String message) {
        if (listener != null) listener.onFailedToLoadInterstitialAd(code, message);
    }

    @Override
    protected void onShown() {
        if (listener == null) return;
        listener.onInterstitialAdShown();
        listener.onInterstitialAdClosed();
    }
}
