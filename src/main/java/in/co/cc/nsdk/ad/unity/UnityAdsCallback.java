/*
 * Receives Unity Ads video events from UnityAdsManager; each map holds "Ad Network", "Ad type" and
 * "Action", plus "LoadTime" on ready and error, and "Error_Msg" when error text exists.
 */
package in.co.cc.nsdk.ad.unity;

import java.util.HashMap;

public interface UnityAdsCallback {
	public void onUnityAdsRequestSend(HashMap<String, String> param);
	public void onUnityAdsReady(HashMap<String, String> param);
	public void onUnityAdsStart(HashMap<String, String> param);
	public void onUnityAdsClosed(HashMap<String, String> param); // skip 
	public void onUnityAdsError(HashMap<String, String> param);
	public void onUnityAdsFinish(HashMap<String, String> param); // video completed
	public void onUnityAdsShow(HashMap<String, String> param);   // video view
}
