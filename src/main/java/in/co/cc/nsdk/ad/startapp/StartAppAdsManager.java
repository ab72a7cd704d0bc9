/*
 * Wraps the StartApp SDK interstitial ad in one process-wide instance so a mediation layer can
 * request, show and track ads from this network. The configuration calls (enable, setPriorities,
 * setTimeOut, setWeightageCount) fill that instance before init creates the SDK ad object and its
 * listeners. cacheAds then starts a load and a timeout thread. SDK listener events flow into
 * sendCallBack, which updates STATUS_INTERSTITIAL, notifies the registered callback and logs the
 * event through AdsFunnel. On failure, timeout or close, control goes back to MediationManager
 * with this network's priority, or the next one, so it can pick which network caches next.
 */
package in.co.cc.nsdk.ad.startapp;

import android.app.Activity;
import android.util.Log;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import in.co.cc.nsdk.ad.RequestTimeoutObserver;
import in.co.cc.nsdk.ad.RequestTimeoutThread;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

public class StartAppAdsManager {

    /**
     * Used as the "Ad Network" value of every logged event, and as the prefix of timeout thread
     * names and log lines.
     */
    private String TAG = "StartApp";
    /**
     * Holds the text of the last interstitial failure. The failure listeners set it just before
     * sending ACTION_ERROR, and it is kept until the next failure overwrites it.
     */
    private String ERROR_STR_ADS = null;
    private String ERROR_STR_VIDEO = null;

    /**
     * Created lazily by getInstance. Most methods read and write through sInstance rather than
     * this, so they expect to be called on that same instance.
     */
    private static StartAppAdsManager sInstance;
    /**
     * Both priorities stay -1 until setPriorities runs. A priority is this network's slot in the
     * mediation order, and adding 1 to it asks MediationManager for the next network.
     */
    private int video_priority = -1;
    private int ads_priority = -1;
    private boolean ads_enable = false;

    /**
     * These are the working counters. The real_ copies hold the configured start values, which the
     * reset methods copy back.
     */
    public int video_weightage_counter = 1;
    public int ads_weightage_counter = 1;
    public int real_video_weightage_counter = 1;
    public int real_ads_weightage_counter = 1;

    /**
     * Holds the app id passed to StartAppSDK.init. isEnabled only tests this for null, so
     * disable() sends every public method into its not-initialised branch.
     */
    private String key = null;
    private String key2 = null;
    private boolean skippable = false;
    private boolean debug = false;
    private boolean sdk_debug = false;

    private Activity mContext;

    private boolean isVidAvailable = false;
    private boolean isAdsAvailable = false;


    /**
     * Timeout threads that hand the request on to the next priority if no load or failure arrives
     * in time.
     */
    private RequestTimeoutThread rtt_interstitial = null;
    private RequestTimeoutThread rtt_video = null;
    /**
     * Compared against the seconds reported by onTick, so these are in the same unit as the tick
     * count.
     */
    private int TIME_OUT_INTERSTITIAL = 10;
    private int TIME_OUT_VIDEO = 20;
    /**
     * Two separate measurements exist. The loadTime fields are a stopwatch started after the
     * request and are reported on error. The Request/Load time pairs are taken on request and load
     * and are reported on success.
     */
    private int loadTimeVideo = 0;
    private long VideoRequestTime = 0;
    private long VideoLoadTime = 0;
    private long requestTimeVideo = 0;

    private long requestTimeInterstitial = 0;
    private int loadTimeInterstitial = 0;
    private long InterstitialRequestTime = 0;
    private long InterstitialLoadTime = 0;

    /**
     * The last second count reported by the running timer. Stop methods zero it, so a late
     * onFinish fails its elapsed check.
     */
    public int interstitial_time = 0;
    public int video_time = 0;

