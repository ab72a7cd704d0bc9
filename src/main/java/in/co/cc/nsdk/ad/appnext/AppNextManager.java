/*
 * Wraps the AppNext rewarded-video and interstitial ads in a lazily created singleton. It reports
 * every ad event to a listener and to AdsFunnel, and hands control back to MediationManager when
 * this network's slot fails, times out or finishes. The setup methods (enable, setPriorities,
 * setSkippable, setTimeOut, setWeightageCount) must run before init, which builds the ads from the
 * stored keys and registers their callbacks. cacheVideo and cacheAds post a delayed request on the
 * main looper and start a RequestTimeoutThread. SDK callbacks all go through sendCallBack, which
 * updates the STATUS codes, stops timers, measures load time and chooses the next priority to
 * cache.
 */
package in.co.cc.nsdk.ad.appnext;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appnext.ads.fullscreen.RewardedConfig;
import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.core.callbacks.OnVideoEnded;

import in.co.cc.nsdk.ad.RequestTimeoutObserver;
import in.co.cc.nsdk.ad.RequestTimeoutThread;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

/**
 * All instance methods read and write through sInstance, so they assume getInstance has created it
 * and that this object is that same instance.
 */
public class AppNextManager{

	private static AppNextManager sInstance;
	/**
	 * Activity used to build the ads and to run the show calls on the UI thread; it stays null
	 * until a successful init, so showVideo and showAd do nothing before then.
	 */
	private Activity mContext=null;
	private AppNextVideoCallback videoCallback;
	private AppNextAdsCallback adsCallback;
	
	private String TAG="AppNext";
	
	/**
	 * Set by the SDK error callbacks just before sendCallBack copies it into Error_Msg; video and
	 * interstitial errors share it.
	 */
	private String ERROR_STR=null;
	
	private RewardedVideo rewarded_ad;
	private Interstitial interstitial_Ad;
	
	/**
	 * This network's position in MediationManager's order; on failover it asks for this value plus
	 * one, so priority 2 hands over to 3. Both stay -1 until setPriorities runs.
	 */
	private int video_priority=-1;
	private int ads_priority=-1;
	private boolean ads_enable=false;

	/**
	 * Each counter drops by one on every load, and in sequential weightage mode a close re-caches
	 * this network while it is still above zero; the real_ fields keep the configured start values
	 * that the reset methods restore.
	 */
	public int video_weightage_counter=1;
	public int ads_weightage_counter=1;
	
	public int real_video_weightage_counter=1;
	public int real_ads_weightage_counter=1;
	
	/**
	 * key is the rewarded-video placement and also the enabled flag, since isEnabled is true
	 * exactly when it is non-null; key2 is the interstitial placement.
	 */
	private String key=null;
	private String key2=null;
	private boolean sdk_debug=false;
	
	private boolean skippable=false;
	private boolean backKeyEnable=false;
	
	private String video_length="default";
	private String interstitial_length="static";
	
	private String interstitial_ori_mode="automatic";
	
	private String postback=null;  
	private String interstitial_postback=null;
	
	/**
	 * Set true by the loaded callbacks and false on close, error or video end; isVideoAvailable
	 * and isAdReady return these flags.
	 */
	private boolean isVideoLoaded=false;
	private boolean isAdLoaded=false;
	
	
	private RequestTimeoutThread rtt_interstitial=null;
	private RequestTimeoutThread rtt_video=null;
	
    /**
     * Limits compared against the tick value that the RequestTimeoutThread reports through onTick;
     * setTimeOut overrides them.
     */
    private int TIME_OUT_INTERSTITIAL=10;
    private int TIME_OUT_VIDEO=20;
    
    
    /**
     * Request start in milliseconds from System.currentTimeMillis; the loadTime fields hold the
     * elapsed milliseconds reported as LoadTime.
     */
    private long requestTimeVideo=0;
    private int loadTimeVideo=0;
    
    private long requestTimeInterstitial=0;
    private int loadTimeInterstitial=0;
   
