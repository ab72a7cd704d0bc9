package com.tellalin.sdk;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.tellalin.TellalinAds;
import com.tellalin.igaservice.DefaultIGAServiceProvider;
import com.tellalin.igaservice.IGAServiceProvider;
import com.tellalin.sdk.iga.IgaHelper;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.analytics.AnalyticsDetails;
import com.tellalin.sdk.banners.BannerAdHelper;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.ads.AdHelper;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.ErrorCode;
import com.tellalin.sdk.enums.OutStreamVideoType;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.TellalinAdPlayerViewConfig;
import com.tellalin.sdk.models.TellalinUserDetails;
import com.tellalin.sdk.net.FileDownloadTask;
import com.tellalin.sdk.net.NetworkLoader;
import com.tellalin.sdk.notification.NotificationManager;
import com.tellalin.sdk.osvad.OsAdsHelper;
import com.tellalin.sdk.features.FeatureManager;
import com.tellalin.sdk.session.NetworkTracker;
import com.tellalin.sdk.utils.AdNetworkRefresher;
import com.tellalin.sdk.utils.AdUtils;
import com.tellalin.sdk.utils.AppDetailUtils;
import com.tellalin.sdk.utils.ConfigFetcher;
import com.tellalin.sdk.utils.ConnectionUtils;
import com.tellalin.sdk.utils.FileUtils;
import com.tellalin.sdk.utils.TellalinStorage;
import com.tellalin.sdk.utils.UrlEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * AdManager follows the Singleton pattern,
 * most of the information should be set in AdManager class before, like:
 * application ID, a assigned activity, third party user ID, etc
 */
@Keep
public final class AdManager {

    /**
     * Created eagerly when the class loads, so getInstance() never returns null.
     */
    private static AdManager ourInstance = new AdManager();
    public static List<String> expiredOffers = new ArrayList<String>();

    private String callbackExtraParams = "";
    private Activity assignedActivity = null;
    private Context applicationContext = null;
    private List<AdNetwork> adNetworks = null;
    private String applicationId = null;
    private String securityKey = null;

    private String thirdPartyUserId = "";

    private TellalinAdPlayerViewConfig adPlayerViewConfig = new TellalinAdPlayerViewConfig();
    private TellalinUserDetails userDetails = new TellalinUserDetails();
    private AnalyticsDetails analyticsDetails = new AnalyticsDetails();
    private AdHelper adHelper = new AdHelper();
    private BannerAdHelper bannerAdsHelper = new BannerAdHelper();
    private OsAdsHelper osAdsHelper = new OsAdsHelper();
    private IgaHelper igaHelper = new IgaHelper();
    private IGAServiceProvider igaServiceProvider = new DefaultIGAServiceProvider();
    private AdDelegateHelper delegateHelper = new AdDelegateHelper();

    /**
     * private constructor
     */
    private AdManager() {
        super();
    }

    public static void clearChartboostCacheAds(AdConfig ac) {
    }

    /**
     * @return the singleton instance
     */
    public synchronized static AdManager getInstance() {
        return ourInstance;
    }

