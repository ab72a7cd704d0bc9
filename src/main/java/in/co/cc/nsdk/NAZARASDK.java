/*
 * Groups three static services. Util keeps a user id, generated on the first session and stored,
 * and a lifetime session count in private preferences, holding both in static fields after
 * startSession. Analytics logs each funnel event and forwards a copy to a single registered
 * AdsFunnelCallback, picking the method by the event's action. Mediation answers readiness by
 * asking each network manager's singleton; the IronSource and DFP classes return false without
 * asking anything.
 */
package in.co.cc.nsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import in.co.cc.nsdk.ad.admob.AdMobAdsManager;
import in.co.cc.nsdk.ad.appnext.AppNextManager;
import in.co.cc.nsdk.ad.mobvista.MobVistaManager;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnelCallback;
import in.co.cc.nsdk.ad.startapp.StartAppAdsManager;
import in.co.cc.nsdk.ad.tellalin.TellalinAdsManager;
import in.co.cc.nsdk.ad.zapr.ZaprAdsManager;
import in.co.cc.nsdk.ad.zedo.ZedoManager;

import java.util.HashMap;
import java.util.UUID;

/**
 * The SDK's shared services: the user and session, the analytics sink that the ad funnel writes
 * to, and readiness by network.
 */
public class NAZARASDK {

    public static class Util {

        /**
         * Null until startSession runs; getUserId returns it as it is.
         */
        private static String userId;
        private static int lifeTimeSession = 0;

        /**
         * Called once per session (MediationManager.init): the install keeps one generated user
         * id, and each session raises the lifetime count by one.
         */
        public static void startSession(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("nazara_sdk", Context.MODE_PRIVATE);
            // The random UUID is only the default. When an id is already stored, that id is kept
            // and the new UUID is dropped. Writing it back below is what makes the first generated
            // id stick.
            userId = prefs.getString("user_id", UUID.randomUUID().toString());
            // Example: a stored count of 4 becomes 5 for this session, and on a fresh install 0
            // becomes 1. Every call adds one, so calling twice in one session counts two sessions.
            lifeTimeSession = prefs.getInt("lifetime_session", 0) + 1;
            prefs.edit().putString("user_id", userId).putInt("lifetime_session", lifeTimeSession).apply();
        }

        public static String getUserId() {
            return userId;
        }

        public static int getLifeTimeSessionNumber() {
            // Stays 0 until startSession runs.
            return lifeTimeSession;
        }
    }

    public static class Analytics {

        /**
         * Holds one listener at a time; setting another replaces it, and setting null stops the
         * forwarding.
         */
        private static AdsFunnelCallback adsFunnelCallback;

        public static void setAdsFunnelCallback(AdsFunnelCallback callback) {
            adsFunnelCallback = callback;
        }

        /**
         * Logs the event and hands a copy to the app's funnel listener by its action; the
         * senders reuse their maps for the next event. Opportunity checks, shown events and
         * time-outs are only logged.
         */
        public static void TDLogEvent(String eventName, HashMap<String, String> params) {
            HashMap<String, String> event = new HashMap<>(params);
            // The event name serves as the log tag and the map's text as the message.
            Log.i(eventName, event.toString());
            // Read once into a local, so the null check and the call below use the same listener
            // even if it is replaced in between.
            AdsFunnelCallback callback = adsFunnelCallback;
            // The capitalised key wins when both keys are present. Example: {Action=Loaded,
            // action=Requested} is sent to adsLoaded.
            String action = event.containsKey("Action") ? event.get("Action") : event.get("action");
            // With no listener, or with no action under either key, the event is only logged.
            if (callback == null || action == null) return;
            // Matching is exact and case-sensitive; an action not listed below falls through and
            // nothing is forwarded.
            switch (action) {
                case "Requested":
                    callback.requestSend(event);
                    break;
                case "firstRequest":
                    callback.firstRequestSend(event);
                    break;
                case "Loaded":
                    callback.adsLoaded(event);
                    break;
                case "ShowVideo":
                    callback.showVideoRequested(event);
                    break;
                case "ShowAd":
                    callback.showInterstitialRequested(event);
                    break;
                case "Opened":
                // Both "Opened" and "Started" count as a start, so a network that sends both
                // causes two adsStarted calls for one ad.
                case "Started":
                    callback.adsStarted(event);
                    break;
                case "Closed":
                    callback.adsClosed(event);
                    break;
                case "Clicked":
                    callback.adsClicked(event);
                    break;
                case "Fail To Load":
                // Both capitalisations of "To" are accepted for the same load failure.
                case "Fail to Load":
                    callback.adsError(event);
                    break;
                case "Gratified":
                    callback.adsGratify(event);
                    break;
            }
        }
    }

    /**
     * Readiness as AdsFunnel asks it. IronSource and the DFP formats have no network manager in
     * this SDK, so they never have an ad.
     */
    public static class Mediation {

        /**
         * Each check asks the manager's singleton at call time, so the answer follows that
         * manager's current state rather than a cached value.
         */
        public static class AdMob {
            public static boolean isAdReady() {
                return AdMobAdsManager.getInstance().isAdReady();
            }

            public static boolean isVideoAvailable() {
                return AdMobAdsManager.getInstance().isVideoAvailable();
            }
        }

        public static class AppNext {
            public static boolean isAdReady() {
                return AppNextManager.getInstance().isAdReady();
            }

            public static boolean isVideoAvailable() {
                return AppNextManager.getInstance().isVideoAvailable();
            }
        }

        public static class MobVistaAd {
            public static boolean isAdReady() {
                return MobVistaManager.getInstance().isAdReady();
            }

            public static boolean isVideoAvailable() {
                return MobVistaManager.getInstance().isVideoAvailable();
            }
        }

        public static class StartApp {
            public static boolean isAdReady() {
                return StartAppAdsManager.getInstance().isAdReady();
            }

            public static boolean isVideoAvailable() {
                return StartAppAdsManager.getInstance().isVideoAvailable();
            }
        }

        public static class TellalinAd {
            public static boolean isAdReady() {
                return TellalinAdsManager.getInstance().isAdReady();
            }

            public static boolean isVideoAvailable() {
                return TellalinAdsManager.getInstance().isVideoAvailable();
            }
        }

        public static class ZaprAds {
            public static boolean isAdReady() {
                return ZaprAdsManager.getInstance().isAdReady();
            }

            public static boolean isVideoAvailable() {
                return ZaprAdsManager.getInstance().isVideoAvailable();
            }
        }

        /**
         * Zedo offers only the video check; there is no isAdReady for it here.
         */
        public static class Zedo {
            public static boolean isVideoAvailable() {
                return ZedoManager.getInstance().isVideoAvailable();
            }
        }

        public static class IronsrcAds {
            public static boolean isAdReady() {
                return false;
            }

            public static boolean isVideoAvailable() {
                return false;
            }
        }

        /**
         * The DFP formats offer only isAdReady, a constant false that needs no manager.
         */
        public static class DFPAds {
            public static boolean isAdReady() {
                return false;
            }
        }

        public static class DFPCrosspromo {
            public static boolean isAdReady() {
                return false;
            }
        }

        public static class DFPHTML {
            public static boolean isAdReady() {
                return false;
            }
        }
    }
}
