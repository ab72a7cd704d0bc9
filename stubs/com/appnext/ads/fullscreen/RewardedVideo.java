/*
 * Stand-in for the AppNext SDK's rewarded video (stubs/, no real SDK here): loads and shows as
 * FullscreenAd describes, and reports the video's end between opened and closed.
 */
package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.base.FullscreenAd;
import com.appnext.core.callbacks.OnVideoEnded;

public class RewardedVideo extends FullscreenAd {

    private String videoLength = null;
    private OnVideoEnded onVideoEnded;

    public RewardedVideo(Context context, String placementID) {
        super(context, placementID);
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public void setOnVideoEndedCallback(OnVideoEnded onVideoEnded) {
        this.onVideoEnded = onVideoEnded;
    }

    @Override
    protected void played() {
        if (onVideoEnded != null) onVideoEnded.videoEnded();
    }
}