    /**
     * Holds one of the ACTION_ codes for the current request, or -1 before any request. cacheAds
     * reads it to drop duplicate requests and to replay a timeout.
     */
    public int STATUS_INTERSTITIAL = -1;
    public int STATUS_VIDEO = -1;
    /**
     * Tracks show and close across the activity lifecycle. showAd sets SHOW_INTERSTITIAL, onPause
     * turns that into CLOSED and anything else into REQUESTED, and adHidden sets CLOSED.
     */
    public int RETURN_STATUS = -1;

    /**
     * Selects the branch taken in sendCallBack.
     */
    private final int TYPE_INTERSTITIAL = 0;
    private final int TYPE_VIDEO = 1;

    /**
     * Event codes shared by the status fields and the switch in sendCallBack.
     */
    private final int ACTION_REQUESTED = 0;
    private final int ACTION_LOADED = 1;
    private final int ACTION_STARTED = 2;
    private final int ACTION_CLICKED = 3;
    private final int ACTION_CLOSED = 4;
    private final int ACTION_ERROR = 5;
    private final int ACTION_GRATIFY = 6;
    private final int ACTION_SHOW_VIDEO = 7;
    public final int ACTION_SHOW_INTERSTITIAL = 8;
    private final int ACTION_REQUEST_TIME_OUT = 9;
    private final int ACTION_RESPONSE_REC = 10;
    private final int ACTION_INTERSTITIAL_ALREADY_LOADED = 11;
    private final int ACTION_INTERSTITIAL_REQUEST_BLOCKED = 12;
    private final int ACTION_VIDEO_ALREADY_LOADED = 13;
    private final int ACTION_VIDEO_REQUEST_BLOCKED = 14;

    private int AD_TYPE = TYPE_VIDEO;
    /**
     * One map is reused for every event and cleared at the start of each sendCallBack. A callback
     * that keeps a reference sees it refilled by the next event.
     */
    HashMap<String, String> param = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static StartAppAdsManager getInstance() {
        if (sInstance == null) {
            sInstance = new StartAppAdsManager();
        }
        return sInstance;
    }


    /**
     * Needs enable() to have set a key and needs a non-null activity, otherwise it returns false
     * without touching the SDK. Any exception during setup is printed and also gives false.
     */
    public boolean init(Activity context, StartAppVideoCallback videoCallback, StartAppAdsCallback adsCallback) {
        boolean isInit = true;
        if (context == null || !isEnabled()) {
            MyLog("StartAppAdsManager Init failed");
            isInit = false;
        } else {
            MyLog("StartAppAdsManager INIT ***************************** " + sInstance.key);
            try {
                // The callbacks are stored before any load starts, because cacheAds sends
                // ACTION_REQUESTED through them straight away.
                sInstance.RETURN_STATUS = sInstance.ACTION_REQUESTED;
                mContext = context;
                sInstance.isVidAvailable = false;
                this.adsCallback = adsCallback;
                this.videoCallback = videoCallback;

                // The third argument is passed as true. Splash ads are turned off right after the
                // SDK is initialised.
                StartAppSDK.init(sInstance.mContext, sInstance.key, true);
                StartAppAd.disableSplash();

                sInstance.setCallbackVideo();
                if (sInstance.isAdsEnable()) {
                    // The listeners must exist before cacheAds, because loadAd and showAd are
                    // handed these listener fields.
                    sInstance.setAdsCallback();
                    sInstance.startAppAd = new StartAppAd(mContext);
                    // In sequential mediation MediationManager decides when this network loads, so
                    // only non-sequential mode caches here.
                    if (!MediationManager.getInstance().isSequential()) {
                        sInstance.cacheAds();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isInit = false;
            }
        }

        return isInit;
    }

    /**
     * TIME_OUT_ values are read when a timer starts and read again in its onFinish check, so a
     * change made while a timer runs affects that check.
     */
    public void setTimeOut(final int interstitial_time_out, final int video_time_out) {
        sInstance.TIME_OUT_INTERSTITIAL = interstitial_time_out;
        sInstance.TIME_OUT_VIDEO = video_time_out;
    }

    /**
     * Sets both the working and the configured counters. For example, setWeightageCount(0, 3)
     * gives ads_weightage_counter 3. After three received ads it reaches 0, and the next adHidden
     * in weightage mode moves mediation to priority + 1.
     */
    public void setWeightageCount(final int video_count, final int ads_count) {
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

    private void setLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;
        sInstance.requestTimeVideo = System.currentTimeMillis();
    }


    private void stopLoadTimeVideo() {
        // Milliseconds since setLoadTimeVideo, truncated to int. The start time is then cleared.
        sInstance.loadTimeVideo = (int) (System.currentTimeMillis() - sInstance.requestTimeVideo);
        sInstance.requestTimeVideo = 0;
    }

    private void setLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = 0;
        sInstance.requestTimeInterstitial = System.currentTimeMillis();
    }


    /**
     * Unlike the video version, the start time is kept, so a second call measures from the same
     * request.
     */
    private void stopLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = (int) (System.currentTimeMillis() - sInstance.requestTimeInterstitial);
    }

