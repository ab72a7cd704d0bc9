/*
 * Receives the outcome of preparing a mediated campaign: found, ready with its assets, failed with
 * an error text, or progress.
 */
package com.greedygame.android.core.mediation;

import com.greedygame.android.core.campaign.Asset;

import java.util.List;

public interface MediatedCampaignPreparedListener {
    public void onMediatedCampaignFound();

    public void onMediatedCampaignAvailable(List<Asset> assets);

    public void onMediatedCampaignUnavailable(String error);

    public void onMediatedCampaignProgress(int progress);
}
