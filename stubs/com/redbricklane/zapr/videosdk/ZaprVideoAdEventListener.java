/*
 * Stand-in for the Zapr SDK's video ad listener (stubs/, no real SDK here): ZaprVideoAd calls it on
 * the main looper.
 */
package com.redbricklane.zapr.videosdk;

import com.redbricklane.zapr.videosdk.net.VideoAdResponse;

public interface ZaprVideoAdEventListener {

    void onVideoAdError(int errorCode, String errorMessage);

    void onResponseReceived(VideoAdResponse response);

    void onAdReady(VideoAdResponse response, String adId);

    void onVideoAdStarted();

    void onVideoAdClicked();

    void onVideoAdFinished();

    void onVideoPlayerClosed();
}
