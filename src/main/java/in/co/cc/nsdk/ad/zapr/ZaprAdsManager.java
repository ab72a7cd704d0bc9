/*
 * Wraps the Zapr video and interstitial SDK objects in a single shared manager that loads, tracks
 * and shows ads for a mediation layer. Setup runs in this order: enable stores the ad-unit keys,
 * setPriorities sets the mediation slot and the interstitial switch, then init posts the creation
 * of both ad objects and their listeners to the main thread. cacheVideo and cacheAds start a load
 * and a timeout thread. SDK listener events go through sendCallBack, which records STATUS_VIDEO or
 * STATUS_INTERSTITIAL, passes an event map to the app callbacks and logs it to AdsFunnel. On
 * error, timeout or close the manager asks MediationManager to cache again from its own priority,
 * the next one, or the top, depending on the sequential and weightage settings.
 */
package in.co.cc.nsdk.ad.zapr;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.redbricklane.zapr.bannersdk.ZaprInterstitialAd;
import com.redbricklane.zapr.bannersdk.ZaprInterstitialAdEventListener;
import com.redbricklane.zapr.basesdk.AdStatusListener;
import com.redbricklane.zapr.basesdk.Log;
import com.redbricklane.zapr.videosdk.ZaprVideoAd;
import com.redbricklane.zapr.videosdk.ZaprVideoAdEventListener;
import com.redbricklane.zapr.videosdk.net.VideoAdResponse;
import com.redbricklane.zaprSdkBase.Zapr;

import in.co.cc.nsdk.ad.RequestTimeoutObserver;
import in.co.cc.nsdk.ad.RequestTimeoutThread;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

/**
 * Most methods read and write fields through sInstance, while enable, setPriorities, setSkippable
 * and the getters use this. Both refer to the same object only when the caller works with the
 * instance returned by getInstance.
 */
public class ZaprAdsManager {

    private String TAG = "Zapr";
    /**
     * Holds the last message from the interstitial failure listener. It is stored before
     * sendCallBack(ACTION_ERROR) runs, so that method can add it to the event map as Error_Msg.
     */
    private String ERROR_STR_ADS = null;
    private String ERROR_STR_VIDEO = null;
    private Activity mContext;
    /**
     * These are this network's slots in the mediation order and stay -1 until setPriorities runs.
     * Errors and timeouts pass priority + 1 to MediationManager so the next network takes over.
     */
    private int video_priority = -1;
    private int ads_priority = -1;
    private boolean ads_enable = false;
    /**
     * The live counters drop by one on each successful load, and the real_ counters keep the
     * configured value for the reset methods. For example, with a count of 3, three loads bring
     * video_weightage_counter to 0, and the next close moves video caching to priority + 1 when
     * weightage caching is on.
     */
    public int video_weightage_counter = 1;
    public int ads_weightage_counter = 1;
    public int real_video_weightage_counter = 1;
    public int real_ads_weightage_counter = 1;
    /**
     * key is the interstitial ad unit and also the on switch, because isEnabled only checks key !=
     * null. key2 is the video ad unit.
     */
    private String key = null;
    private String key2 = null;
    private boolean skippable = false;
    private boolean debug = false;
    private boolean sdk_debug = false;
    /**
     * Chooses between Zapr.start and Zapr.killSdk in initZaprDataSDK. Both enable and
     * enableZaprDataSDK overwrite it.
     */
    private boolean ZAPR_DATA_SDK_ENABLE = true;
    /**
     * Set when the video plays to its end and read when the player closes, to decide between a
     * Gratified event and a Closed event.
     */
    private boolean isZaprAdFinished = false;
    private ZaprInterstitialAd mZaprInterstitialAd;
    private static ZaprAdsManager sInstance;
    private ZaprAdsCallback adsCallback;
    private ZaprVideoCallback videoCallback;
    /**
     * Only the load callbacks set these to true. Show, close, response and error events clear
     * them. isVideoAvailable, isAdReadyToShow and isAdReady return these flags.
     */
    private boolean isZaprVidAvailable = false;
    private boolean isZaprAdsAvailable = false;
    private RequestTimeoutThread rtt_interstitial = null;
    private RequestTimeoutThread rtt_video = null;
    /**
     * These limits are passed to RequestTimeoutThread as its end count, with a step of 1. onFinish
     * compares the last tick against the value current at that moment.
     */
    private int TIME_OUT_INTERSTITIAL = 10;
    private int TIME_OUT_VIDEO = 20;
    private int loadTimeVideo = 0;
    private long VideoRequestTime = 0;
    private long VideoLoadTime = 0;
    private long requestTimeVideo = 0;
    private long requestTimeInterstitial = 0;
    private int loadTimeInterstitial = 0;
    private long InterstitialRequestTime = 0;
    private long InterstitialLoadTime = 0;

    /**
     * These mirror the latest tick reported by the running timeout thread. They are reset to 0
     * when a timer starts or stops.
     */
    public int interstitial_time = 0;
    public int video_time = 0;
    /**
     * Holds the last ACTION_* code recorded for interstitials. -1 means no request has been made
     * yet. Only REQUESTED, LOADED, CLOSED, ERROR and REQUEST_TIME_OUT are ever stored here.
     */
    public int STATUS_INTERSTITIAL = -1;

