/*
 * Declares ten callbacks, one per ad-funnel stage from request sent and first request through
 * loaded, show requested, started, closed, clicked, error and gratify, each given a map of string
 * fields for the event.
 */
package in.co.cc.nsdk.ad.nazara_adfunnel;

import java.util.HashMap;

public interface AdsFunnelCallback {

    void requestSend(HashMap<String, String> adsSpotLog);

    void firstRequestSend(HashMap<String, String> adsFunnelLog);

    void adsLoaded(HashMap<String, String> adsFunnelLog);

    void showVideoRequested(HashMap<String, String> showLog);

    void showInterstitialRequested(HashMap<String, String> showLog);

    void adsStarted(HashMap<String, String> adsFunnelLog);

    void adsClosed(HashMap<String, String> adsFunnelLog);

    void adsClicked(HashMap<String, String> adsFunnelLog);

    void adsError(HashMap<String, String> adsFunnelLog);

    void adsGratify(HashMap<String, String> adsFunnelLog);
}
