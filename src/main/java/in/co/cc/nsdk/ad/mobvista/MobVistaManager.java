/*
 * Wraps the MobVista SDK so a mediation layer can use it for rewarded video and for a native
 * interstitial shown in a dialog. Callers first run enable() to store keys and unit ids and
 * setPriorities() to set this network's slot, then init() once to build the SDK, the handlers and
 * their listeners. cacheVideo() and cacheAds() send load requests, start a timeout thread and move
 * STATUS_VIDEO and STATUS_INTERSTITIAL through the ACTION codes. SDK listeners report load, show,
 * click and close through sendCallBack(), which forwards them to the server callbacks, logs a
 * funnel event and, on error or timeout, asks MediationManager to cache at the next priority.
 * State is shared through the getInstance() singleton and through static fields that the static
 * helpers read.
 */
package in.co.cc.nsdk.ad.mobvista;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.NativeListener;
import com.mobvista.msdk.out.RewardVideoListener;
import com.mobvista.msdk.out.a_2;

import in.co.cc.nsdk.ad.RequestTimeoutObserver;
import in.co.cc.nsdk.ad.RequestTimeoutThread;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.mobvista_util.ImageLoadTask;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.model.appconfig.Param;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.ViewUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most methods read and write fields through getInstance() rather than this, but enable(),
 * disable(), setPriorities() and isEnabled() use this, so calls must go through the singleton for
 * the two sets of fields to agree.
 */
public class MobVistaManager {

    /**
     * Created lazily by getInstance() on first use, with no locking.
     */
    private static MobVistaManager sInstance = null;
    /**
     * Holds the campaign image once its icon load returns a drawable; showInDialoguePopup() copies
     * it and then clears it, so each loaded image is shown once.
     */
    private static Drawable cachedDrawable;

    public static MobVistaManager getInstance() {
        if(sInstance ==  null) {
            sInstance = new MobVistaManager();
        }

        return sInstance;
    }

    // server callbacks
    private MobVistaVideoCallback videoCallback;
    /**
     * Both callbacks are stored only on the first init() that builds the SDK; while they are null,
     * sendCallBack() drops events of that type.
     */
    private MobVistaCallback adsCallback;

    // variables
    private Activity mContext;
    /**
     * Serves as the log tag, as the "Ad Network" value in every event map and as the prefix of the
     * timer thread names.
     */
    private String TAG = "MobVistaManager";
    /**
     * Last error text from a listener, added as Error_Msg to ACTION_ERROR events; nothing resets
     * it after it is used.
     */
    private String ERROR_STR = null;

    /**
     * Both stay -1 until setPriorities(); failover asks MediationManager for priority + 1 and
     * recaching asks for the same priority.
     */
    private int video_priority = -1;
    private int ads_priority = -1;

    /**
     * Gates interstitial handler creation, caching, readiness, showing and interstitial callbacks.
     */
    private boolean ads_enable = false;

    /**
     * Decremented on each successful load; in weightage mode a close recaches at the same priority
     * while the counter is above 0 and moves on once it reaches 0. For example, after
     * setWeightageCount(2, x) and two video loads the counter is 0, so the next close calls
     * cacheVideo(priority + 1).
     */
    public int video_weightage_counter = 1;
    public int ads_weightage_counter = 1;

    /**
     * The values the reset methods restore the live counters to.
     */
    public int real_video_weightage_counter  = 1;
    public int real_ads_weightage_counter = 1;

    /**
     * isVideoLoaded is set by the video listener; isAdLoaded becomes true only after the campaign
     * image arrives and goes back to false whenever getCampaign() returns a campaign.
     */
    private boolean isVideoLoaded = false;
    private boolean isAdLoaded = false;

    /**
     * isEnabled() checks only key for null; key1 is passed with it to build the SDK configuration.
     */
    private String key = null;
    private String key1 = null;
    private String mUserId = null;

    /**
     * debug switches on MobVistaConstans.DEBUG during init; sdk_debug controls whether MyLog()
     * writes anything.
     */
    private boolean debug = false;
    private boolean sdk_debug = false;

    /**
     * A new thread is created for every request, and the stop methods destroy the current one.
     */
    private RequestTimeoutThread rtt_interstitial = null;
    private RequestTimeoutThread rtt_video = null;

    /**
     * Timeouts in seconds, since the timers tick once per second and compare the seconds passed
     * with these values; they are read only when a timer starts.
     */
    private int TIME_OUT_INTERSTITIAL = 10;
    private int TIME_OUT_VIDEO = 20;

    /**
     * The request times are wall-clock milliseconds; the load times are the elapsed milliseconds
     * reported as LoadTime.
     */
    private long requestTimeVideo = 0;
    private int loadTimeVideo = 0;
    private long requestTimeInterstitial = 0;
    private int loadTimeInterstitial = 0;

    /**
     * Seconds elapsed for the current request, updated by onTick and set back to 0 by the stop
     * methods.
     */
    public int interstitial_time = 0;
    public int video_time = 0;

    /**
     * -1 before any request, afterwards one of the ACTION codes; ACTION_REQUESTED blocks new loads
     * and ACTION_REQUEST_TIME_OUT makes the cache methods fail over.
     */
    public int STATUS_INTERSTITIAL = -1;
    public int STATUS_VIDEO = -1;


