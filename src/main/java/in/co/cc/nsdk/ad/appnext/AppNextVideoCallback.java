/*
 * Lets an app follow one AppNext rewarded video from its request to its close; each hook receives
 * a string map describing that event, keyed like the other networks' callback maps.
 */
package in.co.cc.nsdk.ad.appnext;

import java.util.HashMap;

/**
 * AppNext rewarded-video events from AppNextManager; OnVideoEnded carries the reward
 * ("Gratified").
 */
public interface AppNextVideoCallback {
    void onAdRequestSend(HashMap<String, String> param);
    void OnAdLoaded(HashMap<String, String> param);
    void OnAdOpened(HashMap<String, String> param);
    void OnVideoEnded(HashMap<String, String> param);
    void OnAdClicked(HashMap<String, String> param);
    void OnAdError(HashMap<String, String> param);
    void OnAdClosed(HashMap<String, String> param);
    void onShowVideo(HashMap<String, String> param);
}
