package in.co.cc.nsdk.ad.admob;

import java.util.HashMap;

/**
 * AdMob rewarded-video events from AdMobAdsManager. onShowRewardedVideo gets both the show
 * request ("ShowVideo") and the video start ("Started"); onRewarded gets "Gratified".
 */
public interface AdMobVideoCallback {
    void onRewardedVideoRequestSend(HashMap<String, String> param);
    void onRewardedVideoAdLoaded(HashMap<String, String> param);
    void onShowRewardedVideo(HashMap<String, String> param);
    void onRewardedVideoAdClosed(HashMap<String, String> param);
    void onRewardedVideoAdFailedToLoad(HashMap<String, String> param);
    void onRewarded(HashMap<String, String> param);
}
