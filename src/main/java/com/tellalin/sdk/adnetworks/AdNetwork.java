package com.tellalin.sdk.adnetworks;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.banners.BannerUnit;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

/**
 * One network of the app's waterfall, as the server lists it.
 */
public abstract class AdNetwork {

    private final AdNetworkInfo adNetworkInfo;

    protected AdNetwork(AdNetworkInfo adNetworkInfo) {
        this.adNetworkInfo = adNetworkInfo;
    }

    public AdNetworkInfo getAdNetworkInfo() {
        return adNetworkInfo;
    }

    public abstract boolean isInitialised();

    public abstract boolean supportsAdConfig(AdConfig adConfig);

    /**
     * gets a campaign for the config ready to show; the callback hears it or why there is none
     */
    public abstract void cacheAd(AdConfig adConfig, Callbacks.WithSuccessAndFailure<AdCampaign, String> callback);

    /**
     * shows a campaign this network cached
     */
    public abstract void showAd(AdConfig adConfig, AdCampaign campaign);

    /**
     * gets a banner campaign: success with the AdCampaign, failure with a String
     */
    public abstract void loadBannerAd(AdConfig adConfig, BannerUnit bannerUnit, Callbacks.WithSuccessAndFailure callback);

    public abstract void destroyBannerAd(AdConfig adConfig);
}
