/*
 * Looks a unit up in the campaign manager and submits one TrackerRequest for each of its
 * impression tracker URLs.
 */
package com.greedygame.android.core.campaign;

import com.greedygame.android.core.network.requests.TrackerRequest;

/**
 * Fires the trackers of the available campaign's units.
 */
public class TrackerManager {
    private final CampaignManager mCampaignManager;

    public TrackerManager(CampaignManager campaignManager) {
        mCampaignManager = campaignManager;
    }

    public void fireImpression(String unitId) {
        Asset asset = mCampaignManager.getAsset(unitId);
        // An unknown unit id gives a null asset and fires nothing, and so does an empty tracker
        // list.
        if (asset != null) {
            for (String url : asset.getImpressionTrackers()) {
                new TrackerRequest(url, false).submit();
            }
        }
    }
}
