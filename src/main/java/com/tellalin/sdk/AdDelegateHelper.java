/*
 * Routes ad lifecycle events from the SDK to the delegates the application registered. When
 * network info is present, it first records the event for analytics and debugging. Most onX
 * methods follow the same path. If networkInfo is non-null, they log an analytics event named
 * after the action and network, with the screen name as an attribute, and write a debug log line.
 * Some also update NetworkTracker or send mediation data. They then switch on adConfig.adFormat to
 * choose the video, out-stream or interstitial delegate. A delegate left null only produces an
 * info log, so that callback is dropped rather than queued. Banner and in-game callbacks go
 * straight to their delegates with no tracking.
 */
package com.tellalin.sdk;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.MediationData;
import com.tellalin.sdk.net.SendMediationTask;
import com.tellalin.sdk.session.NetworkTrackerEvents;
import com.tellalin.sdk.session.NetworkTracker;
import com.tellalin.sdk.utils.AdNetworkRefresher;
import com.tellalin.sdk.utils.DebugLogUtils;
import com.tellalin.sdk.utils.AdUtils;
import com.tellalin.sdk.enums.OutStreamVideoType;

import java.util.HashMap;
import java.util.Map;

/**
 * This is helper class to pass data to the Application.
 *
 * <pre>
 *     Delegate methods are called when ad is interacted.
 *     {@link #setInterstitialDelegate(TellalinAds.Interstitial.InterstitialDelegate)}
 *     {@link #setVideoAdDelegate(TellalinAds.VideoAd.VideoAdDelegate)}
 *     {@link #setOutStreamDelegate(TellalinAds.OSAds.OSAdsDelegate)}
 *     {@link #setBannerDelegate(TellalinAds.Banner.BannerAdDelegate)}
 *
 * </pre>
 */
public class AdDelegateHelper {

    /**
     * Each delegate is replaced whenever its setter runs again and may stay null. In that case
     * every event meant for it ends in a Logger.i line instead of a callback.
     */
    private TellalinAds.Interstitial.InterstitialDelegate interstitialDelegate;
    private TellalinAds.VideoAd.VideoAdDelegate videoDelegate;
    private TellalinAds.OSAds.OSAdsDelegate outStreamDelegate;
    private TellalinAds.Banner.BannerAdDelegate bannerDelegate;
    private TellalinAds.InGameAd.IGADelegate igaDelegate;

    public void setBannerDelegate(TellalinAds.Banner.BannerAdDelegate bannerDelegate) {
        this.bannerDelegate = bannerDelegate;
    }

    public void setIgaDelegate(TellalinAds.InGameAd.IGADelegate igaDelegate) {
        this.igaDelegate = igaDelegate;
    }

    public void setInterstitialDelegate(TellalinAds.Interstitial.InterstitialDelegate interstitialDelegate) {
        this.interstitialDelegate = interstitialDelegate;
    }

    public void setOutStreamDelegate(TellalinAds.OSAds.OSAdsDelegate outStreamDelegate) {
        this.outStreamDelegate = outStreamDelegate;
    }

    public void setVideoAdDelegate(TellalinAds.VideoAd.VideoAdDelegate videoDelegate) {
        this.videoDelegate = videoDelegate;
    }