    private void startVideoTimer() {
        sInstance.video_time = 0;
        sInstance.rtt_video = new RequestTimeoutThread();
        // Each call replaces rtt_video with a new thread. The second argument is 1 and the limit
        // is TIME_OUT_VIDEO.
        rtt_video.init(TAG + "Video", 1, sInstance.TIME_OUT_VIDEO, new RequestTimeoutObserver() {

            @Override
            public void onTick(int seconds) {
                sInstance.video_time = seconds;
            }

            @Override
            public void onFinish() {
                // Hands over only if the full time elapsed and the request is still pending. A
                // load or error has already stopped the timer or changed the status. For example,
                // with TIME_OUT_VIDEO 20 and video priority 2, it calls cacheVideo(3) and marks
                // the status as timed out.
                if (sInstance.video_time >= sInstance.TIME_OUT_VIDEO) {
                    if (sInstance.STATUS_VIDEO == sInstance.ACTION_REQUESTED) {
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                        sInstance.STATUS_VIDEO = sInstance.ACTION_REQUEST_TIME_OUT;
                    }
                }
            }
        });
        sInstance.rtt_video.start();
    }

    private void stopVideoTimer() {
        // Zeroing video_time makes the onFinish check fail even if the thread still finishes after
        // this.
        sInstance.video_time = 0;
        if (sInstance.rtt_video != null) {
            sInstance.rtt_video.destroy();
        }
    }

