package com.tellalin.sdk.iga;

import android.content.Context;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetwork;

import java.util.List;

/**
 * In-game-ad assets. Only the members AdManager calls are here so far: there is no asset fetch
 * yet, so a fetch reports that it failed.
 */
public class IgaHelper {

    public void fetchIgaAssets(Context context, List<AdNetwork> networks, String screenName) {
        AdManager.getInstance().igaAssetsFailed(AdConfig.createWith(screenName, false, null), "in-game ads are not available");
    }

    public void trackClick(Context context, int storeType, String clickData) {
    }
}
