/*
 * Stand-in for what the Zapr SDK's video ad and interstitial share (stubs/, no real SDK, ad server
 * or player here). The ad server URL is kept and never called. A load succeeds when the ad unit id
 * is set, fails with ERROR_NO_AD_UNIT otherwise, and reports adAlreadyLoaded while an ad waits to
 * be shown. A show of a loaded ad uses it up and plays the subclass's event sequence; a show with
 * nothing loaded, and anything after destroy, does nothing. Every event is posted to the main
 * looper, never run inside the call.
 */
package com.redbricklane.zapr.basesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class ZaprAd {

    private static final int ERROR_NO_AD_UNIT = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId = null;
    private String adServerUrl = null;
    private boolean testModeEnabled = false;
    private boolean requestForPermissionsEnabled = true;
    private AdStatusListener adStatusListener;
    private volatile boolean loaded = false;
    private volatile boolean destroyed = false;

    protected ZaprAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdServerUrl(String adServerUrl) {
        this.adServerUrl = adServerUrl;
    }

    public void setTestModeEnabled(boolean testModeEnabled) {
        this.testModeEnabled = testModeEnabled;
    }

    public void setRequestForPermissionsEnabled(boolean enabled) {
        this.requestForPermissionsEnabled = enabled;
    }

    public void setAdStatusListener(AdStatusListener adStatusListener) {
        this.adStatusListener = adStatusListener;
    }

    public void destroy() {
        destroyed = true;
    }

    protected void requestAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                if (loaded) {
                    if (adStatusListener != null) adStatusListener.adAlreadyLoaded();
                } else if (adUnitId == null || adUnitId.isEmpty()) {
                    onLoadFailed(ERROR_NO_AD_UNIT, "Ad unit id is not set");
                } else {
                    loaded = true;
                    onLoaded(adUnitId);
                }
            }
        });
    }

    protected void showLoadedAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || !loaded) return;
                loaded = false;
                onShown();
            }
        });
    }

    protected abstract void onLoaded(String adUnitId);

    protected abstract void onLoadFailed(int code, String message);

    protected abstract void onShown();
}
