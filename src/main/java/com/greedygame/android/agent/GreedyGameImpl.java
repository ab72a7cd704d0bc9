/*
 * Carries out the agent's calls by forwarding them to the managers of a GreedyConfiguration, which
 * init builds from the activity and ad options. Listeners added before init wait in mListeners and
 * are handed to the campaign manager when the configuration is built; listeners added later go
 * straight to it, so the order of registration and init does not matter. Every manager call first
 * checks mConfiguration for null. Before init, the show, remove and refresh calls therefore do
 * nothing, getPath returns null and isCampaignAvailable returns false.
 */
package com.greedygame.android.agent;

import android.app.Activity;

import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.reporting.crash.GGCrashReporter;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SDK behind every agent. Its managers exist once init has run on the main thread; calls
 * that need them do nothing before that.
 */
class GreedyGameImpl implements GreedyGameProxy {
    private final Activity mActivity;
    private final AdOptions mAdOptions;
    /**
     * A copy-on-write set drops duplicate listeners, and init's loop over it is not disturbed if a
     * listener is added or removed at the same time.
     */
    private final Set<CampaignStateListener> mListeners = new CopyOnWriteArraySet<>();
    /**
     * The field is volatile so that a configuration built by init is seen by calls on other
     * threads. It is assigned once and never cleared.
     */
    private volatile GreedyConfiguration mConfiguration;

    GreedyGameImpl(Activity activity, AdOptions adOptions) {
        mActivity = activity;
        mAdOptions = adOptions;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Builds the managers the first time, then asks for a campaign.
     */
    @Override
    public void init() {
        // A repeated init reuses the existing configuration, so the stored listeners are
        // registered only once.
        if (mConfiguration == null) {
            mConfiguration = new GreedyConfigurationFactory().with(mActivity).adOptions(mAdOptions).create();
            for (CampaignStateListener listener : mListeners) {
                mConfiguration.getCampaignManager().addCampaignStateListener(listener);
            }
        }
        // Every init call, the first one or any later one, starts a new campaign request.
        mConfiguration.getCampaignManager().fetchCampaign();
    }

    @Override
    public void showFloat(Activity activity, String unitId) {
        if (mConfiguration != null) {
            mConfiguration.getFloatUnitManager().show(activity, unitId);
            // An impression is fired for each showFloat call, even when the same unit is shown
            // again.
            mConfiguration.getTrackerManager().fireImpression(unitId);
        }
    }

    @Override
    public String getPath(String unitId) {
        return mConfiguration == null ? null : mConfiguration.getCampaignManager().getPath(unitId);
    }

    @Override
    public String getSDKVersion() {
        // The version is a constant, so it is available before init.
        return SDKHelper.SDK_VERSION;
    }

    @Override
    public void removeFloat(String unitId) {
        if (mConfiguration != null) {
            mConfiguration.getFloatUnitManager().remove(unitId);
        }
    }

    @Override
    public void removeAllFloat() {
        if (mConfiguration != null) {
            mConfiguration.getFloatUnitManager().removeAll();
        }
    }

    @Override
    public void showUII(String unitId) {
        if (mConfiguration != null) {
            mConfiguration.getUiiManager().show(unitId);
        }
    }

    @Override
    public boolean isCampaignAvailable() {
        return mConfiguration != null && mConfiguration.getCampaignManager().isCampaignAvailable();
    }

    @Override
    public void startEventRefresh() {
        if (mConfiguration != null) {
            mConfiguration.getRefreshManager().startEventRefresh();
        }
    }

    /**
     * The agent passes null when its builder had no listener; that is ignored.
     */
    @Override
    public void setCampaignStateListener(CampaignStateListener listener) {
        if (listener != null) {
            mListeners.add(listener);
            if (mConfiguration != null) {
                // The listener is also kept in mListeners, which covers both orders. Before init,
                // init hands the listener over; after init, it reaches the live campaign manager
                // now.
                mConfiguration.getCampaignManager().addCampaignStateListener(listener);
            }
        }
    }

    @Override
    public void removeCampaignStateListener(CampaignStateListener listener) {
        // Removing a listener that was never added does nothing to either copy-on-write set.
        mListeners.remove(listener);
        if (mConfiguration != null) {
            mConfiguration.getCampaignManager().removeCampaignStateListener(listener);
        }
    }

    /**
     * Nothing is sent when crash reporting is off.
     */
    @Override
    public void sendCrash(String error, boolean isFatal) {
        // The crash reporter is read statically from GreedyConfiguration, not through
        // mConfiguration.
        GGCrashReporter crashReporter = GreedyConfiguration.getCrashReporter();
        if (crashReporter != null) {
            crashReporter.sendCrash(error, isFatal);
        }
    }
}