    /**
     * Tracking runs only when networkInfo is non-null, but the delegate callback runs either way.
     * adConfig must be non-null, because its screenName and adFormat are read without checks.
     */
    public void onAdGratified(AdConfig adConfig, double vc, AdNetworkInfo networkInfo) {
        if (networkInfo != null) {
            if (networkInfo.isTellalinNetwork()) {
                // Local gratification tracking is done only for the Tellalin network. vc is narrowed
                // to float, so precision beyond float is lost.
                NetworkTracker.trackGratification(AdManager.getInstance().getApplicationContext(), (float) vc);
            }
            // network type 2 with SDK integration reports the gratification to the server
            if (networkInfo.getNetworkType() == 2 &&
                    "SDK".equalsIgnoreCase(networkInfo.getIntegrationType())) {
                // The mediation payload carries only the network id and the reward value, given as
                // a double here rather than the float used for local tracking. It is handed to
                // SendMediationTask.
                MediationData mediationData = new MediationData();
                mediationData.setNetworkId(networkInfo.getNetworkId());
                mediationData.setVc(vc);
                new SendMediationTask(AdManager.getInstance().getApplicationContext(), mediationData).execute();
            }
            // The analytics event name is the action text followed by the network name, for
            // example "Ad gratified " plus the network name. The only attribute sent is
            // ScreenName.
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("ScreenName", adConfig.screenName);
            StringBuilder sb = new StringBuilder();
            sb.append("Ad gratified ");
            sb.append(networkInfo.getName());
            AdNetworkRefresher.logAnalyticsEvent(AdManager.getInstance().getApplicationContext(), sb.toString(), AdManager.getInstance().getAnalyticsDetails(), hashMap);
            DebugLogUtils.log(AdManager.getInstance().getApplicationContext(), sb.toString());
        }
        // Only VIDEO and INTERSTITIAL reach a delegate, and other formats fall through silently.
        // Gratification is not split by out-stream type, so an out-stream video is also reported
        // to the video delegate.
        switch (adConfig.adFormat) {
            case VIDEO:
                if (videoDelegate == null) {
                    Logger.i("VideoAdDelegate is not implemented!");
                } else {
                    videoDelegate.videoAdGratified(adConfig.screenName, adConfig.isRewarded, vc);
                }
                break;
            case INTERSTITIAL:
                if (interstitialDelegate == null) {
                    Logger.i("VideoAdDelegate is not implemented!");
                } else {
                    interstitialDelegate.interstitialGratified(adConfig.screenName, adConfig.isRewarded, vc);
                }
                break;
        }
    }

    /**
     * Records a finished download. The analytics event carries the screen name, downloadTime
     * exactly as passed in, and the connection type read at this moment. propagationDelay is not
     * logged and goes only to the delegate.
     */
    public void onAdCachingCompleted(AdConfig adConfig, double propagationDelay, String downloadTime, AdNetworkInfo networkInfo) {
        if (networkInfo != null) {

            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("ScreenName", adConfig.screenName);
            hashMap.put("DownloadTime", downloadTime);
            hashMap.put("ConnectionType", AdUtils.getConnectionType(AdManager.getInstance().getApplicationContext()));
            StringBuilder sb = new StringBuilder();
            sb.append("Ad download completed ");
            sb.append(networkInfo.getName());
            AdNetworkRefresher.logAnalyticsEvent(AdManager.getInstance().getApplicationContext(), sb.toString(), AdManager.getInstance().getAnalyticsDetails(), hashMap);
            DebugLogUtils.log(AdManager.getInstance().getApplicationContext(), sb.toString());
            Logger.i(networkInfo.getName() + " Caching Completed In " + downloadTime + " secs");
            // Counts a MEDIATION_NETWORK_SUCCESS for this network id. onAdCachingFailed records
            // MEDIATION_NETWORK_DEFAULTED for the same id.
            NetworkTracker.trackNetworkEvent(AdManager.getInstance().getApplicationContext(), networkInfo.getNetworkId(), NetworkTrackerEvents.MEDIATION_NETWORK_SUCCESS);
        }
        // As with gratification, caching results for out-stream video go to the video delegate,
        // not the out-stream one.
        switch (adConfig.adFormat) {
            case VIDEO:
                if (videoDelegate == null) {
                    Logger.i("VideoAdDelegate is not implemented!");
                } else {
                    videoDelegate.videoAdCachingCompleted(adConfig.screenName, adConfig.isRewarded, propagationDelay);
                }
                break;
            case INTERSTITIAL:
                if (interstitialDelegate == null) {
                    Logger.i("VideoAdDelegate is not implemented!");
                } else {
                    interstitialDelegate.interstitialCachingCompleted(adConfig.screenName, adConfig.isRewarded, propagationDelay);
                }
                break;
        }
    }

