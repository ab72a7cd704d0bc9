/*
 * Wraps the TellalinAds SDK as one network in an ad mediation chain. It caches and shows a rewarded
 * video and, when ads are enabled, a non-rewarded interstitial. enable() must run first, since
 * isEnabled() only checks that the app key is set; init() then stores the Activity and callbacks,
 * registers the SDK delegates and, unless mediation is sequential, starts caching both formats.
 * Each cache request sets a STATUS_ field to requested and starts a RequestTimeoutThread, and
 * later SDK delegate events or the timer move that status to loaded, error, closed or timed out.
 * All events go through sendCallBack, which updates status, notifies the app callback, may ask
 * MediationManager to try the next priority, and logs the event map to AdsFunnel.
 */
package in.co.cc.nsdk.ad.tellalin;

import android.app.Activity;
import android.util.Log;

import com.tellalin.TellalinAds;

import in.co.cc.nsdk.ad.RequestTimeoutObserver;
import in.co.cc.nsdk.ad.RequestTimeoutThread;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.model.appconfig.Param;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

/**
 * Reached through getInstance(); methods read and write fields through sInstance, so even a
 * separately constructed object updates the shared singleton's state.
 */
public class TellalinAdsManager {
    /**
     * Set by the SDK caching callbacks and cleared on close or caching failure; isVideoAvailable
     * and isAdReady return them, so they decide whether cacheVideo and cacheAds send a new
     * request.
     */
    public static boolean isVideoLoaded = false;
    public static boolean isAdLoaded = false;
    private static TellalinAdsManager sInstance;
    /**
     * Working counters are decremented on each successful cache, and the sequential weightage
     * close handler moves to the next priority once one reaches 0. The real_ values keep the
     * configured counts that the reset methods restore. Example: with a video weightage of 2, the
     * second cached video drops the counter to 0, so closing it caches priority + 1.
     */
    public int video_weightage_counter = 1;
    public int ads_weightage_counter = 1;
    public int real_video_weightage_counter = 1;
    public int real_ads_weightage_counter = 1;
    /**
     * Sent as the Ad Network value in every event map and used as the prefix of the timer thread
     * names.
     */
    private String TAG = "Tellalin";
    /**
     * Message of the most recent failure; sendCallBack adds it as Error_Msg when not null, and it
     * is not reset after being reported.
     */
    private String ERROR_STR = null;
    /**
     * Position of this network in the video mediation order, set by setPriorities and -1 until
     * then; fallbacks request priority + 1 from MediationManager.
     */
    private int video_priority = -1;
    /**
     * App id and secret key from enable(). A non-null key is the whole isEnabled() check, and
     * disable() clears only this one.
     */
    private String key = null;
    private String key2 = null;
    private boolean debug = false;
    private boolean sdk_debug = false;
    private int ads_priority = -1;
    /**
     * Chooses which SDK event reports the reward: -10 reports on video completion, -1 on the SDK
     * gratified event, and any other value reports neither.
     */
    private int test_gratify = -1;
    private boolean ads_enable = false;
    private TellalinVideoCallback videoCallback;
    private TellalinAdsCallback adsCallback;
    private Activity mContext;
    private RequestTimeoutThread rtt_interstitial = null;
    private RequestTimeoutThread rtt_video = null;
    /**
     * Limits given to RequestTimeoutThread; onFinish treats a request as timed out only when the
     * last tick value reached the limit.
     */
    private int TIME_OUT_INTERSTITIAL = 10;
    private int TIME_OUT_VIDEO = 20;
    /**
     * Load times in milliseconds, measured from the cache request to the loaded or error event.
     */
    private int loadTimeVideo = 0;
    private long requestTimeVideo = 0;
    private int loadTimeInterstitial = 0;
    private long requestTimeInterstitial = 0;
    /**
     * Last tick values reported by the timeout threads; they are reset to 0 whenever a timer
     * starts or stops.
     */
    public int interstitial_time = 0;
    public int video_time = 0;

    /**
     * Request state per format: one of the ACTION_ codes, or -1 before the first request.
     * cacheVideo and cacheAds read it to drop duplicate requests and to pass on timeouts.
     */
    public int STATUS_INTERSTITIAL = -1;
    public int STATUS_VIDEO = -1;

