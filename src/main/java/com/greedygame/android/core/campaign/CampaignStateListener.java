package com.greedygame.android.core.campaign;

/**
 * The app's callback for campaign state, called on the main thread: found when the server offers a
 * campaign, then available once its units are ready, or unavailable with a CampaignErrorCodes
 * reason.
 */
public interface CampaignStateListener {
    void onFound();

    void onAvailable();

    void onUnavailable(String error);
}
