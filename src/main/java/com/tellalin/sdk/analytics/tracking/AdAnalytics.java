/*
 * Sends a "campaign_shown" event through NetworkTracker, carrying the campaign's offer id and the
 * network's id, from one shared instance.
 */
package com.tellalin.sdk.analytics.tracking;

import android.content.Context;

import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.session.NetworkTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a campaign put on screen (banners) to the server.
 */
public final class AdAnalytics {

    private static final AdAnalytics instance = new AdAnalytics();

    private AdAnalytics() {
    }

    public static AdAnalytics getInstance() {
        return instance;
    }

    public void trackCampaign(Context context, AdCampaign campaign, AdNetworkInfo networkInfo) {
        try {
            NetworkTracker.track("campaign_shown", new JSONObject()
                    .put("offerId", campaign.getOfferId()).put("networkId", networkInfo.getNetworkId()));
        } catch (JSONException e) {
            // A JSON error becomes an unchecked exception, so no event is sent and the caller sees
            // the throw.
            throw new IllegalArgumentException(e);
        }
    }
}
