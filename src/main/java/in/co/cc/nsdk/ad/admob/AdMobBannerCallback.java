package in.co.cc.nsdk.ad.admob;

import java.util.HashMap;

/**
 * AdMob banner events from AdMobAdsManager, with the same map contents as AdMobAdsCallback.
 */
public interface AdMobBannerCallback {
    void onAdRequestSend(HashMap<String, String> param);
    void onAdLoaded(HashMap<String, String> param);
    void onAdOpened(HashMap<String, String> param);
    void onAdClosed(HashMap<String, String> param);
    void onAdFailedToLoad(HashMap<String, String> param);
    void onShowAd(HashMap<String, String> param);
}
