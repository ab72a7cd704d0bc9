package in.co.cc.nsdk.ad.admob;

import java.util.HashMap;

/**
 * AdMob interstitial events from AdMobAdsManager. Each map holds "Ad Network", "Ad type" and
 * "Action", plus "LoadTime" and "Error_Msg" where known; the manager reuses it for the next
 * event.
 */
public interface AdMobAdsCallback {
    void onAdRequestSend(HashMap<String, String> param);
    void onAdLoaded(HashMap<String, String> param);
    void onAdOpened(HashMap<String, String> param);
    void onAdClosed(HashMap<String, String> param);
    void onAdFailedToLoad(HashMap<String, String> param);
    void onShowAd(HashMap<String, String> param);
}