    /**
     * Static so that the static preloadNative() can read unit_id; all of them are filled from
     * Param in enable().
     */
    static String unit_id = null;
    private static String rv_unit_id = null;
    private static String reward_vid = null;
    private static String location = "unknown";
    /**
     * The first campaign of the latest interstitial load, which the dialog and registerView() use.
     */
    private static Campaign campaign;

    /**
     * Non-null once init() has built it, which is what makes later init() calls return false.
     */
    private MobVistaSDK sdk;

    // Rewarded Video
    private MVRewardVideoHandler mMvRewardVideoHandler;
    // Interstitial
    private MvNativeHandler nativeHandle;

    // local callbacks
    private final int TYPE_INTERSTITIAL = 0;
    /**
     * Each ACTION code maps to one "Action" string and one callback in sendCallBack().
     */
    private final int TYPE_VIDEO = 1;

    private final int ACTION_REQUESTED = 0;
    private final int ACTION_LOADED = 1;
    private final int ACTION_STARTED = 2;
    private final int ACTION_CLICKED = 3;
    private final int ACTION_CLOSED = 4;
    private final int ACTION_ERROR = 5;
    private final int ACTION_GRATIFY = 6;
    private final int ACTION_SHOW_VIDEO = 7;
    private final int ACTION_SHOW_INTERSTITIAL = 8;
    private final int ACTION_REQUEST_TIME_OUT = 9;

    private int AD_TYPE = TYPE_VIDEO;