    /**
     * starts downloading the interstitial frame-data if it is not cached yet
     */
    private void downloadInterstitialFrameData(final Context context) {
        // Any exception is logged and swallowed, so a download problem never propagates into the
        // networks-success callback that calls this.
        try {
            String url = TellalinStorage.getStore(context).getFrameUrl();
            if (ConnectionUtils.isValidUrl(url)) {
                String storageKey = FileUtils.getStorageKey(AdManager.getInstance().getApplicationId());
                String path = FileUtils.buildFilePath(url, "TELLALIN");

                // Each frame is downloaded only when it is not already cached under the "TELLALIN"
                // folder. Both files share one storage key derived from the application id.
                if (!FileUtils.isFileCached(context, url, "TELLALIN")) {
                    FileDownloadTask task = new FileDownloadTask(context, url, path, storageKey, new FileDownloadTask.DownloadListener() {

                        @Override
                        public void onProgress(double progress) {
                            Logger.i("downloadInterstitialFrameData:  file download progress: " + (int) (progress * 100) + "%");
                        }

                        @Override
                        public void onSuccess(String outputFile) {
                            Logger.i("downloadInterstitialFrameData file downloaded at: " + outputFile);
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            Logger.i("downloadInterstitialFrameData:  file failed to download! error: " + errorMsg);
                        }
                    });
                    task.execute();
                }

                url = TellalinStorage.getStore(context).getSecondFrameUrl();
                path = FileUtils.buildFilePath(url, "TELLALIN");

                if (!FileUtils.isFileCached(context, url, "TELLALIN")) {
                    FileDownloadTask task = new FileDownloadTask(context, url, path, storageKey, new FileDownloadTask.DownloadListener() {

                        @Override
                        public void onProgress(double progress) {
                            Logger.i("downloadInterstitialFrameData:  file download progress: " + (int) (progress * 100) + "%");
                        }

                        @Override
                        public void onSuccess(String outputFile) {
                            Logger.i("downloadInterstitialFrameData file downloaded at: " + outputFile);
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            Logger.i("downloadInterstitialFrameData:  file failed to download! error: " + errorMsg);
                        }
                    });
                    task.execute();
                }
            }
        } catch (Exception ex) {
            Logger.printStackTrace("failed to start download: ", ex);
        }
    }

    /**
     * returns the ad-networks through the callback, requesting them if they are not available yet
     */
    private void fetchAdNetworks(final Callbacks.WithSuccessAndFailure<List<AdNetwork>, String> callback) {
        Logger.d("fetching ad networks...");
        // make sure we have wifi/internet connectivity
        if (!ConnectionUtils.isConnected(applicationContext)) {
            callback.onFailure(ErrorCode.ERROR_NO_CONNECTION.toString());
        }
        // make sure we have necessary permissions
        else if (!ConnectionUtils.hasPermission(applicationContext)) {
            callback.onFailure(ErrorCode.ERROR_MISSING_PERMISSION.toString());

        }
        // if we already have ad-networks fetched, then we can return them
        else if (adNetworks != null) {
            Logger.d("ad networks already available!");
            callback.onSuccess(adNetworks);

        } else {
            // if sdk not ready, the application details have to be valid
            if (!ConnectionUtils.isSdkReady()) {
                if (applicationContext == null) {
                    callback.onFailure(ErrorCode.ERROR_INVALID_APP_DETAIL.toString());
                    return;
                } else if (!AppDetailUtils.isValid(applicationContext)) {
                    callback.onFailure(ErrorCode.ERROR_INVALID_APP_DETAIL.toString());
                    return;
                }
            }

            Logger.d("ad networks not available, requesting...");

            AdNetworkRefresher.requestRefresh(applicationContext);

            // resume fetching once the refresher is done
            AdNetworkRefresher.requestRefresh(applicationContext, new ResumeCallback() {
                @Override
                public void onComplete() {
                    resumeFetchAdNetworks(callback);
                }
            });
        }
    }

    /**
     * starts a session if none is active
     */
    private void initSession() {
        // A session is started only when none is active, so repeated fetches do not restart it.
        if (!NetworkTracker.isActive()) {
            NetworkTracker.startSession(applicationContext);
        }
    }

    /**
     * resumes fetching ad-networks
     */
    private void resumeFetchAdNetworks(final Callbacks.WithSuccessAndFailure<List<AdNetwork>, String> callback) {
        // Initialization, config fetch, refresh scheduling, notifications and session start all
        // run before the networks request goes out.
        AdUtils.init(applicationContext);
        new ConfigFetcher(applicationContext, null).fetch(new AdConfig[0]);

        // store the last fetch-time, and schedule the refresher
        TellalinStorage.getStore(applicationContext).setLastFetchTime(System.currentTimeMillis());
        AdNetworkRefresher.scheduleRefresh(applicationContext);
        new NotificationManager(applicationContext).start();

        initSession();

        // fetch all networks, and return with callbacks
        NetworkLoader.NetworksCallback networksCallback = new NetworkLoader.NetworksCallback() {
            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(errorMsg);
            }

            @Override
            public void onSuccess(List<AdNetwork> networks) {
                // Assigned before the callback, so code reading adNetworks or getAdNetworks()
                // inside onSuccess sees the new list. Later fetchAdNetworks calls return this list
                // without another request.
                adNetworks = networks;

                callback.onSuccess(adNetworks);

                NetworkTracker.recordSession(applicationContext);

                NetworkTracker.refreshSession(applicationContext);

                if (TellalinStorage.getStore(applicationContext).isIgaPreloadEnabled()) {
                    FeatureManager.getInstance().fetchFeatures(applicationContext);
                }

                // Runs after the callback, so frame downloads start only once the caller has
                // received the networks.
                downloadInterstitialFrameData(applicationContext);
            }
        };

