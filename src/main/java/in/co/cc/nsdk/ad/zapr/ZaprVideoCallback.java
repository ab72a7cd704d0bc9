/*
 * Callbacks for the rewarded video lifecycle, from request and readiness through start, click,
 * finish, close and error. Each receives a string map describing the event.
 */
package in.co.cc.nsdk.ad.zapr;

import java.util.HashMap;

public interface ZaprVideoCallback {

    void onAdReady(HashMap<String, String> param);

    void onShowVideo(HashMap<String, String> param);

    void onVideoAdClicked(HashMap<String, String> param);

    void onVideoAdStarted(HashMap<String, String> param);

    void onVideoAdFinished(HashMap<String, String> param);

    void onVideoPlayerClosed(HashMap<String, String> param);

    void onVideoPlayerCompleted(HashMap<String, String> param);

    void onVideoAdRequestSend(HashMap<String, String> param);

    void onVideoAdError(HashMap<String, String> param);

}
