/*
 * Lists every call the agent forwards: setup and version, campaign state and its listeners,
 * showing and removing float and UII units, and crash reports.
 */
package com.greedygame.android.agent;

import android.app.Activity;

import com.greedygame.android.core.campaign.CampaignStateListener;

/**
 * What the agent asks of the SDK; GreedyGameImpl does it.
 */
interface GreedyGameProxy {
    Activity getActivity();

    void init();

    void showFloat(Activity activity, String unitId);

    String getPath(String unitId);

    String getSDKVersion();

    void removeFloat(String unitId);

    void removeAllFloat();

    void showUII(String unitId);

    boolean isCampaignAvailable();

    void startEventRefresh();

    /**
     * Implementations can receive null here.
     */
    void setCampaignStateListener(CampaignStateListener listener);

    void removeCampaignStateListener(CampaignStateListener listener);

    void sendCrash(String error, boolean isFatal);
}
