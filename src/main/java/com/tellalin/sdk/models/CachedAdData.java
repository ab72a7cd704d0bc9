package com.tellalin.sdk.models;

import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

/**
 * A cached ad: the campaign and the network that cached it (and shows it).
 */
public class CachedAdData {

    public final AdCampaign campaign;
    public final AdNetwork network;

    public CachedAdData(AdCampaign campaign, AdNetwork network) {
        this.campaign = campaign;
        this.network = network;
    }
}
