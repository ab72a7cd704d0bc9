package com.greedygame.android.agent;

import android.app.Activity;

/**
 * Factory to create configuration class for GG SDK.
 */
public class GreedyConfigurationFactory {

	static final boolean DEFAULT_CRASH_VALUE = true;

	private Activity mActivity;
	private AdOptions mAdOptions;

    /**
     * Sets the activity used to create the configuration of the SDK.
     *
     * @param activity {@link Activity} The activity in which the adUnit will be shown.
     * @return {@link GreedyConfigurationFactory}
     */
	public GreedyConfigurationFactory with(Activity activity) {
		mActivity = activity;
		return this;
	}

    /**
     * This is used get the Options of the game by the SDK.
     * {@link AdOptions} for more info on it.
     *
     * @param adOptions {@link AdOptions} This contains all the information about the options passed by the Creator.
     * @return {@link GreedyConfigurationFactory}
     */
	public GreedyConfigurationFactory adOptions(AdOptions adOptions) {
		mAdOptions = adOptions;
		return this;
	}

    /**
     * Creates the {@link GreedyConfiguration} from the factory generated.
     *
     * @return {@link GreedyConfiguration}
     */
	public GreedyConfiguration create() {
		// Call both with and adOptions first. A null Activity or AdOptions makes the
		// GreedyConfiguration constructor throw a NullPointerException.
		return new GreedyConfiguration(mActivity, mAdOptions);
	}

}
