/*
 * A process-wide singleton. Its context, campaign manager and preference helper must be set
 * through init before show is called. show looks the unit up, picks the screen by whether the
 * campaign has a mediation adapter, and starts that screen with the unit's image path and style.
 */
package com.greedygame.android.core.campaign.uii;

import android.content.Context;
import android.content.Intent;

import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.core.campaign.Asset;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.units.FrameConfiguration;
import com.greedygame.android.core.mediation.PartnerAdActivity;

/**
 * Opens the UII screen of a unit, or in a partner fill the partner's ad screen.
 */
public class UiiManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null, but its fields stay
     * null until init runs.
     */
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

    /**
     * Does nothing when the available campaign has no such unit.
     */
    public void show(String unitId) {
        Asset asset = mCampaignManager.getAsset(unitId);
        if (asset != null) {
            // A null mediation adapter picks GGUiiActivity, and any adapter picks
            // PartnerAdActivity.
            Class<?> screen = mCampaignManager.getMediationAdapter() == null ? GGUiiActivity.class : PartnerAdActivity.class;
            // FLAG_ACTIVITY_NEW_TASK lets the screen start from a plain application Context rather
            // than an Activity. The FrameConfiguration travels as a Serializable under the
            // "frames" extra.
            mContext.startActivity(new Intent(mContext, screen)
                    .putExtra("frames", new FrameConfiguration(asset.getPath(), asset.getStyle()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
