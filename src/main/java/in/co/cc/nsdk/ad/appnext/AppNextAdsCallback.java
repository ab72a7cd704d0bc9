package in.co.cc.nsdk.ad.appnext;

import java.util.HashMap;

/**
 * AppNext interstitial events from AppNextManager, one map of "Ad Network", "Ad type", "Action"
 * and the like per event.
 */
public interface AppNextAdsCallback {
    void onAdRequestSend(HashMap<String, String> param);
    void OnAdLoaded(HashMap<String, String> param);
    void OnAdOpened(HashMap<String, String> param);
    void OnAdClicked(HashMap<String, String> param);
    void OnAdClosed(HashMap<String, String> param);
    void OnAdError(HashMap<String, String> param);
    void onShowAd(HashMap<String, String> param);
}
