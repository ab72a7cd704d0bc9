/*
 * Stand-in for the AppNext SDK's interstitial (stubs/, no real SDK here): loads and shows as
 * FullscreenAd describes (opened, then closed) and keeps its display settings.
 */
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.base.FullscreenAd;

public class Interstitial extends FullscreenAd {

    private String skipText = null;
    private boolean backButtonCanClose = false;
    private boolean autoPlay = false;
    private String creativeType = null;

    public Interstitial(Context context, String placementID) {
        super(context, placementID);
    }

    public void setSkipText(String skipText) {
        this.skipText = skipText;
    }

    public void setBackButtonCanClose(boolean backButtonCanClose) {
        this.backButtonCanClose = backButtonCanClose;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCreativeType(String creativeType) {
        this.creativeType = creativeType;
    }
}
