/*
 * Drives a single Zedo rewarded video slot inside a mediation chain. After enable sets a key, init
 * builds an SDK listener and initializes ZedoWatchAndEngage. cacheVideo requests an ad and starts
 * a timeout thread. The SDK's load, error and close events flow through sendCallBack, which
 * updates STATUS_VIDEO, stops the timer, notifies ZedoCallback and logs a funnel event. Errors and
 * timeouts pass caching to MediationManager at the next priority. After a close, a delayed step
 * picks which priority caches next.
 */
package in.co.cc.nsdk.ad.zedo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zedo.watchandengagesdk.ZedoWatchAndEngage;
import com.zedo.watchandengagesdk.listener.AdBehavior;
import com.zedo.watchandengagesdk.listener.AdBehaviorDelegate;

import in.co.cc.nsdk.ad.RequestTimeoutObserver;
import in.co.cc.nsdk.ad.RequestTimeoutThread;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;

import java.util.HashMap;

public class ZedoManager {

    /**
     * Created lazily by getInstance. Most methods read and write state through this instance, not
     * through this, so the manager holds one shared state.
     */
    private static ZedoManager sInstance;
    private Activity mContext;
    private AdBehavior iZedoListener;
    /**
     * Set true only by the SDK load event. Cleared by init, errors and close. isVideoAvailable
     * reports this flag as readiness.
     */
    public static boolean isAdLoaded = false;
    private String TAG = "Zedo";
    private String ERROR_STR = null;
    private int video_priority = -1;
    private int ads_priority = -1;
    /**
     * Decremented on each load. In weightage mode, a close caches the same priority while this
     * stays above zero. real_video_weightage_counter keeps the configured count so
     * resetVideoWeightageCount can restore it.
     */
    public int video_weightage_counter = 1;
    public int real_video_weightage_counter = 1;
    private ZedoCallback videoCallback;

    private String key = null;
    private boolean debug = false;
    private boolean sdk_debug = false;

    private RequestTimeoutThread rtt_video = null;

    private int TIME_OUT_INTERSTITIAL = 10;
    /**
     * Length handed to the video timer, and the threshold onFinish compares the last tick value
     * against.
     */
    private int TIME_OUT_VIDEO = 20;

    /**
     * Wall-clock millis of the pending request. stopLoadTimeVideo zeroes it after taking the
     * difference.
     */
    private long requestTimeVideo = 0;

    private int loadTimeVideo = 0;

    public int video_time = 0;
    /**
     * Last ACTION_* value the video flow reached, or -1 before any request. cacheVideo reads it to
     * avoid a second request while one is pending and to hand off after a timeout.
     */
    public int STATUS_VIDEO = -1;
    private final int TYPE_INTERSTITIAL = 0;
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
     * One map reused for every event. sendCallBack clears it and fills it again each time.
     */
    HashMap<String, String> param = null;

    public static ZedoManager getInstance() {

        if (sInstance == null) {
            sInstance = new ZedoManager();
        }
        return sInstance;
    }
    /**
     * Succeeds only if context is non-null and enable has set a key. setCallback must run first so
     * initialize receives a listener. In non-sequential mediation this network caches at once;
     * otherwise caching waits for MediationManager. Any exception leaves the result false.
     */
    public boolean init(Activity context, ZedoCallback _videoCallback) {

        boolean status = false;
        if (context != null && isEnabled()) {
            try {
                mContext = context;
                videoCallback = _videoCallback;
                setCallback();
                MyLog("Zedo*********************************************************************key " + sInstance.key);
                isAdLoaded = false;
                MyLog("----- isAdLoaded = false 0000");
                ZedoWatchAndEngage.initialize(sInstance.key, sInstance.iZedoListener, sInstance.mContext);
                if (!MediationManager.getInstance().isSequential()) {
                    sInstance.cacheVideo();
                }
                status = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MyLog("Zedo Init failed");
        }
        return status;
    }

    /**
     * Replaces both timeouts. The video value applies from the next startVideoTimer.
     */
    public void setTimeOut(int interstitial, int video) {
        sInstance.TIME_OUT_INTERSTITIAL = interstitial;
        sInstance.TIME_OUT_VIDEO = video;
    }

    /**
     * Example: a request at 10000 ms and a load at 12500 ms give loadTimeVideo = 2500.
     */
    private void setLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;
        sInstance.requestTimeVideo = System.currentTimeMillis();
    }
    private void stopLoadTimeVideo() {
        // With no request pending (start time 0) nothing was timed, and LoadTime is 0.
        sInstance.loadTimeVideo = sInstance.requestTimeVideo == 0 ? 0 : (int) (System.currentTimeMillis() - sInstance.requestTimeVideo);
        sInstance.requestTimeVideo = 0;
    }

