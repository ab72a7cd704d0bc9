package com.greedygame.android.core.campaign.units.floatunit;

import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.LifecycleHelper;

/**
 * Shows units as floating images over the game's Activities.
 */
public class FloatUnitManager {
    private final CampaignManager mCampaignManager;
    private final LifecycleHelper mLifecycleHelper;

    public FloatUnitManager(CampaignManager campaignManager, LifecycleHelper lifecycleHelper) {
        mCampaignManager = campaignManager;
        mLifecycleHelper = lifecycleHelper;
    }
}
