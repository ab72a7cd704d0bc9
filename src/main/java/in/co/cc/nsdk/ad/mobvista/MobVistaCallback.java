package in.co.cc.nsdk.ad.mobvista;

import java.util.HashMap;

/**
 * MobVista native-interstitial events from MobVistaManager, one map of "Ad Network", "Ad type",
 * "Action" and the like per event.
 */
public interface MobVistaCallback {
    void onInterstitialRequestSend(HashMap<String, String> param);
    void onInterstitialReady(HashMap<String, String> param);
    void onInterstitialClick(HashMap<String, String> param);
    void onInterstitialOpen(HashMap<String, String> param);
    void onInterstitialClose(HashMap<String, String> param);
    void onInterstitialLoadFailed(HashMap<String, String> param);
    void onInterstitialShowAd(HashMap<String, String> param);
}