    public int interstitial_time=0;
    public int video_time=0;
    
    /**
     * Request state per ad type, stored as ACTION_* values: -1 never requested, 0 requested and in
     * flight, 1 loaded, 4 closed, 5 error, 9 timed out.
     */
    public int STATUS_INTERSTITIAL=-1;
    public int STATUS_VIDEO=-1;
	
    /**
     * Creates the shared instance on the first call, with no synchronization.
     */
    public static AppNextManager getInstance(){
        if(sInstance == null){
            sInstance = new AppNextManager();
        }
        return sInstance;
    }


	/**
	 * Returns false without changing any state when cnt is null or enable has not set a key.
	 * Otherwise it stores the activity and listeners, resets the loaded flags, builds the ads and
	 * returns true, even when interstitials are disabled.
	 */
	public boolean init(Activity cnt,AppNextVideoCallback videoCallback, AppNextAdsCallback callback) {
		
		boolean flag = false;
		
		if(cnt==null || isEnabled()==false){
			MyLog("AppNextManager Init failed");
			return flag;
		}else{
			flag = true;
		}
		
		this.mContext = cnt;
		this.videoCallback = videoCallback;
		this.adsCallback = callback;
		
		sInstance.isVideoLoaded=false;
		sInstance.isAdLoaded=false;
		
		Appnext.init(mContext);
		
		//=====video=========
		
		sInstance.rewarded_ad= new RewardedVideo(sInstance.mContext,sInstance.key);
		// Video callbacks are registered right after the ad is created, so they are in place
		// before any loadAd call.
		setVideoCallback();
        RewardedConfig config = new RewardedConfig();

        sInstance.rewarded_ad.setVideoLength(video_length);
		sInstance.rewarded_ad.setPostback(postback);
		sInstance.rewarded_ad.setMute(false);
		config.setMode("default");
        config.setMultiTimerLength(7);
        config.setRollCaptionTime(-1);
        
        config.setCategories("category1,category2");
        config.setPostback("postback");
        config.setMute(false);    
        config.setVideoLength("30");
        config.setOrientation("not_set");
  
        
        if(sdk_debug)MyLog("Reward Video PlacementIDs " +sInstance.rewarded_ad.getPlacementID());
        
        if(postback!=null && !postback.isEmpty() ){
           MyLog("===== Rewarded Video PostBack " + postback);	
           sInstance.rewarded_ad.setPostback(postback);
		}
        
        sInstance.rewarded_ad.setOrientation("not_set");
        // In non-sequential mode this network starts caching at init; in sequential mode
        // cacheVideo waits to be called from outside.
        if(MediationManager.getInstance().isSequential()==false){
    		sInstance.cacheVideo();
    	}
		
        MyLog("===== AppNext Video init" +" key "+sInstance.key+ " key2 "+sInstance.key2);
        
        //=============ads===============
		
		if(sInstance.isAdsEnable()){
			sInstance.interstitial_Ad= new Interstitial(sInstance.mContext,sInstance.key2);
			sInstance.interstitial_Ad.setSkipText("Skip");
			sInstance.interstitial_Ad.setBackButtonCanClose(getBackKeyEnable());
			sInstance.interstitial_Ad.setAutoPlay(true);
			sInstance.interstitial_Ad.setMute(false);
			sInstance.interstitial_Ad.setCreativeType(interstitial_length);
			sInstance.interstitial_Ad.setOrientation(interstitial_ori_mode);
			
			if(interstitial_postback!=null && !interstitial_postback.isEmpty() ){
				 MyLog("===== interstitial setPostback " +interstitial_postback);
				 sInstance.interstitial_Ad.setPostback(interstitial_postback);
			}
			
			if(MediationManager.getInstance().isSequential()==false){
				 MyLog("cacheAds ===== isSequential false");
				sInstance.cacheAds();
			}
			
			if(sdk_debug)MyLog("Interstitial PlacementIDs " +sInstance.interstitial_Ad.getPlacementID());
			// Registering the callbacks after cacheAds still works, because cacheAds only posts
			// its request to run one second later on the main looper.
			setCallback();
			MyLog("===== AppNext interstitial init");
		}
		
		return flag;
	}
	
	
	/**
	 * Timers started later use the new limits, and a running timer's onFinish check also reads the
	 * new value, since it reads the field.
	 */
	public void setTimeOut(int timeout_interstitial, int timeout_video){
		sInstance.TIME_OUT_INTERSTITIAL=timeout_interstitial;
		sInstance.TIME_OUT_VIDEO=timeout_video;		
	}
	
