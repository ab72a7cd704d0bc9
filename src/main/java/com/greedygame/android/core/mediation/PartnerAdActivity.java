package com.greedygame.android.core.mediation;

import android.os.Bundle;
import android.view.ViewGroup;

import com.greedygame.android.core.campaign.CampaignManager;

/**
 * The full-screen screen of a partner fill: the partner's ad view, whose first tap is reported as
 * the ad's click. Back closes it.
 */
public class PartnerAdActivity extends GGMediationActivity {
    private MediationBase mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // renderLayout runs inside super.onCreate and needs the adapter.
        mAdapter = CampaignManager.getInstance().getMediationAdapter();
        super.onCreate(savedInstanceState);
        if (!isRestarted(savedInstanceState)) {
            mAdapter.onGGAdOpened();
            mAdapter.onGGAdImpression();
        }
    }

    @Override
    public void renderLayout() {
        mGGAdView = mAdapter.getAdView();
        if (mGGAdView.getParent() != null) {
            ((ViewGroup) mGGAdView.getParent()).removeView(mGGAdView);
        }
        setContentView(mGGAdView);
        registerClick(mGGAdView);
    }

    @Override
    public void clickRegistered() {
        mAdapter.onGGAdClicked();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    @Override
    public void finishActivity() {
        mAdapter.onGGAdClosed();
        super.finishActivity();
    }
}
