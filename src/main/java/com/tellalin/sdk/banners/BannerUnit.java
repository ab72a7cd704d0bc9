/*
 * Holds one screen's banner state: the containers showing it, the current campaign and network,
 * and a main-thread refresh timer. BannerAdHelper creates it and hands it to networks as the load
 * target. On success, setAdCampaignForBanner removes old MRAIDViews and gives every container a
 * new BannerMraidHelper, so all containers show the same campaign. The refresher clears the
 * containers and restarts the network walk through BannerAdHelper. It defers itself while a
 * counter, driven by the helpers' listener calls, shows a banner expanded or resized.
 */
package com.tellalin.sdk.banners;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.tellalin.nexagemraid.MRAIDView;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.analytics.tracking.AdAnalytics;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.utils.AdNetworkRefresher;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

@Keep
public class BannerUnit implements BannerMraidHelper.BannerListener {

    public AdCampaign adCampaign;
    public AdConfig adConfig = null;

    private ArrayList<TellalinBannerView> containerList = new ArrayList<TellalinBannerView>();
    private final BannerAdHelper bannerAdHelper;
    private AdNetwork currentAdNetwork = null;
    /**
     * Counts open expansions and resizes across this unit's helpers. While it is above zero,
     * refreshes are deferred and new campaigns are ignored.
     */
    private int bannerResizedOrExpanded = 0;

    /**
     * Bound to the main looper, so the refresher runs on the UI thread where the container views
     * can be changed.
     */
    private Handler bannerRefreshHandler = new Handler(Looper.getMainLooper());
    private boolean isRefresherScheduled = false;

    /**
     * When deferred, the flag is cleared before scheduleRefresh so its guard lets a new post
     * through. Otherwise every container is cleared and the walk restarts with the unit's own
     * adConfig from AdManager's first network. If AdManager returns no list, nothing loads and no
     * refresh is posted from here.
     */
    private Runnable bannerRefresher = new Runnable() {
        @Override
        public void run() {
            Logger.i("refreshing available banners...");
            if (bannerResizedOrExpanded > 0) {
                Logger.i("a banner is resized or expanded, aborting refresh!");
                isRefresherScheduled = false;
                scheduleRefresh();
                return;
            }
            List<AdNetwork> adNetworks = AdManager.getInstance().getAdNetworks();
            if (adNetworks != null && bannerResizedOrExpanded <= 0) {
                ListIterator<AdNetwork> i = adNetworks.listIterator();
                for(TellalinBannerView container : getContainerList()) {
                    containerCleanup(container);
                }
                bannerAdHelper.tryLoadBanner(adConfig, i, BannerUnit.this);
            }
            isRefresherScheduled = false;
        }
    };

    public BannerUnit(AdConfig adConfig, BannerAdHelper bannerAdHelper) {
        this.adConfig = adConfig;
        this.bannerAdHelper = bannerAdHelper;
    }

    /**
     * Duplicates are ignored, so each container appears once and gets one view per load.
     */
    void addContainer(TellalinBannerView container) {
        if (!containerList.contains(container))
            containerList.add(container);
    }

    /**
     * Cleanup runs even for a container that is not in the list.
     */
    void destroyContainer(TellalinBannerView container) {
        Logger.i("Banner container destroy");
        containerCleanup(container);
        if (containerList.contains(container)) {
            containerList.remove(container);
        }
    }

    boolean containsContainer(TellalinBannerView container) {
        return containerList.contains(container);
    }

    /**
     * MRAIDView children are torn down here. Any other child goes through currentAdNetwork, once
     * one has filled, on the premise that the network drew it. childCount is read once, and nothing is removed inside the
     * loop, so indexes stay valid.
     */
    private void containerCleanup(TellalinBannerView container) {
        Logger.i("Banner container cleanup");
        if (container != null) {
            int childCount = container.getChildCount();
            for (int iter = 0; iter < childCount; iter++) {
                if (container.getChildAt(iter) instanceof MRAIDView) {
                    MRAIDView mraidView = (MRAIDView)container.getChildAt(iter);
                    mraidView.stopCreative();
                    mraidView.removeAllViews();
                    mraidView.destroy();
                } else if (currentAdNetwork != null) {
                    // Runs once per non-MRAIDView child, so two such children call destroyBannerAd
                    // twice with the same config.
                    currentAdNetwork.destroyBannerAd(adConfig);
                }
            }
            container.removeAllViews();
        }
    }

    public List<TellalinBannerView> getContainerList() {
        return containerList;
    }

    /**
     * Drops any pending refresher post and clears the flag, so a later scheduleRefresh can post
     * again.
     */
    public void removeCallbacks() {
        bannerRefreshHandler.removeCallbacks(bannerRefresher);
        isRefresherScheduled = false;
    }