    /**
     * Starts a fresh RequestTimeoutThread for each request, with step 1 and length TIME_OUT_VIDEO.
     * Each tick stores its value in video_time.
     */
    private void startVideoTimer() {
        sInstance.video_time = 0;
        sInstance.rtt_video = new RequestTimeoutThread();
        rtt_video.init(TAG + "Video", 1, sInstance.TIME_OUT_VIDEO, new RequestTimeoutObserver() {
            @Override
            public void onTick(int elapsed) {
                sInstance.video_time = elapsed;
            }

            @Override
            public void onFinish() {
                // Hands off only if the request is still pending, because a load or error has
                // already changed STATUS_VIDEO and stopped the timer. Setting REQUEST_TIME_OUT
                // makes this network's next cacheVideo pass the request on instead of loading
                // again.
                if (sInstance.video_time >= sInstance.TIME_OUT_VIDEO && sInstance.STATUS_VIDEO == sInstance.ACTION_REQUESTED) {
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                    sInstance.STATUS_VIDEO = sInstance.ACTION_REQUEST_TIME_OUT;
                }
            }
        });
        sInstance.rtt_video.start();
    }

    private void stopVideoTimer() {
        sInstance.video_time = 0;
        if (sInstance.rtt_video != null) {
            sInstance.rtt_video.destroy();
        }
    }

