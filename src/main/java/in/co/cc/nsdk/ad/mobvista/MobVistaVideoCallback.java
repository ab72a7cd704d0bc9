package in.co.cc.nsdk.ad.mobvista;

import java.util.HashMap;

/**
 * MobVista rewarded-video events from MobVistaManager. onVideoAvailabilityChanged reports a load
 * (true) or a failed load (false).
 */
public interface MobVistaVideoCallback {
    void onRewardedVideoRequestSend(HashMap<String, String> param);
    void onVideoAvailabilityChanged(HashMap<String, String> param, boolean available);
    void onVideoStart(HashMap<String, String> param);
    void onRewardedVideoAdRewarded(HashMap<String, String> param);
    void onShowRewardedVideo(HashMap<String, String> param);
    void onRewardedVideoAdClosed(HashMap<String, String> param);
}
