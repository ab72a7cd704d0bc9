package com.tellalin.sdk.ads;

import com.tellalin.sdk.AdCampaignRegistry;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.CachedAdData;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Caches full-screen ads over the networks in their order, keeps them in AdCampaignRegistry, and
 * shows them through the network that cached them.
 */
public class AdHelper {

    private final Set<String> showing = new HashSet<>();
    /** true while a second show of an ad that is showing is being refused */
    private boolean refusing;

    private static String tag(AdConfig ac) {
        return ac.adFormat + "|" + ac.isRewarded + "|" + ac.outStreamVideoType + "|" + ac.screenName;
    }

    public void cacheAd(AdConfig ac, List<AdNetwork> networks) {
        CachedAdData cached = AdCampaignRegistry.getInstance().getCampaign(tag(ac));
        if (cached != null) {
            AdManager.getInstance().adCachingCompleted(ac, cached.campaign.getVc(), "0", cached.network.getAdNetworkInfo());
        } else {
            cacheFrom(ac, networks.iterator(), "no ad network supports " + ac.toStringForLog(), null);
        }
    }

    /**
     * asks the next network that takes the config; the last failure is reported when none is left
     */
    private void cacheFrom(final AdConfig ac, final Iterator<AdNetwork> networks, String lastError, AdNetworkInfo lastNetwork) {
        while (networks.hasNext()) {
            final AdNetwork network = networks.next();
            if (network == null || !network.isInitialised() || !network.supportsAdConfig(ac)) continue;
            final long start = System.currentTimeMillis();
            network.cacheAd(ac, new Callbacks.WithSuccessAndFailure<AdCampaign, String>() {
                @Override
                public void onSuccess(AdCampaign campaign) {
                    AdCampaignRegistry.getInstance().putCampaign(tag(ac), new CachedAdData(campaign, network));
                    String downloadSecs = String.valueOf((System.currentTimeMillis() - start) / 1000.0);
                    AdManager.getInstance().adCachingCompleted(ac, campaign.getVc(), downloadSecs, network.getAdNetworkInfo());
                }

                @Override
                public void onFailure(String error) {
                    cacheFrom(ac, networks, error, network.getAdNetworkInfo());
                }
            });
            return;
        }
        AdManager.getInstance().adCachingFailed(ac, lastError, lastNetwork);
    }

    public void checkAvailability(AdConfig ac, List<AdNetwork> networks) {
        CachedAdData cached = AdCampaignRegistry.getInstance().getCampaign(tag(ac));
        boolean available = cached != null && !showing.contains(tag(ac));
        AdManager.getInstance().adAvailabilityStatus(ac, available, available ? cached.network.getAdNetworkInfo() : null);
    }

    public void showAd(AdConfig ac, List<AdNetwork> networks) {
        CachedAdData cached = AdCampaignRegistry.getInstance().getCampaign(tag(ac));
        // an ad that is showing is not available either; refusing it leaves the ad on screen its state and file
        if (cached == null || showing.contains(tag(ac))) {
            refusing = cached != null;
            AdManager.getInstance().adFailedToShow(ac, "no ad cached for " + ac.toStringForLog());
            refusing = false;
            return;
        }
        showing.add(tag(ac));
        cached.network.showAd(ac, cached.campaign);
    }

    public void resetAdState(AdConfig ac) {
        if (!refusing) showing.remove(tag(ac));
    }

    /**
     * forgets the cached ad and deletes its downloaded file, unless another cached ad holds it (two
     * screens may be given one campaign)
     */
    public void clearAdCache(AdConfig ac) {
        if (refusing) return;
        CachedAdData cached = AdCampaignRegistry.getInstance().getCampaign(tag(ac));
        AdCampaignRegistry.getInstance().putCampaign(tag(ac), null);
        String path = cached == null ? null : cached.campaign.getLocalCreativePath();
        for (CachedAdData other : AdCampaignRegistry.getInstance().getCampaigns()) {
            if (other != null && path != null && path.equals(other.campaign.getLocalCreativePath())) return;
        }
        if (path != null) new File(path).delete();
    }
}
