/*
 * Base screen for mediated ads: subclasses build their views in renderLayout and react to a click
 * in clickRegistered, while this class adds the active partner to the open and close signals.
 * renderLayout runs on first creation and again on each configuration change. registerClick is
 * meant to be called inside renderLayout, so that the first touch on the chosen view calls
 * clickRegistered once.
 */
package com.greedygame.android.core.mediation;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.uii.BaseActivity;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GGMediationActivity extends BaseActivity {

    public static final String PARTNER = "partner";
    public static final String AD = "ad";
    private static final String TAG = GGMediationActivity.class.getSimpleName();

    public GGAdView mGGAdView;
    /**
     * Never reset in this class, so it blocks repeat clicks across all touches and across layout
     * rebuilds.
     */
    protected AtomicBoolean isAlreadyClicked = new AtomicBoolean();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is not rendered here when isRestarted returns true for the saved state.
        if(!isRestarted(savedInstanceState)){
            renderLayout();
        }
    }

    /**
     * For all Mediated activites, this should be the place where the layout related operations would take place.
     */
    public abstract void renderLayout();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding the layout creates new views, so registerClick has to run again inside
        // renderLayout for the new root view.
        renderLayout();
    }

    @Override
    public void populateOpenSignalData(List<SignalData> signalDatas) {
        super.populateOpenSignalData(signalDatas);
        // The partner value is read from CampaignManager's active partner when the signal is
        // built.
        signalDatas.add(new SignalData(PARTNER, SignalValue.create(CampaignManager.getInstance().getActivePartnerDetails())));
    }

    @Override
    public void populateCloseSignalData(List<SignalData> signalDatas) {
        super.populateCloseSignalData(signalDatas);
        signalDatas.add(new SignalData(PARTNER, SignalValue.create(CampaignManager.getInstance().getActivePartnerDetails())));
    }


    /**
     * This method must be called in the {@link #renderLayout()} method after Initializing the views, in order to Register click on the root layout view.
     *
     * @param view   The view on which Click has to be registered
     */
    public void registerClick(View view) {
        Logger.d(TAG, "Registered Touch");
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.d(TAG, "Received Touch");
                // getAndSet lets only the first touch call clickRegistered, even when listeners
                // were attached to several rebuilt layouts.
                if (!isAlreadyClicked.getAndSet(true)) {
                    clickRegistered();
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
    }

    public abstract void clickRegistered();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
