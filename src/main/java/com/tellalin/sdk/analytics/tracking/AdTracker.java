package com.tellalin.sdk.analytics.tracking;

import android.content.Context;

import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.session.NetworkTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the showing of a full-screen ad; its video tracker is told of the ad's video.
 */
public final class AdTracker {

    private static final AdTracker instance = new AdTracker();
    private final VideoTracker videoTracker = new VideoTracker();

    private AdTracker() {
    }

    public static AdTracker getInstance() {
        return instance;
    }

    public void startSession(Context context, AdCampaign campaign, AdNetworkInfo networkInfo) {
        try {
            NetworkTracker.track("ad_session_start", new JSONObject()
                    .put("offerId", campaign.getOfferId()).put("networkId", networkInfo.getNetworkId()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public VideoTracker getVideoTracker() {
        return videoTracker;
    }

    public static class VideoTracker {

        /**
         * told of the campaign whose video is about to play; this tracker reports no video events
         */
        public void prepare(AdCampaign campaign) {
        }
    }
}