    /**
     * Runs on the calling thread in place of any already-posted run.
     */
    public void refreshImmediately() {
        bannerRefreshHandler.removeCallbacks(bannerRefresher);
        bannerRefresher.run();
    }

    /**
     * The same container counts as overlapping. Otherwise only containers currently shown are
     * compared, using global visible rectangles. Rect.intersects needs shared area, so banners
     * that only touch, such as rows 0..50 and 50..100, do not overlap.
     */
    public boolean isBannerOverlapping(ViewGroup container) {
        boolean result = false;
        for (int i = 0; i < containerList.size(); i++) {
            ViewGroup nextContainer = containerList.get(i);
            if(container.equals(nextContainer)) {
                result = true;
                break;
            }

            if(nextContainer.isShown()) {
                Rect newBounds = new Rect();
                container.getGlobalVisibleRect(newBounds);
                Rect existingBounds = new Rect(); // bounds of existing banner.
                nextContainer.getGlobalVisibleRect(existingBounds);
                if (Rect.intersects(newBounds, existingBounds)) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * While any banner is expanded or resized, the whole result is dropped, network included. A
     * null campaign, or one with an empty interstitial creative, records the network and reports
     * loaded without touching the views. Otherwise MRAIDViews are removed from each container back
     * to front, so removeView never shifts an index still to visit. Analytics is tracked once with
     * the first container's context. Any exception is logged and swallowed.
     */
    public void setAdCampaignForBanner(AdCampaign adCampaign, final AdNetwork currentAdNetwork) {
        try {
            // ignore if banner is in resized or expanded
            if (bannerResizedOrExpanded > 0) {
                Logger.i("ignoring setting ad-campaign, banner is in resized state!");
                return;
            }

            this.currentAdNetwork = currentAdNetwork;

            if (adCampaign == null || !AdNetworkRefresher.isNotEmpty(adCampaign.getInterstitialCreative(null))) {
                AdManager.getInstance().bannerLoaded(adConfig.screenName);
                return;
            }

            this.adCampaign = adCampaign;

            for (int iter = 0; iter < containerList.size(); iter++) {
                TellalinBannerView container = containerList.get(iter);
                int childCount = container.getChildCount();
                for (int iterChild = childCount - 1; iterChild >= 0; iterChild--) {
                    if (container.getChildAt(iterChild) instanceof MRAIDView) {
                        MRAIDView mraidView = (MRAIDView) container.getChildAt(iterChild);
                        mraidView.stopCreative();
                        mraidView.removeAllViews();
                        mraidView.destroy();
                        container.removeView(container.getChildAt(iterChild));
                    }
                }
            }

            if (containerList.size()>0){
                AdAnalytics.getInstance().trackCampaign(containerList.get(0).getContext(),adCampaign,currentAdNetwork.getAdNetworkInfo());
            }

            for (int iter = 0; iter < containerList.size(); iter++) {
                TellalinBannerView container = containerList.get(iter);
                BannerMraidHelper mraidHelper = new BannerMraidHelper();
                mraidHelper.setListener(this);
                mraidHelper.attachBanner(adCampaign, container);
            }
        } catch (Exception e) {
            Logger.printStackTrace("[BannerUnit][setAdCampaignForBanner]", e);
        }
    }

    /**
     * The delay is the campaign's refresh rate, given to postDelayed in milliseconds, or 60000
     * (one minute) before any campaign is set. A rate of -1000 turns refresh off and cancels any
     * pending post.
     */
    public void scheduleRefresh() {
        if(isRefresherScheduled) {
            return;
        }

        long refreshRate;
        if (adCampaign != null) {
            refreshRate = adCampaign.getBannerRefreshRate();
        } else {
            refreshRate = 60 * 1000;
        }

        if (refreshRate == -1000) { // refresh disabled
            removeCallbacks();
        } else {
            bannerRefreshHandler.postDelayed(bannerRefresher, refreshRate);
            isRefresherScheduled = true;
        }
    }

    @Override
    public void bannerExpandedOrResized(boolean isExpandedOrResized) {
        Logger.d("Banner Expanded or resized for screen : " +isExpandedOrResized);
        if (isExpandedOrResized) {
            bannerResizedOrExpanded++;
        } else {
            bannerResizedOrExpanded--;
        }
    }

    @Override
    public void bannerLoaded() {
        Logger.d("Banner Loaded for screen : " + adConfig.screenName);
        AdManager.getInstance().bannerLoaded(adConfig.screenName);
    }

    @Override
    public void bannerLoadFailed(String errorMessage) {
        Logger.d("Banner Load Failed for screen : " + adConfig.screenName);
        AdManager.getInstance().bannerLoadFailed(adConfig.screenName,errorMessage);

    }
}
