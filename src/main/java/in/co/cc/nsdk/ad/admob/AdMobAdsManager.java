/*
 * Wraps the Google Mobile Ads SDK for three formats (interstitial, rewarded video and banner)
 * behind one shared instance, and turns SDK events into callback and funnel reports. enable and
 * setPriorities must run before init, because isEnabled only checks that key is set and init
 * builds the ad objects only when it is. cacheAds and cacheVideo post a load to the UI thread,
 * mark the format REQUESTED through sendCallBack and start a timeout thread. The listeners then
 * route load, error and close events back through sendCallBack, which updates the STATUS_* fields,
 * stops timers and notifies callbacks. On interstitial or video failure or timeout, and on close,
 * MediationManager is asked to cache at this network's priority, the next one (priority + 1) or
 * priority 0.
 */
package in.co.cc.nsdk.ad.admob;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import in.co.cc.nsdk.ad.RequestTimeoutObserver;
import in.co.cc.nsdk.ad.RequestTimeoutThread;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.model.appconfig.BannerParam;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

public class AdMobAdsManager {

    /**
     * Loaded flags are static and set by the SDK listeners. isBannerReady, isAdReady and
     * isVideoAvailable read them, so they describe the single shared set of ad objects.
     */
    public static boolean isBannerLoaded = false;
   public static boolean isAdLoaded = false;
    private AdMobAdsCallback adsCallback;
    private AdMobBannerCallback bannerCallback;
    public static boolean isVideoLoaded = false;
   private AdMobVideoCallback videoCallback;
    private String TAG = "AdMob";
    /**
     * Holds the text of the last load failure. Listeners set it just before sending ACTION_ERROR,
     * and sendCallBack copies it into Error_Msg. Nothing clears it, so a later error report shows
     * the newest failure.
     */
    private String ERROR_STR = null;
    /**
     * This network's place in the mediation order, -1 until setPriorities runs. A failure or
     * timeout asks MediationManager to cache at priority + 1.
     */
    private int video_priority = -1;
    private int ads_priority = -1;
    private int banner_priority = -1;

    private boolean ads_enable = false;
    private boolean banner_enable = false;

    /**
     * Each successful load decrements the live counter. After a close in sequential weightage
     * mode, a counter above zero re-caches at this priority and zero or less moves to the next.
     * With setWeightageCount(2, 2), the first video load leaves 1 and stays, the second leaves 0
     * and moves on.
     */
    public int video_weightage_counter = 1;
    public int ads_weightage_counter = 1;

    /**
     * Configured weightage values that resetVideoWeightageCount and resetAdsWeightageCount copy
     * back into the live counters.
     */
    public int real_video_weightage_counter = 1;
    public int real_ads_weightage_counter = 1;

    private String key = null;
    private String key2 = null;
    private String banner_key = null;
    private String banner_adsize = null;
    private String banner_align = null;
    private boolean debug = false;
    private boolean sdk_debug = false;

    /**
     * Static activity set by init. It is used for every runOnUiThread post and as the host of the
     * banner container.
     */
    private static Activity mContext = null;
    private RequestTimeoutThread rtt_interstitial = null;
    private RequestTimeoutThread rtt_video = null;
    /**
     * Timeout limits, compared against the elapsed count that RequestTimeoutThread reports through
     * onTick, with step 1. A new value only takes effect for the next timer started.
     */
    private int TIME_OUT_INTERSTITIAL = 10;
    private int TIME_OUT_VIDEO = 20;
    /**
     * Request timestamps come from System.currentTimeMillis(). Load times are the millisecond
     * difference computed when a load or error is reported.
     */
    private long requestTimeVideo = 0;
    private int loadTimeVideo = 0;
    private long requestTimeInterstitial = 0;
    private int loadTimeInterstitial = 0;
    private long requestTimeBanner = 0;

    /**
     * Last elapsed count from the running timer's onTick. It is reset to 0 when a timer starts or
     * stops, and onFinish checks it against the limit.
     */
    public int interstitial_time = 0;
    public int video_time = 0;

    private static AdMobAdsManager sInstance = null;

    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    private AdView mAdView;
    /**
     * Banner container built lazily by showBanner inside the activity's content FrameLayout.
     * onPause and onDestroy set relativeLayout back to null.
     */
    RelativeLayout relativeLayout = null;
    FrameLayout mFrameLayout = null;
    RelativeLayout.LayoutParams adViewParams = null;
    private AdRequest adRequest;
    private AdListener mAdListener;
    private RewardedVideoAdListener mRewardedVideoAdListener;
    private AdListener mBannerListener;

    /**
     * Last ACTION_* code recorded for each format, -1 before any event. cacheAds and cacheVideo
     * read it to skip a request already pending and to forward a timeout instead of reloading.
     */
    public int  STATUS_INTERSTITIAL = -1;
    public int  STATUS_VIDEO = -1;
    public int  STATUS_BANNER = -1;

    private final int TYPE_INTERSTITIAL = 0;
    private final int TYPE_VIDEO = 1;
    private final int TYPE_BANNER = 2;

    /**
     * Event codes passed to sendCallBack. The same numbers are stored in the STATUS_* fields, so
     * ACTION_REQUESTED (0) there means a load is still pending.
     */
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
    private final int ACTION_SHOW_BANNER = 10;
    private int AD_TYPE = TYPE_VIDEO;