    /**
     * These codes serve both as sendCallBack event kinds and as STATUS_ values.
     */
    private final int ACTION_REQUESTED = 0;
    private final int ACTION_LOADED = 1;
    private final int ACTION_STARTED = 2;
    private final int ACTION_CLICKED = 3;
    private final int ACTION_CLOSED = 4;
    private final int ACTION_ERROR = 5;
    private final int ACTION_GRATIFY = 6;
    private final int ACTION_SHOW_VIDEO=7;
    private final int ACTION_SHOW_INTERSTITIAL=8;
    private final int ACTION_REQUEST_TIME_OUT=9;

    /**
     * Format codes for sendCallBack.
     */
    private final int TYPE_INTERSTITIAL = 0;
    private final int TYPE_VIDEO = 1;
    private int AD_TYPE = TYPE_VIDEO;

    /**
     * A single event map that sendCallBack clears and refills on every call. Callbacks and
     * AdsFunnel receive this same object, so its contents change on the next event.
     */
    HashMap<String,String> param = null;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static TellalinAdsManager getInstance(){
        if(sInstance == null)
            sInstance = new TellalinAdsManager();
        return sInstance;
    }

    /**
     * Returns false without storing anything when the Activity is null or enable() has not set a
     * key; an exception during SDK setup is printed and also yields false. The video delegate is
     * always registered, but the interstitial delegate only when ads are enabled, and that
     * delegate is the only thing that sets isAdLoaded.
     */
    public boolean init(Activity mContext, TellalinVideoCallback videoCallback,TellalinAdsCallback adsCallback) {
        boolean result = false;
        try {
            if(mContext == null ||  ! isEnabled()){
                MyLog("Tellalin Init failed");
                return result;
            }
            this.mContext = mContext;
            this.videoCallback = videoCallback;
            this.adsCallback = adsCallback;
            MyLog("*********************************************************************key " + sInstance.key);
            // Clears both loaded flags so that a repeated init does not report an ad cached
            // earlier.
            isVideoLoaded = isAdLoaded = false;

            // Configures the SDK with both keys before the delegates are set and any cache call is
            // made.
            TellalinAds.setTellalinConfig(sInstance.key, sInstance.key2,mContext);


            TellalinAds.setThirdPartyUserId("123456");
            TellalinAds.Debugging.shouldDebug(mContext, this.debug);
            setVideoCallback();
            // In sequential mode MediationManager decides when this network caches, so nothing is
            // requested here; otherwise caching starts immediately.
            if(!MediationManager.getInstance().isSequential()){
                sInstance.cacheVideo();
            }
            if(isAdsEnable()){
                setInterstitialCallback();
                if(!MediationManager.getInstance().isSequential()) {
                    sInstance.cacheAds();
                }
            }
            result = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * A running timer keeps the limit it was created with, but its onFinish check compares against
     * the current field value.
     */
    public void setTimeOut(int interstitial, int video){
        sInstance.TIME_OUT_INTERSTITIAL = interstitial;
        sInstance.TIME_OUT_VIDEO = video;
    }

    /**
     * Sets both the configured and the working counts, so the weightage cycle starts over.
     */
    public void setWeightageCount(int video, int ads){
        sInstance.real_video_weightage_counter = video;
        sInstance.real_ads_weightage_counter = ads;
        sInstance.video_weightage_counter = video;
        sInstance.ads_weightage_counter = ads;
    }

    public void resetVideoWeightageCount(){
        sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
    }

    public void resetAdsWeightageCount(){
        sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
    }

    /**
     * Marks the start of a video request for stopLoadTimeVideo. Example: requested at 1000 ms and
     * loaded at 3500 ms gives a loadTimeVideo of 2500.
     */
    private void setLoadTimeVideo(){
        sInstance.loadTimeVideo = 0;
        requestTimeVideo = System.currentTimeMillis();
    }

    private void stopLoadTimeVideo(){
        sInstance.loadTimeVideo = (int)(System.currentTimeMillis() - sInstance.requestTimeVideo);
        sInstance.requestTimeVideo = 0;
    }

    private void setLoadTimeInterstitial(){
        sInstance.loadTimeInterstitial = 0;
        sInstance.requestTimeInterstitial = System.currentTimeMillis();
    }

    private void stopLoadTimeInterstitial(){
        sInstance.loadTimeInterstitial = (int)(System.currentTimeMillis() - sInstance.requestTimeInterstitial);
    }

    /**
     * Creates a new timeout thread for each video request. On finish, a request still in the
     * requested state whose last tick reached TIME_OUT_VIDEO counts as timed out: mediation is
     * asked to cache the next priority, and the status becomes ACTION_REQUEST_TIME_OUT. Example:
     * with the default of 20, a final tick of 20 while still requested triggers the fallback; if
     * the video loaded first, the status is no longer requested and nothing happens.
     */
    private void startVideoTimer(){
        sInstance.video_time = 0;
        sInstance.rtt_video = new RequestTimeoutThread();
        rtt_video.init(TAG+"Video", 1, sInstance.TIME_OUT_VIDEO, new RequestTimeoutObserver() {
            @Override
            public void onTick(int time) {
                sInstance.video_time = time;
            }
            @Override
            public void onFinish() {
                if(sInstance.video_time >= sInstance.TIME_OUT_VIDEO && sInstance.STATUS_VIDEO == ACTION_REQUESTED){
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                    sInstance.STATUS_VIDEO = ACTION_REQUEST_TIME_OUT;
                }
            }
        });
        sInstance.rtt_video.start();
    }

    /**
     * Resets the tick count and destroys the current thread; a null thread is skipped, because a
     * stop can come before any request has been made.
     */
    private void stopVideoTimer(){
        sInstance.video_time = 0;
        if(sInstance.rtt_video != null){
            sInstance.rtt_video.destroy();
        }
    }

    /**
     * Uses the same timeout scheme as the video timer, with TIME_OUT_INTERSTITIAL, and falls back
     * through MediationManager.cacheAds.
     */
    private void startInterstitialTimer(){
        sInstance.interstitial_time = 0;
        sInstance.rtt_interstitial = new RequestTimeoutThread();
        sInstance.rtt_interstitial.init(TAG+"Interstitial", 1, sInstance.TIME_OUT_INTERSTITIAL, new RequestTimeoutObserver() {
            @Override
            public void onTick(int time) {
                sInstance.interstitial_time = time;
            }
            @Override
            public void onFinish() {
                if(sInstance.interstitial_time >= sInstance.TIME_OUT_INTERSTITIAL && sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED){
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    sInstance.STATUS_INTERSTITIAL = ACTION_REQUEST_TIME_OUT;
                }
            }
        });
        sInstance.rtt_interstitial.start();
    }

    private void stopInterstitialTimer(){
        sInstance.interstitial_time = 0;
        if(sInstance.rtt_interstitial != null){
            sInstance.rtt_interstitial.destroy();
        }
    }

    /**
     * Checks run in this order. If not enabled or there is no Activity, the method returns. A
     * timed-out status is forwarded, an outstanding request is not repeated, and an already cached
     * video only sets the status to loaded and stops the timer, sending no event. Otherwise the
     * SDK is asked to cache, the requested event is sent, and the timeout timer and load clock
     * start.
     */
    public void cacheVideo(){
        if(!isEnabled()){
            NLog.e("TellalinAdsManager not initialised");
            return;
        }
        if (sInstance.mContext == null) {
            return;
        }
        // The timed-out status is not cleared here, so each later call keeps forwarding to the
        // next priority until a delegate event changes the status.
        if(sInstance.STATUS_VIDEO == ACTION_REQUEST_TIME_OUT){
            sendCallBack(TYPE_VIDEO, ACTION_REQUEST_TIME_OUT);
            return;
        }
        if(sInstance.STATUS_VIDEO == ACTION_REQUESTED){
            return;
        }
        if (sInstance.isVideoAvailable()) {
            sInstance.STATUS_VIDEO = ACTION_LOADED;
            sInstance.stopVideoTimer();
        } else {
            TellalinAds.VideoAd.cacheRewarded("screen");
            // This event sets STATUS_VIDEO to requested only when a video callback is registered,
            // because sendCallBack returns early without one.
            sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);
            sInstance.cacheNextVideo();
            sInstance.setLoadTimeVideo();
        }
    }

    /**
     * Follows the same steps as cacheVideo for the interstitial, but also requires ads to be
     * enabled; when that check fails it only logs.
     */
    public void cacheAds(){
        if(isEnabled() && isAdsEnable()){
            if (sInstance.mContext == null) {
                return;
            }
            if(sInstance.STATUS_INTERSTITIAL == ACTION_REQUEST_TIME_OUT){
                sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUEST_TIME_OUT);
                return;
            }
            if(sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED){
                return;
            }
            if (sInstance.isAdReady()) {
                sInstance.STATUS_INTERSTITIAL = ACTION_LOADED;
                sInstance.stopInterstitialTimer();
            } else {
                TellalinAds.Interstitial.cacheNonRewarded("screen");
                sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUESTED);
                sInstance.cacheNextAds();
                sInstance.setLoadTimeInterstitial();
            }
        } else{
            NLog.e("TellalinAdsManager not initialised");
        }
    }

    private void cacheNextAds(){
        sInstance.startInterstitialTimer();
    }

    private void cacheNextVideo(){
        sInstance.startVideoTimer();
    }

    /**
     * Translates SDK video events into sendCallBack events, and on failure or close into the next
     * MediationManager cache request.
     */
    private void setVideoCallback() {
        TellalinAds.VideoAd.setDelegate(new TellalinAds.VideoAd.VideoAdDelegate() {
            @Override
            public void videoAdCachingCompleted(String screenName, boolean isRewarded, double rewardQuantity) {
                sInstance.isVideoLoaded = true;
                // Counts successful caches against the weightage; the close handler below compares
                // this counter with zero.
                sInstance.video_weightage_counter--;
                sendCallBack(TYPE_VIDEO, ACTION_LOADED);
            }

            public void videoAdCachingFailed(String screenName, boolean isRewarded, String errorMessage) {
                sInstance.isVideoLoaded = false;
                ERROR_STR =  errorMessage;
                sendCallBack(TYPE_VIDEO, ACTION_ERROR);
                // The error event stops the timer and records the failure, and then mediation
                // moves one priority down.
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
            }

            public void videoAdDisplayed(String screenName, boolean isRewarded) {
                sendCallBack(TYPE_VIDEO, ACTION_STARTED);
            }

            public void videoAdFailedToShow(String screenName, boolean isRewarded, String errorMessage) {
            }

            // The next request depends on the mediation mode. In parallel mode this network caches
            // again at its own priority. In sequential weightage mode it stays while its counter
            // is above 0 and otherwise passes to priority + 1. With cache-from-top the chain
            // restarts at 0, and in any other case it re-requests its own priority. Example:
            // sequential weightage with a counter that started at 1 and one cached video sends
            // priority + 1.
            public void videoAdClosed(String screenName, boolean isRewarded) {
                sInstance.isVideoLoaded = false;
                sendCallBack(TYPE_VIDEO, ACTION_CLOSED);
                if(!MediationManager.getInstance().isSequential()) {
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                } else{
                    if(MediationManager.getInstance().isVideoCacheOnWeightage()){
                        if(sInstance.video_weightage_counter > 0){
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                        } else{
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                        }
                    } else if(MediationManager.getInstance().isCacheFromTop()){
                        MediationManager.getInstance().cacheVideo(0);
                    } else {
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                    }
                }
            }

            public void videoAdSkipped(String screenName, boolean isRewarded) {
            }

            // Reports the reward on completion only when test_gratify is -10.
            public void videoAdCompleted(String screenName, boolean isRewarded) {
                if(sInstance.test_gratify == -10) {
                    sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
                }
            }

            // Reports the reward here only when test_gratify is -1, so for either of those values
            // exactly one path sends the gratify event.
            public void videoAdGratified(String screenName, boolean isRewarded, double rewardQuantity) {
                if(sInstance.test_gratify == -1) {
                    sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
                }
            }

            // An unavailable result is handled like a caching failure: the error event is sent
            // first, then the next priority is requested.
            public void videoAdAvailabilityStatus(String screenName, boolean isRewarded, boolean availabilityStatus) {
                if(!availabilityStatus){
                    ERROR_STR =  "onAdAvailabilityStatus " + availabilityStatus;
                    sendCallBack(TYPE_VIDEO, ACTION_ERROR);
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                }
            }
        });
    }

    /**
     * Mirrors the video delegate for the interstitial. On a caching failure it only reports the
     * error, because the interstitial error case in sendCallBack itself asks MediationManager for
     * the next priority.
     */
    private void setInterstitialCallback() {
        TellalinAds.Interstitial.setDelegate(new TellalinAds.Interstitial.InterstitialDelegate() {
            @Override
            public void interstitialCachingCompleted(String screenName, boolean isRewarded, double rewardQuantity) {
                sInstance.isAdLoaded = true;
                sInstance.ads_weightage_counter--;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);
            }

            public void interstitialCachingFailed(String screenName, boolean isRewarded, String errorMessage) {
                sInstance.isAdLoaded = false;
                ERROR_STR =  errorMessage;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);
            }

            public void interstitialDisplayed(String screenName, boolean isRewarded) {
                sendCallBack(TYPE_INTERSTITIAL, ACTION_STARTED);
            }

            public void interstitialFailedToShow(String screenName, boolean isRewarded, String errorMessage) {
            }

            // Uses the same next-request rules as the video close handler, with the ads counter
            // and the ads priority.
            public void interstitialClosed(String screenName, boolean isRewarded) {
                sInstance.isAdLoaded = false;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);
                if(!MediationManager.getInstance().isSequential()) {
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                } else{
                    if(MediationManager.getInstance().isAdsCacheOnWeightage()){
                        if(sInstance.ads_weightage_counter > 0){
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                        } else{
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                        }
                    } else if(MediationManager.getInstance().isCacheFromTop()){
                        MediationManager.getInstance().cacheAds(0);
                    } else {
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                    }
                }
            }

            public void interstitialSkipped(String screenName, boolean isRewarded) {
            }

            public void interstitialCompleted(String screenName, boolean isRewarded) {
            }

            public void interstitialGratified(String screenName, boolean isRewarded, double rewardQuantity) {
            }

            public void interstitialAvailabilityStatus(String screenName, boolean isRewarded, boolean availabilityStatus) {
                if(!availabilityStatus){
                    ERROR_STR =  "onAdAvailabilityStatus " + availabilityStatus;
                    sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);
                }
            }
        });
    }

    /**
     * Returns the static video flag only once the manager is enabled and has an Activity, so
     * before init it is always false.
     */
    public boolean isVideoAvailable() {
        if (!isEnabled()) {
            MyLog( "Tellalin not initialised");
            return false;
        }
        if (mContext == null) {
            MyLog( "Tellalin isAdReadyToShow failed");
            return false;
        }
        MyLog( "isAdReadyTOoShow ===== " + " isAdReadyToShow " + sInstance.isAdLoaded);
        return sInstance.isVideoLoaded;
    }

    /**
     * Posts the work to the Activity's UI thread. The show event is sent before the SDK show call,
     * and then AdsFunnel records the show at this network's video priority.
     */
    public void showVideo() {
        if(!isEnabled()){
            MyLog( "Tellalin not initialised");
            return;
        }
        if (mContext == null) {
            return;
        }
        MyLog( "Tellalin showVideo");
        mContext.runOnUiThread(new Runnable() {

            public void run() {
                sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);
                TellalinAds.VideoAd.showRewarded("screen");
                AdsFunnel.getInstance().adShownOnPriority("tellalin", sInstance.getVideoPriority() + "", AdsFunnel.getInstance().TYPE_VIDEO);

            }
        });

    }

    /**
     * Same checks as isVideoAvailable, plus the ads-enabled flag.
     */
    public boolean isAdReady() {
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("TELLALIN not initialised");
            return false;
        }
        if (mContext == null) {
            MyLog("TELLALIN isAdReadyToShow failed");
            return false;
        }
        MyLog( "isAdReadyTOoShow ===== " + " isAdReadyToShow " + sInstance.isAdLoaded);
        return sInstance.isAdLoaded;
    }

    /**
     * Interstitial counterpart of showVideo.
     */
    public void showAd() {
        if (!isEnabled() || !isAdsEnable()) {
            MyLog( "TELLALIN not initialised");
            return;
        }

        if (mContext == null) {
            return;
        }
        mContext.runOnUiThread(new Runnable() {

            public void run() {
                sendCallBack(TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);
                TellalinAds.Interstitial.showNonRewarded("screen");
                AdsFunnel.getInstance().adShownOnPriority("tellalin", sInstance.getAdsPriority() + "", AdsFunnel.getInstance().TYPE_INTERSTITIAL);

            }
        });

    }

    /**
     * Only stores configuration; nothing reaches the SDK until init. The video priority is not set
     * here and comes from setPriorities.
     */
    public void enable(String appID, String secretKey, Param param, boolean debug, int ads_priority, int test_gratify, boolean ads_enable, boolean sdk_debug) {
        this.key = appID;
        this.key2 = secretKey;
        this.debug = debug;
        this.ads_priority = ads_priority;
        this.test_gratify = test_gratify;
        this.ads_enable = ads_enable;
        this.sdk_debug = sdk_debug;
    }

    /**
     * Clearing the key makes isEnabled false, so the public cache, show and availability methods
     * stop working until enable is called again; the stored Activity and callbacks remain.
     */
    public void disable() {
        key = null;
    }

    public boolean isEnabled() {
        return key != null;
    }

    public boolean isAdsEnable() {
        return ads_enable;
    }

    public void setPriorities(int video_priority) {
        this.video_priority = video_priority;
    }

    public int getVideoPriority() {
        return video_priority;
    }

    public int getAdsPriority() {
        return ads_priority;
    }

    public TellalinAdsManager() {
    }

    /**
     * Writes the message at error level only when sdk_debug was passed to enable.
     */
    private void MyLog(String msg){
        if(sdk_debug)
            Log.e("TellalinAdManager", msg);
    }

    /**
     * Only checks that the manager is enabled; no SDK lifecycle call is made.
     */
    public void onResume() {
        if(!isEnabled()){
            MyLog( "Tellalin not initialised");
            return;
        }
    }

    public void onPause() {
        if(!isEnabled()){
            MyLog( "Tellalin not initialised");
            return;
        }
    }

    /**
     * Builds the event map with the network and ad type, and updates the format's STATUS_ field
     * for requested, loaded, closed and error. On loaded or error it also stops the timer and load
     * clock, then forwards the event to the matching app callback. Interstitial events are
     * dropped, including the funnel log, when no ads callback is set or ads are disabled, and
     * video events are dropped when no video callback is set.
     */
    private void sendCallBack(int type, int action) {
        if(param == null){
            param = new HashMap<String, String>();
        }
        param.clear();
        param.put("Ad Network", TAG);
        if(type == TYPE_INTERSTITIAL){
            if(null ==sInstance.adsCallback  || !isAdsEnable())
                return;
            param.put("Ad type", "Interstitial");
            switch (action) {
                // A timeout only triggers the next priority; the status, the app callback and the
                // Action entry are left unchanged.
                case ACTION_REQUEST_TIME_OUT: {
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    break;
                }
                case ACTION_REQUESTED: {
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Requested");
                    sInstance.adsCallback.onAdRequestSend(param);
                    MyLog(TAG + " Interstitial ACTION_REQUESTED");
                    break;
                }
                case ACTION_LOADED: {
                    // The load time is taken before the timer stops and is reported in
                    // milliseconds, as a string.
                    sInstance.stopLoadTimeInterstitial();
                    param.put("LoadTime", ""+sInstance.loadTimeInterstitial);
                    sInstance.stopInterstitialTimer();
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Loaded");
                    sInstance.adsCallback.onAdLoaded(param);
                    // A successful load resets MediationManager's interstitial retry state.
                    MediationManager.getInstance().resetRetryInterstitial();
                    MyLog(TAG + " Interstitial ACTION_LOADED");
                    break;
                }
                case ACTION_CLOSED: {
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Closed");
                    sInstance.adsCallback.onAdClosed(param);
                    MyLog(TAG + " Interstitial ACTION_CLOSED");
                    break;
                }
                case ACTION_ERROR: {
                    // Interstitial errors move mediation to the next priority here, before the
                    // timer and status are updated.
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    sInstance.stopLoadTimeInterstitial();
                    param.put("LoadTime", ""+sInstance.loadTimeInterstitial);
                    sInstance.stopInterstitialTimer();
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Fail To Load");
                    if(ERROR_STR != null){
                        param.put("Error_Msg", ERROR_STR);
                    }
                    sInstance.adsCallback.onAdFailedToLoad(param);
                    MyLog(TAG + " Interstitial ACTION_ERROR " + ERROR_STR);
                    break;
                }
                case ACTION_STARTED: {
                    param.put("Action", "Opened");
                    sInstance.adsCallback.onAdOpened(param);
                    MyLog(TAG + " Interstitial ACTION_STARTED");
                    break;
                }
                // Clicks are only logged to the funnel, with no app callback.
                case ACTION_CLICKED: {
                    param.put("Action", "Clicked");
                    MyLog(TAG + " Interstitial ACTION_CLICKED");
                    break;
                }
                case ACTION_SHOW_INTERSTITIAL: {
                    param.put("Action", "ShowAd");
                    sInstance.adsCallback.onShowAd(param);
                    MyLog(TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
                    break;
                }
                default:
                    break;
            }
        } else if (type == TYPE_VIDEO){
            if(null ==sInstance.videoCallback )
                return;
            param.put("Ad type", "Video");
            switch (action) {
                case ACTION_REQUEST_TIME_OUT: {
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                    break;
                }
                case ACTION_REQUESTED: {
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Requested");
                    sInstance.videoCallback.onTellalinVideoRequestSend(param);
                    MyLog(TAG + " Rewarded Video ACTION_REQUESTED");
                    break;
                }
                case ACTION_LOADED: {
                    sInstance.stopLoadTimeVideo();
                    param.put("LoadTime", ""+sInstance.loadTimeVideo);
                    sInstance.stopVideoTimer();
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Loaded");
                    sInstance.videoCallback.onAdCachingCompleted(param);
                    MediationManager.getInstance().resetRetryVideo();
                    MyLog(TAG + " Video ACTION_LOADED");
                    break;
                }
                case ACTION_CLOSED: {
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Closed");
                    sInstance.videoCallback.onAdClosed(param);
                    MyLog(TAG + " Rewarded Video ACTION_CLOSED");

                    break;
                }
                // Unlike the interstitial case, no next-priority request is made here; the video
                // delegate makes that request after this returns.
                case ACTION_ERROR: {
                    sInstance.stopLoadTimeVideo();
                    param.put("LoadTime", ""+sInstance.loadTimeVideo);
                    sInstance.stopVideoTimer();
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Fail to Load");
                    if(ERROR_STR != null){
                        param.put("Error_Msg", ERROR_STR);
                    }
                    sInstance.videoCallback.onAdCachingFailed(param);
                    MyLog(TAG + " Video ACTION_ERROR " + ERROR_STR);
                    break;
                }
                case ACTION_STARTED: {
                    param.put("Action", "Started");
                    sInstance.videoCallback.onAdDisplayed(param);
                    MyLog(TAG + " Video ACTION_STARTED");
                    break;
                }
                case ACTION_CLICKED: {
                    param.put("Action", "Clicked");
                    MyLog(TAG + " Video ACTION_CLICKED");
                    break;
                }
                case ACTION_GRATIFY: {
                    param.put("Action", "Gratified");
                    sInstance.videoCallback.onAdGratified(param);
                    MyLog(TAG + " Rewarded Video ACTION_GRATIFY");
                    break;
                }
                case ACTION_SHOW_VIDEO: {
                    param.put("Action", "ShowVideo");
                    sInstance.videoCallback.onTellalinShowVideo(param);
                    MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");
                    break;
                }
                default:
                    break;
            }
        }
        // Also reached for actions that match no case, so those still log the network and ad type.
        AdsFunnel.getInstance().TDLogEvent(param);
    }
}
