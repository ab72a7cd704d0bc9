/*
 * Callback contract for Tellalin ad events, from request through load, open, show and close, each
 * receiving a map of string event attributes.
 */
package in.co.cc.nsdk.ad.tellalin;

import java.util.HashMap;

public interface TellalinAdsCallback {
	public void onAdRequestSend(HashMap<String, String> param);
	public void onAdFailedToLoad(HashMap<String, String> param);
	public void onAdLoaded(HashMap<String, String> param);
	public void onAdClosed(HashMap<String, String> param);
	public void onAdOpened(HashMap<String, String> param);
	public void onShowAd(HashMap<String, String> param);
}