    /**
     * One map is reused for every event. It is cleared at the start of each sendCallBack, so a
     * callback that keeps the reference sees it refilled by the next event.
     */
    HashMap<String, String> param = null;

    /**
     * Creates the shared instance on the first call. Most members go through sInstance explicitly,
     * so all callers share one set of ads, flags and timers.
     */
    public static AdMobAdsManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdMobAdsManager();
        }
        return sInstance;
    }

    /**
     * Returns true only when activity is non-null, key is set and no exception occurs. Each ad
     * object is created only if it does not exist yet, so a repeated init keeps the earlier
     * objects and callbacks. The interstitial is created only when ads are enabled. In
     * non-sequential mediation each format starts loading at once; in sequential mode
     * MediationManager decides when to load.
     */
    public boolean init(final Activity activity, AdMobVideoCallback videoCallback, AdMobAdsCallback adsCallback, AdMobBannerCallback bannerCallback) {
        boolean retVal = false;
        if (activity != null && isEnabled()) {
            try {
                MyLog("ADMOB*********************************************************************key " + sInstance.key);
                mContext = activity;
                // One AdRequest is built here and reused for every interstitial, video and banner
                // load until the next init.
                sInstance.adRequest = new AdRequest.Builder().build();
                if (sInstance.mAdView == null) {
                    this.bannerCallback = bannerCallback;
                    sInstance.setCallbackBanner();
                    sInstance.mAdView = new AdView(mContext);
                    // The configured size name is mapped by getBannerAdSize; a null or unmatched
                    // name gives AdSize.BANNER.
                    sInstance.mAdView.setAdSize(sInstance.getBannerAdSize(sInstance.banner_adsize));
                    sInstance.mAdView.setAdUnitId(sInstance.banner_key);
                    sInstance.mAdView.setAdListener(sInstance.mBannerListener);
                    if(MediationManager.getInstance().isSequential() == false)
                        sInstance.cacheBanner();
                }

                if (sInstance.mRewardedVideoAd == null) {
                    this.videoCallback = videoCallback;
                    // A new rewarded instance starts unloaded, so the shared flag is cleared
                    // before any load can set it.
                    sInstance.isVideoLoaded = false;
                    // The listener field must be built before it is handed to the SDK on the next
                    // lines, or null would be registered.
                    setCallbackVideo();
                    sInstance.mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
                    sInstance.mRewardedVideoAd.setRewardedVideoAdListener(mRewardedVideoAdListener);
                    if(MediationManager.getInstance().isSequential() == false)
                        sInstance.cacheVideo();
                }

                if (sInstance.mInterstitialAd == null&&isAdsEnable()) {
                    this.adsCallback = adsCallback;
                    sInstance.isAdLoaded = false;
                    setCallback();

                    sInstance.mInterstitialAd = new InterstitialAd(activity);
                    sInstance.mInterstitialAd.setAdUnitId(sInstance.key);
                    if(MediationManager.getInstance().isSequential() == false)
                        sInstance.cacheAds();
                    sInstance.mInterstitialAd.setAdListener(sInstance.mAdListener);
                }


                retVal = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MyLog("ADMOB Init failed");
        }
        return retVal;
    }

    /**
     * Builds the rewarded listener that maps SDK events to sendCallBack and picks the next
     * mediation step after a close or failure.
     */
    private void setCallbackVideo() {
        mRewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                isVideoLoaded = true;
                // Every load uses up one unit of video weightage. The close handler reads the
                // remainder to choose between this priority and the next.
                sInstance.video_weightage_counter--;
                sendCallBack(TYPE_VIDEO,ACTION_LOADED);

            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
                sendCallBack(TYPE_VIDEO,ACTION_STARTED);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // After a close: non-sequential mediation re-caches at this priority. Sequential
                // with weightage stays while the counter is above 0, otherwise it moves to
                // priority + 1. Sequential without weightage stays, or restarts at 0 when caching
                // from the top. Example: priority 2 with the counter at 0 caches priority 3.
                isVideoLoaded = false;
                sendCallBack(TYPE_VIDEO,ACTION_CLOSED);

                if(MediationManager.getInstance().isSequential() == false)
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                else {
                    if (MediationManager.getInstance().isVideoCacheOnWeightage() == true) {
                        if (sInstance.video_weightage_counter > 0) {
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                        } else
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);

                    } else {
                        if (MediationManager.getInstance().isCacheFromTop() == false) {
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                        } else {
                            MediationManager.getInstance().cacheVideo(0);
                        }
                    }
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // The reward marks the current video as used, so isVideoAvailable reports false
                // even before the close event.
                isVideoLoaded = false;
                sendCallBack(TYPE_VIDEO,ACTION_GRATIFY);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                MyLog(TAG + " onRewardedVideoAdLeftApplication");

                isVideoLoaded = false;
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                isVideoLoaded = false;
                ERROR_STR = "onRewardedVideoAdFailedToLoad " + errorCode;
                // Video errors are reported first, and then this listener itself moves mediation
                // to the next priority, since the video branch of sendCallBack does not.
                sendCallBack(TYPE_VIDEO,ACTION_ERROR);
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
            }

            public void onRewardedVideoCompleted() {
                isVideoLoaded = false;
            }
        };
    }


    /**
     * Builds the banner listener. Unlike the other formats, a banner failure is only reported and
     * no other mediation priority is requested from here.
     */
    private void setCallbackBanner() {
        sInstance.mBannerListener = new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                isBannerLoaded = false;
                sendCallBack(TYPE_BANNER,ACTION_CLOSED);
                MyLog("Banner onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                isBannerLoaded = false;
                ERROR_STR = "onAdFailedToLoad " + errorCode;
                sendCallBack(TYPE_BANNER,ACTION_ERROR);
                MyLog("Banner onAdFailedToLoad " + errorCode);

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                isBannerLoaded = false;
                MyLog("Banner onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // An opened banner is reported as ACTION_SHOW_BANNER, which reaches
                // bannerCallback.onShowAd.
                sendCallBack(TYPE_BANNER,ACTION_SHOW_BANNER);
                MyLog("Banner onAdOpened");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                isBannerLoaded = true;
                sendCallBack(TYPE_BANNER,ACTION_LOADED);
                MyLog("Banner onAdLoaded");
            }
        };

    }

    /**
     * Builds the interstitial listener. A failure needs no mediation call here, because the
     * interstitial ACTION_ERROR branch of sendCallBack already asks for priority + 1.
     */
    private void setCallback() {
        sInstance.mAdListener = new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                sendCallBack(TYPE_INTERSTITIAL,ACTION_CLOSED);
                // The close handler follows the same three-way choice as the video close, using
                // ads_weightage_counter and getAdsPriority.
                isAdLoaded = false;
                if(MediationManager.getInstance().isSequential() == false)
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                else {
                    if (MediationManager.getInstance().isAdsCacheOnWeightage() == true) {
                        if (sInstance.ads_weightage_counter > 0) {
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                        } else
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);

                    } else {
                        if (MediationManager.getInstance().isCacheFromTop() == false) {
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                        } else {
                            MediationManager.getInstance().cacheAds(0);
                        }

                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                isAdLoaded = false;
                ERROR_STR = "onAdFailedToLoad " + errorCode;
                sendCallBack(TYPE_INTERSTITIAL,ACTION_ERROR);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                MyLog(TAG + " onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                sendCallBack(TYPE_INTERSTITIAL,ACTION_STARTED);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                isAdLoaded = true;
                // Every interstitial load uses up one unit of ads weightage, which the close
                // handler reads.
                sInstance.ads_weightage_counter--;
                sendCallBack(TYPE_INTERSTITIAL,ACTION_LOADED);
            }
        };
    }

    public void setTimeOut(int TIME_OUT_INTERSTITIAL, int TIME_OUT_VIDEO) {
        sInstance.TIME_OUT_INTERSTITIAL = TIME_OUT_INTERSTITIAL;
        sInstance.TIME_OUT_VIDEO = TIME_OUT_VIDEO;
    }

    /**
     * Sets the live counters and the values that the reset methods restore.
     */
    public void setWeightageCount(int video_count, int ads_count) {
        sInstance.real_video_weightage_counter = video_count;
        sInstance.real_ads_weightage_counter = ads_count;

        sInstance.video_weightage_counter = video_count;
        sInstance.ads_weightage_counter = ads_count;
    }

    public void resetVideoWeightageCount() {
        sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
    }

    public void resetAdsWeightageCount() {
        sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
    }

    /**
     * Starts the video load stopwatch. stopLoadTimeVideo later turns it into elapsed milliseconds.
     */
    private void setLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;
        sInstance.requestTimeVideo = System.currentTimeMillis();
    }

    /**
     * The difference is cast to int milliseconds and the start time cleared; loadTimeVideo is then
     * sent as LoadTime.
     */
    private void stopLoadTimeVideo() {
        sInstance.loadTimeVideo = (int) (System.currentTimeMillis() - sInstance.requestTimeVideo);
        sInstance.requestTimeVideo = 0;
    }

    private void setLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = 0;
        sInstance.requestTimeInterstitial = System.currentTimeMillis();
    }

    /**
     * Unlike the video version, the interstitial start time is not cleared here.
     */
    private void stopLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = (int) (System.currentTimeMillis() - sInstance.requestTimeInterstitial);
    }

    /**
     * Each request gets a new RequestTimeoutThread counting in steps of 1 up to TIME_OUT_VIDEO.
     * Setting STATUS_VIDEO to ACTION_REQUEST_TIME_OUT makes later cacheVideo calls forward the
     * timeout instead of loading. Example: with a limit of 20, onTick reaches 20 while the status
     * is still 0, so priority + 1 is cached and the status becomes 9.
     */
    private void startVideoTimer() {
        sInstance.video_time = 0;
        sInstance.rtt_video = new RequestTimeoutThread();
        rtt_video.init(TAG + "Video", 1, sInstance.TIME_OUT_VIDEO, new RequestTimeoutObserver() {

            @Override
            public void onFinish() {
                // Still waiting after the timeout: move on to the next network
                if(sInstance.video_time >= sInstance.TIME_OUT_VIDEO && sInstance.STATUS_VIDEO == ACTION_REQUESTED) {

                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                    sInstance.STATUS_VIDEO = ACTION_REQUEST_TIME_OUT;
                }
            }

            @Override
            public void onTick(int elapsed) {
                sInstance.video_time = elapsed;
            }
        });
        sInstance.rtt_video.start();
    }

    /**
     * Destroys the running thread but keeps the reference; the next startVideoTimer replaces it.
     */
    private void stopVideoTimer() {
        sInstance.video_time = 0;
        if (sInstance.rtt_video != null) {

            sInstance.rtt_video.destroy();
        }

    }

    /**
     * Same timeout scheme as startVideoTimer, using TIME_OUT_INTERSTITIAL, interstitial_time and
     * STATUS_INTERSTITIAL.
     */
    private void startInterstitialTimer() {
        sInstance.interstitial_time = 0;
        sInstance.rtt_interstitial = new RequestTimeoutThread();
        sInstance.rtt_interstitial.init(TAG + "Interstitial", 1, sInstance.TIME_OUT_INTERSTITIAL, new RequestTimeoutObserver() {

            @Override
            public void onFinish() {
                // Still waiting after the timeout: move on to the next network
                if(sInstance.interstitial_time >=sInstance.TIME_OUT_INTERSTITIAL && sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED) {
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
                    sInstance.STATUS_INTERSTITIAL = ACTION_REQUEST_TIME_OUT;

                }
            }

            @Override
            public void onTick(int elapsed) {
                sInstance.interstitial_time = elapsed;
            }
        });
        sInstance.rtt_interstitial.start();
    }

    private void stopInterstitialTimer() {
        sInstance.interstitial_time = 0;
        if (sInstance.rtt_interstitial != null) {
            sInstance.rtt_interstitial.destroy();
        }
    }

    /**
     * The checks run in order: enabled, rewarded object exists, timed out (forward the timeout and
     * stop), pending (do nothing, which avoids duplicate loads), already loaded (mark LOADED and
     * stop the timer). Only when all pass is a new load issued. A timed-out status stays until a
     * later SDK load, error or close event overwrites it.
     */
    public void cacheVideo() {
        if (!isEnabled()) {
            NLog.e("AdMobAdsManager not initialised");
            return;
        }

        if (sInstance.mRewardedVideoAd == null) return;

        if(sInstance.STATUS_VIDEO == ACTION_REQUEST_TIME_OUT) {

           sendCallBack(TYPE_VIDEO,ACTION_REQUEST_TIME_OUT);
            return;
        }

        if(sInstance.STATUS_VIDEO == ACTION_REQUESTED)
            return;

        if(sInstance.isVideoAvailable()) {
            sInstance.STATUS_VIDEO = ACTION_LOADED;
            sInstance.stopVideoTimer();
            return;
        }

        sInstance.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rewarded video loads with key2, while the interstitial uses the unit set from
                // key.
                sInstance.mRewardedVideoAd.loadAd(sInstance.key2, sInstance.adRequest);
            }
        });
        // STATUS_VIDEO becomes ACTION_REQUESTED inside sendCallBack, which returns before that
        // step when videoCallback is null.
        sInstance.sendCallBack(TYPE_VIDEO,ACTION_REQUESTED);
        sInstance.cacheNextVideo();
        sInstance.setLoadTimeVideo();
    }

    /**
     * Maps a configured size name to an AdSize constant. A null or unmatched name falls back to
     * BANNER.
     */
    private AdSize getBannerAdSize(String size) {
        AdSize adsize = AdSize.BANNER;
        MyLog(TAG + " Banner getBannerAdSize " + size);
        if (size == null)
            return  adsize;

        switch (size) {
            case "BANNER":
                adsize = AdSize.BANNER;
                break;
            case "FULL_BANNER":
                adsize = AdSize.FULL_BANNER;
                break;
            case "LARGE_BANNER":
                adsize = AdSize.LARGE_BANNER;
                break;
            case "LEADERBOARD":
                adsize = AdSize.LEADERBOARD;
                break;
            case "MEDIUM_RECTANGLE":
                adsize = AdSize.MEDIUM_RECTANGLE;
                break;
            case "WIDE_SKYSCRAPER":
                adsize = AdSize.WIDE_SKYSCRAPER;
                break;
            case "SMART_BANNER":
                adsize = AdSize.SMART_BANNER;
                break;
            case "FLUID":
                adsize = AdSize.FLUID;
                break;
            case "SEARCH":
                adsize = AdSize.SEARCH;
                break;
        }
        return adsize;
    }

    /**
     * Maps one alignment name to a RelativeLayout rule. A null name gives ALIGN_PARENT_BOTTOM, but
     * an unmatched name such as "TOP" gives ALIGN_BOTTOM from the default branch.
     */
    private int getBannerAlign(String size) {
        int align = RelativeLayout.ALIGN_PARENT_BOTTOM;
        MyLog(TAG + " Banner getBannerAlign " + size);
        if (size == null)
            return  align;

        switch (size) {
            case "LEFT_OF":
                align = RelativeLayout.LEFT_OF;
                break;
            case "RIGHT_OF":
                align = RelativeLayout.RIGHT_OF;
                break;
            case "ABOVE":
                align = RelativeLayout.ABOVE;
                break;
            case "BELOW":
                align = RelativeLayout.BELOW;
                break;
            case "ALIGN_BASELINE":
                align = RelativeLayout.ALIGN_BASELINE;
                break;
            case "ALIGN_LEFT":
                align = RelativeLayout.ALIGN_LEFT;
                break;
            case "ALIGN_TOP":
                align = RelativeLayout.ALIGN_TOP;
                break;
            case "ALIGN_RIGHT":
                align = RelativeLayout.ALIGN_RIGHT;
                break;
            case "ALIGN_BOTTOM":
                align = RelativeLayout.ALIGN_BOTTOM;
                break;
            case "ALIGN_PARENT_LEFT":
                align = RelativeLayout.ALIGN_PARENT_LEFT;
                break;
            case "ALIGN_PARENT_TOP":
                align = RelativeLayout.ALIGN_PARENT_TOP;
                break;
            case "ALIGN_PARENT_RIGHT":
                align = RelativeLayout.ALIGN_PARENT_RIGHT;
                break;
            case "ALIGN_PARENT_BOTTOM":
                align = RelativeLayout.ALIGN_PARENT_BOTTOM;
                break;
            case "CENTER_IN_PARENT":
                align = RelativeLayout.CENTER_IN_PARENT;
                break;
            case "CENTER_HORIZONTAL":
                align = RelativeLayout.CENTER_HORIZONTAL;
                break;
            case "CENTER_VERTICAL":
                align = RelativeLayout.CENTER_VERTICAL;
                break;
            case "START_OF":
                align = RelativeLayout.START_OF;
                break;
            case "END_OF":
                align = RelativeLayout.END_OF;
                break;
            case "ALIGN_START":
                align = RelativeLayout.ALIGN_START;
                break;
            case "ALIGN_END":
                align = RelativeLayout.ALIGN_END;
                break;
            case "ALIGN_PARENT_START":
                align = RelativeLayout.ALIGN_PARENT_START;
                break;
            case "ALIGN_PARENT_END":
                align = RelativeLayout.ALIGN_PARENT_END;
                break;
            default:
                align = RelativeLayout.ALIGN_BOTTOM;
                break;
        }
        return align;
    }

    /**
     * Banner loads have no status check or timeout thread, so each call issues a new loadAd. The
     * request time is stamped on the UI thread just before loading, for the error LoadTime.
     */
    public void cacheBanner() {

        if (!isEnabled() || !isBannerEnable()) {
            NLog.e("AdMobAdsManager not initialised");
            return;
        }

        if (sInstance.mAdView == null) return;

        sInstance.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyLog(TAG + " Banner Requested");
                sInstance.requestTimeBanner = System.currentTimeMillis();
                sInstance.mAdView.loadAd(sInstance.adRequest);
                sInstance.sendCallBack(TYPE_BANNER,ACTION_REQUESTED);
            }
        });

    }

    /**
     * Same gate sequence as cacheVideo, applied to the interstitial and additionally requiring ads
     * to be enabled. isAdReady also needs mContext, so before init a ready ad cannot be detected.
     */
    public void cacheAds() {

        if (!isEnabled() || !isAdsEnable()) {
            NLog.e("AdMobAdsManager not initialised");
            return;
        }

        if (sInstance.mInterstitialAd == null) return;

        if (sInstance.STATUS_INTERSTITIAL == ACTION_REQUEST_TIME_OUT) {
            sendCallBack(TYPE_INTERSTITIAL,ACTION_REQUEST_TIME_OUT);
            return;
        }
        if (sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED) return;
        if(sInstance.isAdReady()) {
            sInstance.STATUS_INTERSTITIAL = ACTION_LOADED;
            sInstance.stopInterstitialTimer();
            return;
        }

        sInstance.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sInstance.mInterstitialAd.loadAd(sInstance.adRequest);
            }
        });
        sInstance.sendCallBack(TYPE_INTERSTITIAL,ACTION_REQUESTED);
        sInstance.cacheNextAds();
        sInstance.setLoadTimeInterstitial();
    }

    /**
     * Only starts the interstitial timeout thread for the request just sent.
     */
    private void cacheNextAds() {

        sInstance.startInterstitialTimer();
    }

    private void cacheNextVideo() {

        sInstance.startVideoTimer();
    }

    /**
     * Depends only on key and the shared flag; no ads or banner enable switch applies to video.
     */
    public boolean isVideoAvailable() {
        if (!isEnabled ()) {
            MyLog("ADMOB not initialised");
            return false;
        }
        return sInstance.isVideoLoaded;
    }

    public boolean isBannerReady() {
        boolean isBannerReadyToShow = false;
        if (isEnabled() == false || isBannerEnable() == false) {
            MyLog("ADMOB not initialised");
            return false;
        }

        if (mContext == null) {
            MyLog("ADMOB isBannerReadyToShow failed");
        } else {
            MyLog("isBannerReadyTOoShow =====  isBannerReadyToShow " + isBannerLoaded);
            isBannerReadyToShow = isBannerLoaded;
        }
        return isBannerReadyToShow;
    }

    public boolean isAdReady() {

        boolean isAdReadyToShow = false;
        if (isEnabled() == false || isAdsEnable() == false) {
            MyLog("ADMOB not initialised");
            return false;
        }

        if (mContext == null) {
            MyLog("ADMOB isAdReadyToShow failed");
        } else {
            MyLog("isAdReadyTOoShow =====  isAdReadyToShow " + isAdLoaded);
            isAdReadyToShow =  isAdLoaded;
        }
        return isAdReadyToShow;
    }

    /**
     * Shows the interstitial on the given activity, not mContext. Unlike showAd, it sends no show
     * event and logs nothing to the funnel.
     */
    public void showMIDAd(final Activity activity,final  String sPlacementId)
    {
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("ADMOB not initialised");
            return;
        }

        if (activity == null)
            return;
        MyLog("ADMobAdsManager showVideo");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                sInstance.mInterstitialAd.show();
            }
        });

    }

    public void showBanner() {

        if (!isEnabled() || !isBannerEnable()) {
            MyLog("ADMOB not initialised");
            return;
        }

        if (mContext == null || sInstance.mAdView == null) {
            return;
        }
        sInstance.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The container is built once and put into the activity's content view. onPause
                // and onDestroy clear it, so the next call builds a new one in the current mContext.
                if (relativeLayout == null) {
                    relativeLayout = new RelativeLayout(sInstance.mContext);
                    mFrameLayout = sInstance.mContext.findViewById(android.R.id.content);
                    mFrameLayout.addView(relativeLayout);
                    adViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The alignment string is split on "|", and each non-empty piece adds one
                    // rule. "ALIGN_PARENT_BOTTOM|CENTER_HORIZONTAL" gives two rules. banner_align
                    // must be non-null here. Rules are built only with the container, so a changed
                    // alignment applies after the container is rebuilt.
                    String rlayout_aligns[] = sInstance.banner_align.split("\\|");
                    for (String align : rlayout_aligns) {
                        if (!align.isEmpty()) {
                            adViewParams.addRule(sInstance.getBannerAlign(align));
                        }
                    }
                }
                // The banner is attached and logged to the funnel only when it has no parent, so
                // repeated showBanner calls add it once.
                if (sInstance.mAdView.getParent() == null) {
                    relativeLayout.addView(sInstance.mAdView, adViewParams);
                    AdsFunnel.getInstance().adShownOnPriority("admob", "" + sInstance.getBannerPriority(), AdsFunnel.getInstance().TYPE_BANNER);
                }

            }

        });


    }

    /**
     * Returns true only when the banner was attached and got detached. Either way,
     * MediationManager is asked to cache a banner from priority 0.
     */
    public boolean removeBanner()
    {
        boolean isRemoved = false;
        if (!isEnabled() || !isBannerEnable()) {
            MyLog("ADMOB not initialised");
            return isRemoved;
        }

        if (mContext == null || sInstance.mAdView == null) {
            return isRemoved;
        }

        if (sInstance.mAdView.getParent() != null) {
            ViewGroup vp = (ViewGroup) sInstance.mAdView.getParent();
            vp.removeView(sInstance.mAdView);
            MediationManager.getInstance().cacheBanner(0);
            isRemoved = true;
        }
        else
            MediationManager.getInstance().cacheBanner(0);

        return isRemoved;

    }

    /**
     * Shows on the UI thread, then reports ACTION_SHOW_INTERSTITIAL and logs the show to the
     * funnel with this network's ads priority.
     */
    public void showAd() {

        if (!isEnabled()|| !isAdsEnable()) {
            MyLog("ADMOB not initialised");
            return;
        }

        if (mContext == null) {
            return;
        }
        MyLog("ADMobAdsManager show Interstitial");
        sInstance.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sInstance.mInterstitialAd.show();
                sendCallBack(TYPE_INTERSTITIAL,ACTION_SHOW_INTERSTITIAL);
                AdsFunnel.getInstance().adShownOnPriority("admob", ""+sInstance.getAdsPriority(), AdsFunnel.getInstance().TYPE_INTERSTITIAL);
            }
        });

    }

    /**
     * Gated only by isEnabled and mContext, and relies on init having created mRewardedVideoAd.
     */
    public void showMIDVideo()
    {
        if (!isEnabled()) {
            MyLog("ADMOB not initialised");
            return;
        }

        if (mContext == null) return;

        sInstance.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sInstance.mRewardedVideoAd.show();
                sendCallBack(TYPE_VIDEO,ACTION_SHOW_VIDEO);
                AdsFunnel.getInstance().adShownOnPriority("admob", ""+sInstance.getVideoPriority(), AdsFunnel.getInstance().TYPE_VIDEO);
            }
        });

    }

    /**
     * A non-null key turns the manager on through isEnabled. Banner size and alignment change only
     * when a BannerParam is given; otherwise earlier values stay.
     */
    public void enable(String key, String key2,String banner_key, boolean debug, boolean sdk_debug, BannerParam banner) {
        this.key = key;
        this.key2 = key2;
        this.debug = debug;
        this.sdk_debug = sdk_debug;
        this.banner_key = banner_key;
        if(banner != null) {
            this.banner_adsize = banner.ad_size;
            this.banner_align = banner.align;
        }
    }

    /**
     * Clearing key alone makes isEnabled false, which blocks most public calls; the ad objects and
     * listeners stay in place.
     */
    public void disable() {
        this.key = null;
    }

    /**
     * Also sets the ads and banner switches that gate the interstitial and banner paths and their
     * callbacks.
     */
    public void setPriorities(int video_priority, int ads_priority, int banner_priority, boolean ads_enable, boolean banner_enable) {
        this.video_priority = video_priority;
        this.ads_priority = ads_priority;
        this.ads_enable = ads_enable;
        this.banner_enable = banner_enable;
        this.banner_priority = banner_priority;
    }

    public int getVideoPriority() {
        return video_priority;
    }

    public int getAdsPriority() {
        return ads_priority;
    }

    public int getBannerPriority() {
        return banner_priority;
    }

    public boolean isBannerEnable() {
        return banner_enable;
    }

    public boolean isAdsEnable() {
        return ads_enable;
    }

    public boolean isEnabled() {
        boolean isEnabled = false;
        if (this.key != null) isEnabled = true;
        return isEnabled;
    }

    /**
     * Logs only when sdk_debug was set by enable.
     */
    private void MyLog(String msg) {
        if (sdk_debug == true)
            Log.e("AdMob", msg);
    }

    /**
     * Resumes the banner view if one exists; the other formats need nothing here.
     */
    public void onResume() {
        if (!isEnabled()) {
            MyLog("AdMob not initialised");
            return;
        }
        if (sInstance == null) return;
        if (sInstance.mAdView != null) {
            sInstance.mAdView.resume();
        }
    }

    public void onPause() {
        if (!isEnabled ()) {
            MyLog("AdMob not initialised");
            return;
        }

        if (sInstance == null) return;
        if (sInstance.mAdView != null) {
            System.out.println("mAdView "+ sInstance.mAdView.isShown());
            // A visible banner is detached and its container taken out of the content view and
            // dropped, so showBanner rebuilds it on resume. removeBanner also asks mediation to
            // re-cache from priority 0.
            if(sInstance.mAdView.isShown()) {
                sInstance.removeBanner();
                sInstance.mFrameLayout.removeView(sInstance.relativeLayout);
                sInstance.relativeLayout = null;
            }
            // Pausing runs whether or not the banner was visible and detached above.
            sInstance.mAdView.pause();
        }

    }

    /**
     * Only the banner is torn down; the interstitial and rewarded objects and their flags remain.
     */
    public void onDestroy() {
        if (!isEnabled()) {
            MyLog("AdMob not initialised");
            return;
        }
        if (sInstance == null) return;
        if (sInstance.mAdView != null) {
            sInstance.mAdView.destroy();
            // The destroyed view, its container and its load go with the activity, so the next
            // init builds a new banner view in its own activity.
            sInstance.mAdView = null;
            sInstance.relativeLayout = null;
            isBannerLoaded = false;
        }
    }

    /**
     * Central dispatcher: it fills the shared map, updates STATUS_* for request, load, close and
     * error, notifies the matching callback, and logs the map to the funnel. Each branch returns
     * before any of this when its callback is null; banner and interstitial also return when their
     * format is disabled, so no status change or funnel event occurs then.
     */
    private void sendCallBack(int type,int action)
    {
        if(param == null)
            param = new HashMap<String, String>();

        param.clear();
        param.put("Ad Network", TAG);

        if(type == TYPE_BANNER) {
            if(sInstance.bannerCallback == null || isBannerEnable() == false)
                return;
            param.put("Ad type", "Banner");
            switch (action) {
                case ACTION_REQUESTED:
                    sInstance.STATUS_BANNER = action;
                    param.put("Action", "Requested");
                    sInstance.bannerCallback.onAdRequestSend(param);
                    MyLog(TAG + " Banner ACTION_REQUESTED");
                    break;
                case ACTION_LOADED:
                    sInstance.STATUS_BANNER = action;
                    param.put("Action", "Loaded");
                    sInstance.bannerCallback.onAdLoaded(param);
                    MyLog(TAG + " Banner ACTION_LOADED");
                    break;
                case ACTION_STARTED:
                    param.put("Action", "Opened");
                    sInstance.bannerCallback.onAdOpened(param);
                    MyLog(TAG + " Banner ACTION_STARTED");
                    break;
                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    MyLog(TAG + " Banner ACTION_CLICKED");
                    break;
                case ACTION_CLOSED:
                    sInstance.STATUS_BANNER = action;
                    param.put("Action", "Closed");
                    sInstance.bannerCallback.onAdClosed(param);
                    MyLog(TAG + " Banner ACTION_CLOSED");
                    break;
                case ACTION_ERROR:
                    // The banner error reports the milliseconds since the banner was requested.
                    param.put("LoadTime", "" + (System.currentTimeMillis() - sInstance.requestTimeBanner));
                    sInstance.STATUS_BANNER = action;
                    param.put("Action", "Fail To Load");
                    if(ERROR_STR != null)
                        param.put("Error_Msg", ERROR_STR);
                    sInstance.bannerCallback.onAdFailedToLoad(param);
                    MyLog(TAG + " Banner ACTION_ERROR " + ERROR_STR);
                    break;
                case ACTION_SHOW_BANNER:
                    param.put("Action", "ShowAd");
                    sInstance.bannerCallback.onShowAd(param);
                    MyLog(TAG + " Banner ACTION_SHOW_INTERSTITIAL");
                    break;
            }
        }else if(type == TYPE_INTERSTITIAL) {

            if(sInstance.adsCallback == null || isAdsEnable() == false)
                return;

            param.put("Ad type", "Interstitial");
            switch (action) {
                case ACTION_REQUESTED:
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Requested");
                    sInstance.adsCallback.onAdRequestSend(param);
                    MyLog(TAG + " Interstitial ACTION_REQUESTED");
                    break;
                case ACTION_LOADED:
                    // A load stops the stopwatch and timeout thread, records LOADED so cacheAds
                    // will not reload, notifies, and resets mediation's interstitial retry state.
                    sInstance.stopLoadTimeInterstitial();
                    param.put("LoadTime", "" + loadTimeInterstitial);
                    sInstance.stopInterstitialTimer();
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Loaded");
                    sInstance.adsCallback.onAdLoaded(param);
                    MediationManager.getInstance().resetRetryInterstitial();
                    MyLog(TAG + " Interstitial ACTION_LOADED");

                    break;
                case ACTION_STARTED:
                    param.put("Action", "Opened");
                    sInstance.adsCallback.onAdOpened(param);
                    MyLog(TAG + " Interstitial ACTION_STARTED");
                    break;
                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    MyLog(TAG + " Interstitial ACTION_CLICKED");
                    break;
                case ACTION_CLOSED:
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Closed");
                    sInstance.adsCallback.onAdClosed(param);
                    MyLog(TAG + " Interstitial ACTION_CLOSED");
                    break;
                case ACTION_ERROR:
                    // The next priority is requested before the failure is reported, so mediation
                    // moves on even though STATUS_INTERSTITIAL is set after it.
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
                    sInstance.stopLoadTimeInterstitial();
                    param.put("LoadTime", "" + loadTimeInterstitial);
                    sInstance.stopInterstitialTimer();
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Fail To Load");
                    if(ERROR_STR != null)
                        param.put("Error_Msg", ERROR_STR);
                    sInstance.adsCallback.onAdFailedToLoad(param);
                    MyLog(TAG + " Interstitial ACTION_ERROR " + ERROR_STR);
                    break;
                // A timeout only forwards mediation to priority + 1. The status is left as is, and
                // the funnel receives the map with no Action entry.
                case ACTION_REQUEST_TIME_OUT:
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
                    break;
                case ACTION_SHOW_INTERSTITIAL:
                    param.put("Action", "ShowAd");
                    sInstance.adsCallback.onShowAd(param);
                    MyLog(TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
                    break;
            }
        }else if(type == TYPE_VIDEO) {
            // Video events depend only on videoCallback, not on any enable switch.
            if(sInstance.videoCallback == null)
                return;

            param.put("Ad type", "Video");
            switch (action) {
                case ACTION_REQUESTED:
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Requested");
                    sInstance.videoCallback.onRewardedVideoRequestSend(param);
                    MyLog(TAG + " Rewarded Video ACTION_REQUESTED");
                    break;
                case ACTION_LOADED:
                    sInstance.stopLoadTimeVideo();
                    param.put("LoadTime", "" + loadTimeVideo);
                    sInstance.stopVideoTimer();
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Loaded");
                    sInstance.videoCallback.onRewardedVideoAdLoaded(param);
                    MediationManager.getInstance().resetRetryVideo();
                    MyLog(TAG + " Video ACTION_LOADED");
                    break;
                case ACTION_STARTED:
                    param.put("Action", "Started");
                    sInstance.videoCallback.onShowRewardedVideo(param);
                    MyLog(TAG + " Video ACTION_STARTED");
                    break;
                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    MyLog(TAG + " Video ACTION_CLICKED");
                    break;
                case ACTION_CLOSED:
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Closed");
                    sInstance.videoCallback.onRewardedVideoAdClosed(param);
                    MyLog(TAG + " Rewarded Video ACTION_CLOSED");
                    break;
                // The video error branch records status and load time but leaves the next-priority
                // request to onRewardedVideoAdFailedToLoad.
                case ACTION_ERROR:
                    sInstance.stopLoadTimeVideo();
                    param.put("LoadTime", "" + loadTimeVideo);
                    sInstance.stopVideoTimer();
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Fail to Load");
                    if(ERROR_STR != null)
                        param.put("Error_Msg", ERROR_STR);
                    sInstance.videoCallback.onRewardedVideoAdFailedToLoad(param);
                    MyLog(TAG + " Video ACTION_ERROR " + ERROR_STR);
                    break;
                case ACTION_GRATIFY:
                    param.put("Action", "Gratified");
                    sInstance.videoCallback.onRewarded(param);
                    MyLog(TAG + " Rewarded Video ACTION_GRATIFY");
                    break;
                case ACTION_SHOW_VIDEO:
                    param.put("Action", "ShowVideo");
                    sInstance.videoCallback.onShowRewardedVideo(param);
                    MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");
                    break;

                // Like the interstitial case, a timeout only forwards mediation to priority + 1
                // and logs the map without an Action entry.
                case ACTION_REQUEST_TIME_OUT:
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                    break;

            }
        }

        // Reached by every event that passed its branch's callback check, including clicks and
        // timeouts.
        AdsFunnel.getInstance().TDLogEvent(param);
    }
}
