/*
 * Callback contract for StartApp interstitial events covering request, load success or failure,
 * show, display, click and close; each method receives a map of string event attributes.
 */
package in.co.cc.nsdk.ad.startapp;

import java.util.HashMap;

public interface StartAppAdsCallback {
	public void onInterstitialAdLoaded(HashMap<String, String> param);
	public void onFailedToLoadInterstitialAd(HashMap<String, String> param);
	public void onInterstitialAdShown(HashMap<String, String> param);
	public void onInterstitialAdClicked(HashMap<String, String> param);
	public void onInterstitialAdClosed(HashMap<String, String> param);
	public void onInterstitialAdRequestSend(HashMap<String, String> param);
	public void onShowInterstitialAd(HashMap<String, String> param);
}