	/**
	 * Sets both the live counters and the saved start values. For example, with videoW 3 the
	 * counter drops 3, 2, 1, 0 over three loads; the first two closes re-cache this slot and the
	 * third moves on to the next priority.
	 */
	public void setWeightageCount(int videoW, int adsW){
		sInstance.real_video_weightage_counter=videoW;
		sInstance.real_ads_weightage_counter=adsW;
		sInstance.video_weightage_counter=videoW;
		sInstance.ads_weightage_counter=adsW;
	}
	
	public void resetVideoWeightageCount(){
		sInstance.video_weightage_counter=sInstance.real_video_weightage_counter;
	}
	
	public void resetAdsWeightageCount(){
		sInstance.ads_weightage_counter=sInstance.real_ads_weightage_counter;
	}
	
	private void setLoadTimeVideo(){
		sInstance.loadTimeVideo=0;
		sInstance.requestTimeVideo=System.currentTimeMillis(); 
	}
	
	/**
	 * Elapsed time cast to int: a request at 1000 ms and a load at 3500 ms gives 2500. The start
	 * time is then cleared.
	 */
	private void stopLoadTimeVideo(){
		sInstance.loadTimeVideo=(int)(System.currentTimeMillis() - sInstance.requestTimeVideo);
		sInstance.requestTimeVideo=0; 
	}
	
	private void setLoadTimeInterstitial(){
		sInstance.loadTimeInterstitial=0;
		sInstance.requestTimeInterstitial=System.currentTimeMillis();
	}
	
	/**
	 * Unlike the video version, this leaves requestTimeInterstitial set.
	 */
	private void stopLoadTimeInterstitial(){
		sInstance.loadTimeInterstitial=(int)(System.currentTimeMillis() - sInstance.requestTimeInterstitial);
	}
	
	/**
	 * Every call builds a new RequestTimeoutThread. onTick copies the thread's count into
	 * video_time so onFinish can confirm that the limit was really reached.
	 */
	private void startVideoTimer(){
		sInstance.video_time=0;
	    sInstance.rtt_video=new RequestTimeoutThread();
	    	rtt_video.init(TAG+"Video", 1, sInstance.TIME_OUT_VIDEO, new RequestTimeoutObserver(){
			@Override
			public void onFinish() {
				// on timeout while still requesting, move on to the next priority
				if(sInstance.video_time>=sInstance.TIME_OUT_VIDEO && sInstance.STATUS_VIDEO==ACTION_REQUESTED){
					MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
					// ACTION_REQUEST_TIME_OUT lasts until a later load, error or close event
					// overwrites it; until then each cacheVideo forwards to the next priority instead
					// of requesting.
					sInstance.STATUS_VIDEO=ACTION_REQUEST_TIME_OUT;
				}
			}
			@Override
			public void onTick(int timer) {
				sInstance.video_time=timer;
			}		
	    	});
	    	sInstance.rtt_video.start();		
	}
	
	private void stopVideoTimer(){
		// Clearing the tick copy stops a stale count from satisfying a later onFinish check.
		sInstance.video_time=0;
		if(sInstance.rtt_video!=null){
			sInstance.rtt_video.destroy();
		}
	}
	
