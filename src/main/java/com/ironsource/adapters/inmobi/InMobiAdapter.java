/*
 * Connects the mediation SDK to the InMobi SDK for rewarded video, interstitial and banner ads.
 * Each initX method checks the accountId and placementId in its config and then calls init. On the
 * UI thread, init starts the InMobi SDK once, builds the shared InMobiInterstitial object for the
 * requested unit with this class as its listener, and reports readiness. Load and show calls are
 * posted to the main looper, and the InMobi callbacks come back to the listener methods here.
 * Those methods tell rewarded video from interstitial by comparing the reporting object with the
 * two fields, then notify the active smash or every registered one. Banners are built fresh on
 * each loadBanner by createBanner.
 */
package com.ironsource.adapters.inmobi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.EBannerSize;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * One instance serves as the InMobi listener for both interstitial objects, so every callback
 * below must first work out which ad unit it belongs to.
 */
public class InMobiAdapter extends AbstractAdapter implements InMobiInterstitial.InterstitialAdListener2 {


    // adapter version
    private static final String VERSION = "4.0.2";

    // InMobi SDK version
    private static final String CORE_SDK_VERSION = "7.0.0";

    // InMobi instance
    private InMobiInterstitial mInMobiRewardedVideo;
    /**
     * Both objects stay null until init's UI runnable creates them. Each is built once and reused
     * for the life of the adapter. The rewarded one is loaded during init, while the interstitial
     * one is loaded only by loadInterstitial.
     */
    private InMobiInterstitial mInMobiInterstitial;


    // account id - const name - used as a parameter by IS.
    private final String ACCOUNT_ID = "accountId";
    // placement id - const name - used as a parameter by IS.
    private final String PLACEMENT_ID = "placementId";

    // Verify on init
    private Boolean mAlreadyInitiated = false;


    // Constructor
    //
    // @param providerName - provider name.
    private InMobiAdapter(String providerName) {
        super(providerName);
        // A CopyOnWriteArrayList iterates over a snapshot, so the loops in init and initBanners
        // can run while addBannerListener or removeBannerListener change the list on another
        // thread.
        mAllBannerSmashes = new CopyOnWriteArrayList<>();
    }

    /**
     * The constructor is private, so this factory is the only way to obtain an adapter.
     */
    public static InMobiAdapter startAdapter(String providerName) {
        return new InMobiAdapter(providerName);
    }

    // Returns the version of the adapter
    //
    // @return the version.
    @Override
    public String getVersion() {
        return VERSION;
    }

    // Returns the version of the Core SDK
    //
    // @return the core SDK Version.
    @Override
    public String getCoreSDKVersion() {
        return CORE_SDK_VERSION;
    }

    // Setting the age (both the adapter and the Network)
    //
    // @param age the app age
    @Override
    public void setAge(int age) {
        // The age is passed straight to InMobi with no range check.
        InMobiSdk.setAge(age);
    }

    // Setting the gender that will be sent to the Network
    //
    // @param gender the gender that will be sent. possible values: male/female
    @Override
    public void setGender(String gender) {
        // Calling equalsIgnoreCase on the literal keeps a null gender from throwing. Any value
        // other than male or female, null included, leaves InMobi's gender unchanged.
        if ("male".equalsIgnoreCase(gender)) {
            InMobiSdk.setGender(InMobiSdk.Gender.MALE);
        } else if ("female".equalsIgnoreCase(gender)) {
            InMobiSdk.setGender(InMobiSdk.Gender.FEMALE);
        }
    }


    /**
     * Builds a new map on every call. It is attached to both interstitial objects in init and to
     * every banner in createBanner, and its tp-ver entry carries the adapter version returned by
     * getVersion.
     */
    private Map<String, String> getExtrasMap() {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("tp", "c_supersonic");  // 'integration string' , required by InMobi
        extras.put("tp-ver", getVersion()); // version of the Mediation product - required by InMobi

        return extras;
    }

