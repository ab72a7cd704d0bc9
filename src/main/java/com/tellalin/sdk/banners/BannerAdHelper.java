/*
 * Keeps one BannerUnit per screen name and loads banners into TellalinBannerView containers by
 * trying ad networks in list order. requestBanner first rejects a container that overlaps a
 * tracked banner or is not fully visible, reporting the failure to AdManager. Otherwise it files
 * the container under its screen's unit and starts tryLoadBanner. tryLoadBanner walks one shared
 * ListIterator, and each failure callback resumes that same iterator, so each network is asked at
 * most once per pass. destroyBanner detaches a container and drops its unit, along with any
 * pending refresh, once the unit has no containers left.
 */
package com.tellalin.sdk.banners;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class BannerAdHelper {

    /**
     * Keyed by screen name. A unit is created on the first request for a screen and removed by
     * destroyBanner when its last container goes.
     */
    public HashMap<String, BannerUnit> bannerUnits = new HashMap<>();
    /**
     * Private and never reassigned here, so a successful load always schedules a refresh.
     */
    private boolean refreshEnabled = true;

    /**
     * Overlap is checked before visibility. BannerUnit.isBannerOverlapping counts an equal
     * container as overlapping, so a container already registered under any screen fails here. The
     * AdConfig gets the container's current pixel size. If the unit already exists, this config
     * drives only this load pass; the unit keeps the config it was created with, and refreshes use
     * that one.
     */
    public void requestBanner(final String screenName, final TellalinBannerView container, List<AdNetwork> adNetworks) {
        if (hasOverlappingBanner(container)) {
            Logger.e("banner overlapping!");
            AdManager.getInstance().bannerLoadFailed(screenName, "banner container overlapping with one of existing banners.");
            return;
        }
        // Fails when the container is not VISIBLE or not fully inside its visible rect.
        if(container.getVisibility()!= View.VISIBLE || !isFullyVisible(container)) {
            AdManager.getInstance().bannerLoadFailed(screenName, "container is not visible on screen for " + screenName);
            return;
        }
        final AdConfig adConfig = AdConfig.createWith(screenName, false, AdFormat.BANNER);
        adConfig.sWidth = container.getWidth();
        adConfig.sHeight = container.getHeight();
        BannerUnit existingUnit = bannerUnits.get(screenName);
        if (existingUnit==null) {
            existingUnit = new BannerUnit(adConfig, this);
            bannerUnits.put(screenName, existingUnit);
        }
        existingUnit.addContainer(container);
        // A fresh iterator per request, so every request starts again from the first network.
        ListIterator<AdNetwork> i = adNetworks.listIterator();
        tryLoadBanner(adConfig, i, existingUnit);
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    /**
     * getLocalVisibleRect gives the visible part in the container's own coordinates, and only the
     * right and bottom edges are compared with the size. Example: a 320x50 container with 10 px
     * below the screen edge yields bottom 40, and the check fails.
     */
    private boolean isFullyVisible(ViewGroup container) {
        Rect parentBounds = new Rect();
        container.getLocalVisibleRect(parentBounds);
        return parentBounds.right == container.getWidth() && parentBounds.bottom == container.getHeight();
    }

    /**
     * Stops at the first unit reporting an overlap. With no units the result is false.
     */
    private boolean hasOverlappingBanner(final ViewGroup container) {
        boolean result = false;
        Iterator it = bannerUnits.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            BannerUnit bannerUnit = bannerUnits.get(pair.getKey());
            if(bannerUnit.isBannerOverlapping(container)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Recursion advances the shared iterator. Null, uninitialised or unsupporting networks are
     * skipped at once, while a network that is asked resumes the walk from its failure callback.
     * Example: with networks [A, B] where both fail, A's onFailure calls back here, B is tried,
     * B's onFailure finds the iterator empty, and the else branch reports failure. A null iterator
     * goes straight to that branch.
     */
    public void tryLoadBanner(final AdConfig adConfig, final ListIterator<AdNetwork> iterator,
                              final BannerUnit bannerUnit) {
        if (iterator != null && iterator.hasNext()) {
            final AdNetwork nextNetwork = iterator.next();
            if (nextNetwork == null || !nextNetwork.isInitialised()
                    || !nextNetwork.supportsAdConfig(adConfig)) {
                tryLoadBanner(adConfig, iterator, bannerUnit);
            } else {
                nextNetwork.loadBannerAd(adConfig, bannerUnit, new Callbacks.WithSuccessAndFailure() {
                    @Override
                    public void onSuccess(final Object result) {
                        final AdCampaign ad = (AdCampaign) result;
                        // The unit takes both the campaign and the network that filled it.
                        // scheduleRefresh does nothing if a refresh is already pending.
                        bannerUnit.setAdCampaignForBanner(ad, nextNetwork);
                        if (isRefreshEnabled()) {
                            bannerUnit.scheduleRefresh();
                        }
                    }

                    @Override
                    public void onFailure(final Object result) {
                        final String errorMessage = (String) result;
                        onFailedToLoad(errorMessage);
                    }

                    public void onFailedToLoad(String errorMessage) {
                        // in case of failure in one network, load other
                        tryLoadBanner(adConfig, iterator, bannerUnit);
                    }
                });
            }
        } else {
            // Failure still schedules a refresh, so the unit retries after the campaign's rate or
            // the default delay.
            AdManager.getInstance().bannerLoadFailed(adConfig.screenName,"Banner Load Failed !");
            bannerUnit.scheduleRefresh();
        }
    }

    /**
     * Only the first unit holding the container is touched. The unit is removed after the loop
     * ends, not inside it, so the entry-set iterator stays valid. Its callbacks are removed first,
     * so a posted refresh cannot reload a unit that is no longer in the map.
     */
    public void destroyBanner(TellalinBannerView container) {
        Iterator it = bannerUnits.entrySet().iterator();
        Map.Entry pair = null;
        while (it.hasNext()) {
            Map.Entry next = (Map.Entry) it.next();
            BannerUnit bannerUnit = bannerUnits.get(next.getKey());
            if (bannerUnit.containsContainer(container)) {
                bannerUnit.destroyContainer(container);
                pair = next;
                break;
            }
        }

        if (pair != null) {
            BannerUnit bannerUnit = (BannerUnit) pair.getValue();
            if (bannerUnit.getContainerList().isEmpty()) {
                bannerUnit.removeCallbacks();
                bannerUnits.remove(pair.getKey());
            }
        }
        Logger.d("Destroyed Banner bannerUnitMap size :" +bannerUnits.size());
    }
}