	private void startInterstitialTimer(){
		sInstance.interstitial_time=0;
		sInstance.rtt_interstitial=new RequestTimeoutThread();
		sInstance.rtt_interstitial.init(TAG+"Interstitial", 1, sInstance.TIME_OUT_INTERSTITIAL, new RequestTimeoutObserver(){
			@Override
			public void onFinish() {
				// on timeout while still requesting, move on to the next priority
				if(sInstance.interstitial_time>=sInstance.TIME_OUT_INTERSTITIAL && sInstance.STATUS_INTERSTITIAL==ACTION_REQUESTED){
					MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
					sInstance.STATUS_INTERSTITIAL=ACTION_REQUEST_TIME_OUT;
				}
			}
			@Override
			public void onTick(int timer) {
				sInstance.interstitial_time=timer;				
			}		
		});
		sInstance.rtt_interstitial.start();
	}
	
	private void stopInterstitialTimer(){
		sInstance.interstitial_time=0;
		if(sInstance.rtt_interstitial!=null){
			sInstance.rtt_interstitial.destroy();		
		}
	}
	
	/**
	 * Returns at once when not enabled. The real work runs one second later on the main looper, so
	 * STATUS_VIDEO is read at that time, not at the moment of the call.
	 */
	public void cacheVideo() {
		if(!isEnabled()){
			NLog.e("AppNextManager not initialised");
			return;
		}

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AppNextManager.sInstance.rewarded_ad != null) {
					// A timed-out request is reported, and sendCallBack's timeout case asks for
					// the next priority.
					if (sInstance.STATUS_VIDEO==ACTION_REQUEST_TIME_OUT) {
						sendCallBack(TYPE_VIDEO, ACTION_REQUEST_TIME_OUT);
					}else if(sInstance.STATUS_VIDEO!=ACTION_REQUESTED){
						if (sInstance.isVideoAvailable()) {
							// An ad that is already loaded is marked loaded and any leftover timer
							// stopped, without a new request.
							sInstance.STATUS_VIDEO = ACTION_LOADED;
							sInstance.stopVideoTimer();
						} else {
							// Order matters: sendCallBack sets STATUS_VIDEO to REQUESTED before the timer
							// starts, so the timer's onFinish sees an in-flight request. Load
							// timing starts last.
							sInstance.rewarded_ad.loadAd();
							sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);
			                sInstance.cacheNextVideo();
			                sInstance.setLoadTimeVideo();
						}
					}
				}

			}
		},1000);	
	}

	/**
	 * Same flow as cacheVideo for the interstitial; it also returns early when ads are disabled.
	 */
	public void cacheAds() {
		if(!isEnabled() || !isAdsEnable()){
			NLog.e("AppNextManager not initialised");
			return;
		}
		
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			  @Override
			  public void run() {
				if (AppNextManager.sInstance.interstitial_Ad != null) {
					if (sInstance.STATUS_INTERSTITIAL==ACTION_REQUEST_TIME_OUT) {
						sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUEST_TIME_OUT);
					}else if(sInstance.STATUS_INTERSTITIAL!=ACTION_REQUESTED){
						if (sInstance.isAdReady()) {
							sInstance.STATUS_INTERSTITIAL = ACTION_LOADED;
							sInstance.stopInterstitialTimer();
						} else {
							sInstance.interstitial_Ad.loadAd();
							sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUESTED);
							sInstance.cacheNextAds();
							sInstance.setLoadTimeInterstitial();
						}
					}
				}

			  }
			},1000);		
		
	}
	
	/**
	 * cacheNextAds and cacheNextVideo only start the timeout timers; they request nothing.
	 */
	private void cacheNextAds() {
		sInstance.startInterstitialTimer();		
	}
	
	private void cacheNextVideo() {
		sInstance.startVideoTimer();		
	}

	private void setVideoCallback(){

		sInstance.rewarded_ad.setOnAdLoadedCallback(new OnAdLoaded() {
	        @Override
	        public void adLoaded(String placementID) {
	        	sInstance.isVideoLoaded=true;
	        	// Every load spends one unit of weightage, which the close handler below checks.
	        	sInstance.video_weightage_counter--;
				sendCallBack(TYPE_VIDEO, ACTION_LOADED);
	        }
	    });

		sInstance.rewarded_ad.setOnAdOpenedCallback(new OnAdOpened() {
	        @Override
	        public void adOpened() {
				sendCallBack(TYPE_VIDEO, ACTION_STARTED);
	        }
	    });

		sInstance.rewarded_ad.setOnAdClickedCallback(new OnAdClicked() {
	        @Override
	        public void adClicked() {
	        	sendCallBack(TYPE_VIDEO, ACTION_CLICKED);
	        }
	    });

		sInstance.rewarded_ad.setOnAdClosedCallback(new OnAdClosed() {
	        @Override
	        public void onAdClosed() {
	        	sInstance.isVideoLoaded=false;
	        	sendCallBack(TYPE_VIDEO, ACTION_CLOSED);
				// Picks what to cache after a close: non-sequential mode re-caches this slot;
				// weightage mode stays on this slot while the counter is above zero and otherwise
				// moves to the next priority; cache-from-top restarts at 0; any other mode
				// re-caches this slot.
				if(MediationManager.getInstance().isSequential()==false){
					MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
					return;
				}else if(MediationManager.getInstance().isVideoCacheOnWeightage()){
	    			if(sInstance.video_weightage_counter>0){
	    				MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
	    			}else{
	    				MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
	    			}    			
					return;
	    		}else if(MediationManager.getInstance().isCacheFromTop()){
	    			MediationManager.getInstance().cacheVideo(0);	
					return;
		    	}
				MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
	        }
	    });

		sInstance.rewarded_ad.setOnAdErrorCallback(new OnAdError() {
	        @Override
	        public void adError(String error) {
	        	sInstance.isVideoLoaded=false;
	        	ERROR_STR=error;
				sendCallBack(TYPE_VIDEO, ACTION_ERROR);
	        	// Video failover happens here, after sendCallBack, whereas interstitial failover
	        	// sits inside sendCallBack's ACTION_ERROR case.
	        	MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
	        }
	    });

		sInstance.rewarded_ad.setOnVideoEndedCallback(new OnVideoEnded() {
			@Override
	        public void videoEnded() {
				sInstance.isVideoLoaded=false;
				sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
	        }
	    });

	}	
	

	private void setCallback(){
		sInstance.interstitial_Ad.setOnAdLoadedCallback(new OnAdLoaded() {
		        @Override
		        public void adLoaded(String placementID) {
		        	sInstance.isAdLoaded=true;
		        	sInstance.ads_weightage_counter--;
		        	sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);
		        }
		    });


		sInstance.interstitial_Ad.setOnAdClickedCallback(new OnAdClicked() {
		        @Override
		        public void adClicked() {
					sendCallBack(TYPE_INTERSTITIAL, ACTION_CLICKED);
		        }
		    });

		sInstance.interstitial_Ad.setOnAdClosedCallback(new OnAdClosed() {
		        @Override
		        public void onAdClosed() {
		        	sInstance.isAdLoaded=false;
					sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);
	    			// Same choice of next cache as the video close handler, using the ads counter
	    			// and priority.
	    			if(MediationManager.getInstance().isSequential()==false){
						MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
						return;
	    			}else if(MediationManager.getInstance().isAdsCacheOnWeightage()){
		    			if(sInstance.ads_weightage_counter>0){
		    				MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
		    			}else{
		    				MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
		    			}
		    			return;
		    		}else if(MediationManager.getInstance().isCacheFromTop()){
		    			MediationManager.getInstance().cacheAds(0);
		    			return;
			    	}
	    			MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
		        }
		    });
		
		sInstance.interstitial_Ad.setOnAdErrorCallback(new OnAdError() {
		        @Override
		        public void adError(String error) {
		        	sInstance.isAdLoaded=false;
		        	ERROR_STR=error;
		        	// This handler does not fail over itself; sendCallBack does, so the failover
		        	// happens only when adsCallback is set.
		        	sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);
		        }
		    });
	
		sInstance.interstitial_Ad.setOnAdOpenedCallback(new OnAdOpened() {
		        @Override
		        public void adOpened() {
		        	sendCallBack(TYPE_INTERSTITIAL, ACTION_STARTED);
		        }
		    });
	}
	

	/**
	 * Shows the video without checking isVideoAvailable.
	 */
	public void showVideo() {
		if(!isEnabled()){
			NLog.e("AppNextManager not initialised");
			return;
		}
		if(mContext!=null){
			mContext.runOnUiThread(new Runnable() {
				  @Override
				public void run() {
					sInstance.rewarded_ad.showAd();
					sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);
	            	AdsFunnel.getInstance().adShownOnPriority("appnext", "" + sInstance.getVideoPriority(), AdsFunnel.getInstance().TYPE_VIDEO);
				}
			});
		}
	}
	
	/**
	 * Returns false when not enabled, even if an ad was loaded before disable.
	 */
	public boolean isVideoAvailable(){
		if(!isEnabled()){
			MyLog("AppNextManager Init failed");
			return false;
		}
		return sInstance.isVideoLoaded;
	}

	/**
	 * Nothing happens when init never stored an activity; the show event and funnel entry are sent
	 * only after showAd is called on the UI thread.
	 */
	public void showAd() {
		if(!isEnabled() || !isAdsEnable()){
			NLog.e("AppNextManager not initialised");
			return;
		}
		if(mContext!=null){
			mContext.runOnUiThread(new Runnable() {
				  @Override
				public void run() {
					interstitial_Ad.showAd();
					sendCallBack(TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);
			    	AdsFunnel.getInstance().adShownOnPriority("appnext", "" + sInstance.getAdsPriority(), AdsFunnel.getInstance().TYPE_INTERSTITIAL);
				}
			});
		}
	}
	
	public boolean isAdReady(){
		if(!isEnabled() || !isAdsEnable()){
			MyLog("AppNextManager Init failed");
			return false;
		}
		return sInstance.isAdLoaded;
	}
	
	/**
	 * Stores only pKey1, pKey2 and sdk_debug; pKey1 becomes the video placement and also turns the
	 * manager on, so this must run before init.
	 */
	public void enable(String Public_key,String Priv_key,boolean adsEnable, boolean sdk_debug, String pKey1,String pKey2) {
		this.key = pKey1;
		this.key2 = pKey2;
		this.sdk_debug=sdk_debug;
	}

	/**
	 * Clearing key makes isEnabled false, so every guarded entry point returns early; the built
	 * ads and any running timers are left as they are.
	 */
	public void disable() {
		key=null;
		
	}

	public boolean isEnabled() {
		return (key != null);
	}
	
	/**
	 * ads_enable gates every interstitial path; the priorities are the base values for all
	 * failover arithmetic.
	 */
	public void setPriorities(int video_priority, int ads_priority, boolean ads_enable){
		this.video_priority=video_priority;
		this.ads_priority=ads_priority;
		this.ads_enable=ads_enable;
	}
	
	/**
	 * Must precede init, which reads these values when configuring the ads; a later call does not
	 * reach ads that are already built.
	 */
	public void setSkippable(boolean skippable, boolean backKeyEnable, String video_len, String intr_len,String postback,String inter_postback,String ori_mode){
		this.skippable=skippable;
		this.backKeyEnable=backKeyEnable;
		this.video_length=video_len;
		this.interstitial_length=intr_len;
		this.postback = postback;
		this.interstitial_postback = inter_postback;
		this.interstitial_ori_mode=ori_mode;
	}
	
	private boolean getSkippable(){
		return this.skippable;
	}
	
	private boolean getBackKeyEnable(){
		return this.backKeyEnable;
	}
	
	public int getVideoPriority(){
		return video_priority;
	}
	
	public int getAdsPriority(){
		return ads_priority;
	}
	
	public boolean isAdsEnable(){
		return ads_enable;
	}
	
	/**
	 * Logs at error level, and only when sdk_debug is set.
	 */
	private void MyLog(String msg){
		if(sdk_debug)Log.e(TAG,"=====" + msg);
	}
	
	HashMap<String,String> param;
	/**
	 * Logs only when disabled; the enabled branch does nothing.
	 */
	public void onResume() {
		if(!isEnabled()){
			MyLog("AppNext not initialised");
		}else{
			if(mContext!=null){
				
			}
		}		
	}

	public void onPause() {
		if(!isEnabled()){
			MyLog("AppNext not initialised");
		}else{
			if(mContext!=null){
			
			}
		}
	}

	/**
	 * Logs only when disabled; it releases nothing.
	 */
	public void onDestory() {
		if(!isEnabled()){
			MyLog("AppNext not initialised");
		}
	}
	
	private final int TYPE_INTERSTITIAL = 0;
	private final int TYPE_VIDEO=1;
	
	private final int ACTION_REQUESTED = 0;
	private final int ACTION_LOADED = 1;
	private final int ACTION_STARTED=2;
	private final int ACTION_CLICKED=3;
	private final int ACTION_CLOSED=4;
	private final int ACTION_ERROR=5;
	private final int ACTION_GRATIFY=6;
	private final int ACTION_SHOW_VIDEO=7;
	private final int ACTION_SHOW_INTERSTITIAL=8;
	private final int ACTION_REQUEST_TIME_OUT=9;
	
	private int AD_TYPE=TYPE_VIDEO; //1-video, 0-interstitial
	/**
	 * Central event dispatcher. When the listener for the type is null it returns at once, so
	 * status codes, timers, failover and the AdsFunnel log are all skipped for that event. The
	 * same map object is cleared, refilled and passed to listeners and TDLogEvent on every call.
	 */
	private void sendCallBack(int AD_TYPE,int action){
		if(param==null)param=new HashMap<>();
		param.clear();
		param.put("Ad Network", TAG);
		if(AD_TYPE==TYPE_INTERSTITIAL){
			if(sInstance.adsCallback==null)return;
			param.put("Ad type", "Interstitial");
			switch(action){
			case ACTION_REQUESTED:
				// Setting REQUESTED here is what arms the timeout check and blocks duplicate requests in
				// cacheAds.
				sInstance.STATUS_INTERSTITIAL=action;
				param.put("Action", "Requested");
				sInstance.adsCallback.onAdRequestSend(param);
				MyLog(TAG+" Interstitial ACTION_REQUESTED");
			break;
			case ACTION_LOADED:
				// Load time is measured from the last setLoadTimeInterstitial before the timer is
				// stopped.
				sInstance.stopLoadTimeInterstitial();
				param.put("LoadTime", "" + sInstance.loadTimeInterstitial);
				sInstance.stopInterstitialTimer();
				sInstance.STATUS_INTERSTITIAL=action;
				param.put("Action", "Loaded");

				sInstance.adsCallback.OnAdLoaded(param);
				MediationManager.getInstance().resetRetryInterstitial();

				MyLog(TAG+" Interstitial ACTION_LOADED");
				break;
			case ACTION_STARTED:
				param.put("Action", "Opened");
				sInstance.adsCallback.OnAdOpened(param);
				MyLog(TAG+" Interstitial ACTION_STARTED");
				break;
			case ACTION_CLICKED:
				param.put("Action", "Clicked");
				sInstance.adsCallback.OnAdClicked(param);				
				MyLog(TAG+" Interstitial ACTION_CLICKED");
				break;
			case ACTION_CLOSED:
				sInstance.STATUS_INTERSTITIAL=action;
				param.put("Action", "Closed");
				sInstance.adsCallback.OnAdClosed(param);
				MyLog(TAG+" Interstitial ACTION_CLOSED");
				break;
			case ACTION_ERROR:
				// Mediation moves to the next priority before the failure is recorded and
				// reported.
				MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
				sInstance.stopLoadTimeInterstitial();
				param.put("LoadTime", "" + sInstance.loadTimeInterstitial);
				sInstance.stopInterstitialTimer();
				sInstance.STATUS_INTERSTITIAL=action;
				param.put("Action", "Fail To Load");
				if(ERROR_STR!=null)param.put("Error_Msg", ERROR_STR);

				sInstance.adsCallback.OnAdError(param);
				MyLog(TAG+" Interstitial ACTION_ERROR "+ERROR_STR);
				break;
			case ACTION_SHOW_INTERSTITIAL:
				param.put("Action", "ShowAd");
				sInstance.adsCallback.onShowAd(param);
				MyLog(TAG+" Interstitial ACTION_SHOW_INTERSTITIAL");
				break;
			case ACTION_REQUEST_TIME_OUT:
				// A timeout only forwards to the next priority; no listener method is called, but
				// the map with the network and type is still logged.
				MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
				break;
			}			
		}else if(AD_TYPE==TYPE_VIDEO){
			if(sInstance.videoCallback==null)return;
			param.put("Ad type", "Video");
			switch(action){
			case ACTION_REQUESTED:
				// Setting REQUESTED arms the video timeout check and blocks duplicate requests in
				// cacheVideo.
				sInstance.STATUS_VIDEO=action;
				param.put("Action", "Requested");
				sInstance.videoCallback.onAdRequestSend(param);
				MyLog(TAG+" Rewarded Video ACTION_REQUESTED");
			break;
			case ACTION_LOADED:
				sInstance.stopLoadTimeVideo();
				param.put("LoadTime", "" + sInstance.loadTimeVideo);
				sInstance.stopVideoTimer();
				sInstance.STATUS_VIDEO=action;
				param.put("Action", "Loaded");

				sInstance.videoCallback.OnAdLoaded(param);
				MediationManager.getInstance().resetRetryVideo();

				MyLog(TAG+" Video ACTION_LOADED");
				break;
			case ACTION_STARTED:
				param.put("Action", "Started");

				sInstance.videoCallback.OnAdOpened(param);
				MyLog(TAG+" Video ACTION_STARTED");
				break;
			case ACTION_GRATIFY:
				param.put("Action", "Gratified");
				sInstance.videoCallback.OnVideoEnded(param);
		    	MyLog(TAG+" Rewarded Video ACTION_GRATIFY");	    	
				break;	
			case ACTION_CLICKED:
				param.put("Action", "Clicked");
				sInstance.videoCallback.OnAdClicked(param);
				MyLog(TAG+" Video ACTION_CLICKED");
				break;
			case ACTION_ERROR:
				// A video error reports LoadTime too; the failover itself is left to the SDK error
				// handler.
				sInstance.stopLoadTimeVideo();
				param.put("LoadTime", "" + sInstance.loadTimeVideo);
				sInstance.stopVideoTimer();
				sInstance.STATUS_VIDEO=action;
            	param.put("Action", "Fail to Load");
				if(ERROR_STR!=null)param.put("Error_Msg", ERROR_STR);

				sInstance.videoCallback.OnAdError(param);
				MyLog(TAG+" Video ACTION_ERROR "+ERROR_STR);
				break;
			case ACTION_CLOSED:
				sInstance.STATUS_VIDEO=action;
				param.put("Action", "Closed");
				sInstance.videoCallback.OnAdClosed(param);
		    	MyLog(TAG+" Rewarded Video ACTION_CLOSED");
		    	break;
			case ACTION_SHOW_VIDEO:
				param.put("Action", "ShowVideo");
				param.put("Ad type", "Video");
            	sInstance.videoCallback.onShowVideo(param);

		    	MyLog(TAG+" Rewarded Video ACTION_SHOW_VIDEO");
		    	break;
			case ACTION_REQUEST_TIME_OUT:
				// Like the interstitial case, a video timeout only forwards to the next priority
				// and skips the listener.
				MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
				break;
			}
		}

    	// Every event that passes the listener check reaches here and is logged.
    	AdsFunnel.getInstance().TDLogEvent(param);
	}

}