    // Initialize Adapter operation
    //
    // @param activity
    // @param adUnit          the desired Ad Unit to initialize
    // @param account_id      the InMobi account id
    // @param rv_placement_id the rewarded video placement id
    // @param is_placement_id the interstitial placement id
    synchronized private void init(final Activity activity, final String adUnit, final String account_id, final long rv_placement_id, final long is_placement_id) {

        // runOnUiThread runs the block at once when the caller is already on the UI thread and
        // posts it otherwise. So init may return before the SDK is initialized or any ad object
        // exists.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mAlreadyInitiated) {
                    // init SDK only once
                    if (!mAlreadyInitiated) {

                        InMobiSdk.init(activity, account_id);
                        boolean isDebugEnabled = false;
                        // If the mediation base class in use lacks isAdaptersDebugEnabled, the
                        // NoSuchMethodError is swallowed and InMobi logging stays at NONE.
                        try {
                            isDebugEnabled = isAdaptersDebugEnabled();
                        } catch (NoSuchMethodError e) {
                        }
                        if (isDebugEnabled) {
                            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
                        } else {
                            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.NONE);
                        }


                        // The flag is set only after SDK init, so later calls for other ad units
                        // skip SDK init but still go on to create their own ad objects below.
                        mAlreadyInitiated = true;

                    }

                    Map<String, String> extras = getExtrasMap();


                    // init Rewarded Video
                    if ("Rewarded Video".equals(adUnit)) {

                        // If the object already exists it is reused, so the placement id of a
                        // later initRewardedVideo call has no effect.
                        if (mInMobiRewardedVideo == null) {
                            mInMobiRewardedVideo = new InMobiInterstitial(activity, rv_placement_id, InMobiAdapter.this /** Listener */);
                            mInMobiRewardedVideo.setExtras(extras);
                        }

                        // The load runs on every initRewardedVideo call. Rewarded video has no
                        // init-success callback; availability is reported later through
                        // onAdLoadSucceeded or onAdLoadFailed.
                        mInMobiRewardedVideo.load();
                    }


