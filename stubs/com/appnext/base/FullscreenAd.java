/*
 * Stand-in for what the AppNext SDK's RewardedVideo and Interstitial share (stubs/, no real SDK,
 * ad server or player here). A load succeeds when Appnext.init ran and the placement id is set,
 * and fails through OnAdError otherwise. A show of a loaded ad uses it up and plays the SDK's
 * sequence (opened, then for a video ended, then closed); a show with nothing loaded fails through
 * OnAdError. The settings are kept; with nothing played or shown they change no event, and no
 * click is reported. Every callback is posted to the main looper, never run inside the call.
 */
package com.appnext.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

public abstract class FullscreenAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementID;
    private volatile boolean loaded = false;

    private boolean mute = false;
    private String postback = null;
    private String orientation = null;

    private OnAdLoaded onAdLoaded;
    private OnAdOpened onAdOpened;
    private OnAdClicked onAdClicked;
    private OnAdClosed onAdClosed;
    private OnAdError onAdError;

    protected FullscreenAd(Context context, String placementID) {
        this.placementID = placementID;
    }

    public String getPlacementID() {
        return placementID;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setPostback(String postback) {
        this.postback = postback;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setOnAdLoadedCallback(OnAdLoaded onAdLoaded) {
        this.onAdLoaded = onAdLoaded;
    }

    public void setOnAdOpenedCallback(OnAdOpened onAdOpened) {
        this.onAdOpened = onAdOpened;
    }

    public void setOnAdClickedCallback(OnAdClicked onAdClicked) {
        this.onAdClicked = onAdClicked;
    }

    public void setOnAdClosedCallback(OnAdClosed onAdClosed) {
        this.onAdClosed = onAdClosed;
    }

    public void setOnAdErrorCallback(OnAdError onAdError) {
        this.onAdError = onAdError;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!Appnext.initialised) {
                    fail("Appnext.init was not called");
                } else if (placementID == null || placementID.isEmpty()) {
                    fail("No placement id");
                } else {
                    loaded = true;
                    if (onAdLoaded != null) onAdLoaded.adLoaded(placementID);
                }
            }
        });
    }

    public void showAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    fail("No ad loaded for placement " + placementID);
                    return;
                }
                loaded = false;
                if (onAdOpened != null) onAdOpened.adOpened();
                played();
                if (onAdClosed != null) onAdClosed.onAdClosed();
            }
        });
    }

    /** Runs between opened and closed; a rewarded video reports its end here. */
    protected void played() {
    }

    private void fail(String error) {
        if (onAdError != null) onAdError.adError(error);
    }
}
