/*
 * Built through its Builder with a CampaignManager and a TrackerManager. The one action,
 * startEventRefresh, hands straight to the campaign manager's fetchCampaign. Builder values are
 * copied once into final fields, so later builder calls do not change a built instance.
 */
package com.greedygame.android.core.campaign;

/**
 * Asks the ad server for a new campaign when the game says so.
 */
public class RefreshManager {
    private final CampaignManager mCampaignManager;
    private final TrackerManager mTrackerManager;

    private RefreshManager(Builder builder) {
        mCampaignManager = builder.mCampaignManager;
        mTrackerManager = builder.mTrackerManager;
    }

    /**
     * There is no guard against repeated calls here: each call asks the campaign manager to fetch
     * again.
     */
    public void startEventRefresh() {
        mCampaignManager.fetchCampaign();
    }

    public static class Builder {
        private CampaignManager mCampaignManager;
        private TrackerManager mTrackerManager;

        public Builder campaignManager(CampaignManager campaignManager) {
            mCampaignManager = campaignManager;
            return this;
        }

        public Builder trackerManager(TrackerManager trackerManager) {
            mTrackerManager = trackerManager;
            return this;
        }

        public RefreshManager build() {
            return new RefreshManager(this);
        }
    }
}
