/*
 * Callback contract for StartApp video ad events, from request and readiness through start, click,
 * finish, error and player close or completion; each method receives a map of string event
 * attributes.
 */
package in.co.cc.nsdk.ad.startapp;

import java.util.HashMap;

public interface StartAppVideoCallback {
	public void onAdReady(HashMap<String, String> param);
	public void onVideoAdClicked(HashMap<String, String> param);
	public void onVideoAdStarted(HashMap<String, String> param);
	public void onVideoAdError(HashMap<String, String> param);
	public void onVideoPlayerClosed(HashMap<String, String> param);
	public void onVideoPlayerCompleted(HashMap<String, String> param);
	public void onVideoAdRequestSend(HashMap<String, String> param);
	public void onVideoAdFinished(HashMap<String, String> param);
	public void onShowVideo(HashMap<String, String> param);
}
