package com.tellalin.sdk.osvad;

import android.app.Activity;
import android.view.ViewGroup;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetwork;

import java.util.List;

/**
 * Out-stream (in-feed) video in the app's own ViewGroup. Only the members AdManager calls are here
 * so far: there is no out-stream player yet, so a show reports that it failed.
 */
public class OsAdsHelper {

    public void resetAdState(AdConfig ac) {
    }

    public void clearAdCache(AdConfig ac) {
    }

    public void destroyAdInContainer(String screenName) {
    }

    public void initAgent(Activity activity, String key) {
    }

    public void showAdInContainer(Activity activity, AdConfig ac, ViewGroup container, List<AdNetwork> networks,
                                  int height, TellalinAds.OSAds.OSAdsDelegate delegate) {
        AdManager.getInstance().adFailedToShow(ac, "out-stream video is not available", delegate);
    }

    public void removePlayerContainer(AdConfig ac) {
    }
}
