/*
 * Connects one MRAIDView in a banner container to its owning BannerListener and to a
 * NativeFeaturePerformer. attachBanner has to run first: it builds the performer and the view for
 * the campaign and adds the view to the container. The feature overrides use featurePerformer
 * without a null check, so they depend on that order. Expand and resize report true to the
 * listener, while close, feedback and pop-up dismissal report false. Feedback starts a
 * SubmitFeedbackTask when an advertising id is stored, then tears the view down.
 */
package com.tellalin.sdk.banners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tellalin.nexagemraid.MRAIDView;
import com.tellalin.nexagemraid.MRAIDViewListener;
import com.tellalin.nexagemraid.NativeFeatureListener;
import com.tellalin.nexagemraid.features.NativeFeaturePerformer;
import com.tellalin.nexagemraid.util.MraidLog;
import com.tellalin.nexagemraid.util.NativeFeatureList;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.FeedbackModel;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.SubmitFeedbackTask;
import com.tellalin.sdk.utils.TellalinStorage;

import java.util.Arrays;

/**
 * Passes MRAIDView events on to a BannerListener, and several overrides forward straight to
 * featurePerformer. BannerUnit creates a new helper for every container on every campaign.
 */
public class BannerMraidHelper implements MRAIDViewListener, NativeFeatureListener {

    private NativeFeaturePerformer featurePerformer;
    private BannerListener bannerListener;
    /**
     * Kept so feedback can carry the campaign's offer id. It is null until attachBanner runs.
     */
    private AdCampaign adCampaign = null;
    /**
     * Replaced on each attachBanner and nulled once feedback tears the view down, so later tag
     * clicks and a second teardown do nothing to the view.
     */
    private MRAIDView mraidView;

    @Override
    public void a() {
        featurePerformer.a();
    }

    @Override
    public void a(double x, double y) {}

    /**
     * Feedback goes out with status "0", plus the offer id when a campaign is set. The listener is
     * told false before the view is stopped, emptied and destroyed, which lowers the owning unit's
     * expansion count by one.
     */
    @Override
    public void onFeedbackSubmitted(Context context, String momentId, String rewardType, String feedback) {
        String adId = TellalinStorage.getStore(context).getAdId();
        // Without an advertising id no feedback is sent, but the banner still closes below.
        if (adId.length() == 0) {
            Logger.d("Unable to get advertisingId,will not call submitFeedback api");
        } else {
            FeedbackModel feedbackModel = new FeedbackModel();
            feedbackModel.setRewardType(rewardType);
            feedbackModel.setMomentId(momentId);
            feedbackModel.setFeedback(feedback);

            if(adCampaign != null)
                feedbackModel.setOfferId(adCampaign.getOfferId());

            feedbackModel.setStatus("0");
            SubmitFeedbackTask submitFeedbackTask = new SubmitFeedbackTask(context.getApplicationContext(), feedbackModel);
            submitFeedbackTask.execute();
        }

        if (bannerListener != null) {
            bannerListener.bannerExpandedOrResized(false);
        }
        if (mraidView != null) {
            mraidView.stopCreative();
            mraidView.removeAllViews();
            mraidView.destroy();
            mraidView = null;
        }
    }

