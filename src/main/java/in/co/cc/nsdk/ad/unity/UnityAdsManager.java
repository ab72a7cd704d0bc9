/*
 * Singleton wrapper around the Unity Ads SDK that loads rewarded video, tracks load status and
 * timing, and reports each event to a UnityAdsCallback and to AdsFunnel as a string map. enable()
 * must supply a key before init(), which registers the SDK listener; from then on listener events
 * drive state through sendCallBack. Each request starts a timeout thread that hands off to
 * MediationManager's next priority if no load arrives in time. A finished or failed video also
 * asks MediationManager which priority to cache next. All state lives on the shared sInstance.
 */
package in.co.cc.nsdk.ad.unity;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import in.co.cc.nsdk.ad.RequestTimeoutObserver;
import in.co.cc.nsdk.ad.RequestTimeoutThread;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

public class UnityAdsManager {
	/**
	 * Created on the first getInstance call; methods read and write state through it, so every
	 * caller shares one object.
	 */
	private static UnityAdsManager sInstance;
    /**
     * Set true by any SDK ready event and false on finish or SDK error; isVideoAvailable returns
     * it as-is.
     */
    public  static boolean isAdLoaded = false;
	private Activity mContext;
	private UnityAds unityAds;
	private String TAG = "UnityAds";
	private UnityAdsCallback videoCallback;
	/**
	 * Last error text: the zone id on an ERROR finish, or the SDK message on onUnityAdsError; sent
	 * as "Error_Msg" with the error event.
	 */
	private String ERROR_STR = null;
	/**
	 * Position of this network in the mediation order, -1 until setPriorities; adding 1 hands the
	 * request to the next network.
	 */
	private int video_priority = -1;
	private int ads_priority = -1;
	/**
	 * Decremented on each "rewardedVideo" ready. Example: setWeightageCount(2) in sequential
	 * weightage mode: first ready gives 1, so a finish re-caches this priority; second ready gives
	 * 0, so a finish moves to priority+1. The real_ copy restores the start value.
	 */
	public int video_weightage_counter = 1;
	public int real_video_weightage_counter = 1;

	/**
	 * Non-null means enabled; isEnabled checks nothing else.
	 */
	private String key = null;
	private boolean debug = false;
	private boolean sdk_debug = false;
	
	private RequestTimeoutThread rtt_video = null;
	/**
	 * Set by setTimeOut; TIME_OUT_VIDEO is the tick count after which the video timer's onFinish
	 * may hand off.
	 */
	private int TIME_OUT_INTERSTITIAL = 10;
	private int TIME_OUT_VIDEO = 20;
	
	/**
	 * Start time in milliseconds of the current request; loadTimeVideo holds the elapsed
	 * milliseconds reported as "LoadTime".
	 */
	private long requestTimeVideo = 0;
	private int loadTimeVideo = 0;
	
	public int video_time = 0;
	/**
	 * Last recorded ACTION_ code, -1 before any; cacheVideo and the timeout check gate on it.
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
	private IUnityAdsListener iUnityAdsListener;
	
	HashMap<String, String> param = null;
	
	/**
	 * Lazily creates the single instance on first call.
	 */
	public static UnityAdsManager getInstance() {
		if(sInstance == null) {
			sInstance = new UnityAdsManager();
		}
		return sInstance;
	}
	