    /**
     * Returns true only on the call that builds the SDK. It returns false when the context is
     * null, when enable() has not stored a key, on any later call, and on any exception, which is
     * printed.
     */
    public boolean init(Activity context, MobVistaVideoCallback videoCallback, MobVistaCallback adsCallback) {

        if(context == null || (!isEnabled())) {
            MyLog("MobVistaManager Init failed");
            return false;
        }

        MyLog("MobVistaManager INIT *****************************");

        try {

            // Stored before the one-time check, so later calls still change the activity used for
            // runOnUiThread and for the dialog.
            this.mContext = context;


            if(getInstance().sdk == null) {
                this.adsCallback = adsCallback;
                this.videoCallback = videoCallback;

                // Clear readiness so a new SDK is not treated as already holding ads.
                getInstance().isVideoLoaded = false;
                getInstance().isAdLoaded = false;

                sdk = MobVistaSDKFactory.getMobVistaSDK();

                // The SDK configuration is built from the two keys stored by enable().
                Map<String, String> map = sdk.getMVConfigurationMap(getInstance().key, getInstance().key1);


                /**
                 * 初始化 sdk方法
                 */
                if(getInstance().debug) {
                    MobVistaConstans.DEBUG = true;
                }
                // The SDK has to be initialised before the handlers below are created against it.
                sdk.init(map, mContext);

                /**
                 * Rewarded Video
                 */
                getInstance().mMvRewardVideoHandler = new MVRewardVideoHandler(getInstance().mContext, rv_unit_id);

                /**
                 * 设置 RV 回调
                 */
                setCallbackVideo();
                // In sequential mode MediationManager decides when this network caches; otherwise
                // video caching starts immediately.
                if(!MediationManager.getInstance().isSequential()) {
                    getInstance().cacheVideo();
                }

                /**
                 * Interstitial
                 */
                if(isAdsEnable()) {
                    // ad_num 2 asks for two campaigns per load, but onAdLoaded uses only the first
                    // one.
                    Map<String, Object> properties = MvNativeHandler.getNativeProperties(unit_id);
                    properties.put("ad_num", 2);
                    nativeHandle = new MvNativeHandler(properties, getInstance().mContext);
                    /**
                     * 设置 Interstitial 回调
                     */
                    setCallbackInterstitial();
                    // Same rule as for video: cache now unless mediation is sequential.
                    if(!MediationManager.getInstance().isSequential()) {
                        getInstance().cacheAds();
                    }
                }

                // Logs the first key, and only when sdk_debug is set.
                MyLog("*********************************************************************key "+getInstance().key);
                if(getInstance().debug) {
                    MobVistaConstans.DEBUG = true;
                }

                // Success is reported only here, after both handlers and listeners are in place.
                return true;

            }

            // Reached when the SDK already exists; callbacks and handlers are left unchanged.
            return false;

        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }


    /**
     * Values are in seconds and apply from the next timer start, not to a request already timing.
     */
    public void setTimeOut(int interstitial, int video) {
        getInstance().TIME_OUT_INTERSTITIAL = interstitial;
        getInstance().TIME_OUT_VIDEO = video;
    }


    /**
     * Sets both the live counters and the values the reset methods restore.
     */
    public void setWeightageCount(int video, int ads) {

        getInstance().real_video_weightage_counter  = video;
        getInstance().real_ads_weightage_counter = ads;

        getInstance().video_weightage_counter = video;
        getInstance().ads_weightage_counter = ads;
    }


    public void  resetVideoWeightageCount() {

        getInstance().video_weightage_counter = getInstance().real_video_weightage_counter;
    }


    public void  resetAdsWeightageCount() {

        getInstance().ads_weightage_counter = getInstance().real_ads_weightage_counter;
    }



    /**
     * Starts the video stopwatch from the current wall-clock time.
     */
    private void setLoadTimeVideo() {
        getInstance().loadTimeVideo = 0;
        getInstance().requestTimeVideo = System.currentTimeMillis();
    }

    /**
     * Elapsed milliseconds since setLoadTimeVideo(); a request at 1000 ms loaded at 3500 ms gives
     * 2500. With no request pending (start time 0) nothing was timed, and it gives 0.
     */
    private void stopLoadTimeVideo() {
        getInstance().loadTimeVideo = getInstance().requestTimeVideo == 0 ? 0 : (int)(System.currentTimeMillis() - getInstance().requestTimeVideo);
        getInstance().requestTimeVideo = 0;
    }

    private void setLoadTimeInterstitial() {
        getInstance().loadTimeInterstitial = 0;
        getInstance().requestTimeInterstitial = System.currentTimeMillis();
    }

    /**
     * Elapsed milliseconds since setLoadTimeInterstitial(); requestTimeInterstitial is not reset
     * here.
     */
    private void stopLoadTimeInterstitial() {
        getInstance().loadTimeInterstitial = (int)(System.currentTimeMillis() - getInstance().requestTimeInterstitial);
    }

    /**
     * Ticks once a second up to TIME_OUT_VIDEO. If the request is still pending at the end, it
     * asks MediationManager for the next priority and marks the timeout. For example, with a 20 s
     * timeout and priority 2, no load after 20 s calls cacheVideo(3).
     */
    private void startVideoTimer() {

        getInstance().video_time = 0;
        getInstance().rtt_video = new RequestTimeoutThread();
        rtt_video.init(TAG+"Video", 1, getInstance().TIME_OUT_VIDEO,
                new RequestTimeoutObserver() {
                    @Override
                    public void onFinish() {
                        // Both checks are needed: the timer may end after a load or error has
                        // already changed the status, and then no failover should happen.
                        if ((getInstance().video_time >= getInstance().TIME_OUT_VIDEO) && (getInstance().STATUS_VIDEO == getInstance().ACTION_REQUESTED)) {
                            MediationManager.getInstance().cacheVideo(getInstance().getVideoPriority()+1);
                            // This status makes the next cacheVideo() report a timeout instead of
                            // loading again, until a later listener event overwrites it.
                            getInstance().STATUS_VIDEO = getInstance().ACTION_REQUEST_TIME_OUT;
                        }
                    }

                    @Override
                    public void onTick(int SecondPassed) {
                        getInstance().video_time = SecondPassed;
                    }
                });
        getInstance().rtt_video.start();
    }


    /**
     * Safe to call before any timer exists because of the null check.
     */
    private void stopVideoTimer() {
        getInstance().video_time = 0;
        if(getInstance().rtt_video != null)
            getInstance().rtt_video.destroy();
    }

    /**
     * Same scheme as the video timer, using TIME_OUT_INTERSTITIAL and cacheAds(priority + 1).
     */
    private void startInterstitialTimer() {

        getInstance().interstitial_time = 0;
        getInstance().rtt_interstitial = new RequestTimeoutThread();
        getInstance().rtt_interstitial.init(TAG+"Interstitial", 1, getInstance().TIME_OUT_INTERSTITIAL,
                new RequestTimeoutObserver() {
                    @Override
                    public void onFinish() {


                        // Fails over only if still pending when time runs out.
                        if ((getInstance().interstitial_time >= getInstance().TIME_OUT_INTERSTITIAL) && (getInstance().STATUS_INTERSTITIAL == getInstance().ACTION_REQUESTED)) {
                            MediationManager.getInstance().cacheAds(getInstance().getAdsPriority()+1);
                            getInstance().STATUS_INTERSTITIAL = getInstance().ACTION_REQUEST_TIME_OUT;
                        }

                    }

                    @Override
                    public void onTick(int SecondPassed) {
                        getInstance().interstitial_time = SecondPassed;
                    }
                });

        getInstance().rtt_interstitial.start();
    }


    /**
     * Resets the elapsed seconds and destroys the running timer if there is one.
     */
    private void stopInterstitialTimer() {
        getInstance().interstitial_time = 0;
        if(getInstance().rtt_interstitial != null)
            getInstance().rtt_interstitial.destroy();
    }


    /**
     * Does nothing while a request is pending. After a timeout it reports the timeout, which fails
     * over to the next priority. If an ad is already ready it marks it loaded; otherwise it
     * schedules a load.
     */
    public void cacheVideo() {

        if(!isEnabled()) {
            NLog.e("MobVistaManager not initialised");
            return;
        } else  if(getInstance().STATUS_VIDEO == getInstance().ACTION_REQUEST_TIME_OUT) {
            sendCallBack(TYPE_VIDEO, getInstance().ACTION_REQUEST_TIME_OUT);
            return;
        } else  if(getInstance().STATUS_VIDEO != getInstance().ACTION_REQUESTED) {
            if(getInstance().isVideoAvailable()) {
                getInstance().STATUS_VIDEO = getInstance().ACTION_LOADED;
                getInstance().stopVideoTimer();
            } else {
                // The load is posted to the main looper 1000 ms later, so the request and its
                // timer begin only when the runnable runs. The status is pending at once, so a
                // second call within that second starts no second load and timer.
                getInstance().STATUS_VIDEO = getInstance().ACTION_REQUESTED;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        getInstance().mMvRewardVideoHandler.load();
                        // sendCallBack() sets STATUS_VIDEO only when a video callback exists, so
                        // the next line sets it in every case.
                        sendCallBack(TYPE_VIDEO, getInstance().ACTION_REQUESTED);
                        getInstance().STATUS_VIDEO = getInstance().ACTION_REQUESTED;

                        // The timeout timer and stopwatch start after the load call, so both are
                        // measured from the real request.
                        getInstance().cacheNextVideo();
                        getInstance().setLoadTimeVideo();
                    }
                }, 1000);

            }
        }


    }


    /**
     * Same state rules as cacheVideo() but with no delay; it returns early when interstitials are
     * disabled or the native handler was never created.
     */
    public void cacheAds() {

        if(!isEnabled() || !isAdsEnable()) {
            NLog.e("MobVistaManager not initialised");
            return;
        } else if(!isAdsEnable() || nativeHandle==null ) {
            return;
        } else  if(getInstance().STATUS_INTERSTITIAL == getInstance().ACTION_REQUEST_TIME_OUT) {
            sendCallBack(TYPE_INTERSTITIAL, getInstance().ACTION_REQUEST_TIME_OUT);
            return;
        } else if(getInstance().STATUS_INTERSTITIAL != getInstance().ACTION_REQUESTED) {

            // An ad that is already loaded is kept rather than requested again.
            if(getInstance().isAdReady()) {
                getInstance().STATUS_INTERSTITIAL = getInstance().ACTION_LOADED;
                getInstance().stopInterstitialTimer();
                return;
            }

            nativeHandle.load();
            // This sets STATUS_INTERSTITIAL to ACTION_REQUESTED only when the ads callback exists
            // and ads are enabled.
            sendCallBack(TYPE_INTERSTITIAL, getInstance().ACTION_REQUESTED);
            getInstance().cacheNextAds();
            getInstance().setLoadTimeInterstitial();
        }
    }


    /**
     * Starts only the timeout timer for the request just sent.
     */
    private void cacheNextAds() {
        getInstance().startInterstitialTimer();
    }

    private void cacheNextVideo() {
        getInstance().startVideoTimer();
    }


    /**
     * 设置Videod的回调
     */
    private void  setCallbackVideo() {

        // Each video listener event updates isVideoLoaded and is forwarded through sendCallBack();
        // failures and closes also tell MediationManager what to cache next.
        getInstance().mMvRewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onVideoLoadSuccess(String placementId) {
                // Load success uses up one weightage unit; sendCallBack() then stops the timer and
                // records the load time.
                getInstance().isVideoLoaded = true;
                getInstance().video_weightage_counter--;
                sendCallBack(TYPE_VIDEO, getInstance().ACTION_LOADED);
                MyLog("onRewardedVideoAvailabilityChanged true");
            }

            @Override
            public void onVideoLoadFail(String error) {
                // Reports the error first, so the timer is stopped and the status set, then fails
                // over to the next priority.
                getInstance().isVideoLoaded = false;
                ERROR_STR = "onVideoAvailabilityChanged "+error;
                sendCallBack(TYPE_VIDEO, getInstance().ACTION_ERROR);
                MediationManager.getInstance().cacheVideo(getInstance().getVideoPriority()+1);
                MyLog("onRewardedVideoAvailabilityChanged false");
            }
            @Override
            public void onAdShow() {

                // Once shown, the loaded video is used up.
                getInstance().isVideoLoaded = false;
                sendCallBack(TYPE_VIDEO, getInstance().ACTION_STARTED);
                MyLog("onRewardedVideoAdStarted");
            }
            @Override
            public void onAdClose(boolean isCompleteView, String placementId, float rewardAmount) {

                getInstance().isVideoLoaded = false;

                // A completed view sends only ACTION_GRATIFY, and an early close sends only
                // ACTION_CLOSED; rewardAmount is not used.
                if(!isCompleteView) {
                    sendCallBack(TYPE_VIDEO, getInstance().ACTION_CLOSED);
                    MyLog("onRewardedVideoAdClosed");

                } else {
                    sendCallBack(TYPE_VIDEO, getInstance().ACTION_GRATIFY);
                    MyLog("onRewardedVideoAdRewarded");
                }

                // Recache choice: non-sequential uses the same priority; weightage mode uses the
                // same priority while the counter is above 0 and otherwise the next;
                // cache-from-top restarts at 0; anything else uses the same priority. For example,
                // priority 1 with the counter at 0 calls cacheVideo(2).
                if(!MediationManager.getInstance().isSequential()) {
                    MediationManager.getInstance().cacheVideo(getInstance().getVideoPriority());
                } else if(MediationManager.getInstance().isVideoCacheOnWeightage()) {
                    if(getInstance().video_weightage_counter > 0)
                        MediationManager.getInstance().cacheVideo(getInstance().getVideoPriority());
                    else
                        MediationManager.getInstance().cacheVideo(getInstance().getVideoPriority()+1);
                }else if( MediationManager.getInstance().isCacheFromTop()) {
                    MediationManager.getInstance().cacheVideo(0);
                } else {
                    MediationManager.getInstance().cacheVideo(getInstance().getVideoPriority());
                }
            }
            @Override
            public void onShowFail(String error) {
                // A failed show is handled like a failed load and fails over to the next priority.
                getInstance().isVideoLoaded = false;
                ERROR_STR = "onRewardedVideoShowFail "+error;
                sendCallBack(TYPE_VIDEO, getInstance().ACTION_ERROR);
                MediationManager.getInstance().cacheVideo(getInstance().getVideoPriority()+1);
                MyLog("onRewardedVideoAdShowFailed " + error);
            }

            @Override
            public void onVideoAdClicked(String unitId) {
                // For video, a click only adds an "Action" and logs the funnel event; no video
                // callback method is called.
                sendCallBack(TYPE_VIDEO, getInstance().ACTION_CLICKED);
            }
        });
    }


    /**
     * Both the listener flag and the handler's own isReady() must be true.
     */
    public boolean isVideoAvailable() {
        if(!isEnabled()) {
            MyLog("MobVista not initialised");
            return false;
        } else if(mContext == null) {
            MyLog("MobVista isAdReadyToShow failed");
            return false;
        }

        // Requires init() to have created mMvRewardVideoHandler; the mContext check above does not
        // guarantee it.
        return getInstance().isVideoLoaded && getInstance().mMvRewardVideoHandler.isReady();

    }


    /**
     * Shows on the stored activity's UI thread with the reward_vid id from Param, then reports the
     * show and logs the priority to the funnel as a video.
     */
    public void showVideo() {

        if(!isEnabled()) {
            MyLog("MobVista not initialised");
            return;
        }


        // Needs mContext from init(); isEnabled() only shows that enable() stored a key.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyLog("IS VIDEO READY " + getInstance().mMvRewardVideoHandler.isReady() + " isVideoLoaded "+getInstance().isVideoLoaded);
                getInstance().mMvRewardVideoHandler.show(reward_vid);
                sendCallBack(TYPE_VIDEO, getInstance().ACTION_SHOW_VIDEO);
                AdsFunnel.getInstance().adShownOnPriority(TAG, ""+getInstance().getVideoPriority(), AdsFunnel.getInstance().TYPE_VIDEO);
            }
        });
    }


    /**
     * isAdLoaded turns true only after the campaign image has arrived.
     */
    public boolean isAdReady() {

        if(!isEnabled() || !isAdsEnable()) {
            MyLog("MobVista not initialised");
            return false;
        } else if(mContext == null) {
            MyLog("MobVista isAdReadyToShow failed");
            return false;
        }

        return isAdLoaded;
    }


    /**
     * Reports the show before building the dialog, and logs the priority to the funnel as an
     * interstitial.
     */
    public void  showAd() {


        if(!isEnabled() || !isAdsEnable()) {
            MyLog("MobVista not initialised");
            return;
        }

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendCallBack(TYPE_INTERSTITIAL, getInstance().ACTION_SHOW_INTERSTITIAL);
                getInstance().showInDialoguePopup();
                AdsFunnel.getInstance().adShownOnPriority(TAG, ""+getInstance().getAdsPriority(), AdsFunnel.getInstance().TYPE_INTERSTITIAL);
            }
        });


    }




    /**
     * The native listener treats a load as ready only once the first campaign's image drawable
     * arrives; the tracking listener only logs.
     */
    private void setCallbackInterstitial() {

        getInstance().nativeHandle.setAdListener(new NativeListener.NativeAdListener() {
            // 广告加载成功回调
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int template) {

                // A null or empty list gives no ready or error event, so the request stays pending
                // until the timeout timer fails over.
                if(campaigns!=null && campaigns.size()>0){
                    campaign = campaigns.get(0);
                    // Readiness waits for the drawable; if it comes back null, no ready event is
                    // sent and the timeout timer handles the request.
                    campaign.loadIconUrlAsyncWithBlock(new a_2() {
                        @Override
                        public void a(Drawable drawable, int index) {

                            getInstance().MyLog("loadSuccess "+index);
                            if(drawable != null) {

                                setCachedDrawable(drawable);
                                getInstance().isAdLoaded = true;
                                getInstance().ads_weightage_counter--;
                                sendCallBack(TYPE_INTERSTITIAL, getInstance().ACTION_LOADED);
                                MyLog("onInterstitialAdReady Ready");
                            }
                        }
                    });

                }

                // Runs after every load, whether or not a campaign came back.
                preloadNative();
                getInstance().MyLog("onAdLoaded");
            }

            @Override
            public void onAdLoadError(String error) {
                // sendCallBack() with ACTION_ERROR itself calls cacheAds(priority + 1), so no
                // extra failover is needed here.
                ERROR_STR = "onAdLoadError "+error;
                sendCallBack(TYPE_INTERSTITIAL, getInstance().ACTION_ERROR);
                MyLog("onAdLoadError " + error);
            }

            @Override
            public void onAdClick(Campaign campaign) {
                sendCallBack(TYPE_INTERSTITIAL, getInstance().ACTION_CLICKED);
                getInstance().MyLog("onAdClick");
            }

            @Override
            public void onAdFramesLoaded(List<Frame> frames) {
                getInstance().MyLog("onAdFramesLoaded");
            }

        });

        // Every tracking event is only logged; none of them change state or send callbacks.
        getInstance().nativeHandle.setTrackingListener(new NativeListener.NativeTrackingListener(){

            @Override
            public boolean onInterceptDefaultLoadingDialog() {
               MyLog("onInterceptDefaultLoadingDialog");
               return false;
            }

            @Override
            public void onShowLoading(Campaign campaign) {
                MyLog("onShowLoading");
            }

            @Override
            public void onDismissLoading(Campaign campaign) {
                MyLog("onDismissLoading");
            }

            @Override
            public void onStartRedirection(Campaign campaign, String url) {
                MyLog("onStartRedirection");
            }

            @Override
            public void onFinishRedirection(Campaign campaign, String url) {
                MyLog("onFinishRedirection");
            }

            @Override
            public void onRedirectionFailed(Campaign campaign, String url) {
                MyLog("onRedirectionFailed");
            }

            @Override
            public void onDownloadStart(Campaign campaign) {
                MyLog("onDownloadStart");
            }

            @Override
            public void onDownloadFinish(Campaign campaign) {
                MyLog("onDownloadFinish");
            }

            @Override
            public void onDownloadProgress(int progress) {
                MyLog("onDownloadProgress");
            }
        });


    }


    /**
     * param must be non-null; zoneid_vid becomes the rewarded-video unit, zoneid_int the
     * interstitial unit and reward_vid the id passed to show(). A non-null id1 is what enables the
     * manager.
     */
    public void enable(String id1, String id2, Param param, boolean debug, boolean sdk_debug) {
        this.key = id1;
        this.key1 = id2;
        rv_unit_id = param.zoneid_vid;
        unit_id =  param.zoneid_int;
        reward_vid = param.reward_vid;
        this.debug = debug;
        this.sdk_debug  = sdk_debug;
    }

    /**
     * Clearing key makes isEnabled() false; the video unit ids and any objects already built are
     * kept.
     */
    public void disable() {
        this.key = null;
        this.key1 = null;
        unit_id = null;
    }


    /**
     * Read by failover and recaching and by the funnel log; ads_enable also gates everything to do
     * with interstitials.
     */
    public void setPriorities(int video_priority, int ads_priority, boolean ads_enable){
            this.video_priority = video_priority;
            this.ads_priority = ads_priority;
            this.ads_enable = ads_enable;
    }


    public int getVideoPriority(){
        return this.video_priority;
    }


    public int getAdsPriority(){
        return this.ads_priority;
    }



    public boolean isAdsEnable(){
        return this.ads_enable;
    }


    /**
     * Reads key on this instance, so it reflects enable() and disable() on whichever instance they
     * were called on.
     */
    public boolean isEnabled() {
        return (this.key != null);
    }


    /**
     * All debug messages go out at error level, and only when sdk_debug is set.
     */
    private void MyLog(String message) {
        if(this.sdk_debug)
            Log.e(TAG, message);
    }

    /**
     * After the enabled check, nothing further is done.
     */
    public void onResume() {

        if(!isEnabled()) {
            MyLog("MobVista not initialised");
            return;
        }

        if(getInstance()!=null && getInstance().mContext != null) {

        }
    }

    public void onPause() {

        if(!isEnabled()) {
            MyLog("MobVista not initialised");
            return;
        }

        if(getInstance()!=null &&getInstance().mContext != null) {

        }

    }



    /**
     * Releases the native handler if it was created; the video handler is left as it is.
     */
    public void onDestroy(){
        if(nativeHandle != null){
            nativeHandle.release();
        }
    }



    /**
     * Builds the interstitial dialog from a layout resource found by name through ViewUtil and
     * sizes it to 90% of the screen, for example 972x1728 on a 1080x1920 display.
     */
    @SuppressLint("StaticFieldLeak")
    public void showInDialoguePopup() {

        final Dialog MyDialog = new Dialog(getInstance().mContext);


        MyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        MyDialog.setContentView(ViewUtil.getResId(getInstance().mContext,"mobvista_mul_template_ad_content2","layout"));
        MyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        int width = (int) (getInstance().mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
        int height = (int) (getInstance().mContext.getResources().getDisplayMetrics().heightPixels * 0.9);
        MyDialog.getWindow().setLayout(width, height);

        ImageView iv = MyDialog.findViewById(ViewUtil.getResId(getInstance().mContext,"imageView_campaign","id"));

        // The cached image must be set, which the icon load does before isAdLoaded becomes true. A
        // new drawable from its constant state gives the dialog its own instance before the cache
        // is cleared.
        Drawable drawable = getCachedDrawable().getConstantState().newDrawable();
        iv.setImageDrawable(drawable);

        setCachedDrawable(null);

        ImageView button_close = MyDialog.findViewById(ViewUtil.getResId(getInstance().mContext,"button_close","id"));

        // Cancelling dismisses the dialog, so the dismiss listener below runs onAdClosed() for
        // both the close button and the back key.
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDialog.cancel();
            }
        });

        // Taps outside the dialog do not close it, so only the close button or back key can.
        MyDialog.setCanceledOnTouchOutside(false);
        MyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onAdClosed();
            }
        });


        // Registering the image and the install button with the campaign lets the SDK handle
        // clicks on them; each getCampaign() call also clears isAdLoaded.
        getInstance().nativeHandle.registerView(iv, getCampaign());

        Button button_install = MyDialog.findViewById(ViewUtil.getResId(getInstance().mContext,"button_install","id"));
        getInstance().nativeHandle.registerView(button_install, getCampaign());

        ImageView iv_icon = MyDialog.findViewById(ViewUtil.getResId(getInstance().mContext,"iv_icon","id"));
        // The icon stays hidden until its separate download returns a non-null drawable.
        iv_icon.setVisibility(View.GONE);

        new ImageLoadTask(campaign.getIconUrl())
        {
            @Override
            public void onRecived(Drawable drawable)
            {
                if(drawable != null) {
                    ((ImageView) MyDialog.findViewById(ViewUtil.getResId(getInstance().mContext, "iv_icon", "id"))).setVisibility(View.VISIBLE);
                    ((ImageView) MyDialog.findViewById(ViewUtil.getResId(getInstance().mContext, "iv_icon", "id"))).setImageDrawable(drawable);
                }
            }
        }.execute();

        TextView tv_cname = MyDialog.findViewById(ViewUtil.getResId(getInstance().mContext,"tv_cname","id"));

        // getCampaign() must return non-null here, which holds after a load has set campaign.
        tv_cname.setText(getCampaign().getAppName().toString());


        MyDialog.show();

    }


    /**
     * Returns the current campaign or null. When one exists it also marks the interstitial as
     * used, so isAdReady() turns false.
     */
    public static Campaign getCampaign() {
        Campaign temp =null;
        if(campaign != null) {
            getInstance().isAdLoaded = false;
            temp =  campaign;
        }
        return temp;
    }

    /**
     * Asks the SDK to preload one ad for the interstitial unit with layout_type 0.
     */
    private static void preloadNative(){
        MobVistaSDK sdk= MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> preloadMap=new HashMap<>();
        preloadMap.put("layout_type", 0);
        preloadMap.put("unit_id", unit_id);
        preloadMap.put("ad_num", 1);
        sdk.preload(preloadMap);
    }

    /**
     * Sends the close event, then picks what to cache next using the same rules as a video close,
     * with the ads weightage counter and cacheAds().
     */
    public void onAdClosed() {

        getInstance().MyLog("onAdClosed");
        sendCallBack(TYPE_INTERSTITIAL, getInstance().ACTION_CLOSED);
        if(!MediationManager.getInstance().isSequential()) {
            MediationManager.getInstance().cacheAds(getInstance().getAdsPriority());
        } else if(MediationManager.getInstance().isAdsCacheOnWeightage()) {
            if(getInstance().ads_weightage_counter > 0)
                MediationManager.getInstance().cacheAds(getInstance().getAdsPriority());
            else
                MediationManager.getInstance().cacheAds(getInstance().getAdsPriority()+1);
        }else if( MediationManager.getInstance().isCacheFromTop()) {
            MediationManager.getInstance().cacheAds(0);
        } else {
            MediationManager.getInstance().cacheAds(getInstance().getAdsPriority());
        }
    }

    /**
     * Static so that the icon-load callback and the dialog share one slot.
     */
    public static Drawable getCachedDrawable() {
        return cachedDrawable;
    }

    public void setCachedDrawable(Drawable cachedDrawable) {
        MobVistaManager.cachedDrawable = cachedDrawable;
    }



    /**
     * Replaces the campaign that getCampaign() and the dialog will use.
     */
    public void setCampaign(Campaign _campaign) {
        campaign = _campaign;
    }

    /**
     * One map is reused for every event and cleared at the start of each call, so callbacks get
     * the same object and its contents change on the next event.
     */
    HashMap<String, String> param = null;

    /**
     * Translates an event into status changes, a server callback and a funnel log. It returns
     * without logging when the matching callback is missing or, for interstitials, when ads are
     * disabled.
     */
    private void sendCallBack(int type, int action) {
        if(param == null)
            param = new HashMap<String, String>();
        param.clear();
        param.put("Ad Network", TAG);

        if(type == TYPE_INTERSTITIAL) {

            if(getInstance().adsCallback == null || isAdsEnable() == false)
                return;

            param.put("Ad type" , "Interstitial");
            if(action == ACTION_REQUESTED) {
                getInstance().STATUS_INTERSTITIAL = action;
                param.put("Action" , "Requested");
                getInstance().adsCallback.onInterstitialRequestSend(param);
                MyLog(TAG+" Interstitial ACTION_REQUESTED");
            } else if(action == ACTION_LOADED) {

                // A load ends the stopwatch and stops the timeout timer so it cannot fail over
                // after success.
                getInstance().stopLoadTimeInterstitial();
                param.put("LoadTime" , ""+loadTimeInterstitial);
                getInstance().stopInterstitialTimer();

                getInstance().STATUS_INTERSTITIAL = action;
                param.put("Action" , "Loaded");
                getInstance().adsCallback.onInterstitialReady(param);
                // Success resets the mediation retry count for interstitials.
                MediationManager.getInstance().resetRetryInterstitial();
                MyLog(TAG+" Interstitial ACTION_LOADED");
            } else if(action == ACTION_CLICKED) {
                param.put("Action" , "Clicked");
                getInstance().adsCallback.onInterstitialClick(param);
                MyLog(TAG+" Interstitial ACTION_CLICKED");
            } else if(action == ACTION_STARTED) {
                param.put("Action" , "Opened");
                getInstance().adsCallback.onInterstitialOpen(param);
                MyLog(TAG+" Interstitial ACTION_STARTED");
            } else if(action == ACTION_CLOSED) {
                param.put("Action" , "Closed");
                getInstance().adsCallback.onInterstitialClose(param);
                // A close leaves STATUS_INTERSTITIAL not pending, so the next cacheAds() can load.
                getInstance().STATUS_INTERSTITIAL = action;
                MyLog(TAG+" Interstitial ACTION_CLOSED");
            }else if(action == ACTION_ERROR) {

                // Failover to the next priority comes before the failure is reported.
                MediationManager.getInstance().cacheAds(getInstance().getAdsPriority()+1);
                getInstance().stopLoadTimeInterstitial();
                param.put("LoadTime" , ""+loadTimeInterstitial);
                getInstance().stopInterstitialTimer();
                param.put("Action" , "Fail To Load");
                if(ERROR_STR != null) {
                    param.put("Error_Msg", ERROR_STR);
                }
                getInstance().adsCallback.onInterstitialLoadFailed(param);
                getInstance().STATUS_INTERSTITIAL = action;
                MyLog(TAG+" Interstitial ACTION_ERROR "+ERROR_STR);
            } else if(action == ACTION_REQUEST_TIME_OUT) {
                // A timeout only fails over; the status set by the timer stays as it is.
                MediationManager.getInstance().cacheAds(getInstance().getAdsPriority()+1);
            }else if(action == ACTION_SHOW_INTERSTITIAL) {
                param.put("Action" , "ShowAd");
                getInstance().adsCallback.onInterstitialShowAd(param);
                MyLog(TAG+" Interstitial ACTION_SHOW_INTERSTITIAL");
            }

        }else if(type == TYPE_VIDEO) {

            if(getInstance().videoCallback == null)
                return;


            param.put("Ad type" , "Video");

            if(action == ACTION_REQUESTED) {
                getInstance().STATUS_VIDEO = action;
                param.put("Action" , "Requested");
                getInstance().videoCallback.onRewardedVideoRequestSend(param);
                MyLog(TAG+" Rewarded Video ACTION_REQUESTED");
            } else if(action == ACTION_LOADED) {

                // Same ordering as for interstitials: stop the stopwatch and the timer, then set
                // the status and report.
                getInstance().stopLoadTimeVideo();
                param.put("LoadTime" , ""+loadTimeVideo);
                getInstance().stopVideoTimer();

                getInstance().STATUS_VIDEO = action;
                param.put("Action" , "Loaded");
                getInstance().videoCallback.onVideoAvailabilityChanged(param, true);
                MediationManager.getInstance().resetRetryVideo();
                MyLog(TAG+" Video ACTION_LOADED");
            } else if(action == ACTION_CLICKED) {
                param.put("Action" , "Clicked");
                MyLog(TAG+" Video ACTION_CLICKED");
            } else if(action == ACTION_STARTED) {
                param.put("Action" , "Started");
                getInstance().videoCallback.onVideoStart(param);
                MyLog(TAG+" Video ACTION_STARTED");
            } else if(action == ACTION_GRATIFY) {
                param.put("Action" , "Gratified");
                getInstance().videoCallback.onRewardedVideoAdRewarded(param);
                MyLog(TAG+" Rewarded Video ACTION_GRATIFY");
            } else if(action == ACTION_SHOW_VIDEO) {
                param.put("Action" , "ShowVideo");
                getInstance().videoCallback.onShowRewardedVideo(param);
                MyLog(TAG+" Rewarded Video ACTION_SHOW_VIDEO");
            } else if(action == ACTION_CLOSED) {
                getInstance().STATUS_VIDEO = action;
                param.put("Action" , "Closed");
                getInstance().videoCallback.onRewardedVideoAdClosed(param);
                MyLog(TAG+" Rewarded Video ACTION_CLOSED");
            }else if(action == ACTION_ERROR) {

                // A video error stops the timer and reports unavailability; the failover is left
                // to the listener that sent it.
                getInstance().stopLoadTimeVideo();
                param.put("LoadTime" , ""+loadTimeVideo);
                getInstance().stopVideoTimer();

                getInstance().STATUS_VIDEO = action;
                param.put("Action" , "Fail to Load");
                if(ERROR_STR != null) {
                    param.put("Error_Msg", ERROR_STR);
                }
                getInstance().videoCallback.onVideoAvailabilityChanged(param, false);
                MyLog(TAG+" Video ACTION_ERROR "+ERROR_STR);
            } else if(action == ACTION_REQUEST_TIME_OUT) {
                // Repeats the failover for a cacheVideo() call made after a timeout.
                MediationManager.getInstance().cacheVideo(getInstance().getVideoPriority()+1);
            }
        }

        // Runs for every event that gets past the early returns, including timeouts, whose map has
        // no "Action" entry.
        AdsFunnel.getInstance().TDLogEvent(param);

    }


}
