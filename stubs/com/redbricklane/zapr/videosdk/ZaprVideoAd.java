/*
 * Stand-in for the Zapr SDK's video ad (stubs/, no real SDK, ad server or player here): loads as
 * ZaprAd describes, answering onResponseReceived then onAdReady with a new ad id, or
 * onVideoAdError; a show plays started, finished, player closed. Nothing is shown, so no click is
 * reported.
 */
package com.redbricklane.zapr.videosdk;

import android.content.Context;

import com.redbricklane.zapr.basesdk.ZaprAd;
import com.redbricklane.zapr.videosdk.net.VideoAdResponse;

public class ZaprVideoAd extends ZaprAd {

    private ZaprVideoAdEventListener listener;
    private boolean closeButtonEnabled = false;
    private int maxDuration = 0;
    private int minDuration = 0;
    private int adsServed = 0;

    public ZaprVideoAd(Context context) {
        super(context);
    }

    public void setZaprVideoAdEventListener(ZaprVideoAdEventListener listener) {
        this.listener = listener;
    }

    public void enableVideoAdCloseButton(boolean enabled) {
        this.closeButtonEnabled = enabled;
    }

    public void setMaxDuration(int seconds) {
        this.maxDuration = seconds;
    }

    public void setMinDuration(int seconds) {
        this.minDuration = seconds;
    }

    public void loadAd() {
        requestAd();
    }

    public void showVideoAd() {
        showLoadedAd();
    }

    @Override
    protected void onLoaded(String adUnitId) {
        if (listener == null) return;
        String adId = adUnitId + "-" + (++adsServed);
        VideoAdResponse response = new VideoAdResponse();
        listener.onResponseReceived(response);
        listener.onAdReady(response, adId);
    }

    @Override
    protected void onLoadFailed(int code, String message) {
        if (listener != null) listener.onVideoAdError(code, message);
    }

    @Override
    protected void onShown() {
        if (listener == null) return;
        listener.onVideoAdStarted();
        listener.onVideoAdFinished();
        listener.onVideoPlayerClosed();
    }
}