        NetworkLoader.fetchNetworks(applicationContext, applicationId, securityKey, networksCallback);
    }

    /**
     * notifies the delegates whether an ad is available
     */
    public void adAvailabilityStatus(AdConfig ac, boolean isReady, AdNetworkInfo network) {
        delegateHelper.onAdAvailabilityChecked(ac, isReady, network);
    }

    /**
     * notifies the delegates that an ad was cached
     */
    public void adCachingCompleted(AdConfig ac, double preCacheTime, String algoType, AdNetworkInfo network) {
        delegateHelper.onAdCachingCompleted(ac, preCacheTime, algoType, network);
    }

    /**
     * notifies the delegates that caching an ad failed
     */
    public void adCachingFailed(AdConfig ac, String errorMsg, AdNetworkInfo network) {
        delegateHelper.onAdCachingFailed(ac, errorMsg, network);
    }

    /**
     * call this when an ad was closed
     */
    public void adClosed(AdConfig ac, AdNetworkInfo network) {
        // Only NONE and IN_FEED configs have their state and cache reset. Any other out-stream
        // type only notifies the delegates.
        if (OutStreamVideoType.NONE == ac.outStreamVideoType) {
            adHelper.resetAdState(ac);
            adHelper.clearAdCache(ac);
        } else if (OutStreamVideoType.IN_FEED == ac.outStreamVideoType) {
            osAdsHelper.resetAdState(ac);
            osAdsHelper.clearAdCache(ac);
        }

        delegateHelper.onAdClosed(ac, network);
    }

    /**
     * call this after the ad content has completed
     */
    public void adCompleted(AdConfig ac, AdNetworkInfo network) {
        delegateHelper.onAdCompleted(ac, network);
    }

    /**
     * call this after the ad content has completed, notifies the given delegate if set
     */
    public void adCompleted(AdConfig ac, AdNetworkInfo network, TellalinAds.OSAds.OSAdsDelegate osDelegate) {
        // A non-null osDelegate replaces the delegate helper, so only one of the two is notified.
        if (null != osDelegate) {
            osDelegate.adCompleted(ac.screenName);
        } else {
            this.adCompleted(ac, network);
        }
    }

    /**
     * call this when an ad has been shown to the user
     */
    public void adDisplayed(AdConfig ac, AdNetworkInfo network) {
        delegateHelper.onAdDisplayed(ac, network);
    }

    /**
     * call this when an ad show attempt fails
     */
    public void adFailedToShow(AdConfig ac, String errorMsg) {
        // State and cache are cleared before notifying. A cache or show call made from inside the
        // delegate therefore starts from a reset state.
        adHelper.resetAdState(ac);
        adHelper.clearAdCache(ac);
        delegateHelper.onAdFailedToShow(ac, errorMsg);
    }

    /**
     * call this when an out-stream ad show attempt fails, notifies the given delegate if set
     */
    public void adFailedToShow(AdConfig ac, String errorMsg, TellalinAds.OSAds.OSAdsDelegate osDelegate) {
        // The out-stream state is reset even when the notification goes to osDelegate.
        osAdsHelper.resetAdState(ac);
        osAdsHelper.clearAdCache(ac);
        if (null != osDelegate) {
            osDelegate.adFailedToShow(ac.screenName, errorMsg);
        } else {
            delegateHelper.onAdFailedToShow(ac, errorMsg);
        }

    }

    /**
     * notifies the delegates that the user was gratified
     */
    public void adGratified(AdConfig ac, double preCacheTime, AdNetworkInfo network) {
        delegateHelper.onAdGratified(ac, preCacheTime, network);
    }

    /**
     * notifies the delegates that an ad is ready
     */
    public void adReady(AdConfig ac, AdNetworkInfo network) {
        delegateHelper.onOutStreamAdReady(ac, network);
    }


    /**
     * notifies the given delegate, if set, that an ad is ready
     */
    public void adReady(AdConfig ac, AdNetworkInfo network, TellalinAds.OSAds.OSAdsDelegate osDelegate) {
        // A non-null osDelegate replaces the delegate helper, so only one of the two is notified.
        if (null != osDelegate) {
            osDelegate.adReady(ac.screenName);
        } else {
            this.adReady(ac, network);
        }
    }

    /**
     * call this when an ad was skipped by the user
     */
    public void adSkipped(AdConfig ac, AdNetworkInfo network) {
        // Skipping clears the ad the same way as a failed show, before the delegates are told.
        adHelper.resetAdState(ac);
        adHelper.clearAdCache(ac);
        delegateHelper.onAdSkipped(ac, network);

    }

    /**
     * notifies the delegates that a banner failed to load
     */
    public void bannerLoadFailed(String screenName, String reason) {
        delegateHelper.onBannerLoadFailed(screenName, reason);
    }

    /**
     * notifies the delegates that a banner was loaded
     */
    public void bannerLoaded(String screenName) {
        delegateHelper.onBannerLoaded(screenName);
    }

    /**
     * attempts to cache an ad for the given AdConfig
     */
    public void cacheAd(final AdConfig ac) {
        Logger.d("starting to cache " + ac.toStringForLog());

        fetchAdNetworks(new Callbacks.WithSuccessAndFailure<List<AdNetwork>, String>() {

            @Override
            public void onSuccess(List<AdNetwork> networks) {
                adHelper.cacheAd(ac, networks);
            }

            @Override
            public void onFailure(String errorMsg) {
                // set incentive video cache failed
                AdManager.getInstance().adCachingFailed(ac, "failed to cache rewarded-ad: " + errorMsg, null);
            }
        });
    }

    /**
     * checks if ad is available for the given AdConfig, result of availability is posted back on
     * the delegate
     */
    public void checkAdAvailability(final AdConfig ac) {
        Logger.d("check ad availability for " + ac.toStringForLog());

        fetchAdNetworks(new Callbacks.WithSuccessAndFailure<List<AdNetwork>, String>() {

            @Override
            public void onSuccess(List<AdNetwork> networks) {
                // adNetworks is the same list as networks here. The cached path passes the field
                // itself, and the fresh path assigns it before invoking the callback.
                adHelper.checkAvailability(ac, adNetworks);
            }

            @Override
            public void onFailure(String errorMsg) {
                // make sure all delegates know
                Logger.i(ac.toStringForLog() + " not available, error message: " + errorMsg);
                // Availability is reported as false, with no network, whenever networks cannot be
                // fetched.
                AdManager.getInstance().adAvailabilityStatus(ac, false, null);
            }
        });
    }

    public void destroyAdInContainer(final String screenName) {
        osAdsHelper.destroyAdInContainer(screenName);
    }

    /**
     * destroys the given banner container
     */
    public void destroyContainer(TellalinBannerView banner) {
        bannerAdsHelper.destroyBanner(banner);
    }

    /**
     * fetches IGA assets for the given screen
     */
    public void fetchIGAAssets(final String screenName) {
        Logger.d("fetching IGA contents...");

        fetchAdNetworks(new Callbacks.WithSuccessAndFailure<List<AdNetwork>, String>() {

            @Override
            public void onSuccess(List<AdNetwork> networks) {
                igaHelper.fetchIgaAssets(applicationContext, networks, screenName);
            }

            @Override
            public void onFailure(String errorMsg) {
                Logger.d("failed to fetch IGA contents: " + errorMsg);
            }
        });

    }

    /**
     * @return list of fetched networks, null if not fetched yet
     */
    public List<AdNetwork> getAdNetworks() {
        return adNetworks;
    }

    /**
     * @return TellalinAdPlayerViewConfig object
     */
    public TellalinAdPlayerViewConfig getAdPlayerViewConfig() {
        return adPlayerViewConfig;
    }

    /**
     * @return AnalyticsDetails object
     */
    public AnalyticsDetails getAnalyticsDetails() {
        return analyticsDetails;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * @return string with application id
     */
    public String getApplicationId() {
        return applicationId;
    }

    /**
     * @return activity which was assigned as for the 'setTellalinConfig'
     */
    public Activity getAssignedActivity() {
        return assignedActivity;
    }

    /**
     * Gets the encoded extra callback params
     *
     * @return String
     */
    public String getCallbackExtraParams() {
        return callbackExtraParams;
    }

    /**
     * @return IGAServiceProvider in use
     */
    public IGAServiceProvider getIGAServiceProvider() {
        return igaServiceProvider;
    }

    /**
     * gets security key
     */
    public String getSecurityKey() {
        return securityKey;
    }

    /**
     * @return third party user ID set by the developer
     */
    public String getThirdPartyUserId() {
        return thirdPartyUserId;
    }

    /**
     * @return TellalinUserDetails object
     */
    public TellalinUserDetails getUserDetails() {
        return userDetails;
    }

    /**
     * notifies the delegates that IGA assets failed
     */
    public void igaAssetsFailed(AdConfig ac, String errorMsg) {
        delegateHelper.onIgaAssetsFailed(ac, errorMsg);
    }

    /**
     * notifies the delegates that IGA assets are ready
     */
    public void igaAssetsReady(AdConfig ac, String href) {
        delegateHelper.onIgaAssetsReady(ac, href);
    }

    /**
     * initializes OsAdsHelper with agent
     */
    public void initAgent(Activity activity, String key) {
        osAdsHelper.initAgent(activity, key);
    }

    public void loadAdInContainer(final Activity activity,
                                  final AdConfig ac,
                                  final ViewGroup container,
                                  final int height,
                                  final TellalinAds.OSAds.OSAdsDelegate delegate) {
        Logger.d("attempting to show " + ac.screenName);
        // Mutates the caller's config. This makes adClosed and the failure path route it to
        // osAdsHelper instead of adHelper.
        ac.outStreamVideoType = OutStreamVideoType.IN_FEED;

        fetchAdNetworks(new Callbacks.WithSuccessAndFailure<List<AdNetwork>, String>() {

            @Override
            public void onSuccess(List<AdNetwork> networks) {
                // adNetworks equals networks here, for the same reason as in checkAdAvailability.
                osAdsHelper.showAdInContainer(activity, ac, container, adNetworks, height, delegate);
            }

            @Override
            public void onFailure(String errorMsg) {
                // make sure all delegates know
                AdManager.getInstance().adFailedToShow(ac, "failed to show rewarded-ad: " + errorMsg, delegate);
            }
        });
    }


    /**
     * loads a banner in the given view
     */
    public void loadBanner(final String screenName, final TellalinBannerView banner) {
        Logger.d("loading banner for screen : " + screenName);

        fetchAdNetworks(new Callbacks.WithSuccessAndFailure<List<AdNetwork>, String>() {

            @Override
            public void onSuccess(List<AdNetwork> networks) {
                bannerAdsHelper.requestBanner(screenName, banner, networks);
            }

            @Override
            public void onFailure(String errorMsg) {
                // make sure all delegates know
                AdManager.getInstance().bannerLoadFailed(screenName, "Banner Load Failed ! " + errorMsg);
            }
        });
    }

    public void removePlayerContainer(final AdConfig ac) {
        osAdsHelper.removePlayerContainer(ac);
    }

    /**
     * sets AdPlayerViewConfig
     */
    public void setAdPlayerViewConfig(TellalinAdPlayerViewConfig adPlayerViewConfig) {
        // A null config is ignored, so getAdPlayerViewConfig() never returns null.
        if (null != adPlayerViewConfig) {
            this.adPlayerViewConfig = adPlayerViewConfig;
        }
    }

    public void setAnalyticsDetails(AnalyticsDetails analyticsDetails) {
        this.analyticsDetails = analyticsDetails;
    }

    /**
     * sets the delegate for the banner callbacks
     */
    public void setBannerAdDelegate(TellalinAds.Banner.BannerAdDelegate bannerDelegate) {
        delegateHelper.setBannerDelegate(bannerDelegate);
    }

    /**
     * Builds the encoded extra callback params from the given map.
     *
     * @param callbackParams Map<String, String>
     */
    public void setCallbackExtraParams(Map<String, String> callbackParams) {
        // Produces key=value pairs joined by '&' in map iteration order. Only values pass through
        // UrlEncoder; keys go in as given. For {a: x, b: y} the result is "a=" + encode(x) + "&b="
        // + encode(y).
        try {
            // A null or empty map, or an exception while encoding, leaves the previous value
            // unchanged, because the field is assigned only at the end.
            if (callbackParams != null && callbackParams.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String key : callbackParams.keySet()) {
                    sb.append(key).append("=").append(UrlEncoder.encode(callbackParams.get(key))).append("&");
                }
                if (sb.length() > 0) {
                    // Drops the '&' appended after the last pair.
                    sb.deleteCharAt(sb.length() - 1);
                    this.callbackExtraParams = sb.toString();
                }
            }
        } catch (Throwable e) {
            Logger.printStackTrace("Encoded params replacement failed", e);
        }
    }

    /**
     * sets the delegate for IGA callbacks
     */
    public void setIGADelegate(TellalinAds.InGameAd.IGADelegate igaDelegate) {
        delegateHelper.setIgaDelegate(igaDelegate);
    }

    /**
     * sets IgaServiceProvider
     */
    public void setIGAServiceProvider(IGAServiceProvider serviceProvider) {
        igaServiceProvider = serviceProvider;
    }

    /**
     * sets the delegate for interstitial callbacks
     */
    public void setInterstitialDelegate(TellalinAds.Interstitial.InterstitialDelegate interstitialDelegate) {
        delegateHelper.setInterstitialDelegate(interstitialDelegate);
    }

    /**
     * sets delegate for OsAd delegate
     */
    public void setOSAdsDelegate(TellalinAds.OSAds.OSAdsDelegate osDelegate) {
        delegateHelper.setOutStreamDelegate(osDelegate);
    }


    /**
     * sets application id and security key
     *
     * @see #setTellalinConfig(String, String, Activity)
     */
    public void setTellalinConfig(String applId, String secretKey) {
        // Leaves assignedActivity and applicationContext untouched. The network, storage and
        // session calls all use the context set by the three-argument overload.
        applicationId = applId;
        securityKey = secretKey;
    }

    /**
     * sets application id, security key and the assigned activity
     */
    public void setTellalinConfig(String applId, String secretKey, Activity activity) {
        // activity must be non-null. Only its application context is kept for later network,
        // storage and session calls.
        applicationId = applId;
        securityKey = secretKey;
        assignedActivity = activity;
        applicationContext = assignedActivity.getApplicationContext();
    }

    /**
     * @param userId user ID set by the developer
     */
    public void setThirdPartyUserId(String userId) {
        thirdPartyUserId = userId;
    }

    /**
     * sets the user details object
     */
    public void setUserDetails(TellalinUserDetails user) {
        this.userDetails = user;
    }

    /**
     * sets video ad callbacks
     */
    public void setVideoAdDelegate(TellalinAds.VideoAd.VideoAdDelegate delegate) {
        delegateHelper.setVideoAdDelegate(delegate);
    }

    /**
     * attempts to show an ad for the given AdConfig
     */
    public void showAd(final AdConfig ac) {
        Logger.d("attempting to show " + ac.toStringForLog());

        fetchAdNetworks(new Callbacks.WithSuccessAndFailure<List<AdNetwork>, String>() {

            @Override
            public void onSuccess(List<AdNetwork> networks) {
                // adNetworks equals networks here, for the same reason as in checkAdAvailability.
                adHelper.showAd(ac, adNetworks);
            }

            @Override
            public void onFailure(String errorMsg) {
                // make sure all delegates know
                AdManager.getInstance().adFailedToShow(ac, "failed to show rewarded-ad: " + errorMsg);
            }
        });
    }

    /**
     * tracks IGA click event
     */
    public void trackFUClick(int storeType, String xTellalinClick) {
        igaHelper.trackClick(applicationContext, storeType, xTellalinClick);
    }

    /**
     * to be executed when a refresher attempt is complete
     */
    public interface ResumeCallback {
        void onComplete();
    }
}
