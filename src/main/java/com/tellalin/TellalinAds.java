/*
 * A static facade over the AdManager singleton: each method builds what the manager needs and
 * forwards the call, keeping no state of its own. The nested classes differ mainly in the config
 * they build from a screen name. Rewarded video uses the rewarded flag with the video format,
 * interstitials use the non-rewarded flag with the interstitial format, and out-stream ads use the
 * non-rewarded flag with the video format. The setters store configuration and delegates in the
 * manager, and each delegate interface lists the callbacks its format receives.
 */
package com.tellalin;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.tellalin.igaservice.IGAServiceProvider;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.analytics.AnalyticsDetails;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.TellalinAdPlayerViewConfig;
import com.tellalin.sdk.models.TellalinUserDetails;

import java.util.Map;

/**
 * The app's entry point to the SDK: configure it, then cache and show ads; results come back
 * through the delegates set here.
 */
public final class TellalinAds {

    /**
     * Private, so the class is used only through its static methods.
     */
    private TellalinAds() {
    }

    /**
     * Passes the app id, the security key and the activity straight to the manager.
     */
    public static void setTellalinConfig(String appId, String securityKey, Activity activity) {
        AdManager.getInstance().setTellalinConfig(appId, securityKey, activity);
    }

    public static void setThirdPartyUserId(String userId) {
        AdManager.getInstance().setThirdPartyUserId(userId);
    }

    public static void setUserDetails(TellalinUserDetails userDetails) {
        AdManager.getInstance().setUserDetails(userDetails);
    }

    public static void setAdPlayerViewConfig(TellalinAdPlayerViewConfig config) {
        AdManager.getInstance().setAdPlayerViewConfig(config);
    }

    public static void setAnalyticsDetails(AnalyticsDetails analyticsDetails) {
        AdManager.getInstance().setAnalyticsDetails(analyticsDetails);
    }

    /**
     * extra key-value pairs sent, URL-encoded, with every request
     */
    public static void setCallbackExtraParams(Map<String, String> params) {
        AdManager.getInstance().setCallbackExtraParams(params);
    }

    public static final class Debugging {
        /**
         * Only turns the SDK logger's output on or off.
         */
        public static void shouldDebug(Context context, boolean debug) {
            Logger.setShouldLog(debug);
        }
    }

    public static final class VideoAd {

        /**
         * cacheRewarded, showRewarded and checkRewardedAdAvailability build the same rewarded
         * video config from the screen name; they differ only in which manager method they call.
         */
        public static void cacheRewarded(String screenName) {
            AdManager.getInstance().cacheAd(AdConfig.createWith(screenName, true, AdFormat.VIDEO));
        }

        public static void showRewarded(String screenName) {
            AdManager.getInstance().showAd(AdConfig.createWith(screenName, true, AdFormat.VIDEO));
        }

        public static void checkRewardedAdAvailability(String screenName) {
            AdManager.getInstance().checkAdAvailability(AdConfig.createWith(screenName, true, AdFormat.VIDEO));
        }

        /**
         * Replaces the delegate held by the manager, so the last call wins for every video screen.
         */
        public static void setDelegate(VideoAdDelegate delegate) {
            AdManager.getInstance().setVideoAdDelegate(delegate);
        }

        /**
         * Each callback carries the screen name and the rewarded flag; rewardQuantity comes only
         * with caching completion and gratification, and availability is reported as a boolean.
         */
        public interface VideoAdDelegate {
            void videoAdCachingCompleted(String screenName, boolean isRewarded, double rewardQuantity);

            void videoAdCachingFailed(String screenName, boolean isRewarded, String errorMessage);

            void videoAdDisplayed(String screenName, boolean isRewarded);

            void videoAdFailedToShow(String screenName, boolean isRewarded, String errorMessage);

            void videoAdClosed(String screenName, boolean isRewarded);

            void videoAdSkipped(String screenName, boolean isRewarded);

            void videoAdCompleted(String screenName, boolean isRewarded);

            void videoAdGratified(String screenName, boolean isRewarded, double rewardQuantity);

            void videoAdAvailabilityStatus(String screenName, boolean isRewarded, boolean isAdAvailable);
        }
    }

    public static final class Interstitial {

        /**
         * Follows the VideoAd pattern, but with a non-rewarded interstitial config.
         */
        public static void cacheNonRewarded(String screenName) {
            AdManager.getInstance().cacheAd(AdConfig.createWith(screenName, false, AdFormat.INTERSTITIAL));
        }

        public static void showNonRewarded(String screenName) {
            AdManager.getInstance().showAd(AdConfig.createWith(screenName, false, AdFormat.INTERSTITIAL));
        }

