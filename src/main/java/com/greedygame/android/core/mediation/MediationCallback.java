/*
 * Events a mediation partner reports: a prepared config or a failure code, plus impression, load,
 * click, close, left-app and open notifications.
 */
package com.greedygame.android.core.mediation;

public interface MediationCallback {
    public void onGGMediationAdPrepared(PartnerConfig config);

    public void onGGMediationFailed(String errorCode);

    public void onGGAdImpression();

    public void onGGAdLoaded();

    public void onGGAdClicked();

    public void onGGAdClosed();

    public void onGGAdLeftApp();

    public void onGGAdOpened();

}