	/**
	 * Returns false when context is null, no key is set, or the SDK setup throws. Setup runs only
	 * while unityAds is null, so later calls just replace mContext and keep the first callback.
	 */
	public boolean init(Activity context, UnityAdsCallback callback) {
		boolean ret = true;
		if(context == null || !isEnabled()) {
			MyLog("UnityAds Init failed");
			ret = false;
		} else {
			try {
				mContext = context;
				if(unityAds == null) {
					// sendCallBack drops all video events while this is null.
					videoCallback = callback;
					// The listener must exist before initialize so the SDK receives it rather than
					// null.
					setCallback();
					MyLog("UnityAds*********************************************************************key "+sInstance.key);
					// Cleared so isVideoAvailable reports false until the SDK signals ready.
					sInstance.isAdLoaded = false;
					sInstance.unityAds = new UnityAds();
					// With debug on, the fourth initialize argument turns on test mode.
					if(debug) {
						UnityAds.initialize(mContext, sInstance.key, sInstance.iUnityAdsListener, true);
						UnityAds.setDebugMode(debug);
					} else {
						UnityAds.initialize(mContext, sInstance.key, sInstance.iUnityAdsListener);
					}
					// In sequential mediation MediationManager decides when to request; otherwise
					// the request starts at once.
					if(!MediationManager.getInstance().isSequential()) {
						sInstance.cacheVideo();
					}
				}
			} catch (Exception e) {
				ret = false;
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public void setTimeOut(int interstitialSec, int videoSec) {
		sInstance.TIME_OUT_INTERSTITIAL = interstitialSec;
		sInstance.TIME_OUT_VIDEO = videoSec;
	}
	
	/**
	 * Starts the load clock; stopLoadTimeVideo closes it. Example: request at 1000 ms and ready at
	 * 3500 ms gives LoadTime "2500".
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
	 * A new timeout thread per request ticks once per unit up to TIME_OUT_VIDEO. Example: timeout
	 * 20, priority 2, still Requested after 20 ticks gives MediationManager.cacheVideo(3), and
	 * status becomes timed out.
	 */
	private void startVideoTimer() {
		sInstance.video_time = 0;
		sInstance.rtt_video = new RequestTimeoutThread();
		rtt_video.init(TAG+"Video", 1, sInstance.TIME_OUT_VIDEO, new RequestTimeoutObserver() {
			
			@Override
			public void onTick(int sec) {
				sInstance.video_time = sec;
			}
			
			@Override
			public void onFinish() {
				// request still pending after the timeout: move on to the next network
				if(sInstance.video_time >= sInstance.TIME_OUT_VIDEO && sInstance.STATUS_VIDEO == UnityAdsManager.sInstance.ACTION_REQUESTED) {
					MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
		    		// Marking the timeout makes later cacheVideo calls forward to the next network
		    		// instead of requesting again.
		    		sInstance.STATUS_VIDEO = ACTION_REQUEST_TIME_OUT;
				}
			}
		});
		sInstance.rtt_video.start();
	}
	
	/**
	 * Called when a load succeeds or fails so the timeout cannot hand off after an outcome is
	 * known.
	 */
	private void stopVideoTimer() {
		sInstance.video_time = 0;
		if(sInstance.rtt_video != null) sInstance.rtt_video.destroy();
	}
	 
	/**
	 * Makes no SDK load call; readiness arrives only through the listener's onUnityAdsReady. This
	 * emits the Requested event, which sets STATUS_VIDEO, then starts the timer and load clock.
	 */
	public void cacheVideo() {
		if(!isEnabled()){
			NLog.e("UnityAdsManager not initialised");
			return;
		}
		// Nothing can be requested before init has built the SDK objects.
		if(sInstance.unityAds == null) {
			return;
		}
		// After a timeout, each call forwards to priority+1 through sendCallBack, with no new
		// timer.
		if(sInstance.STATUS_VIDEO == sInstance.ACTION_REQUEST_TIME_OUT) {
			sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_REQUEST_TIME_OUT);
			return;
		}
		// A repeat call while already Requested is ignored, so only one timer runs per request.
		if(sInstance.STATUS_VIDEO != sInstance.ACTION_REQUESTED) {
			sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_REQUESTED);
		
			sInstance.cacheNextVideo();

			sInstance.setLoadTimeVideo();
		}
		
	}
	private void cacheNextVideo() {
		sInstance.startVideoTimer();
		
	}

	private void setCallback() {

		//set IUnityAds Listener
		sInstance.iUnityAdsListener = new IUnityAdsListener() {
			@Override
			public void onUnityAdsReady(String zoneId) {
				// Any zone marks an ad loaded, but only "rewardedVideo" counts against weightage
				// and fires the Loaded event that stops the timer.
				sInstance.isAdLoaded = true;
				if(zoneId.equals("rewardedVideo")) {
					sInstance.video_weightage_counter--;
					sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_LOADED);
				}
			}

			@Override
			public void onUnityAdsStart(String zoneId) {
				 sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_STARTED);

			}

			// COMPLETED maps to Gratified, ERROR to an error event plus hand-off to priority+1,
			// and any other result to Closed.
			@Override
			public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
				sInstance.isAdLoaded = false;

				if(result == UnityAds.FinishState.COMPLETED) {
					sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_GRATIFY);

				} else if(result == UnityAds.FinishState.ERROR) {
					ERROR_STR = zoneId;
					sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_ERROR);
					MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
				} else {
					sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_CLOSED);
				}
				// Chooses the next priority after a non-error finish: same one when not
				// sequential; in weightage mode same while the counter is above 0, else +1; 0 when
				// caching from top; otherwise the same. Example: priority 1, counter 0 gives
				// cacheVideo(2).
				if(result != UnityAds.FinishState.ERROR) {
					if(!MediationManager.getInstance().isSequential()) {
						MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
					} else if(MediationManager.getInstance().isVideoCacheOnWeightage()) {
						if(sInstance.video_weightage_counter > 0) {
							MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
						} else {
							MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
						}
					} else if(MediationManager.getInstance().isCacheFromTop()){
						MediationManager.getInstance().cacheVideo(0);
					} else {
						MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
					}
				}
				// Every finish, error included, emits Requested and restarts the load clock
				// without a timer; STATUS_VIDEO stays Requested until a ready or error event
				// changes it.
				sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_REQUESTED);
				sInstance.setLoadTimeVideo();
			}

			@Override
			public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
				sInstance.isAdLoaded = false;
				ERROR_STR = message;
				sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_ERROR);
				MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
			}
		};

	}

	/**
	 * Needs a key and the Activity from init; otherwise false whatever the flag says.
	 */
	public boolean isVideoAvailable() {
		if(!isEnabled()){
			MyLog("UnityAds not initialised");
			return false;
		}
		if(mContext == null) {
			MyLog("UnityAds isAdReadyToShow failed");
			return false;
		}
		MyLog("isAdReadyTOoShow ===== " + " isAdReadyToShow " + sInstance.isAdLoaded);
		return sInstance.isAdLoaded;
	}

	/**
	 * The Show event and funnel record fire right after UnityAds.show on the UI thread, whatever
	 * the SDK then does.
	 */
	public void showVideo() {		
		if(!isEnabled()){
			MyLog("UnityAds not initialised");
			return;
		}
		if(mContext == null) {
			return;
		}

		MyLog("UnityAdsHelper showVideo");
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UnityAds.show(mContext);
				sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_SHOW_VIDEO);
				AdsFunnel.getInstance().adShownOnPriority("unityads", ""+sInstance.getVideoPriority(), AdsFunnel.getInstance().TYPE_VIDEO);
			}
		});
	}
	
	/**
	 * Must precede init: key enables the manager, debug selects test-mode initialize and SDK
	 * debug, and log gates MyLog output.
	 */
	public void enable(String key, boolean debug, boolean log) {
		this.key = key;
		this.debug = debug;
		this.sdk_debug = log;
	}

	/**
	 * Passing true clears the key and disables the manager; false changes nothing.
	 */
	public void setIsFromMediation(boolean isFromMediation) {
		if(isFromMediation) key = null;
	}

	/**
	 * Sets both the working and restore values so a later reset returns to this count.
	 */
	public void setWeightageCount(int count) {
		sInstance.real_video_weightage_counter = count;
		sInstance.video_weightage_counter = count;
	}

	public void resetVideoWeightageCount() {
		sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
	}
	
	/**
	 * Clearing the key makes cacheVideo, isVideoAvailable and showVideo return early and makes
	 * init fail.
	 */
	public void disable() {
		this.key = null;
	}
	
	public boolean isEnabled() {
		if(key == null) {
			return false;
		}
		return true;
	}

	public void setPriorities(int videoPriority, int adsPriority) {
		video_priority = videoPriority;
		ads_priority = adsPriority;
	}
	
	public int getVideoPriority() {
		return video_priority;
	}
	
	/**
	 * Logs at error level, only when enable() was called with log set.
	 */
	public void MyLog(String log) {
		if(sdk_debug)
			Log.e("UnitAds", log);
	}
	
	public void onResume() {
		if(!isEnabled()){
			MyLog("UnityAds not initialised");
			return;
		}
	}

	public void onPause() {
		if(!isEnabled()){
			MyLog("UnityAds not initialised");
			return;
		}

	}

	/**
	 * Builds the event map and dispatches by action; only video events are handled. A null
	 * callback returns before funnel logging. Requested, Loaded, Closed and Error update
	 * STATUS_VIDEO. The timeout action only forwards to priority+1, yet its map still goes to the
	 * funnel.
	 */
	private void sendCallBack(int type, int action) {
		// One map is reused and cleared for every event, so a receiver that keeps it sees later
		// events overwrite it.
		if(param == null) param = new HashMap<String, String>();
		param.clear();
		param.put("Ad Network", TAG);
		if(type == TYPE_VIDEO) {
			if(sInstance.videoCallback == null) return;
			param.put("Ad type", "Video");
			switch(action) {
	    	case ACTION_REQUESTED:
	    		sInstance.STATUS_VIDEO = action;
	    		param.put("Action", "Requested");
	    		sInstance.videoCallback.onUnityAdsRequestSend(param);
	    		MyLog(TAG+" Rewarded Video ACTION_REQUESTED");
	    		break;
	    	case ACTION_REQUEST_TIME_OUT:
	    		MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
	    		break;
	    	case ACTION_LOADED:
	    		// Loaded stops the load clock and timeout thread, then resets MediationManager's
	    		// video retry state.
	    		sInstance.stopLoadTimeVideo();
	    		param.put("LoadTime", ""+sInstance.loadTimeVideo);
	    		sInstance.STATUS_VIDEO = action;
	    		sInstance.stopVideoTimer();
	    		param.put("Action", "Loaded");
	    		sInstance.videoCallback.onUnityAdsReady(param);
	    		MediationManager.getInstance().resetRetryVideo();
	    		MyLog(TAG+" Video ACTION_LOADED");
	    		break;
	    	case ACTION_STARTED:
	    		param.put("Action", "Started");
	    		sInstance.videoCallback.onUnityAdsStart(param);
	    		MyLog(TAG+" Video ACTION_STARTED");
	    		break;
	    	case ACTION_GRATIFY:
	    		param.put("Action", "Gratified");
	    		sInstance.videoCallback.onUnityAdsFinish(param);
	    		MyLog(TAG+" Rewarded Video ACTION_GRATIFY");
	    		break;
	    	case ACTION_CLOSED:
	    		sInstance.STATUS_VIDEO = action;
	    		param.put("Action", "Closed");
	    		sInstance.videoCallback.onUnityAdsClosed(param);
	    		MyLog(TAG+" Rewarded Video ACTION_CLOSED");
	    		break;
	    	case ACTION_CLICKED:
	    		param.put("Action", "Clicked");
	    		MyLog(TAG+" Video ACTION_CLICKED");
	    		break;
	    	case ACTION_ERROR:
	    		// Error stops the clock and timer the same way, so a failed load cannot also
	    		// trigger a timeout hand-off.
	    		sInstance.stopLoadTimeVideo();
	    		param.put("LoadTime", ""+sInstance.loadTimeVideo);
	    		sInstance.STATUS_VIDEO = action;
	    		sInstance.stopVideoTimer();
	    		param.put("Action", "Fail to Load");
	    		if(ERROR_STR != null)param.put("Error_Msg", ERROR_STR);
	    		sInstance.videoCallback.onUnityAdsError(param);
	    		MyLog(TAG+" Video ACTION_ERROR "+ERROR_STR);
	    		break;
	    	case ACTION_SHOW_VIDEO:
	    		param.put("Action", "ShowVideo");
	    		sInstance.videoCallback.onUnityAdsShow(param);
	    		MyLog(TAG+" Rewarded Video ACTION_SHOW_VIDEO");
	    		break;
	    	}
		}
		// Every dispatched event is also logged to AdsFunnel with the same map contents.
		AdsFunnel.getInstance().TDLogEvent(param);
	}
	
}