        public static void checkNonRewardedAdAvailability(String screenName) {
            AdManager.getInstance().checkAdAvailability(AdConfig.createWith(screenName, false, AdFormat.INTERSTITIAL));
        }

        /**
         * Replaces the manager's interstitial delegate; the last call wins.
         */
        public static void setDelegate(InterstitialDelegate delegate) {
            AdManager.getInstance().setInterstitialDelegate(delegate);
        }

        /**
         * Has one callback for each event that VideoAdDelegate covers, named for interstitials.
         */
        public interface InterstitialDelegate {
            void interstitialCachingCompleted(String screenName, boolean isRewarded, double rewardQuantity);

            void interstitialCachingFailed(String screenName, boolean isRewarded, String errorMessage);

            void interstitialDisplayed(String screenName, boolean isRewarded);

            void interstitialFailedToShow(String screenName, boolean isRewarded, String errorMessage);

            void interstitialClosed(String screenName, boolean isRewarded);

            void interstitialSkipped(String screenName, boolean isRewarded);

            void interstitialCompleted(String screenName, boolean isRewarded);

            void interstitialGratified(String screenName, boolean isRewarded, double rewardQuantity);

            void interstitialAvailabilityStatus(String screenName, boolean isRewarded, boolean isAdAvailable);
        }
    }

    public static final class Banner {

        /**
         * Forwards the screen name together with the app's own banner view.
         */
        public static void loadBanner(String screenName, TellalinBannerView banner) {
            AdManager.getInstance().loadBanner(screenName, banner);
        }

        /**
         * Needs only the view, which the manager treats as a container to destroy.
         */
        public static void destroyBanner(TellalinBannerView banner) {
            AdManager.getInstance().destroyContainer(banner);
        }

        public static void setDelegate(BannerAdDelegate delegate) {
            AdManager.getInstance().setBannerAdDelegate(delegate);
        }

        /**
         * A banner reports only loaded or failed, each with its screen name.
         */
        public interface BannerAdDelegate {
            void bannerLoaded(String screenName);

            void bannerLoadFailed(String screenName, String errorMessage);
        }
    }

    /**
     * out-stream (in-feed) video shown in the app's own layout
     */
    public static final class OSAds {

        /**
         * Forwards the activity and the key to the manager's agent set-up.
         */
        public static void initAgent(Activity activity, String key) {
            AdManager.getInstance().initAgent(activity, key);
        }

        /**
         * The delegate goes to the manager with this call, as well as through setDelegate; height
         * is passed on unchanged inside a non-rewarded video config.
         */
        public static void loadAdInContainer(Activity activity, String screenName, ViewGroup container, int height, OSAdsDelegate delegate) {
            AdManager.getInstance().loadAdInContainer(activity, AdConfig.createWith(screenName, false, AdFormat.VIDEO), container, height, delegate);
        }

        /**
         * Takes only the screen name, while removePlayerContainer builds the same non-rewarded
         * video config that loadAdInContainer uses.
         */
        public static void destroyAdInContainer(String screenName) {
            AdManager.getInstance().destroyAdInContainer(screenName);
        }

        public static void removePlayerContainer(String screenName) {
            AdManager.getInstance().removePlayerContainer(AdConfig.createWith(screenName, false, AdFormat.VIDEO));
        }

        public static void setDelegate(OSAdsDelegate delegate) {
            AdManager.getInstance().setOSAdsDelegate(delegate);
        }

        public interface OSAdsDelegate {
            void adReady(String screenName);

            void adDisplayed(String screenName);

            void adCompleted(String screenName);

            void adFailedToShow(String screenName, String errorMessage);
        }
    }

    public static final class InGameAd {

        public static void fetchAssets(String screenName) {
            AdManager.getInstance().fetchIGAAssets(screenName);
        }

        /**
         * storeType and clickData are passed unchanged to the manager's click tracking.
         */
        public static void trackClick(int storeType, String clickData) {
            AdManager.getInstance().trackFUClick(storeType, clickData);
        }

        /**
         * Replaces the IGA service provider held by the manager.
         */
        public static void setServiceProvider(IGAServiceProvider provider) {
            AdManager.getInstance().setIGAServiceProvider(provider);
        }

        public static void setDelegate(IGADelegate delegate) {
            AdManager.getInstance().setIGADelegate(delegate);
        }

        /**
         * igaAssetsReady gives an href for the fetched assets, and igaAssetsFailed gives an error
         * message; both carry the screen name.
         */
        public interface IGADelegate {
            void igaAssetsReady(String screenName, String href);

            void igaAssetsFailed(String screenName, String errorMessage);
        }
    }
}