                    // init Interstitial AD
                    else if (adUnit.equals("Interstitial")) {

                        if (mInMobiInterstitial == null) {
                            mInMobiInterstitial = new InMobiInterstitial(activity, is_placement_id, InMobiAdapter.this /** Listener */);
                            mInMobiInterstitial.setExtras(extras);
                        }


                        // Interstitial init success is reported as soon as the object exists,
                        // without loading it. Null entries are skipped.
                        for (InterstitialSmashListener listener : mAllInterstitialSmashes) {
                            if (listener == null) continue;
                            listener.onInterstitialInitSuccess();
                        }

                    } else if (adUnit.equals("Banner")) {

                        // No banner object is created here, because createBanner builds one per
                        // load, so init success only needs the SDK to be started.
                        for (BannerSmashListener listener : mAllBannerSmashes) {
                            if (listener == null) continue;
                            listener.onBannerInitSuccess();
                        }

                    }

                }
            }
        });
    }

    // Rewarded Video


    // Init part
    @Override
    public void initRewardedVideo(final Activity activity, String appKey, String userId, final JSONObject config, final RewardedVideoSmashListener listener) {

        // InMobi supports following params : accountId , placementId , type - remove type
        // no placementId
        if (TextUtils.isEmpty(config.optString(ACCOUNT_ID)) || TextUtils.isEmpty(config.optString(PLACEMENT_ID))) {
            // An absent or empty accountId or placementId (optString gives an empty string for a
            // missing key) is reported only to the caller's listener as unavailable, and nothing
            // is initialized.
            if (listener != null) {
                listener.onRewardedVideoAvailabilityChanged(false);
            }
            return;
        }

        // verify params
        if (config.optLong(PLACEMENT_ID) == 0) {
            // optLong returns 0 when placementId cannot be read as a number. For example "12345"
            // gives 12345 and continues, while "abc" or "0" gives 0 and every registered rewarded
            // listener is told the ad is unavailable.
            for (RewardedVideoSmashListener rvListener : mAllRewardedVideoSmashes) {
                if (rvListener != null) {
                    rvListener.onRewardedVideoAvailabilityChanged(false);
                }
            }

            return;
        }

        // The interstitial placement is passed as 0 because only the rewarded branch of init reads
        // rv_placement_id.
        init(activity, "Rewarded Video", config.optString(ACCOUNT_ID), config.optLong(PLACEMENT_ID), 0);
    }


    /**
     * Intentionally empty: rewarded loads come from init and from the reload after dismissal.
     */
    @Override
    public void fetchRewardedVideo(JSONObject config) {
    }

    @Override
    public boolean isRewardedVideoAvailable(JSONObject config) {
        // Returns false until init's UI runnable has created the object and InMobi reports an ad
        // ready.
        return mInMobiRewardedVideo != null && mInMobiRewardedVideo.isReady();
    }


    @Override
    public void showRewardedVideo(JSONObject config, RewardedVideoSmashListener listener) {
        // The active smash is a shared field, overwritten by each show. It is stored before
        // posting so that the display, reward and close callbacks reach this caller.
        mActiveRewardedVideoSmash = listener;

        // Posting to the main looper runs the readiness check and show on the UI thread whichever
        // thread called this method.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mInMobiRewardedVideo != null && mInMobiRewardedVideo.isReady()) {
                    // The outcome arrives asynchronously through onAdDisplayed or
                    // onAdDisplayFailed.
                    mInMobiRewardedVideo.show();
                    return;
                } else { // No ads to show
                    if (mActiveRewardedVideoSmash != null) {
                        // With no ready ad, the failure goes to the active smash and every
                        // registered rewarded listener is marked unavailable.
                        mActiveRewardedVideoSmash.onRewardedVideoAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"));
                    }

                    for (RewardedVideoSmashListener listener : mAllRewardedVideoSmashes) {
                        if (listener != null) {
                            listener.onRewardedVideoAvailabilityChanged(false);
                        }
                    }

                }
            }
        });
    }


    // Interstitial

    // Init part
    @Override
    public void initInterstitial(final Activity activity, String appKey, String userId, JSONObject config, InterstitialSmashListener listener) {
        // InMobi supports following params : accountId , placementId , type - remove type
        // no placementId
        if (TextUtils.isEmpty(config.optString(ACCOUNT_ID)) || TextUtils.isEmpty(config.optString(PLACEMENT_ID))) {
            // Missing params fail only the calling listener's init, using an init-failed error.
            if (listener != null) {
                listener.onInterstitialInitFailed(ErrorBuilder.buildInitFailedError("Missing params", "Interstitial"));
            }
            return;
        }

        if (config.optLong(PLACEMENT_ID) == 0) {
            // A non-numeric or zero placementId fails init for every registered interstitial
            // listener with code 505.
            for (InterstitialSmashListener isListener : mAllInterstitialSmashes) {
                if (isListener != null) {
                    isListener.onInterstitialInitFailed(new IronSourceError(505, "placementId value must be numeric"));
                }
            }

            return;
        }
        // Only is_placement_id is used on the interstitial branch, so the rewarded placement is 0.
        init(activity, "Interstitial", config.optString(ACCOUNT_ID), 0, config.optLong(PLACEMENT_ID));

    }


    @Override
    public void loadInterstitial(JSONObject config, InterstitialSmashListener listener) {
        // mInMobiInterstitial is used in the runnable without a null check, so initInterstitial's
        // UI work must already have created it. runOnUiThread posts to this same main queue, so an
        // earlier init from a background thread runs first.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A success reaches every interstitial listener as onInterstitialAdReady through
                // onAdLoadSucceeded, and a failure goes through onAdLoadFailed.
                mInMobiInterstitial.load();
            }
        });

    }


    @Override
    public void showInterstitial(JSONObject config, final InterstitialSmashListener listener) {
        // As with rewarded video, the active smash is stored before posting so the display
        // callbacks reach this caller.
        mActiveInterstitialSmash = listener;

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mInMobiInterstitial != null && mInMobiInterstitial.isReady()) {
                    // Opened and show-succeeded are reported later from onAdDisplayed.
                    mInMobiInterstitial.show();
                    return;
                } else { // No ads to show

                    if (mActiveInterstitialSmash != null) {
                        // Only the active smash hears of the failure; the readiness of other
                        // listeners is left unchanged.
                        mActiveInterstitialSmash.onInterstitialAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Interstitial"));
                    }

                }
            }


        });

    }

    @Override
    public boolean isInterstitialReady(JSONObject config) {
        // Returns false before init has created the interstitial object.
        if (mInMobiInterstitial != null) {
            return mInMobiInterstitial.isReady();
        }
        return false;
    }


    //Banner
    @Override
    protected void addBannerListener(BannerSmashListener listener) {
        // Listeners registered here receive the init results from init and initBanners.
        mAllBannerSmashes.add(listener);
    }

    @Override
    protected void removeBannerListener(BannerSmashListener listener) {
        mAllBannerSmashes.remove(listener);
    }

    // Init part
    @Override
    public void initBanners(Activity activity, String appKey, String userId, JSONObject config) {
        // InMobi supports following params : accountId , placementId , type - remove type

        // verify params
        if (config.optLong(PLACEMENT_ID) == 0) {
            // Only placementId is checked for banners: an absent or non-numeric value reads as 0
            // and fails every banner listener with code 505. A missing accountId reaches
            // InMobiSdk.init as an empty string.
            for (BannerSmashListener bListener : mAllBannerSmashes) {
                if (bListener != null) {
                    bListener.onBannerInitFailed(new IronSourceError(505, "placementId value must be numeric"));
                }
            }
            return;
        }

        // Both placement ids are 0 because each banner reads its placement from the config given
        // to loadBanner, inside createBanner.
        init(activity, "Banner", config.optString(ACCOUNT_ID), 0, 0);


    }

    private InMobiBanner createBanner(Activity activity, EBannerSize size, JSONObject config) {
        InMobiBanner adView = null;


        // The placement comes from the config given to loadBanner and reads as 0 if absent.
        adView = new InMobiBanner(activity, config.optLong(PLACEMENT_ID));

        adView.setExtras(getExtrasMap());

        InMobiBanner.BannerAdListener adListener;

        // Each callback reads mActiveBannerSmash when it fires, so events go to whichever smash
        // the most recent loadBanner stored.
        adListener = new InMobiBanner.BannerAdListener() {

            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "InMobiBanner, onAdLoadSucceeded", 1);
                if (mActiveBannerSmash != null) {
                    mActiveBannerSmash.onBannerAdLoaded();
                }
            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "InMobiBanner, onAdLoadFailed; error: " + inMobiAdRequestStatus.getMessage(), 1);
                if (mActiveBannerSmash != null) {
                    // The error carries InMobi's status message, and removeBannerViews runs before
                    // the smash is told of the failure.
                    IronSourceError error = ErrorBuilder.buildLoadFailedError(inMobiAdRequestStatus.getMessage());
                    removeBannerViews();
                    mActiveBannerSmash.onBannerAdLoadFailed(error);
                }
            }

            @Override
            public void onAdDisplayed(InMobiBanner inMobiBanner) {
                IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "InMobiBanner, onAdDisplayed", 1);
                if (mActiveBannerSmash != null) {
                    // InMobi's displayed and dismissed events map to the banner's screen presented
                    // and dismissed events.
                    mActiveBannerSmash.onBannerAdScreenPresented();
                }
            }

            @Override
            public void onAdDismissed(InMobiBanner inMobiBanner) {
                IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "InMobiBanner, onAdDismissed", 1);
                if (mActiveBannerSmash != null) {
                    mActiveBannerSmash.onBannerAdScreenDismissed();
                }
            }

            @Override
            public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "InMobiBanner, onAdInteraction", 1);

                if (mActiveBannerSmash != null) {
                    // Any InMobi interaction with the banner is reported as a click.
                    mActiveBannerSmash.onBannerAdClicked();
                }
            }

            @Override
            public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "InMobiBanner, onUserLeftApplication", 1);
                if (mActiveBannerSmash != null) {
                    mActiveBannerSmash.onBannerAdLeftApplication();
                }
            }

            // Banners carry no reward, so this callback does nothing.
            @Override
            public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {

            }
        };


        // The listener is attached before the view is returned and loaded, so no load callback
        // arrives without a listener.
        adView.setListener(adListener);


        return adView;
    }


    @Override
    public void loadBanner(final IronSourceBannerLayout banner, final JSONObject config, BannerSmashListener listener) {
        // The smash is stored even when banner is null. In that case nothing is posted and no
        // callback fires.
        mActiveBannerSmash = listener;
        if (banner != null) {
            // The runnable reads this shared field, not the parameter, so if another loadBanner
            // call comes before the post runs, the newer layout is used.
            mIronSourceBanner = banner;

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Any exception while creating, sizing or adding the view becomes a load
                    // failure for the active smash.
                    try {
                        Activity activity = mIronSourceBanner.getActivity();
                        InMobiBanner adView = createBanner(activity, mIronSourceBanner.getSize(), config);
                        int screenWidth = getScreenWidthPixels(activity);

                        // Height stays 0 if the size matches none of the cases, which gives a
                        // zero-height view.
                        int height = 0;


                        // Heights are fixed dp values converted with the screen density. At
                        // density 2.0, BANNER gives 100px, LARGE and TABLET give 180px, and
                        // RECTANGLE gives 500px high and 600px wide, replacing the screen width.
                        // SMART picks 90dp or 50dp depending on isLargeScreen.
                        switch (mIronSourceBanner.getSize()) {
                            case BANNER:
                                height = dpToPixels(activity, 50);
                                break;
                            case LARGE:
                                height = dpToPixels(activity, 90);
                                break;
                            case RECTANGLE:
                                height = dpToPixels(activity, 250);
                                screenWidth = dpToPixels(activity, 300);

                                break;
                            case TABLET:
                                height = dpToPixels(activity, 90);
                                break;
                            case SMART:
                                height = dpToPixels(activity, isLargeScreen(activity) ? 90 : 50);
                                break;
                        }


                        // Width and height are exact pixels, and the rule below centres the view
                        // horizontally in the RelativeLayout.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, height);


                        // The network view is recorded before being added to the layout.
                        mCurrentAdNetworkBanner = adView;

                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        mIronSourceBanner.addView(adView, layoutParams);


                        if (mActiveBannerSmash != null) {
                            mActiveBannerSmash.attachSmashToBanner(null);
                        }

                        // The load starts only after the view is in the layout and the listener is
                        // set. The result arrives in the listener built by createBanner.
                        adView.load();
                    } catch (Exception e) {
                        String errorString = "Banner Load Fail, " + getProviderName() + " - failed to retrieve InMobiBanner from banner layout";
                        IronSourceError error = ErrorBuilder.buildLoadFailedError(errorString);
                        if (mActiveBannerSmash != null) {
                            mActiveBannerSmash.attachSmashToBanner(null);
                            mActiveBannerSmash.onBannerAdLoadFailed(error);
                        }
                    }

                }
            });
        }
    }


    @Override
    public void destroyBanner(IronSourceBannerLayout layout) {

    }


    // InMobi Listeners

    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        // Rewards are forwarded only for the rewarded object, and only to the active smash; a
        // reward event from the interstitial is just logged.
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onAdRewardActionCompleted", 1);

        // Comparing with the two fields identifies the ad unit. A field that is still null never
        // matches.
        if (inMobiInterstitial.equals(mInMobiRewardedVideo)) {
            if (mActiveRewardedVideoSmash != null) {
                mActiveRewardedVideoSmash.onRewardedVideoAdRewarded();
            }
        }
    }

    @Override
    public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onAdDisplayFailed", 1);

        if (inMobiInterstitial.equals(mInMobiRewardedVideo)) {

            // After a failed show, the active smash gets a no-ads error and then every rewarded
            // listener is marked unavailable.
            if (mActiveRewardedVideoSmash != null) {
                mActiveRewardedVideoSmash.onRewardedVideoAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"));
            }
            // if we fail to show we need to send availability change signal to the manager so it will return to initiate mode
            for (RewardedVideoSmashListener listener : mAllRewardedVideoSmashes) {
                if (listener != null) {
                    listener.onRewardedVideoAvailabilityChanged(false);
                }
            }
        } else if (inMobiInterstitial.equals(mInMobiInterstitial)) {
            // An interstitial display failure reaches only the active smash.
            if (mActiveInterstitialSmash != null) {
                mActiveInterstitialSmash.onInterstitialAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Interstitial"));
            }
        }
    }

    /**
     * Left empty, since opened is reported from onAdDisplayed instead.
     */
    @Override
    public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {

    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onAdDisplayed", 1);

        if (inMobiInterstitial.equals(mInMobiRewardedVideo)) {
            if (mActiveRewardedVideoSmash != null) {
                // For rewarded video only opened is sent. Interstitials send opened and then
                // show-succeeded, in that order.
                mActiveRewardedVideoSmash.onRewardedVideoAdOpened();
            }
        } else if (inMobiInterstitial.equals(mInMobiInterstitial)) {
            if (mActiveInterstitialSmash != null) {
                mActiveInterstitialSmash.onInterstitialAdOpened();
                mActiveInterstitialSmash.onInterstitialAdShowSucceeded();
            }
        }
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onAdDismissed", 1);

        if (inMobiInterstitial.equals(mInMobiRewardedVideo)) {
            if (mActiveRewardedVideoSmash != null) {
                // Closed is reported first, then all rewarded listeners are marked unavailable,
                // then the same object is reloaded. The reload's result sets availability again
                // through onAdLoadSucceeded or onAdLoadFailed.
                mActiveRewardedVideoSmash.onRewardedVideoAdClosed();
            }

            // Set status & Send Event
            for (RewardedVideoSmashListener listener : mAllRewardedVideoSmashes) {
                if (listener != null) {
                    listener.onRewardedVideoAvailabilityChanged(false);
                }
            }

            // reload
            mInMobiRewardedVideo.load();

        } else if (inMobiInterstitial.equals(mInMobiInterstitial)) {
            if (mActiveInterstitialSmash != null) {
                // The interstitial is not reloaded here, so the next ad needs another
                // loadInterstitial call.
                mActiveInterstitialSmash.onInterstitialAdClosed();
            }
        }
    }

    @Override
    public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onAdInteraction", 1);

        // Clicks are forwarded only for the interstitial; interactions with the rewarded ad are
        // only logged.
        if (inMobiInterstitial.equals(mInMobiInterstitial)) {
            if (mActiveInterstitialSmash != null) {
                mActiveInterstitialSmash.onInterstitialAdClicked();
            }
        }
    }


    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onAdLoadSucceeded", 1);


        if (inMobiInterstitial.equals(mInMobiRewardedVideo)) {


            // Set status & Send Event
            for (RewardedVideoSmashListener listener : mAllRewardedVideoSmashes) {
                // A rewarded load success marks every registered listener available, not only the
                // active one.
                if (listener != null) {
                    listener.onRewardedVideoAvailabilityChanged(true);
                }
            }
        } else if (inMobiInterstitial.equals(mInMobiInterstitial)) {

            // Set status & Send Event
            for (InterstitialSmashListener listener : mAllInterstitialSmashes) {
                // Every registered interstitial listener is told an ad is ready.
                if (listener != null) {
                    listener.onInterstitialAdReady();
                }
            }
        }
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onAdLoadFailed ; error: " + inMobiAdRequestStatus.getMessage(), 1);


        if (inMobiInterstitial.equals(mInMobiRewardedVideo)) {
            // Set status & Send Event
            for (RewardedVideoSmashListener listener : mAllRewardedVideoSmashes) {
                if (listener != null) {
                    // A rewarded load failure only marks listeners unavailable and does not retry;
                    // the next load comes from a later init or a dismissal.
                    listener.onRewardedVideoAvailabilityChanged(false);
                }
            }
        } else if (inMobiInterstitial.equals(mInMobiInterstitial)) {

            // Set status & Send Event
            for (InterstitialSmashListener listener : mAllInterstitialSmashes) {
                if (listener != null) {
                    // Each interstitial listener gets a load-failed error built from InMobi's
                    // status message.
                    listener.onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError(inMobiAdRequestStatus.getMessage()));
                }
            }
        }


    }

    /**
     * Left empty, since readiness is reported from onAdLoadSucceeded.
     */
    @Override
    public void onAdReceived(InMobiInterstitial inMobiInterstitial) {

    }


    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
        // Leaving the app is only logged and is not forwarded to any smash.
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onUserLeftApplication", 1);
    }

    // util functions

    private int dpToPixels(Activity activity, int dpSize) {
        // With a null activity every size becomes 0.
        if (activity == null) {
            return 0;
        }
        final float scale = activity.getResources().getDisplayMetrics().density;
        // Density is pixels per dp. The cast truncates toward zero, so 50dp at density 1.5 gives
        // 75px and 90dp at density 1.33 gives 119px.
        return (int) (dpSize * scale);
    }

}