    private ZaprVideoAd mZaprVideoAd;
    private ZaprVideoAdEventListener iZaprVideoAdEventListener;
    private ZaprInterstitialAdEventListener iZaprInterstitialAdEventListener;

    /*
    Number to type mapping
     */

    private final int TYPE_INTERSTITIAL = 0;
    /**
     * Type codes tell sendCallBack which callback set and which status field an event belongs to.
     */
    private final int TYPE_VIDEO = 1;

    /*
    Number to Action mapping
     */
    private final int ACTION_REQUESTED = 0;
    /**
     * Besides naming events, these codes are the values kept in STATUS_VIDEO and
     * STATUS_INTERSTITIAL, so changing them changes the status checks in cacheVideo, cacheAds and
     * the timers.
     */
    private final int ACTION_LOADED = 1;
    private final int ACTION_STARTED = 2;
    private final int ACTION_CLICKED = 3;
    private final int ACTION_CLOSED = 4;
    private final int ACTION_ERROR = 5;
    private final int ACTION_GRATIFY = 6;
    private final int ACTION_SHOW_VIDEO = 7;
    private final int ACTION_SHOW_INTERSTITIAL = 8;
    private final int ACTION_REQUEST_TIME_OUT = 9;

    private final int ACTION_RESPONSE_REC = 10;

    private final int ACTION_INTERSTITIAL_ALREADY_LOADED = 11;
    private final int ACTION_INTERSTITIAL_REQUEST_BLOCKED = 12;

    private final int ACTION_VIDEO_ALREADY_LOADED = 13;
    private final int ACTION_VIDEO_REQUEST_BLOCKED = 14;

    public int STATUS_VIDEO = -1;
    private int AD_TYPE = TYPE_VIDEO;
    /**
     * A single map is reused and cleared on every sendCallBack call. Callbacks get the same object
     * each time, so its contents change on the next event.
     */
    HashMap<String, String> param = null;


    /**
     * Creates the instance lazily on first call, with no locking.
     */
    public static ZaprAdsManager getInstance() {
        if (sInstance == null) {
            sInstance = new ZaprAdsManager();
        }
        return sInstance;
    }

    /**
     * Only sets the flag. It takes effect the next time initZaprDataSDK runs, which happens inside
     * init's posted runnable.
     */
    public void enableZaprDataSDK(boolean enableDataSDK) {
        ZAPR_DATA_SDK_ENABLE = enableDataSDK;
    }

    /**
     * Turns off the SDK's own permission prompts before starting or killing the data SDK with the
     * application context.
     */
    public void initZaprDataSDK(Activity activity) {
        Zapr.setRequestForPermissionsEnabled(false);
        if (ZAPR_DATA_SDK_ENABLE) {
            Zapr.start(activity.getApplicationContext());
        } else {
            Zapr.killSdk(activity.getApplicationContext());
        }
    }


