/*
 * Callbacks for the interstitial ad lifecycle: request sent, loaded, failed, shown, clicked and
 * closed. Each receives a string map of event details.
 */
package in.co.cc.nsdk.ad.zapr;

import java.util.HashMap;

public interface ZaprAdsCallback {

    void onFailedToLoadInterstitialAd(HashMap<String,String> param);

    void onInterstitialAdLoaded(HashMap<String,String> param);

    void onShowInterstitialAd(HashMap<String,String> param);

    void onInterstitialAdClicked(HashMap<String,String> param);

    void onInterstitialAdClosed(HashMap<String,String> param);

    void onInterstitialAdRequestSend(HashMap<String,String> param);

    void onInterstitialAdShown(HashMap<String,String> param);

}