    /**
     * Requests an ad unless one is pending (STATUS_VIDEO == REQUESTED), in which case it does
     * nothing. After a timeout it forwards to the next priority instead.
     */
    public void cacheVideo() {
        if (!isEnabled()) {
            MyLog("Zedo not initialised");
        } else if (sInstance.STATUS_VIDEO == sInstance.ACTION_REQUEST_TIME_OUT) {
            sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_REQUEST_TIME_OUT);
        } else if (sInstance.STATUS_VIDEO != sInstance.ACTION_REQUESTED) {
            // An ad already loaded just marks the status as loaded, with no new request.
            if (sInstance.isVideoAvailable()) {
                sInstance.STATUS_VIDEO = sInstance.ACTION_LOADED;
                sInstance.stopVideoTimer();
                sInstance.stopLoadTimeVideo();
            } else {
                ZedoWatchAndEngage.loadAd(sInstance.mContext);
                // This must precede the timer start: sendCallBack sets STATUS_VIDEO to REQUESTED,
                // which onFinish checks. It does so only when videoCallback is non-null.
                sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_REQUESTED);
                sInstance.cacheNextVideo();
                sInstance.setLoadTimeVideo();
            }
        }
    }

    private void cacheNextVideo() {
        sInstance.startVideoTimer();
    }

    /**
     * Builds the SDK listener that turns SDK events into sendCallBack actions and mediation
     * hand-offs. init must call it before initialize.
     */
    private void setCallback() {
        sInstance.iZedoListener = new AdBehaviorDelegate() {

            @Override
            public void onInitialized() {

            }

            @Override
            public void onInitializationFailed() {
                ERROR_STR = "onInitializationFailed";
                // Sends the error first, which stops the timer, then asks mediation for the next
                // priority's video.
                sendCallBack(TYPE_VIDEO, ACTION_ERROR);
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                isAdLoaded = false;
            }

            @Override
            public void onAdLoaded() {
                isAdLoaded = true;
                MyLog("----- isAdLoaded = true 1111");
                MyLog("----- ZEDO LOADED");
                // Example: with setWeightageCount(2), the first load leaves 1, so a close caches
                // the same priority. The second load leaves 0, so a close moves to priority + 1.
                sInstance.video_weightage_counter--;
                sendCallBack(TYPE_VIDEO, ACTION_LOADED);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onError() {
                ERROR_STR = "Zedo onError";
                sendCallBack(TYPE_VIDEO, ACTION_ERROR);
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                isAdLoaded = false;
            }

            @Override
            public void onAdClicked() {
                sendCallBack(TYPE_VIDEO, ACTION_CLICKED);
            }

            @Override
            public void onVideoStarted() {
                MyLog("----- ZEDO STARTED");
                sendCallBack(TYPE_VIDEO, ACTION_STARTED);
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onRewarded() {
                MyLog("----- ZEDO REWARED");
                sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
            }

            @Override
            public void onAdClosed() {
                isAdLoaded = false;
                MyLog("----- isAdLoaded = false 5555");
                MyLog("----- ZEDO CLOSED");
                sendCallBack(TYPE_VIDEO, ACTION_CLOSED);
                // Runs on the main looper 2000 ms after the close event to choose which priority
                // caches next.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checks run in order: non-sequential mediation, then weightage, then
                        // cache from top (index 0). Otherwise the same priority caches again.
                        if(!MediationManager.getInstance().isSequential()) {
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                        }else if(MediationManager.getInstance().isVideoCacheOnWeightage()) {
                            if (sInstance.video_weightage_counter > 0)
                                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                            else
                                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);

                        }else if(MediationManager.getInstance().isCacheFromTop()) {
                            MediationManager.getInstance().cacheVideo(0);
                        }else {
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                        }
                    }
                }, 2000);
            }
        };

    }
    /**
     * False when not enabled or before init has stored an activity. Otherwise returns the shared
     * load flag.
     */
    public boolean isVideoAvailable() {
        boolean status = false;
        if (!isEnabled()) {
            MyLog("Zedo not initialised");
        } else if (mContext == null) {
            MyLog("Zedo isAdReadyToShow failed");
            status = false;
        } else {
            MyLog("isAdReadyTOoShow =====  isAdReadyToShow " + isAdLoaded);
            status = isAdLoaded;
        }
        return status;
    }

    /**
     * Runs on the activity's UI thread. The funnel entry records this network's video priority.
     */
    public void showVideo() {
        if (!isEnabled()) {
            MyLog("Zedo not initialised");
        } else if (mContext != null) {
            MyLog("ZedoHelper showVideo");
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    ZedoWatchAndEngage.showAd(sInstance.mContext);
                    sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);
                    AdsFunnel.getInstance().adShownOnPriority("zedo",String.valueOf(sInstance.getVideoPriority()),AD_TYPE);
                }
            });
        }
    }
    /**
     * A non-null key is what enables the manager; debug is stored, while sdk_debug controls MyLog.
     */
    public void enable(String _key, boolean _debug, boolean _sdk_debug) {
        key = _key;
        debug = _debug;
        sdk_debug = _sdk_debug;
    }
    /**
     * Passing true clears the key, so isEnabled returns false until enable runs again.
     */
    public void setIsFromMediation(boolean isfrommediation) {
        if (isfrommediation) {
            key = null;
        }
    }
    /**
     * Sets both the live and the restore value of the weightage counter.
     */
    public void setWeightageCount(int count) {
        sInstance.real_video_weightage_counter = count;
        sInstance.video_weightage_counter = count;
    }
    public void resetVideoWeightageCount() {
        sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
    }
    public void disable() {
        key = null;
    }
    public boolean isEnabled() {
        boolean status = false;
        if (key != null) {
            status = true;
        }
        return status;
    }

    /**
     * The video priority is this network's index in the chain; hand-offs request
     * getVideoPriority() + 1.
     */
    public void setPriorities(int video_p, int ads_p) {
        video_priority = video_p;
        ads_priority = ads_p;
    }

    public int getVideoPriority() {
        return video_priority;
    }

    /**
     * Writes at error level, and only when sdk_debug was enabled.
     */
    public void MyLog(String s) {
        if (sdk_debug)
            Log.e(TAG, s);
    }

    public void onResume() {
        if (!isEnabled()) {
            MyLog("Zedo not initialised");
        }
    }
    public void onPause() {
        if (!isEnabled()) {
            MyLog("Zedo not initialised");
        }
    }

    /**
     * Fills the shared map with the network name and action, then updates STATUS_VIDEO and the
     * timers to match the action. Every path that reaches the end also logs the map to AdsFunnel.
     */
    private void sendCallBack(int type, int action) {
        if (param == null)
            param = new HashMap<>();
        param.clear();
        param.put("Ad Network", TAG);
        if (type == TYPE_VIDEO) {
            // Without a callback, video events return here. They then neither update STATUS_VIDEO
            // nor log to the funnel.
            if (sInstance.videoCallback == null)
                return;
            param.put("Ad type", "Video");
            switch (action) {
                case ACTION_REQUESTED:
                    sInstance.STATUS_VIDEO = ACTION_REQUESTED;
                    param.put("Action", "Requested");
                    sInstance.videoCallback.onZedoRequestSend(param);
                    MyLog(TAG + " Rewarded Video ACTION_REQUESTED");
                    break;
                case ACTION_LOADED:
                    // Captures load time before the timer stops, so LoadTime is the milliseconds
                    // since setLoadTimeVideo.
                    sInstance.stopLoadTimeVideo();
                    param.put("LoadTime", "" + sInstance.loadTimeVideo);
                    sInstance.STATUS_VIDEO = ACTION_LOADED;
                    sInstance.stopVideoTimer();
                    param.put("Action", "Loaded");
                    sInstance.videoCallback.onZedoReady(param);
                    MediationManager.getInstance().resetRetryVideo();
                    MyLog(TAG + " Video ACTION_LOADED");
                    break;
                case ACTION_STARTED:
                    param.put("Action", "Started");
                    sInstance.videoCallback.onZedoStart(param);
                    MyLog(TAG + " Video ACTION_STARTED");
                    break;
                case ACTION_CLICKED:
                    // A click reaches the funnel log only; no ZedoCallback method is called.
                    param.put("Action", "Clicked");
                    MyLog(TAG + " Video ACTION_CLICKED");
                    break;
                case ACTION_CLOSED:
                    sInstance.STATUS_VIDEO = ACTION_CLOSED;
                    param.put("Action", "Closed");
                    sInstance.videoCallback.onZedoClosed(param);
                    MyLog(TAG + " Rewarded Video ACTION_CLOSED");
                    break;
                case ACTION_ERROR:
                    sInstance.stopLoadTimeVideo();
                    param.put("LoadTime", "" + sInstance.loadTimeVideo);
                    sInstance.STATUS_VIDEO = ACTION_ERROR;
                    sInstance.stopVideoTimer();
                    param.put("Action", "Fail to Load");
                    if (ERROR_STR != null)
                        param.put("Error_Msg", ERROR_STR);
                    sInstance.videoCallback.onZedoError(param);
                    MyLog(TAG + " Video ACTION_ERROR");
                    break;
                case ACTION_GRATIFY:
                    sInstance.STATUS_VIDEO = ACTION_GRATIFY;
                    param.put("Action", "Gratified");
                    sInstance.videoCallback.onZedoFinish(param);
                    MyLog(TAG + " Rewarded Video ACTION_GRATIFY");
                    break;
                case ACTION_SHOW_VIDEO:
                    sInstance.STATUS_VIDEO = ACTION_SHOW_VIDEO;
                    param.put("Action", "ShowVideo");
                    sInstance.videoCallback.onZedoShow(param);
                    MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");
                    break;
                case ACTION_REQUEST_TIME_OUT:
                    // Leaves STATUS_VIDEO at REQUEST_TIME_OUT and passes caching to the next
                    // priority.
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                    break;
            }
        }
        // A non-video type reaches here with only the network name in the map.
        AdsFunnel.getInstance().TDLogEvent(param);
    }
}