    /**
     * Returns true when activity is non-null, a key is set and posting did not throw. The ad
     * objects are built later on the main thread, so true does not mean they exist yet. mContext
     * is replaced on every call.
     */
    public boolean init(final Activity activity, final ZaprVideoCallback videoCallback, final ZaprAdsCallback adsCallback) {
        boolean isValid = false;
        if (activity != null && isEnabled()) {
            MyLog("ZaprAdsManager INIT *****************************");
            try {
                mContext = activity;
                // Once the video ad object exists, later init calls only update mContext and skip
                // all SDK setup.
                if (sInstance.mZaprVideoAd == null) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {


                            // The callbacks are stored only when the runnable runs. Until then
                            // sendCallBack returns early and drops events, leaving status fields
                            // unchanged.
                            sInstance.videoCallback = videoCallback;
                            sInstance.adsCallback = adsCallback;

                            initZaprDataSDK(activity);
                            // debug controls both the SDK log level and test mode. It is read when
                            // the runnable runs, so enable must have been called before.
                            if (sInstance.debug) {
                                Log.setLogLevel(Log.LOG_LEVEL.verbose);
                            } else {
                                Log.setLogLevel(Log.LOG_LEVEL.error);
                            }
                            sInstance.mZaprVideoAd = new ZaprVideoAd(sInstance.mContext);
                            if (sInstance.debug) {
                                sInstance.mZaprVideoAd.setTestModeEnabled(sInstance.debug);
                            }
                            sInstance.mZaprVideoAd.setRequestForPermissionsEnabled(false);
                            // The close button follows the skippable value at build time. Calling
                            // setSkippable later does not change the ad object that already
                            // exists.
                            sInstance.mZaprVideoAd.enableVideoAdCloseButton(getSkippable());
                            // Must run before the next line: it creates the listener object that
                            // setZaprVideoAdEventListener receives.
                            setCallbackVideo();

                            sInstance.mZaprVideoAd.setZaprVideoAdEventListener(sInstance.iZaprVideoAdEventListener);
                            sInstance.mZaprVideoAd.setAdServerUrl("http://asg.zapr.in/zapr");
                            sInstance.mZaprVideoAd.setAdUnitId(sInstance.key2);
                            sInstance.mZaprVideoAd.setMaxDuration(300);
                            sInstance.mZaprVideoAd.setMinDuration(5);

                            // In non-sequential mediation each network starts caching at init. In
                            // sequential mode MediationManager decides when this network's
                            // cacheVideo is called.
                            if (!MediationManager.getInstance().isSequential())
                                sInstance.cacheVideo();
                            // Cleared after the cache call. Only onAdReady sets the flag to true.
                            sInstance.isZaprVidAvailable = false;
                            // The status listener needs mZaprVideoAd, which is assigned above.
                            sInstance.setVideoStatus();
                            // The interstitial is built only if setPriorities enabled ads before
                            // this runnable runs. Otherwise mZaprInterstitialAd stays null, and
                            // cacheAds and showAd do nothing.
                            if (isAdsEnable()) {

                                sInstance.mZaprInterstitialAd = new ZaprInterstitialAd(sInstance.mContext);
                                if (sInstance.debug) {
                                    sInstance.mZaprInterstitialAd.setTestModeEnabled(sInstance.debug);
                                }
                                sInstance.mZaprInterstitialAd.setRequestForPermissionsEnabled(false);

                                // Creates the listener that the next line attaches, so it has to
                                // come first.
                                setAdsCallback();
                                sInstance.mZaprInterstitialAd.setInterstitialAdEventListener(sInstance.iZaprInterstitialAdEventListener);
                                sInstance.mZaprInterstitialAd.setAdUnitId(sInstance.key);
                                sInstance.mZaprInterstitialAd.setAdServerUrl("http://asg.zapr.in/zapr");
                                if (!MediationManager.getInstance().isSequential())
                                    sInstance.cacheAds();
                                // Needs mZaprInterstitialAd to be non-null, which it is inside
                                // this branch.
                                sInstance.setAdsStatus();
                                sInstance.isZaprAdsAvailable = false;
                            }
                            MyLog("*********************************************************************key " + sInstance.key);
                        }
                    };

                    mainHandler.post(myRunnable);
                }

                // Reached both when setup was posted and when it had already been done.
                isValid = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MyLog("ZaprAdsManager Init failed");
        }
        return isValid;
    }

    /**
     * Writes to the shared instance. A running timer keeps the limit it was started with, but its
     * onFinish check reads the new value.
     */
    public void setTimeOut(int timeout_interstitial, int timeout_video) {
        sInstance.TIME_OUT_INTERSTITIAL = timeout_interstitial;
        sInstance.TIME_OUT_VIDEO = timeout_video;
    }

    /**
     * Sets both the live counters and the values that the reset methods restore.
     */
    public void setWeightageCount(int video_count, int ads_count) {
        sInstance.real_video_weightage_counter = video_count;
        sInstance.real_ads_weightage_counter = ads_count;
        sInstance.video_weightage_counter = video_count;
        sInstance.ads_weightage_counter = ads_count;
    }

    /**
     * Restores the live counter to the configured count so that weightage caching can use this
     * network again.
     */
    public void resetVideoWeightageCount() {
        sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
    }

    public void resetAdsWeightageCount() {
        sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
    }


    /**
     * Marks the start of a video request. stopLoadTimeVideo turns it into elapsed milliseconds: a
     * start at 1000 and a stop at 3500 give loadTimeVideo = 2500.
     */
    private void setLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;
        sInstance.requestTimeVideo = System.currentTimeMillis();
    }

    private void stopLoadTimeVideo() {
        sInstance.loadTimeVideo = (int) (System.currentTimeMillis() - sInstance.requestTimeVideo);
        sInstance.requestTimeVideo = 0;
    }

    private void setLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = 0;
        sInstance.requestTimeInterstitial = System.currentTimeMillis();
    }

    /**
     * Elapsed milliseconds since setLoadTimeInterstitial, cast to int. For example, a start at
     * 5000 and a stop at 6200 give 1200.
     */
    private void stopLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = (int) (System.currentTimeMillis() - sInstance.requestTimeInterstitial);
    }

    /**
     * Starts a fresh timeout thread for the outstanding video request, counting in steps of 1 up
     * to TIME_OUT_VIDEO.
     */
    private void startVideoTimer() {
        sInstance.video_time = 0;
        sInstance.rtt_video = new RequestTimeoutThread();
        rtt_video.init(TAG + "Video", 1, sInstance.TIME_OUT_VIDEO, new RequestTimeoutObserver() {
            @Override
            public void onTick(int timer) {
                sInstance.video_time = timer;
            }

            @Override
            public void onFinish() {
                // Forwards only if the count reached the limit while the request was still
                // outstanding. A load or error changes STATUS_VIDEO and destroys the thread first.
                // For example, with a limit of 20, a tick of 20 and status 0, cacheVideo(priority
                // + 1) is called and the status becomes 9. While it stays 9, cacheVideo forwards
                // to the next priority instead of loading.
                if (sInstance.video_time >= sInstance.TIME_OUT_VIDEO && sInstance.STATUS_VIDEO == ACTION_REQUESTED) {
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                    sInstance.STATUS_VIDEO = ACTION_REQUEST_TIME_OUT;
                }
            }
        });

        sInstance.rtt_video.start();
    }

    /**
     * Resets the tick mirror and destroys the thread if one was ever created. The reference itself
     * is kept.
     */
    private void stopVideoTimer() {
        sInstance.video_time = 0;
        if (sInstance.rtt_video != null)
            sInstance.rtt_video.destroy();
    }

    private void startInterstitialTimer() {
        sInstance.interstitial_time = 0;
        sInstance.rtt_interstitial = new RequestTimeoutThread();
        sInstance.rtt_interstitial.init(TAG + "Interstitial", 1, sInstance.TIME_OUT_INTERSTITIAL, new RequestTimeoutObserver() {
            @Override
            public void onTick(int timer) {
                sInstance.interstitial_time = timer;
            }

            @Override
            public void onFinish() {
                // Same rule as the video timer: this fires only when the limit is reached with
                // STATUS_INTERSTITIAL still REQUESTED, and it then hands over to priority + 1.
                if (sInstance.interstitial_time >= sInstance.TIME_OUT_INTERSTITIAL && sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED) {
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    sInstance.STATUS_INTERSTITIAL = ACTION_REQUEST_TIME_OUT;
                }
            }
        });

        sInstance.rtt_interstitial.start();
    }

    /**
     * Resets the tick mirror and destroys the interstitial thread if one exists.
     */
    private void stopInterstitialTimer() {
        sInstance.interstitial_time = 0;
        if (sInstance.rtt_interstitial != null)
            sInstance.rtt_interstitial.destroy();
    }

    /**
     * Requests a video load unless one is pending, timed out or already loaded. It is a no-op
     * until init's runnable has built mZaprVideoAd.
     */
    public void cacheVideo() {
        if (!isEnabled()) {
            NLog.e("ZaprAdsManager not initialised");
            return;
        }

        MyLog("cacheVideo Zapr");

        if (sInstance.mZaprVideoAd == null) {
            return;
        }
        // After a timeout this network stops loading and sends every cache request to the next
        // priority through sendCallBack.
        if (sInstance.STATUS_VIDEO == ACTION_REQUEST_TIME_OUT) {
            sendCallBack(TYPE_VIDEO, ACTION_REQUEST_TIME_OUT);
            return;
        }

        // While a request is outstanding (status REQUESTED), further calls do nothing, so loads
        // are never stacked.
        if (sInstance.STATUS_VIDEO != ACTION_REQUESTED) {
            // If a video is already loaded, it only marks LOADED and stops any timer, without a
            // new request.
            if (sInstance.isVideoAvailable()) {
                sInstance.STATUS_VIDEO = ACTION_LOADED;
                sInstance.stopVideoTimer();
            } else {

                // The SDK load runs on the UI thread. Activity.runOnUiThread runs it at once when
                // already on that thread.
                sInstance.mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sInstance.mZaprVideoAd.loadAd();
                    }
                });

                // STATUS_VIDEO becomes REQUESTED only inside sendCallBack, which returns early
                // when videoCallback is null. In that case the duplicate-request guard above never
                // applies.
                sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);
                sInstance.VideoRequestTime = System.currentTimeMillis();
                // Starts the timeout thread after the request is recorded, so onFinish sees
                // REQUESTED if nothing arrives in time.
                cacheNextVideo();
                setLoadTimeVideo();
            }
        }
    }

    /**
     * Same flow as cacheVideo for interstitials. It also needs ads_enable and a built
     * mZaprInterstitialAd.
     */
    public void cacheAds() {
        if (!isEnabled() || !isAdsEnable()) {
            NLog.e("ZaprAdsManager not initialised");
            return;
        }

        MyLog("cacheAds Zapr");

        if (sInstance.mZaprInterstitialAd == null) {
            return;
        }
        if (sInstance.STATUS_INTERSTITIAL == ACTION_REQUEST_TIME_OUT) {
            sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUEST_TIME_OUT);
            return;
        }
        // A pending interstitial request blocks new ones until a load, error or timeout changes
        // the status.
        if (sInstance.STATUS_INTERSTITIAL != ACTION_REQUESTED) {
            if (sInstance.isAdReady()) {
                sInstance.STATUS_INTERSTITIAL = ACTION_LOADED;
                sInstance.stopInterstitialTimer();
            } else {

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sInstance.mZaprInterstitialAd.loadInterstitialAd();
                    }
                });
                sInstance.InterstitialRequestTime = System.currentTimeMillis();

                // This sets STATUS_INTERSTITIAL to REQUESTED only when adsCallback is set and ads
                // are enabled.
                sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUESTED);

                cacheNextAds();
                setLoadTimeInterstitial();
            }
        }
    }

    /**
     * Named for caching, but it only starts the interstitial timeout thread.
     */
    private void cacheNextAds() {
        sInstance.startInterstitialTimer();
    }

    private void cacheNextVideo() {
        sInstance.startVideoTimer();
    }

    /**
     * Builds the interstitial listener. Each SDK event updates the availability flag and is turned
     * into a sendCallBack action.
     */
    private void setAdsCallback() {


        sInstance.iZaprInterstitialAdEventListener =
                new ZaprInterstitialAdEventListener() {
                    @Override
                    public void onInterstitialAdLoaded() {
                        sInstance.isZaprAdsAvailable = true;
                        // Each successful load uses up one unit of weightage. Values at or below 0
                        // send the next close to priority + 1 in weightage mode.
                        sInstance.ads_weightage_counter--;
                        sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);
                    }

                    @Override
                    public void onInterstitialAdShown() {
                        sInstance.isZaprAdsAvailable = false;
                        sendCallBack(TYPE_INTERSTITIAL, ACTION_STARTED);


                    }

                    @Override
                    public void onInterstitialAdClicked() {
                        sendCallBack(TYPE_INTERSTITIAL, ACTION_CLICKED);

                    }

                    @Override
                    public void onInterstitialAdClosed() {
                        sInstance.isZaprAdsAvailable = false;
                        sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);

                        // Chooses what to cache after a close. In non-sequential mode it reloads
                        // the same priority. In sequential weightage mode it uses the same
                        // priority while the counter is above 0, otherwise the next one. In plain
                        // sequential mode it restarts from 0 or reloads the same priority. For
                        // example, a count of 2 gives: load (1), close, same priority; load (0),
                        // close, priority + 1.
                        if (!MediationManager.getInstance().isSequential()) {
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                        } else {
                            if (MediationManager.getInstance().isAdsCacheOnWeightage()) {

                                if (sInstance.ads_weightage_counter > 0) {
                                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                                } else {
                                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                                }
                            } else {
                                if (MediationManager.getInstance().isCacheFromTop())
                                    MediationManager.getInstance().cacheAds(0);
                                else
                                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                            }
                        }
                    }

                    @Override
                    public void onFailedToLoadInterstitialAd(int errorCode, String errorMessage) {

                        // Stores the message before calling sendCallBack. Its ACTION_ERROR case
                        // asks MediationManager for priority + 1, so this listener does not.
                        sInstance.isZaprAdsAvailable = false;
                        ERROR_STR_ADS = errorMessage;
                        sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);
                    }

                };
    }


    /**
     * Status events only produce Request Blocked or Already Loaded entries in the AdsFunnel log.
     * They reach no app callback and change no status.
     */
    private void setAdsStatus() {
        sInstance.mZaprInterstitialAd.setAdStatusListener(new AdStatusListener() {
            @Override
            public void adAlreadyLoaded() {

                sendCallBack(TYPE_INTERSTITIAL, ACTION_INTERSTITIAL_ALREADY_LOADED);
            }

            @Override
            public void adRequestBlocked(int reason) {
                sendCallBack(TYPE_INTERSTITIAL, ACTION_INTERSTITIAL_REQUEST_BLOCKED);

            }
        });
    }

    /**
     * Builds the video listener. Each SDK event maps to an availability change and a sendCallBack
     * action.
     */
    private void setCallbackVideo() {

        sInstance.iZaprVideoAdEventListener =
                new ZaprVideoAdEventListener() {
                    @Override
                    public void onVideoAdError(int errorCode, String errorMessage) {

                        sInstance.isZaprVidAvailable = false;
                        ERROR_STR_VIDEO = errorMessage;
                        sendCallBack(TYPE_VIDEO, ACTION_ERROR);
                        // Runs after sendCallBack has set STATUS_VIDEO to ERROR and stopped the
                        // timer, then hands caching to the next priority.
                        MediationManager.getInstance().cacheVideo((sInstance.getVideoPriority() + 1));
                    }

                    @Override
                    public void onResponseReceived(VideoAdResponse videoAdResponse) {

                        // A response alone does not mean the video can be shown. Availability
                        // becomes true only in onAdReady.
                        sInstance.isZaprVidAvailable = false;
                        sendCallBack(TYPE_VIDEO, ACTION_RESPONSE_REC);
                    }

                    @Override
                    public void onAdReady(VideoAdResponse videoAdResponse, String adId) {
                        isZaprVidAvailable = true;
                        // Each ready video uses one unit of weightage, which is read when the
                        // player closes.
                        sInstance.video_weightage_counter--;
                        sendCallBack(TYPE_VIDEO, ACTION_LOADED);

                    }

                    @Override
                    public void onVideoAdStarted() {
                        sInstance.isZaprVidAvailable = false;
                        sendCallBack(TYPE_VIDEO, ACTION_STARTED);
                        // Cleared at start so that a player closed before the end reports Closed
                        // rather than Gratified.
                        sInstance.isZaprAdFinished = false;
                    }

                    @Override
                    public void onVideoAdClicked() {
                        sendCallBack(TYPE_VIDEO, ACTION_CLICKED);
                    }

                    @Override
                    public void onVideoAdFinished() {
                        sInstance.isZaprVidAvailable = false;
                        // Sends no event itself. The reward is reported when the player closes.
                        isZaprAdFinished = true;
                    }

                    @Override
                    public void onVideoPlayerClosed() {
                        // ACTION_GRATIFY leaves STATUS_VIDEO unchanged, while ACTION_CLOSED sets
                        // it to CLOSED. Neither is REQUESTED, so cacheVideo can load again.
                        if (isZaprAdFinished) {
                            sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
                        } else {
                            sendCallBack(TYPE_VIDEO, ACTION_CLOSED);
                        }
                        sInstance.isZaprVidAvailable = false;
                        sInstance.isZaprAdFinished = false;

                        // Same caching rules as the interstitial close handler, applied with video
                        // priority, video weightage and isVideoCacheOnWeightage.
                        if (!MediationManager.getInstance().isSequential()) {
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                        } else {
                            if (MediationManager.getInstance().isVideoCacheOnWeightage()) {

                                if (sInstance.video_weightage_counter > 0) {
                                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                                } else {
                                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                                }
                            } else {
                                if (MediationManager.getInstance().isCacheFromTop())
                                    MediationManager.getInstance().cacheVideo(0);
                                else
                                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                            }
                        }

                    }
                };

    }


    /**
     * As with setAdsStatus, these events are only logged to AdsFunnel through sendCallBack.
     */
    private void setVideoStatus() {
        sInstance.mZaprVideoAd.setAdStatusListener(new AdStatusListener() {
            @Override
            public void adAlreadyLoaded() {

                sendCallBack(TYPE_VIDEO, ACTION_VIDEO_ALREADY_LOADED);
            }

            @Override
            public void adRequestBlocked(int reason) {
                sendCallBack(TYPE_VIDEO, ACTION_VIDEO_REQUEST_BLOCKED);

            }
        });
    }

    /**
     * zone and ad_type do not affect the result. It returns the video availability flag once a key
     * is set and activity is non-null.
     */
    public boolean isAdReadyToShow(Activity activity, String zone, int ad_type) {
        boolean result;
        if (!isEnabled()) {
            result = false;
            MyLog("ZaprAdsManager not initialised");
        } else {
            if (activity == null) {
                result = false;
                MyLog("ZaprAdsManager isAdReadyToShow failed");
            } else {
                MyLog("isAdReadyTOoShow =====  isAdReadyToShow " + sInstance.isZaprVidAvailable);
                result = sInstance.isZaprVidAvailable;
            }
        }
        return result;
    }

    /**
     * Returns interstitial availability. mContext must have been set by init, and ads must be
     * enabled.
     */
    public boolean isAdReady() {
        boolean result;
        if (!isEnabled() || !isAdsEnable()) {
            result = false;
            MyLog("ZaprAdsManager not initialised");
        } else {
            if (mContext == null) {
                result = false;
                MyLog("ZaprAdsManager isAdReadyToShow failed");
            } else {
                result = sInstance.isZaprAdsAvailable;
            }
        }
        return result;
    }

    /**
     * Runs the ShowAd event, the SDK show call and the AdsFunnel priority record on the UI thread.
     * isZaprAdsAvailable is not checked here.
     */
    public void showAd() {
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("ZaprAdsManager not initialised");
        } else {
            if (sInstance.mZaprInterstitialAd != null) {

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        sendCallBack(TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);
                        sInstance.mZaprInterstitialAd.showInterstitialAd();
                        AdsFunnel.getInstance().adShownOnPriority("zaprads", "" + sInstance.getAdsPriority(), AdsFunnel.getInstance().TYPE_INTERSTITIAL);
                    }
                });
            }
        }
    }

    /**
     * Unlike isAdReadyToShow, this also returns false until init's runnable has built
     * mZaprVideoAd.
     */
    public boolean isVideoAvailable() {
        boolean result;
        if (!isEnabled()) {
            result = false;
            MyLog("ZaprAdsManager not initialised");
        } else {
            if (mContext == null || sInstance.mZaprVideoAd == null) {
                result = false;
                MyLog("ZaprAdsManager isAdReadyToShow failed");
            } else {

                result = sInstance.isZaprVidAvailable;
            }
        }
        return result;
    }

    /**
     * Runs the ShowVideo event, the SDK show call and the AdsFunnel priority record on the UI
     * thread, without checking isZaprVidAvailable.
     */
    public void showVideo() {
        if (!isEnabled()) {
            MyLog("ZaprAdsManager not initialised");
        } else {
            if (sInstance.mZaprVideoAd != null) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);
                        sInstance.mZaprVideoAd.showVideoAd();
                        AdsFunnel.getInstance().adShownOnPriority("zaprads", "" + sInstance.getVideoPriority(), AdsFunnel.getInstance().TYPE_VIDEO);
                    }
                });
            }
        }
    }

    /**
     * Must run before init, because init's runnable reads key, key2 and debug. A null key leaves
     * the manager disabled.
     */
    public void enable(String key, String key2, boolean debug, boolean sdk_debug, boolean data_sdk_enable) {
        this.key = key;
        this.key2 = key2;
        this.debug = debug;
        this.sdk_debug = sdk_debug;
        this.ZAPR_DATA_SDK_ENABLE = data_sdk_enable;
    }

    /**
     * Clearing key makes isEnabled false, so the public methods return early. key2, the callbacks
     * and the SDK objects are left as they are.
     */
    public void disable() {
        key = null;
    }

    /**
     * ads_enable has to be set before init's runnable runs, or no interstitial object is built.
     */
    public void setPriorities(int video_priority, int ads_priority, boolean enable_ads) {
        this.video_priority = video_priority;
        this.ads_priority = ads_priority;
        this.ads_enable = enable_ads;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    private boolean getSkippable() {
        return this.skippable;
    }


    public int getVideoPriority() {
        return video_priority;
    }


    public int getAdsPriority() {
        return ads_priority;
    }

    public boolean isAdsEnable() {
        return this.ads_enable;
    }

    public boolean isEnabled() {
        return key != null;
    }

    /**
     * Logs at error level under the Zapr tag, and only when sdk_debug is true.
     */
    private void MyLog(String msg) {
        if (sdk_debug) {
            android.util.Log.e("Zapr", msg);
        }
    }

    //lifecycle

    public void onResume() {
        // The lifecycle hooks pass nothing to the SDK. They only log when no key is set.
        if (!isEnabled()) {
            MyLog("Zapr not initialised");
        }
    }

    public void onPause() {
        if (!isEnabled()) {
            MyLog("Zapr not initialised");
        }
    }

    /**
     * The fields keep their references after destroy, so a later init sees mZaprVideoAd as
     * non-null and builds no new ad objects.
     */
    public void onDestroy() {
        if (!isEnabled()) {
            MyLog("Zapr not initialised");
        } else {
            if (sInstance.mZaprVideoAd != null)
                sInstance.mZaprVideoAd.destroy();
            if (sInstance.mZaprInterstitialAd != null)
                sInstance.mZaprInterstitialAd.destroy();
        }
    }

    /**
     * Central event path. It is synchronized on this instance and reuses the shared param map. For
     * interstitials it returns early without a callback or with ads disabled, and for video
     * without videoCallback. An early return skips status updates and the AdsFunnel log.
     */
    private synchronized void sendCallBack(int TYPE, int ACTION) {
        if (param == null)
            param = new HashMap<>();
        param.clear();
        if (TYPE == TYPE_INTERSTITIAL) {
            if (sInstance.adsCallback == null || !isAdsEnable()) {
                return;
            }

            param.put("Ad type", "Interstitial");
            switch (ACTION) {

                case ACTION_REQUESTED:
                    sInstance.STATUS_INTERSTITIAL = ACTION;
                    param.put("Action", "Requested");
                    sInstance.adsCallback.onInterstitialAdRequestSend(param);
                    MyLog(TAG + " Interstitial ACTION_REQUESTED");
                    break;

                case ACTION_INTERSTITIAL_REQUEST_BLOCKED:
                    param.put("Action", "Request Blocked");
                    break;

                case ACTION_INTERSTITIAL_ALREADY_LOADED:
                    param.put("Action", "Already Loaded");
                    break;

                // LoadTime here comes from absolute timestamps. For example, a request at 10000 ms
                // and a load at 12300 ms give "2300".
                case ACTION_LOADED:
                    sInstance.stopLoadTimeInterstitial();
                    sInstance.InterstitialLoadTime = System.currentTimeMillis();
                    param.put("LoadTime", "" + (sInstance.InterstitialLoadTime - sInstance.InterstitialRequestTime));
                    sInstance.stopInterstitialTimer();
                    sInstance.STATUS_INTERSTITIAL = ACTION;
                    param.put("Action", "Loaded");
                    sInstance.adsCallback.onInterstitialAdLoaded(param);
                    // A successful load resets MediationManager's interstitial retry state.
                    MediationManager.getInstance().resetRetryInterstitial();
                    MyLog(TAG + " Interstitial ACTION_LOADED");
                    break;

                case ACTION_STARTED:
                    param.put("Action", "Opened");
                    sInstance.adsCallback.onInterstitialAdShown(param);
                    MyLog(TAG + " Interstitial ACTION_STARTED");
                    break;

                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    sInstance.adsCallback.onInterstitialAdClicked(param);
                    MyLog(TAG + " Interstitial ACTION_CLICKED");
                    break;

                case ACTION_CLOSED:
                    sInstance.STATUS_INTERSTITIAL = ACTION;
                    param.put("Action", "Closed");
                    sInstance.adsCallback.onInterstitialAdClosed(param);
                    MyLog(TAG + " Interstitial ACTION_CLOSED");
                    break;

                case ACTION_ERROR:
                    // Hands caching to the next priority before the app callback runs. Here
                    // LoadTime comes from the helper measure, not from the timestamps.
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    sInstance.stopLoadTimeInterstitial();
                    param.put("LoadTime", "" + sInstance.loadTimeInterstitial);
                    sInstance.stopInterstitialTimer();
                    sInstance.STATUS_INTERSTITIAL = ACTION;
                    param.put("Action", "Fail To Load");
                    if (ERROR_STR_ADS != null) {
                        param.put("Error_Msg", "ADS_ERROR " + ERROR_STR_ADS);
                    }
                    sInstance.adsCallback.onFailedToLoadInterstitialAd(param);
                    MyLog(TAG + " Interstitial ACTION_ERROR " + ERROR_STR_ADS);
                    break;

                // Only forwards caching. No status change and no app callback happen, and the
                // logged map holds only the Ad type.
                case ACTION_REQUEST_TIME_OUT:
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    break;

                case ACTION_SHOW_INTERSTITIAL:
                    param.put("Action", "ShowAd");
                    sInstance.adsCallback.onShowInterstitialAd(param);
                    MyLog(TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
                    break;

            }
        } else if (TYPE == TYPE_VIDEO) {
            // Video events need only videoCallback. No enable flag is checked here.
            if (sInstance.videoCallback == null) {
                return;
            }

            param.put("Ad type", "Video");
            switch (ACTION) {


                case ACTION_REQUESTED:
                    sInstance.STATUS_VIDEO = ACTION;
                    param.put("Action", "Requested");
                    sInstance.videoCallback.onVideoAdRequestSend(param);
                    MyLog(TAG + " Rewarded Video ACTION_REQUESTED");
                    break;

                case ACTION_VIDEO_REQUEST_BLOCKED:
                    param.put("Action", "Request Blocked");
                    break;

                case ACTION_VIDEO_ALREADY_LOADED:
                    param.put("Action", "Already Loaded");
                    break;

                // The SDK response is only logged. The app hears about the video when onAdReady
                // arrives.
                case ACTION_RESPONSE_REC:
                    param.put("Action", "RESPONSE");
                    break;

                case ACTION_LOADED:
                    sInstance.stopLoadTimeVideo();
                    sInstance.VideoLoadTime = System.currentTimeMillis();
                    // Same calculation as for interstitials: the timestamp at load minus the
                    // timestamp taken in cacheVideo.
                    param.put("LoadTime", "" + (sInstance.VideoLoadTime - sInstance.VideoRequestTime));
                    sInstance.stopVideoTimer();
                    sInstance.STATUS_VIDEO = ACTION;
                    param.put("Action", "Loaded");
                    sInstance.videoCallback.onAdReady(param);
                    // A successful video load resets MediationManager's video retry state.
                    MediationManager.getInstance().resetRetryVideo();
                    MyLog(TAG + " Video ACTION_LOADED");
                    break;

                case ACTION_STARTED:
                    param.put("Action", "Started");
                    sInstance.videoCallback.onVideoAdStarted(param);
                    MyLog(TAG + " Video ACTION_STARTED");
                    break;

                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    sInstance.videoCallback.onVideoAdClicked(param);
                    MyLog(TAG + " Video ACTION_CLICKED");
                    break;

                case ACTION_GRATIFY:
                    param.put("Action", "Gratified");
                    sInstance.videoCallback.onVideoAdFinished(param);
                    MyLog(TAG + " Rewarded Video ACTION_GRATIFY");
                    break;

                case ACTION_CLOSED:
                    sInstance.STATUS_VIDEO = ACTION;
                    param.put("Action", "Closed");
                    sInstance.videoCallback.onVideoPlayerClosed(param);
                    MyLog(TAG + " Rewarded Video ACTION_CLOSED");
                    break;

                case ACTION_ERROR:
                    // The hand-over to the next priority is left to onVideoAdError, which sent it.
                    sInstance.stopLoadTimeVideo();
                    // At this point loadTimeVideo holds the milliseconds since setLoadTimeVideo.
                    param.put("LoadTime", "" + sInstance.loadTimeVideo);
                    sInstance.stopVideoTimer();
                    sInstance.STATUS_VIDEO = ACTION;
                    param.put("Action", "Fail to Load");
                    if (ERROR_STR_VIDEO != null) {
                        param.put("Error_Msg", "ERROR_VIDEO " + ERROR_STR_VIDEO);
                    }
                    sInstance.videoCallback.onVideoAdError(param);
                    MyLog(TAG + " Video ACTION_ERROR " + ERROR_STR_VIDEO);
                    break;

                // Only forwards to the next priority. It sends no app callback, and STATUS_VIDEO
                // stays REQUEST_TIME_OUT.
                case ACTION_REQUEST_TIME_OUT:
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                    break;

                case ACTION_SHOW_VIDEO:
                    param.put("Action", "ShowVideo");
                    sInstance.videoCallback.onShowVideo(param);
                    MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");
                    break;

            }
        }

        // Every event that gets past the early returns is logged, including those with no app
        // callback, such as blocked, already-loaded, response and timeout events.
        AdsFunnel.getInstance().TDLogEvent(param);
    }
}
