package com.tellalin.sdk.userinterface.presenter;

import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.userinterface.view.layout.TellalinVideoLayout;

/**
 * Reports the main ad's events to the activity that shows it. The video layout calls it as the
 * video starts, ends, fails or is closed; the image, VPAID and MRAID screens call it the same way.
 */
public class AdPresenter implements TellalinVideoLayout.VideoListener {

    /**
     * the parts of a full-screen ad: start card, the main ad, end card
     */
    public enum AdType {
        AD_TYPE_START_CARD, AD_TYPE_TELLALIN, AD_TYPE_END_CARD
    }

    private final TellalinAdActivity activity;
    private boolean completed = false;

    public AdPresenter(TellalinAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStarted() {
        activity.onAdDisplayed(AdType.AD_TYPE_TELLALIN);
    }

    /**
     * a rewarded ad earns its reward when it has been seen to the end
     */
    @Override
    public void onCompleted() {
        completed = true;
        if (activity.getAdConfig().isRewarded) {
            activity.onAdGratified(AdType.AD_TYPE_TELLALIN);
        }
        activity.onAdCompleted(AdType.AD_TYPE_TELLALIN);
    }

    @Override
    public void onFailed() {
        activity.onAdFailedToShow(AdType.AD_TYPE_TELLALIN);
    }

    /**
     * closing before the end is a skip
     */
    @Override
    public void onClosed() {
        if (completed) {
            activity.onPresenterEvent(AdType.AD_TYPE_TELLALIN, false);
        } else {
            activity.onAdSkipped(AdType.AD_TYPE_TELLALIN);
        }
    }
}