    public void onAdDisplayed(AdConfig adConfig, AdNetworkInfo networkInfo) {
        if (networkInfo != null) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("ScreenName", adConfig.screenName);
            StringBuilder sb = new StringBuilder();
            sb.append("Ad displayed ");
            sb.append(networkInfo.getName());
            AdNetworkRefresher.logAnalyticsEvent(AdManager.getInstance().getApplicationContext(), sb.toString(), AdManager.getInstance().getAnalyticsDetails(), hashMap);
            DebugLogUtils.log(AdManager.getInstance().getApplicationContext(), sb.toString());
        }
        switch (adConfig.adFormat) {
            case VIDEO:
                // outStreamVideoType NONE means a regular video. Any other value routes the event
                // to the out-stream delegate, whose callbacks take only the screen name and no
                // rewarded flag.
                if (OutStreamVideoType.NONE == adConfig.outStreamVideoType) { // video ad
                    if (videoDelegate == null) {
                        Logger.i("VideoAdDelegate is not implemented!");
                    } else {
                        videoDelegate.videoAdDisplayed(adConfig.screenName, adConfig.isRewarded);
                    }
                } else { //outstream ad
                    if (outStreamDelegate == null) {
                        Logger.i("OutStreamAdDelegate is not implemented!");
                    } else {
                        outStreamDelegate.adDisplayed(adConfig.screenName);
                    }
                }
                break;
            case INTERSTITIAL:
                if (interstitialDelegate == null) Logger.i("VideoAdDelegate is not implemented!");
                else interstitialDelegate.interstitialDisplayed(adConfig.screenName, adConfig.isRewarded);
                break;
        }
    }

    /**
     * Takes no network info and does no analytics or tracking. Only the delegate hears of the
     * failure, with the same out-stream split as onAdDisplayed.
     */
    public void onAdFailedToShow(AdConfig adConfig, String errorMsg) {
        switch (adConfig.adFormat) {
            case VIDEO:
                if (OutStreamVideoType.NONE == adConfig.outStreamVideoType) { // video ad
                    if (videoDelegate == null) Logger.i("VideoAdDelegate is not implemented!");
                    else
                        videoDelegate.videoAdFailedToShow(adConfig.screenName, adConfig.isRewarded, errorMsg);
                } else { //outstream ad
                    if (outStreamDelegate == null) Logger.i("OutStreamAdDelegate is not implemented!");
                    else
                        outStreamDelegate.adFailedToShow(adConfig.screenName, errorMsg);
                }
                break;
            case INTERSTITIAL:
                if (interstitialDelegate == null) Logger.i("VideoAdDelegate is not implemented!");
                else interstitialDelegate.interstitialFailedToShow(adConfig.screenName, adConfig.isRewarded, errorMsg);
                break;
        }
    }

    /**
     * The analytics name is built by concatenation here rather than with a StringBuilder. The
     * debug log puts the error message before the network name, for example the error text
     * followed by the network name.
     */
    public void onAdCachingFailed(AdConfig adConfig, String errorMsg, AdNetworkInfo networkInfo) {
        if (networkInfo != null) {
            String s = "Ad download failed " + networkInfo.getName();
            Logger.d(networkInfo.getName() + " DelegateHelper Caching failed ! Reason: " + errorMsg);
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("ScreenName", adConfig.screenName);
            AdNetworkRefresher.logAnalyticsEvent(AdManager.getInstance().getApplicationContext(), s, AdManager.getInstance().getAnalyticsDetails(), hashMap);
            Logger.i(networkInfo.getName() + " " + errorMsg);
            DebugLogUtils.log(AdManager.getInstance().getApplicationContext(), errorMsg + " " + networkInfo.getName());
            // Marks the network as defaulted in NetworkTracker, the failure counterpart of the
            // success event recorded on caching completion.
            NetworkTracker.trackNetworkEvent(AdManager.getInstance().getApplicationContext(), networkInfo.getNetworkId(), NetworkTrackerEvents.MEDIATION_NETWORK_DEFAULTED);
        }

        // Caching failures are not split by out-stream type, so out-stream video failures also
        // reach the video delegate.
        switch (adConfig.adFormat) {
            case VIDEO:
                if (videoDelegate == null) Logger.i("VideoAdDelegate is not implemented!");
                else videoDelegate.videoAdCachingFailed(adConfig.screenName, adConfig.isRewarded, errorMsg);
                break;
            case INTERSTITIAL:
                if (interstitialDelegate == null) Logger.i("VideoAdDelegate is not implemented!");
                else interstitialDelegate.interstitialCachingFailed(adConfig.screenName, adConfig.isRewarded, errorMsg);
                break;
        }
    }

    /**
     * The same analytics event is logged whether status is true or false. status shows up only in
     * the info log and the delegate call.
     */
    public void onAdAvailabilityChecked(AdConfig adConfig, boolean status, AdNetworkInfo networkInfo) {
        if (networkInfo != null) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("ScreenName", adConfig.screenName);
            StringBuilder sb = new StringBuilder();
            sb.append("Ad Available Called ");
            sb.append(networkInfo.getName());
            AdNetworkRefresher.logAnalyticsEvent(AdManager.getInstance().getApplicationContext(), sb.toString(), AdManager.getInstance().getAnalyticsDetails(), hashMap);
            DebugLogUtils.log(AdManager.getInstance().getApplicationContext(), sb.toString());
            Logger.i("Check Availability Status " + status + " for network " + networkInfo.getName());
        }

        switch (adConfig.adFormat) {
            case VIDEO:
                if (videoDelegate == null) Logger.i("VideoAdDelegate is not implemented!");
                else videoDelegate.videoAdAvailabilityStatus(adConfig.screenName, adConfig.isRewarded, status);
                break;
            case INTERSTITIAL:
                if (interstitialDelegate == null) Logger.i("VideoAdDelegate is not implemented!");
                else interstitialDelegate.interstitialAvailabilityStatus(adConfig.screenName, adConfig.isRewarded, status);
                break;
        }
    }

    /**
     * Banner callbacks bypass AdConfig, analytics and tracking. type and reason are passed to the
     * delegate unchanged.
     */
    public void onBannerLoaded(String type) {
        if (bannerDelegate == null) Logger.i("TellalinAdDelegate is not implemented!");
        else bannerDelegate.bannerLoaded(type);
    }

    public void onBannerLoadFailed(String type, String reason) {
        if (bannerDelegate == null) Logger.i("TellalinAdDelegate is not implemented!");
        else bannerDelegate.bannerLoadFailed(type, reason);
    }

    public void onAdClosed(AdConfig adConfig, AdNetworkInfo networkInfo) {
        if (networkInfo != null) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("ScreenName", adConfig.screenName);
            StringBuilder sb = new StringBuilder();
            sb.append("Ad closed ");
            sb.append(networkInfo.getName());
            AdNetworkRefresher.logAnalyticsEvent(AdManager.getInstance().getApplicationContext(), sb.toString(), AdManager.getInstance().getAnalyticsDetails(), hashMap);
            DebugLogUtils.log(AdManager.getInstance().getApplicationContext(), sb.toString());
        }

        switch (adConfig.adFormat) {
            case VIDEO:
                // Out-stream videos get no closed callback, because this branch has no else for
                // out-stream types. Only regular videos notify the video delegate.
                if (OutStreamVideoType.NONE == adConfig.outStreamVideoType) {
                    if (videoDelegate == null)
                        Logger.i("VideoAdDelegate is not implemented!");
                    else videoDelegate.videoAdClosed(adConfig.screenName, adConfig.isRewarded);
                }
                break;
            case INTERSTITIAL:
                if (interstitialDelegate == null) Logger.i("VideoAdDelegate is not implemented!");
                else interstitialDelegate.interstitialClosed(adConfig.screenName, adConfig.isRewarded);
                break;
        }
    }

    /**
     * Forwards the in-game ad payload with just the screen name taken from adConfig. adFormat is
     * not checked and nothing is tracked.
     */
    public void onIgaAssetsReady(AdConfig adConfig, String payload) {
        if (igaDelegate == null) Logger.i("TellalinAdDelegate is not implemented!");
        else igaDelegate.igaAssetsReady(adConfig.screenName, payload);
    }

    public void onAdSkipped(AdConfig adConfig,  AdNetworkInfo networkInfo) {
        if (networkInfo != null) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("ScreenName", adConfig.screenName);
            StringBuilder sb = new StringBuilder();
            sb.append("Ad skipped ");
            sb.append(networkInfo.getName());
            AdNetworkRefresher.logAnalyticsEvent(AdManager.getInstance().getApplicationContext(), sb.toString(), AdManager.getInstance().getAnalyticsDetails(), hashMap);
            DebugLogUtils.log(AdManager.getInstance().getApplicationContext(), sb.toString());
        }

        switch (adConfig.adFormat) {
            case VIDEO:
                // As with close, a skipped out-stream video reaches no delegate, and only regular
                // videos are reported.
                if (OutStreamVideoType.NONE == adConfig.outStreamVideoType) {
                    if (videoDelegate == null)
                        Logger.i("VideoAdDelegate is not implemented!");
                    else videoDelegate.videoAdSkipped(adConfig.screenName, adConfig.isRewarded);
                }
                break;
            case INTERSTITIAL:
                if (interstitialDelegate == null) Logger.i("VideoAdDelegate is not implemented!");
                else interstitialDelegate.interstitialSkipped(adConfig.screenName, adConfig.isRewarded);
                break;
        }
    }

    /**
     * The failure counterpart of onIgaAssetsReady. It also forwards only the screen name and the
     * reason text.
     */
    public void onIgaAssetsFailed(AdConfig adConfig, String reason) {
        if (igaDelegate == null) Logger.i("TellalinAdDelegate is not implemented!");
        else igaDelegate.igaAssetsFailed(adConfig.screenName, reason);
    }

    public void onAdCompleted(AdConfig adConfig, AdNetworkInfo networkInfo) {
        if (networkInfo != null) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("ScreenName", adConfig.screenName);
            StringBuilder sb = new StringBuilder();
            sb.append("Ad completed ");
            sb.append(networkInfo.getName());
            AdNetworkRefresher.logAnalyticsEvent(AdManager.getInstance().getApplicationContext(), sb.toString(), AdManager.getInstance().getAnalyticsDetails(), hashMap);
            DebugLogUtils.log(AdManager.getInstance().getApplicationContext(), sb.toString());
        }

        switch (adConfig.adFormat) {
            case VIDEO:
                // Unlike close and skip, completion reaches the out-stream delegate as well when
                // outStreamVideoType is not NONE.
                if (OutStreamVideoType.NONE == adConfig.outStreamVideoType) {
                    if (videoDelegate == null)
                        Logger.i("VideoAdDelegate is not implemented!");
                    else videoDelegate.videoAdCompleted(adConfig.screenName, adConfig.isRewarded);
                } else {
                    if (outStreamDelegate == null) Logger.i("OutStreamAdDelegate is not implemented!");
                    else outStreamDelegate.adCompleted(adConfig.screenName);
                }
                break;
            case INTERSTITIAL:
                if (interstitialDelegate == null) Logger.i("VideoAdDelegate is not implemented!");
                else interstitialDelegate.interstitialCompleted(adConfig.screenName, adConfig.isRewarded);
                break;
        }
    }

    /**
     * Tells the out-stream delegate the ad is ready without checking adConfig.adFormat or logging
     * any analytics.
     */
    public void onOutStreamAdReady(AdConfig adConfig, AdNetworkInfo networkInfo) {
        if (outStreamDelegate == null) Logger.i("OutStreamAdDelegate is not implemented!");
        else outStreamDelegate.adReady(adConfig.screenName);
    }
}