    private void startInterstitialTimer() {
        sInstance.interstitial_time = 0;
        sInstance.rtt_interstitial = new RequestTimeoutThread();
        // Same pattern for interstitials. With TIME_OUT_INTERSTITIAL 10 and ads priority 1, an
        // unanswered request leads to MediationManager.cacheAds(2) after 10 ticks.
        sInstance.rtt_interstitial.init(TAG + "Interstitial", 1, sInstance.TIME_OUT_INTERSTITIAL, new RequestTimeoutObserver() {

            @Override
            public void onTick(int seconds) {
                sInstance.interstitial_time = seconds;
            }

            @Override
            public void onFinish() {
                if (sInstance.interstitial_time >= sInstance.TIME_OUT_INTERSTITIAL) {
                    if (sInstance.STATUS_INTERSTITIAL == sInstance.ACTION_REQUESTED) {
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                        sInstance.STATUS_INTERSTITIAL = sInstance.ACTION_REQUEST_TIME_OUT;
                    }
                }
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

    public void cacheVideo() {
        if (!isEnabled()) {
            NLog.e("StartAppAdsManager not initialised");
        }
    }


    public void cacheAds() {
        // Needs a key, ads enabled and a StartAppAd made by init, otherwise nothing is requested.
        if (!isEnabled() || !isAdsEnable()) {
            NLog.e("StartAppAdsManager not initialised");
        } else if (sInstance.startAppAd != null) {
            // A timed-out request is not retried here. It is forwarded again to the next priority,
            // and the status stays at timed out until a load, close or error changes it.
            if (sInstance.STATUS_INTERSTITIAL == sInstance.ACTION_REQUEST_TIME_OUT) {
                sendCallBack(TYPE_INTERSTITIAL, sInstance.ACTION_REQUEST_TIME_OUT);
                return;
            }
            // A request is already pending
            if (sInstance.STATUS_INTERSTITIAL == sInstance.ACTION_REQUESTED) {
                return;
            }

            // Order matters here. sendCallBack sets the status to REQUESTED before loadAd, so a
            // repeated call returns early. The timeout thread and stopwatch start only after the
            // load has been issued.
            sInstance.InterstitialRequestTime = System.currentTimeMillis();
            sendCallBack(TYPE_INTERSTITIAL, sInstance.ACTION_REQUESTED);
            sInstance.startAppAd.loadAd(sInstance.adEventListener);
            sInstance.cacheNextAds();
            sInstance.setLoadTimeInterstitial();
        }
    }

    /**
     * Only starts the interstitial timeout thread.
     */
    private void cacheNextAds() {
        sInstance.startInterstitialTimer();
    }

    private void cacheNextVideo() {
        sInstance.startVideoTimer();
    }

    private StartAppAd startAppAd;
    private AdEventListener adEventListener;


    /**
     * Builds both listeners. loadAd receives the event listener and showAd receives the display
     * listener.
     */
    private void setAdsCallback() {

        sInstance.adEventListener = new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                MyLog("===== onReceiveAd");

                sInstance.isAdsAvailable = true;
                // Each received ad uses up one unit of weightage, and adHidden reads that count to
                // decide whether to stay on this priority.
                sInstance.ads_weightage_counter--;
                sendCallBack(TYPE_INTERSTITIAL, sInstance.ACTION_LOADED);
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                MyLog("===== onFailedToReceiveAd");
                sInstance.isAdsAvailable = false;
                // getErrorMessage may return null, so a fixed text is used instead.
                String error = ad.getErrorMessage();
                if (error == null) {
                    error = "onFailedToReceiveAd";
                }
                ERROR_STR_ADS = "onFailedToReceiveAd " + error;
                sendCallBack(TYPE_INTERSTITIAL, sInstance.ACTION_ERROR);
            }

        };

        sInstance.adDisplayListener = new AdDisplayListener() {

            @Override
            public void adHidden(Ad ad) {
                MyLog("===== adHidden");
                sInstance.isAdsAvailable = false;
                sInstance.RETURN_STATUS = sInstance.ACTION_CLOSED;
                sendCallBack(TYPE_INTERSTITIAL, sInstance.ACTION_CLOSED);
                // Chooses what to cache next. Non-sequential mode reloads this priority. Weightage
                // mode stays on this priority while the counter is above 0 and otherwise moves to
                // priority + 1. Cache-from-top restarts at 0, and every other case reloads this
                // priority. For example, priority 1 with the counter at 0 gives cacheAds(2).
                if (!MediationManager.getInstance().isSequential()) {
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                } else if (MediationManager.getInstance().isAdsCacheOnWeightage()) {
                    if (sInstance.ads_weightage_counter > 0) {
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                    } else {
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    }
                } else if (MediationManager.getInstance().isCacheFromTop()) {
                    MediationManager.getInstance().cacheAds(0);
                } else {
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                }
                // If StartApp still reports an ad ready after the next cache was asked for, the
                // request is treated as loaded and its timer is stopped, so no timeout handoff
                // fires.
                if (sInstance.isAdReady()) {
                    sInstance.STATUS_INTERSTITIAL = sInstance.ACTION_LOADED;
                    sInstance.stopInterstitialTimer();
                }
            }

            @Override
            public void adDisplayed(Ad ad) {
                MyLog("===== adDisplayed");
                // The shown ad is consumed, so availability is cleared as soon as it displays.
                sInstance.isAdsAvailable = false;
                sendCallBack(TYPE_INTERSTITIAL, sInstance.ACTION_STARTED);

            }

            @Override
            public void adClicked(Ad ad) {
                MyLog("===== adClicked");
                sendCallBack(TYPE_INTERSTITIAL, sInstance.ACTION_CLICKED);

            }

            @Override
            public void adNotDisplayed(Ad ad) {
                MyLog("===== adNotDisplayed");
                sInstance.isAdsAvailable = false;
                String error = ad.getErrorMessage();
                if (error == null) {
                    error = "adNotDisplayed ";
                }
                // A failed display is reported as ACTION_ERROR, which also moves mediation to the
                // next priority.
                ERROR_STR_ADS = "onLoadFailed " + error;
                sendCallBack(TYPE_INTERSTITIAL, sInstance.ACTION_ERROR);

            }

        };
    }

    private AdDisplayListener adDisplayListener;

    private StartAppVideoCallback videoCallback;
    private StartAppAdsCallback adsCallback;

    private void setCallbackVideo() {

    }


    // Ads
    public boolean isAdReady() {
        // Returns false unless the manager is enabled, ads are on and init stored an activity.
        // Otherwise StartAppAd gives the answer.
        boolean isReady = false;
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("StartAppAdsManager not initialised");
        } else if (mContext == null) {
            MyLog("StartAppAdsManager isAdReadyToShow failed");
        } else {
            isReady = sInstance.startAppAd.isReady();
        }
        return isReady;
    }

    public void showAd() {
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("StartAppAdsManager not initialised");
        } else {
            // Runs on the activity's UI thread. RETURN_STATUS is set before showing, so a pause
            // during display is counted as a close. The funnel records the priority as a string.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    sInstance.RETURN_STATUS = sInstance.ACTION_SHOW_INTERSTITIAL;
                    sendCallBack(TYPE_INTERSTITIAL, sInstance.ACTION_SHOW_INTERSTITIAL);

                    sInstance.startAppAd.showAd(sInstance.adDisplayListener);
                    AdsFunnel.getInstance().adShownOnPriority("startapp", sInstance.getAdsPriority() + "", AdsFunnel.getInstance().TYPE_INTERSTITIAL);
                }
            });
        }

    }


    // Video
    public boolean isVideoAvailable() {
        if (!isEnabled()) {
            MyLog("StartAppAdsManager not initialised");
            return false;
        } else {
            return false;
        }
    }


    public void showVideo() {
        if (!isEnabled()) {
            MyLog("StartAppAdsManager not initialised");
        }
    }

    /**
     * Only stores settings and makes no SDK call, so init must follow. sdkDeb gates MyLog output.
     */
    public void enable(String aid, String eid, boolean deb, boolean sdkDeb) {
        key = aid;
        key2 = eid;
        debug = deb;
        sdk_debug = sdkDeb;
    }

    /**
     * Clears only the key. SDK objects, listeners and status fields are kept.
     */
    public void disable() {
        key = null;
    }

    /**
     * ads_enable false blocks every interstitial path, including cacheAds, isAdReady and showAd.
     */
    public void setPriorities(int video_priority, int ads_priority, boolean ads_enable) {
        this.video_priority = video_priority;
        this.ads_priority = ads_priority;
        this.ads_enable = ads_enable;
    }

    public void setSkippable(boolean skip) {
        skippable = skip;
    }

    private boolean getSkippable() {
        return skippable;
    }

    public int getVideoPriority() {
        return video_priority;
    }

    public int getAdsPriority() {
        return ads_priority;
    }

    public boolean isAdsEnable() {
        return ads_enable;
    }

    public boolean isEnabled() {
        return key != null;
    }


    private void MyLog(String msg) {
        // Logs at error level, and only when the sdk_debug flag from enable is set.
        if (sdk_debug) {
            Log.e(TAG, msg);
        }
    }


    /**
     * Lifecycle calls are forwarded only when init created a StartAppAd.
     */
    public void onResume() {
        if (!isEnabled()) {
            MyLog("StartApp not initialised");
        } else if (sInstance.startAppAd != null) {
            sInstance.startAppAd.onResume();
        }
    }

    public void onPause() {
        if (!isEnabled()) {
            MyLog("StartApp not initialised");
        } else if (sInstance.startAppAd != null) {
            // A pause while an ad is being shown counts as the ad closing. Any other pause resets
            // the return status to REQUESTED.
            if (sInstance.RETURN_STATUS == sInstance.ACTION_SHOW_INTERSTITIAL) {
                sInstance.RETURN_STATUS = sInstance.ACTION_CLOSED;
            } else {
                sInstance.RETURN_STATUS = sInstance.ACTION_REQUESTED;
            }
            sInstance.startAppAd.onPause();
        }
    }

    public void onDestroy() {
        if (!isEnabled()) {
            MyLog("StartApp not initialised");
        }
    }

    public void onBackPressed() {
        if (!isEnabled()) {
            MyLog("StartApp not initialised");
        } else if (sInstance.startAppAd != null) {
            sInstance.startAppAd.onBackPressed();
        }
    }


    /**
     * Central dispatcher for every event. It is synchronized so two events cannot interleave their
     * entries in the shared param map. REQUESTED, LOADED, CLOSED and ERROR write the status field,
     * and the other codes leave it unchanged.
     */
    private synchronized void sendCallBack(int TYPE, int flag) {

        if (param == null) {
            param = new HashMap<String, String>();
        }
        param.clear();
        param.put("Ad Network", TAG);

        if (TYPE == TYPE_INTERSTITIAL) {
            // Returns when there is no callback or ads are disabled. In that case nothing is
            // logged either.
            if (sInstance.adsCallback == null || !isAdsEnable()) {
                return;
            }
            param.put("Ad type", "Interstitial");
            switch (flag) {

                case ACTION_REQUESTED:
                    sInstance.STATUS_INTERSTITIAL = flag;
                    param.put("Action", "Requested");
                    sInstance.adsCallback.onInterstitialAdRequestSend(param);
                    MyLog(TAG + " Interstitial ACTION_REQUESTED");
                    break;
                case ACTION_LOADED:
                    sInstance.stopLoadTimeInterstitial();
                    sInstance.InterstitialLoadTime = System.currentTimeMillis();
                    // LoadTime is the gap between request and load. For example, a request at 1000
                    // and a load at 3500 gives "2500".
                    param.put("LoadTime", "" + (sInstance.InterstitialLoadTime - sInstance.InterstitialRequestTime));
                    sInstance.stopInterstitialTimer();
                    sInstance.STATUS_INTERSTITIAL = flag;
                    param.put("Action", "Loaded");
                    sInstance.adsCallback.onInterstitialAdLoaded(param);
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
                    sInstance.STATUS_INTERSTITIAL = flag;
                    param.put("Action", "Closed");
                    sInstance.adsCallback.onInterstitialAdClosed(param);
                    MyLog(TAG + " Interstitial ACTION_CLOSED");
                    break;
                case ACTION_ERROR:
                    // An error first asks MediationManager to cache the next priority, then
                    // reports the failure with the stopwatch time and any stored error text.
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);

                    sInstance.stopLoadTimeInterstitial();
                    param.put("LoadTime", "" + sInstance.loadTimeInterstitial);
                    sInstance.stopInterstitialTimer();
                    sInstance.STATUS_INTERSTITIAL = flag;
                    param.put("Action", "Fail To Load");
                    if (ERROR_STR_ADS != null) {
                        param.put("Error_Msg", "ADS_ERROR " + ERROR_STR_ADS);
                    }
                    sInstance.adsCallback.onFailedToLoadInterstitialAd(param);
                    MyLog(TAG + " Interstitial ACTION_ERROR " + ERROR_STR_ADS);
                    break;
                case ACTION_SHOW_INTERSTITIAL:
                    param.put("Action", "ShowAd");
                    sInstance.adsCallback.onShowInterstitialAd(param);
                    MyLog(TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
                    break;
                case ACTION_INTERSTITIAL_ALREADY_LOADED:
                    param.put("Action", "Already Loaded");
                    break;
                // A timeout only forwards to the next priority. No callback fires, and the logged
                // map has no Action entry.
                case ACTION_REQUEST_TIME_OUT:
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    break;
                case ACTION_INTERSTITIAL_REQUEST_BLOCKED:
                    param.put("Action", "Request Blocked");
                    break;
            }
        } else if (TYPE == TYPE_VIDEO) {
            // Only a missing video callback stops the video branch. Unlike the interstitial error
            // case, a video error does not call MediationManager.
            if (sInstance.videoCallback == null) {
                return;
            }
            param.put("Ad type", "Video");

            switch (flag) {

                case ACTION_REQUESTED:
                    sInstance.STATUS_VIDEO = flag;
                    param.put("Action", "Requested");
                    sInstance.videoCallback.onVideoAdRequestSend(param);
                    MyLog(TAG + " Rewarded Video ACTION_REQUESTED");
                    break;
                case ACTION_LOADED:
                    sInstance.stopLoadTimeVideo();
                    sInstance.VideoLoadTime = System.currentTimeMillis();
                    param.put("LoadTime", "" + (sInstance.VideoLoadTime - sInstance.VideoRequestTime));
                    sInstance.stopVideoTimer();
                    sInstance.STATUS_VIDEO = flag;
                    param.put("Action", "Loaded");
                    sInstance.videoCallback.onAdReady(param);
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
                case ACTION_CLOSED:
                    sInstance.STATUS_VIDEO = flag;
                    param.put("Action", "Closed");
                    sInstance.videoCallback.onVideoPlayerClosed(param);
                    MyLog(TAG + " Rewarded Video ACTION_CLOSED");
                    break;
                case ACTION_ERROR:

                    sInstance.stopLoadTimeVideo();
                    // The stopwatch value is reported here, while LOADED reports the gap between
                    // the two timestamps.
                    param.put("LoadTime", "" + sInstance.loadTimeVideo);
                    sInstance.stopVideoTimer();
                    sInstance.STATUS_VIDEO = flag;
                    param.put("Action", "Fail to Load");
                    if (ERROR_STR_VIDEO != null) {
                        param.put("Error_Msg", "ERROR_VIDEO " + ERROR_STR_VIDEO);
                    }
                    sInstance.videoCallback.onVideoAdError(param);
                    MyLog(TAG + " Video ACTION_ERROR " + ERROR_STR_VIDEO);
                    break;
                case ACTION_GRATIFY:
                    param.put("Action", "Gratified");
                    sInstance.videoCallback.onVideoAdFinished(param);
                    MyLog(TAG + " Rewarded Video ACTION_GRATIFY");
                    break;
                case ACTION_SHOW_VIDEO:
                    param.put("Action", "ShowVideo");
                    sInstance.videoCallback.onShowVideo(param);
                    MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");
                    break;
                case ACTION_VIDEO_ALREADY_LOADED:
                    param.put("Action", "Already Loaded");
                    break;
                case ACTION_RESPONSE_REC:
                    param.put("Action", "RESPONSE");
                    break;
                case ACTION_REQUEST_TIME_OUT:
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                    break;
                case ACTION_VIDEO_REQUEST_BLOCKED:
                    param.put("Action", "Request Blocked");
                    break;
            }
        }

        // Every event that passed the guard is logged, including codes that added no Action entry.
        AdsFunnel.getInstance().TDLogEvent(param);
    }
}
