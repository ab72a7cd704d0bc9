/*
 * Builds ad-funnel analytics events and sends each one through NAZARASDK.Analytics under the name
 * "nazara_ads_funnel". A single shared instance keeps a state per ad type, so an opportunity check
 * for interstitial, video or banner is logged once until a show event for that type follows. Check
 * and show events list every supplied network with its live readiness, asked of the matching
 * mediation wrapper, and a static spot counter links them. TDLogEvent is the common exit: it adds
 * user, session and connection fields before sending.
 */
package in.co.cc.nsdk.ad.nazara_adfunnel;

import android.util.Log;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdsFunnel {

    /**
     * Static maps from network name to the which value given to the matching setter, stored as its
     * decimal string.
     */
    public static HashMap<String,String> videoNetwork = new HashMap<>();
    public static HashMap<String,String> interstitialNetwork = new HashMap<>();
    public static HashMap<String,String> bannerNetwork = new HashMap<>();

    private static AdsFunnel sInstance;

    /**
     * Counts logged opportunity checks across all ad types. Only adsSpotLogEvent advances it,
     * after sending, so show and shown events carry the index of the next check: after check 0 is
     * logged, a show event reports 1.
     */
    private static int spotIndex = 0;

    public final int TYPE_INTERSTITIAL = 0;
    public final int TYPE_VIDEO = 1;
    public final int TYPE_BANNER = 2;

    /**
     * Index into the three-slot network arrays built by the log methods; the shown code fills only
     * this slot.
     */
    private final int ADS_NETWORK = 0;
    private final int PRIORITY = 1;
    private final int AVAILABEL = 2;

    private final int IDLE = -1;
    private final int OPPORTUNITY_CHECK = 0;
    private final int OPPORTUNITY_SHOWN = 1;

    /**
     * Per-type gate: IDLE at start, OPPORTUNITY_CHECK after a logged spot check, OPPORTUNITY_SHOWN
     * after a show event; a repeat spot check is dropped while the state is still
     * OPPORTUNITY_CHECK.
     */
    private int INTERSTITIAL_STATE = IDLE;
    private int VIDEO_STATE = IDLE;
    private int BANNER_STATE = IDLE;

    public int REQUEST_INDEX = -1;

    /**
     * Buffer reused by the check, show and shown events; each clears it before filling, so a map
     * already handed to TDLogEvent is overwritten by the next event.
     */
    private HashMap<String,String> param = new HashMap<>();
    /**
     * Services that sent their first video request in the current round, mapped to the spot index
     * they passed in.
     */
    private HashMap<String,String> firstRequest = new HashMap<>();

    /**
     * Created on the first call and reused afterwards, so the state fields persist across all
     * callers.
     */
    public static AdsFunnel getInstance(){
        if(sInstance == null){
            sInstance = new AdsFunnel();
        }
        return sInstance;
    }

    public void setActiveVideoNetwork(int which, String adsName){
        videoNetwork.put(adsName,which+"");
        MyLog("videoNetwork "+videoNetwork.get(adsName));
    }

    public void setActiveInterstitialNetwork(int which, String adsName){
        interstitialNetwork.put(adsName,which+"");
    }

    public void setActiveBannerNetwork(int which, String adsName){
        bannerNetwork.put(adsName,which+"");
    }


    /**
     * Returns false the first time a service is seen in a round and true on repeats. The spotIndex
     * argument hides the static counter and is only stored as the map value.
     */
    public boolean checkForFirstRequestSend(String serviceName, int spotIndex){
        boolean isFirstRequestSent = false;
        if (!firstRequest.containsKey(serviceName)) {
            firstRequest.put(serviceName, spotIndex + "");
            // Once every active video network has sent its first request, log them together and reset
            if (firstRequest.size() >= MediationManager.getInstance().activeVideoNetwork) {
                HashMap<String,String> param = new HashMap<>();
                param.put("action","firstRequest");
                param.put("ads_type","video");
                Iterator it = firstRequest.entrySet().iterator();
                // E.g. "admob" then "tellalin" gives "admob/tellalin/" or "tellalin/admob/", since HashMap
                // order is unspecified.
                String requests = "";
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    requests += pair.getKey() + "/";
                    // Removing entries during iteration empties firstRequest, so a new round
                    // starts and every service counts as new again.
                    it.remove();
                }
                param.put("ads_network",requests);
                param.put("user_id",NAZARASDK.Util.getUserId());
                param.put("lifetime_session", ""+NAZARASDK.Util.getLifeTimeSessionNumber());
                getInstance().TDLogEvent(param);
            }
        }else{
            isFirstRequestSent = true;
        }
        return isFirstRequestSent;
    }

    public void adsSpotLogEvent(HashMap<String, String> adnetwork, int type) {
        // Nothing is logged before mediation is initialised or when the map is null.
        if (MediationManager.getInstance().checkMediationInit() && adnetwork != null) {
            if (type == TYPE_INTERSTITIAL) {
                if (INTERSTITIAL_STATE == OPPORTUNITY_CHECK) {
                    return;
                } else {
                    INTERSTITIAL_STATE = OPPORTUNITY_CHECK;
                }
            } else if (type == TYPE_VIDEO) {
                if (VIDEO_STATE == OPPORTUNITY_CHECK) {
                    return;
                } else {
                    VIDEO_STATE = OPPORTUNITY_CHECK;
                }
            } else if (type == TYPE_BANNER) {
                if (BANNER_STATE == OPPORTUNITY_CHECK) {
                    return;
                } else {
                    BANNER_STATE = OPPORTUNITY_CHECK;
                }
            }

            // Each entry appends name/ready/value//: admob with value 1 and an ad ready gives
            // "admob/true/1//". An empty map logs an empty string.
            String[] network = {"", "", ""};
            Iterator it = adnetwork.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                network[ADS_NETWORK] += pair.getKey() + "/" + sInstance.isAdsReady(type, pair.getKey().toString()) + "/" + pair.getValue() + "//";
            }

            param.clear();
            param.put("Ad Network", network[ADS_NETWORK]);
            param.put("Action","opportunitycheck");
            param.put("spot_index",""+spotIndex);

            // A type other than the three constants skips both the state gate and this key, so its
            // event has no Ad type.
            if (type == TYPE_INTERSTITIAL) {
                param.put("Ad type", "Interstitial");
            } else if (type == TYPE_VIDEO) {
                param.put("Ad type", "Video");
            } else if (type == TYPE_BANNER) {
                param.put("Ad type", "Banner");
            }

            getInstance().TDLogEvent(param);
            // Incremented only after a check is actually logged, so dropped duplicates use no
            // index.
            spotIndex++;
        }
    }

    public void adsShowLogEvent(HashMap<String,String> adsFunnelMap, int type){
        if(MediationManager.getInstance().checkMediationInit() && adsFunnelMap != null){
            // Marking the type as shown reopens the gate, so the next adsSpotLogEvent for that
            // type is logged.
            if(type == TYPE_INTERSTITIAL){
                INTERSTITIAL_STATE = OPPORTUNITY_SHOWN;
            } else if(type == TYPE_VIDEO){
                VIDEO_STATE = OPPORTUNITY_SHOWN;
            } else if(type == TYPE_BANNER){
                BANNER_STATE = OPPORTUNITY_SHOWN;
            }
            String[] network = { "","", ""};
            Iterator it = adsFunnelMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                network[ADS_NETWORK] += pair.getKey() + "/" + sInstance.isAdsReady(type,pair.getKey().toString()) + "/" + pair.getValue()+"//";
            }
            param.clear();
            param.put("Ad Network", network[ADS_NETWORK]);
            param.put("Action","opportunityToShow");
            param.put("spot_index",""+spotIndex);

            if(type == TYPE_INTERSTITIAL){
                param.put("Ad type","Interstitial");
            } else if(type == TYPE_VIDEO){
                param.put("Ad type","Video");
            } else if(type == TYPE_BANNER){
                param.put("Ad type","Banner");
            }
            getInstance().TDLogEvent(param);
        }
    }

    /**
     * Logs the network that showed an ad and its priority. Unlike the other events it skips the
     * mediation-initialised check, always reports Available as "true" and adds no Ad type for
     * banners.
     */
    public void adShownOnPriority(String network, String priority, int adType){
        param.clear();
        param.put("Ad Network", network);
        param.put("Action", "opportunityShown");
        param.put("Priorities", priority);
        param.put("Available", "true");
        param.put("spot_index", "" + spotIndex);

        if (adType == sInstance.TYPE_INTERSTITIAL) {
            param.put("Ad type", "Interstitial");

        } else if (adType == sInstance.TYPE_VIDEO) {
            param.put("Ad type", "Video");

        }
        getInstance().TDLogEvent(param);
    }

    // Asks the matching mediation network whether an ad of the given type is ready
    private boolean isAdsReady(int type, String network) {
        boolean isReady = false;
        // Unknown network names, and any type other than interstitial or video (banner included),
        // leave the result false.
        if (type == sInstance.TYPE_INTERSTITIAL) {
            switch (network) {
                case "tellalin":
                    isReady = NAZARASDK.Mediation.TellalinAd.isAdReady();
                    break;
                case "zaprads":
                    isReady = NAZARASDK.Mediation.ZaprAds.isAdReady();
                    break;
                case "ironsrc":
                    isReady = NAZARASDK.Mediation.IronsrcAds.isAdReady();
                    break;
                case "admob":
                    isReady = NAZARASDK.Mediation.AdMob.isAdReady();
                    break;
                case "mobvista":
                    isReady = NAZARASDK.Mediation.MobVistaAd.isAdReady();
                    break;
                case "dfp_ads":
                    isReady = NAZARASDK.Mediation.DFPAds.isAdReady();
                    break;
                case "dfp_cp":
                    isReady = NAZARASDK.Mediation.DFPCrosspromo.isAdReady();
                    break;
                case "dfp_html":
                    isReady = NAZARASDK.Mediation.DFPHTML.isAdReady();
                    break;
                case "appnext":
                    isReady = NAZARASDK.Mediation.AppNext.isAdReady();
                    break;
                case "startapp":
                    isReady = NAZARASDK.Mediation.StartApp.isAdReady();
                    break;
            }
        } else if (type == sInstance.TYPE_VIDEO) {
            switch (network) {
                case "tellalin":
                    isReady = NAZARASDK.Mediation.TellalinAd.isVideoAvailable();
                    break;
                case "zaprads":
                    isReady = NAZARASDK.Mediation.ZaprAds.isVideoAvailable();
                    break;
                case "ironsrc":
                    isReady = NAZARASDK.Mediation.IronsrcAds.isVideoAvailable();
                    break;
                case "admob":
                    isReady = NAZARASDK.Mediation.AdMob.isVideoAvailable();
                    break;
                case "mobvista":
                    isReady = NAZARASDK.Mediation.MobVistaAd.isVideoAvailable();
                    break;
                case "zedo":
                    isReady = NAZARASDK.Mediation.Zedo.isVideoAvailable();
                    break;
                case "appnext":
                    isReady = NAZARASDK.Mediation.AppNext.isVideoAvailable();
                    break;
                case "startapp":
                    isReady = NAZARASDK.Mediation.StartApp.isVideoAvailable();
                    break;
            }
        }
        return isReady;
    }

    /**
     * Writes at error level under the tag AdsFunnel.
     */
    private void MyLog(String msg) {
        Log.e("AdsFunnel", msg);
    }


    /**
     * Changes the given map by adding or overwriting user_id, lifetime_session and connection; a
     * null map is ignored and nothing is sent.
     */
    public void TDLogEvent(HashMap<String, String> params) {
        if (params != null) {
            params.put("user_id", NAZARASDK.Util.getUserId());
            params.put("lifetime_session", ""+ NAZARASDK.Util.getLifeTimeSessionNumber());

            // Connection state is read at send time using the MediationManager context.
            if(NetworkUtil.isConnected(MediationManager.getInstance().mContext)){
                params.put("connection", "online");
            }else
                params.put("connection", "offline");

            NAZARASDK.Analytics.TDLogEvent("nazara_ads_funnel", params);
        }
    }


}
