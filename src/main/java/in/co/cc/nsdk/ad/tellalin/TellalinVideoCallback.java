/*
 * Callback contract for Tellalin video events in three groups: initialisation and caching, then
 * request, availability and show, then playback outcomes from display to close. Every method
 * receives a map of string event attributes.
 */
package in.co.cc.nsdk.ad.tellalin;

import java.util.HashMap;

public interface TellalinVideoCallback {
	
	public void onTellalinInitialised(HashMap<String, String> param);
	public void onAdCachingCompleted(HashMap<String, String> param);
	public void onAdCachingFailed(HashMap<String, String> param);
	
	public void onTellalinVideoRequestSend(HashMap<String, String> param);
	public void onAdAvailabilityStatus(HashMap<String, String> param);
	public void onTellalinShowVideo(HashMap<String, String> param);
	
	public void onAdDisplayed(HashMap<String, String> param);
	public void onAdCompleted(HashMap<String, String> param);
	public void onAdSkipped(HashMap<String, String> param);
	public void onAdGratified(HashMap<String, String> param);
	public void onAdClosed(HashMap<String, String> param);
}