    @Override
    public void onTagViewClicked(View tagView) {
        String tagViewName = (String) tagView.getTag();
        // Only the info-button tag is handled; any other tag does nothing. Each click toggles the
        // info pop-up, reporting true when opening and false when closing, so one open and close
        // leaves the listener's count unchanged.
        switch (tagViewName) {
            case "tellalin_tag_trigger_info_button":
                if (mraidView != null) {
                    if (!mraidView.isInfoPopUpShown()) {
                        if (bannerListener != null) {
                            bannerListener.bannerExpandedOrResized(true);
                        }
                        mraidView.setTaggedViewVisibility("tellalin_tag_info_pop_up", View.VISIBLE);
                    } else {
                        if (bannerListener != null) {
                            bannerListener.bannerExpandedOrResized(false);
                        }
                        mraidView.setTaggedViewVisibility("tellalin_tag_info_pop_up", View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void onMraidViewLoaded(MRAIDView mraidView) {
        Logger.i("banner loaded!");
        if (bannerListener != null) {
            bannerListener.bannerLoaded();
        }
    }

    @Override
    public void onMraidViewLoadFailed(MRAIDView mraidView, String errorMessage) {
        Logger.i("banner load failed and error message is: " + errorMessage);
        if (bannerListener != null) {
            bannerListener.bannerLoadFailed(errorMessage);
        }
    }

    public void setListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /**
     * The logging level is set first. Any view left from an earlier campaign is then emptied and
     * its WebView destroyed before a new one is built. The new MRAIDView copies the container's
     * layout params and is appended, so TellalinBannerView lays it out with any other children.
     */
    public void attachBanner(AdCampaign campaign, ViewGroup container) {

        configureLogging();
        adCampaign = campaign;

        if (mraidView != null) {
            Logger.e("[MRAIDHelper] Destroying again which suppose to be done earlier");
            mraidView.removeAllViews();
            mraidView.getWebView().destroy();
            mraidView = null;
        }

        // The same feature list goes to both featurePerformer and MRAIDView.
        String[] supportedFeatures = new String[]{"calendar", "inlineVideo", "sms", "storePicture", "tel"};
        Context mContext = container.getContext();

        featurePerformer = new NativeFeaturePerformer(mContext, new NativeFeatureList(mContext , Arrays.asList(supportedFeatures)));
        mraidView = new MRAIDView(mContext, campaign, null, false, supportedFeatures, this, this);
        mraidView.setLayoutParams(container.getLayoutParams());
        container.addView(mraidView);
    }

    /**
     * Resizing is always allowed, and each request counts as one more expansion for the listener.
     */
    @Override
    public boolean shouldMraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY) {
        Logger.i("banner should resize or not: " + "YES" + "!");
        if (bannerListener != null) {
            bannerListener.bannerExpandedOrResized(true);
        }
        return true;
    }

    @Override
    public void b(double x, double y) {}

    @Override
    public void onMraidViewExpanded(MRAIDView mraidView) {
        Logger.i("banner expanded!");
        if (bannerListener != null) {
            bannerListener.bannerExpandedOrResized(true);
        }
    }

    @Override
    public void c(double x, double y) {}

    @Override
    public void onMraidViewClosed(MRAIDView mraidView) {
        Logger.i("banner closed!");
        if (bannerListener != null) {
            bannerListener.bannerExpandedOrResized(false);
        }
    }

    @Override
    public void d(double x, double y) {}


    @Override
    public void onStorePicture(String url) {
        featurePerformer.storePicture(url);
    }

    @Override
    public void onCallNumber(String msg) {
        featurePerformer.callNumber(msg);
    }

    @Override
    public void onCreateCalendarEvent(String msg) {
        featurePerformer.createCalendarEvent(msg);
    }

    @Override
    public void onPlayVideo(String msg) {
        featurePerformer.playVideo(msg);
    }

    @Override
    public void onOpenUrl(String msg) {
        featurePerformer.openUrl(msg);
    }

    @Override
    public void onSendSms(String msg) {
        featurePerformer.sendSms(msg);
    }

    @Override
    public void g(String msg) {
        featurePerformer.g(msg);
    }

    @Override
    public void h(String msg) {
        featurePerformer.h(msg);
    }

    @Override
    public void i(String msg) {
        // Forwards to featurePerformer.a with null as the second argument.
        featurePerformer.a(msg, null);
    }

    /**
     * MRAID logging is verbose when the SDK logger is on and limited to errors when it is off.
     */
    public void configureLogging() {
        if(Logger.getShouldLog()) {
            MraidLog.setLevel(MraidLog.Level.verbose);
        } else {
            MraidLog.setLevel(MraidLog.Level.error);
        }
    }

    /**
     * BannerUnit implements this, counting true calls of bannerExpandedOrResized up and false
     * calls down.
     */
    public interface BannerListener {
        void bannerLoaded();

        void bannerLoadFailed(String errorMessage);

        void bannerExpandedOrResized(boolean isExpandedOrResized);
    }
}
