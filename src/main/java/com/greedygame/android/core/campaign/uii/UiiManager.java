package com.greedygame.android.core.campaign.uii;

import android.content.Context;

import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.core.campaign.CampaignManager;

/**
 * Opens the UII screen of a unit.
 */
public class UiiManager {
    private static final UiiManager sInstance = new UiiManager();

    private Context mContext;
    private CampaignManager mCampaignManager;
    private SharedPrefHelper mSharedPrefHelper;

    public static UiiManager getInstance() {
        return sInstance;
    }

    public void init(Context context, CampaignManager campaignManager, SharedPrefHelper sharedPrefHelper) {
        mContext = context;
        mCampaignManager = campaignManager;
        mSharedPrefHelper = sharedPrefHelper;
    }
}
