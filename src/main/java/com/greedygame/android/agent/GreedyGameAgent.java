package com.greedygame.android.agent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.CampaignProgressListener;
import com.greedygame.android.core.campaign.CampaignStateListener;

import java.util.List;

public class GreedyGameAgent {
    private static final String TAG = "GGAgent";

    private static final Object lock = new Object();

    /**
     * Shared by every agent. Only the first agent built creates it, so later builders' Activity,
     * options and listener are ignored.
     */
    private static GreedyGameProxy mGreedyGame;

    /**
     * Each builder starts from fresh AdOptions, with crash reporting on and no ad networks
     * enabled.
     */
    public static class Builder {
        private AdOptions mAdOptions;
        private Activity mActivity;
        private CampaignStateListener mCampaignStateListener;

        public Builder(Activity activity) {
            mActivity = activity;
            mAdOptions = new AdOptions();
        }

        // Admob, Facebook & Mopub configuring options
        public Builder enableAdmob(boolean isEnable) {
            mAdOptions.isAdmobEnabled = isEnable;
            return this;
        }

        public Builder enableFacebook(boolean isEnable) {
            mAdOptions.isFacebookEnabled = isEnable;
            return this;
        }

        public Builder enableMopub(boolean isEnable) {
            mAdOptions.isMopubEnabled = isEnable;
            return this;
        }

        public Builder enableCrash(boolean isEnable) {
            mAdOptions.isCrashEnabled = isEnable;
            return this;
        }

        // Game engine
        public Builder gameEngine(String engine) {
            mAdOptions.mGameEngine = engine;
            return this;
        }

        public Builder engineVersion(String version) {
            mAdOptions.mEngineVersion = version;
            return this;
        }

        // Add units
        public Builder addUnitId(String unitId) {
            mAdOptions.addUnit(unitId);
            return this;
        }

        public Builder addUnitList(List<String> adUnitList) {
            mAdOptions.addUnitsList(adUnitList);
            return this;
        }

        //Campaign Agent Callback Listener
        public Builder withAgentListener(CampaignStateListener campaignStateListener) {
            mCampaignStateListener = campaignStateListener;
            return this;
        }

        public GreedyGameAgent build() {
            GreedyGameAgent greedyGameAgent = null;

            // Returns null for a null Activity, so callers must check the result before use.
            if (mActivity == null) Logger.e(TAG, "Received null activity. So GreedyGameAgent cannot be generated");
            else greedyGameAgent = new GreedyGameAgent(this);

            return greedyGameAgent;
        }
    }

    /**
     * Kept for compatibility and does nothing; listeners passed here are never called. Use
     * setCampaignStateListener instead.
     */
    @Deprecated
    public void setCampaignProgressListener(CampaignProgressListener campaignProgressListener) {

    }

    @Deprecated
    public void removeCampaignProgressListener(CampaignProgressListener campaignProgressListener) {

    }

    private GreedyGameAgent(Builder builder) {
        // Locks on a static object so concurrent builds still create only one GreedyGameImpl.
        synchronized (lock) {
            if (mGreedyGame == null) {
                mGreedyGame = new GreedyGameImpl(builder.mActivity, builder.mAdOptions);
                mGreedyGame.setCampaignStateListener(builder.mCampaignStateListener);
            }
        }
    }

    /**
     * Method to initialize the SDK on the main thread of the activity.
     *
     * The parameters required are can be sent by using the inner Builder
     * class created for it.
     *
     * @see Builder
     *
     */
    public synchronized void init() {
        // Uses the proxy's own Activity, not this builder's. With no Activity, init does nothing.
        Activity activity = mGreedyGame.getActivity();

        if (activity != null) {
            // Initialise on Main thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs later on the UI thread, outside this method's synchronized block.
                    mGreedyGame.init();
                }
            });
        }
    }

    /**
     * Method to display the float units from the SDK.
     * The added float can be removed using {@link #removeFloat(String)}.
     *
     * @param activity Activity in which the float is to be shown.
     * @param unitId UnitId of the given AdUnit.
     */
    public synchronized void showFloat(final Activity activity, final String unitId) {
        // Posted to the main looper, so this can be called from any thread. It returns before the
        // float is shown.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mGreedyGame.showFloat(activity, unitId);
            }
        });
    }

    /**
     * Method to fetch the path of any downloaded assets based on the unitId
     *
     * @param unitId unitId for which assets path data is required.
     * @return {@link String} of path of the assets.
     */
    public synchronized String getPath(String unitId) {
        // Runs on the calling thread, unlike the float and UII calls, which are posted.
        return mGreedyGame.getPath(unitId);
    }

    /**
     * Helper method to retrieve the SDK version
     *
     * @return SDK version as a {@link String}
     */
    public String getSDKVersion() {
        return mGreedyGame.getSDKVersion();
    }

    /**
     * Method to remove a particular float
     *
     * @param unitId unitId of the float to be removed.
     */
    public synchronized void removeFloat(final String unitId) {
        // Posted after any earlier showFloat for the same unit, so the main looper's ordering
        // keeps remove after show.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mGreedyGame.removeFloat(unitId);
            }
        });
    }

    /**
     * Method to remove all the active float units.
     */
    public synchronized void removeAllFloat() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mGreedyGame.removeAllFloat();
            }
        });
    }

    /**
     * Method to display the UI-I for a given ad unit.
     *
     * @param unitId unitId of the ad unit for UI-I to be shown.
     */
    public void showUII(final String unitId) {
        // Not synchronized, unlike the float methods, but it still runs on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mGreedyGame.showUII(unitId);
            }
        });
    }

    /**
     * Returns true if there are any available campaigns to show
     *
     * @return true is there are any available campaign to show.
     */
    public boolean isCampaignAvailable() {
        return mGreedyGame.isCampaignAvailable();
    }

    /**
     * Method to start the event refresh on the main thread.
     */
    public void startEventRefresh() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mGreedyGame.startEventRefresh();
            }
        });
    }

    /**
     * Method to set @{@link CampaignStateListener}
     *
     * @param stateListener instance of the listener class implemented by the user.
     */
    public void setCampaignStateListener(CampaignStateListener stateListener) {
        mGreedyGame.setCampaignStateListener(stateListener);
    }

    /**
     * Method to remove a @{@link CampaignStateListener}
     *
     * @param stateListener registered listener to be removed.
     */
    public void removeCampaignStateListener(CampaignStateListener stateListener) {
        mGreedyGame.removeCampaignStateListener(stateListener);
    }

    /**
     * Method to send a caught crash.
     *
     * @param error {@link String} of error.
     * @param isFatal boolean value of the error thrown.
     */
    public void sendCrash(String error, boolean isFatal) {
        mGreedyGame.sendCrash(error, isFatal);
    }
}
