package com.greedygame.android.agent;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.LifecycleHelper;
import com.greedygame.android.core.campaign.RefreshManager;
import com.greedygame.android.core.campaign.TrackerManager;
import com.greedygame.android.core.campaign.beacons.BeaconManager;
import com.greedygame.android.core.campaign.uii.UiiManager;
import com.greedygame.android.core.campaign.units.floatunit.FloatUnitManager;
import com.greedygame.android.core.debugwindow.DebugWindow;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.core.reporting.crash.GGCrashReporter;
import com.greedygame.android.core.reporting.signals.ISignalManager;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class to create the configuration class used by the SDK.
 * Includes all the Managers used by the SDK
 */
public class GreedyConfiguration {

	private final static String TAG = "GreConf";

	private static final String PREFS_NAME = "GreedyGamePrefsFile";

	/**
	 * Static and set by every constructor, so the most recently built configuration wins.
	 * getContext returns null until the first one is built.
	 */
	private static Context mContext;

	private final SDKHelper mSDKHelper;
	private final AdOptions mAdOptions;
	private final VolleyMan mVolleyMan;
	private final LifecycleHelper mLifecycleHelper;
	private final SharedPrefHelper mSharedPrefHelper;
	private final BeaconManager mBeaconManager;
	private final TrackerManager mTrackerManager;
	private final CampaignManager mCampaignManager;
	private final TemplatesManager mTemplatesManager;
	private final UiiManager mUiiManager;
	private final DebugWindow mDebugWindow;
	private final ISignalManager mSignalManager;
	private final FloatUnitManager mFloatUnitManager;
	private final ExecutorService mExecutorService;
	private final RefreshManager mRefreshManager;
	private static GGCrashReporter mGGCrashReporter;


    /**
     * This is accessed by each class when a contect is required.
     *
     * @return {@link Context} Context of the Application.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * This is the configuring class for the classes used in the SDK
     *
     * @param activity {@link Activity} The Activity in which the Unit will be to be shown.
     * @param adOptions {@link AdOptions} The Options of the game sent by the creator.
     */
	GreedyConfiguration(@NonNull Activity activity, AdOptions adOptions) {
        // Keeps the application context, not the Activity, so the static field never holds an
        // Activity alive.
        mContext = activity.getApplicationContext();
		// Must not be null: isCrashEnabled is read at the end of this constructor.
		mAdOptions = adOptions;
		mVolleyMan = VolleyMan.getInstance();
		mVolleyMan.init(mContext);
		mSharedPrefHelper = new SharedPrefHelper(mContext, PREFS_NAME);
		mSignalManager = SignalsManager.getInstance();
		mSDKHelper = new SDKHelper.Builder(mContext)
				.sharedPrefHelper(mSharedPrefHelper)
				.adOptions(mAdOptions)
				.signalManager(mSignalManager)
				.build();

        // Needs the game id from SDKHelper, so the helper must be built before this line.
        Logger.checkDebug(mSDKHelper.getGameId());
        Logger.SDK_VERSION = mSDKHelper.getSDKVersion();

        // Uses the Activity itself, since it reads the metrics of the window being shown.
        DisplayHelper.saveMetrics(activity);

		mLifecycleHelper = new LifecycleHelper(mContext);
		mDebugWindow = new DebugWindow(activity, mSDKHelper.getGameId());
		mBeaconManager = new BeaconManager(mLifecycleHelper);
        mExecutorService = Executors.newCachedThreadPool();
		mCampaignManager = new CampaignManager.Builder(mContext)
				.sdkHelper(mSDKHelper)
				.volleyMan(mVolleyMan)
				.beaconManager(mBeaconManager)
				.signalManager(mSignalManager)
				.adOptions(mAdOptions).build();
        // TemplatesManager needs the CampaignManager and its asset manager, so CampaignManager is
        // built first. The setter below then links them back the other way.
        mTemplatesManager = new TemplatesManager.Builder()
				.context(mContext)
				.assetManager(mCampaignManager.getAssetManager())
				.campaignManager(mCampaignManager)
				.executorService(mExecutorService)
				.build();
		mCampaignManager.setTemplatesManager(mTemplatesManager);

		mTrackerManager = new TrackerManager(mCampaignManager);
		mUiiManager = UiiManager.getInstance();
		// UiiManager is a shared instance, so each new configuration re-initialises it with its
		// own managers.
		mUiiManager.init(activity.getApplicationContext(), mCampaignManager, mSharedPrefHelper);
		mFloatUnitManager = new FloatUnitManager(mCampaignManager, mLifecycleHelper);

        mRefreshManager = new RefreshManager.Builder()
                .campaignManager(mCampaignManager)
                .trackerManager(mTrackerManager)
                .build();
		// The reporter is static, so with crash reporting off it stays null, or keeps a reporter
		// from an earlier configuration.
		if(mAdOptions.isCrashEnabled) {
			mGGCrashReporter = new GGCrashReporter(mContext);
		}
	}

    /**
     * Gets the TrackerManager of the SDK.
     * @see TrackerManager
     *
     * @return The {@link TrackerManager}
     */
	public TrackerManager getTrackerManager() {
		return mTrackerManager;
	}

    /**
     * This is used to get the VolleyMan of the SDK.
     *
     * @return {@link VolleyMan} VolleyMan of the SDK
     */
    public VolleyMan getVolleyMan(){
        return mVolleyMan;
    }

    /**
     * This is used to get the RefreshManager of the SDK.
     *
     * @return {@link RefreshManager} RefreshManager of the SDK
     */
    public RefreshManager getRefreshManager(){
        return mRefreshManager;
    }

    public LifecycleHelper getLifecycleHelper() {
        return mLifecycleHelper;
    }

	public SharedPrefHelper getSharedPrefHelper(){
		return mSharedPrefHelper;
	}

    /**
     * Gets the {@link SDKHelper} for configuring SDK
     *
     * @return {@link SDKHelper} Instance for Configuring SDK
     */
    public SDKHelper getSDKHelper() {
        return mSDKHelper;
    }

    /**
     * Gets the {@link CampaignManager} of the SDK.
     *
     * @return {@link CampaignManager} Instance of the Campaignmanager
     */
    public CampaignManager getCampaignManager() {
        return mCampaignManager;
    }

	public BeaconManager getBeaconManager() { return mBeaconManager; }

    /**
     * Gives the UiiManager for implementing UII.
     *
     * @return {@link UiiManager}
     */
	public UiiManager getUiiManager(){
		return mUiiManager;
	}


    /**
     * Gives the FloatUnitManager for the SDk
     *
     * @return {@link FloatUnitManager} The FloatUnitManager for the SDK
     */
	public FloatUnitManager getFloatUnitManager() {
		return mFloatUnitManager;
	}

	/**
	 * May return null; see the constructor.
	 */
	public static GGCrashReporter getCrashReporter() {
		return mGGCrashReporter;
	}
}
