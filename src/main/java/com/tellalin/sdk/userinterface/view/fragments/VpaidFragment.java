/*
 * Plays a VPAID ad in the WebView of TellalinVPAIDLayout and maps its events to AdPresenter calls.
 * onCreateView wires the info pop-up buttons, registers VpaidBridge under "tellalinVpaid" and
 * loads WRAPPER with the creative set as the script source. The page then sends event names
 * through the bridge, which posts them to the main thread and into onEvent. Submitting a report,
 * or pressing back while the pop-up is hidden, closes the ad through the same presenter.
 */
package com.tellalin.sdk.userinterface.view.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.models.FeedbackModel;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.SubmitFeedbackTask;
import com.tellalin.sdk.userinterface.presenter.AdPresenter;
import com.tellalin.sdk.userinterface.view.layout.TellalinVPAIDLayout;

/**
 * The main ad of a VPAID campaign: a page in the VPAID layout's WebView loads the campaign's VPAID
 * script, plays it, and reports its events through the "tellalinVpaid" bridge. The info button
 * opens the ad-info pop-up, whose report is sent to the server.
 */
public class VpaidFragment extends Fragment {

    /**
     * The page holds a full-size slot div and a video element for the ad unit. Once the creative
     * script loads, start() gets the unit from getVPAIDAd() and subscribes to six events. It
     * starts the ad on AdLoaded, stops it on AdVideoComplete, and forwards every one of those
     * event names to the bridge. If the script fails to load, the page sends AdError instead.
     * {url} is the placeholder replaced in onCreateView.
     */
    private static final String WRAPPER = "<html><body style=\"margin:0;background:#000\">"
            + "<div id=\"slot\" style=\"position:absolute;width:100%;height:100%\"></div>"
            + "<video id=\"video\" style=\"width:100%;height:100%\" playsinline></video><script>"
            + "function start(){var b=window.tellalinVpaid,a=getVPAIDAd();"
            + "['AdLoaded','AdStarted','AdVideoComplete','AdSkipped','AdStopped','AdError'].forEach(function(e){"
            + "a.subscribe(function(){if(e=='AdLoaded')a.startAd();if(e=='AdVideoComplete')a.stopAd();b.onEvent(e)},e)});"
            + "a.handshakeVersion('2.0');a.initAd(window.innerWidth,window.innerHeight,'normal',-1,{AdParameters:''},"
            + "{slot:document.getElementById('slot'),videoSlot:document.getElementById('video'),videoSlotCanAutoPlay:true})}"
            + "</script><script src=\"{url}\" onload=\"start()\" onerror=\"tellalinVpaid.onEvent('AdError')\"></script>"
            + "</body></html>";

    /**
     * Set once in onCreateView and used by the click handlers, the bridge's post and
     * handleBackPressed.
     */
    private TellalinVPAIDLayout layout;
    private AdPresenter presenter;

    @Override
    @SuppressLint("AddJavascriptInterface")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TellalinAdActivity activity = (TellalinAdActivity) getActivity();
        presenter = new AdPresenter(activity);
        layout = new TellalinVPAIDLayout(activity);
        // The info button only makes the pop-up visible; the pop-up's back icon hides it again.
        layout.getImgBtnTriggerInfoPopUp().setVisibility(View.VISIBLE);
        layout.getImgBtnTriggerInfoPopUp().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.getTellalinInfoPopupView().setVisibility(View.VISIBLE);
            }
        });
        layout.getTellalinInfoPopupView().getTellalinImgViewPreOptionBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.getTellalinInfoPopupView().setVisibility(View.GONE);
            }
        });
        layout.getTellalinInfoPopupView().getImgSubmitFeedback().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
        // Registered before the page loads, because WRAPPER calls window.tellalinVpaid as soon as
        // start() runs or the script fails.
        layout.getWebViewVPAID().addJavascriptInterface(new VpaidBridge(), "tellalinVpaid");
        // The creative string replaces {url} and becomes the src of the script tag; the base URL
        // is null.
        layout.getWebViewVPAID().loadDataWithBaseURL(null,
                WRAPPER.replace("{url}", activity.getCampaign().getInterstitialCreative(activity)), "text/html", "UTF-8", null);
        return layout;
    }

    private void onEvent(String event) {
        // Names not listed, such as AdLoaded, are ignored here; the page itself starts the ad on
        // AdLoaded. AdVideoComplete reports only completion, and the close waits for AdSkipped or
        // AdStopped.
        switch (event) {
            case "AdStarted":
                // The progress bar stays until the ad has actually started.
                layout.getProgressBar().setVisibility(View.GONE);
                presenter.onStarted();
                break;
            case "AdVideoComplete":
                presenter.onCompleted();
                break;
            case "AdSkipped":
            case "AdStopped":
                presenter.onClosed();
                break;
            case "AdError":
                presenter.onFailed();
                break;
        }
    }

    /**
     * sends the user's report on the ad, which then goes away
     */
    private void submitFeedback() {
        AdCampaign campaign = ((TellalinAdActivity) getActivity()).getCampaign();
        FeedbackModel feedback = new FeedbackModel();
        feedback.setRewardType(campaign.getRewardType());
        feedback.setMomentId(campaign.getMomentId());
        feedback.setFeedback(layout.getTellalinInfoPopupView().getFeedback());
        feedback.setOfferId(campaign.getOfferId());
        // Every report from this pop-up is sent with the fixed status "0".
        feedback.setStatus("0");
        // The task is started and not awaited: the pop-up hides and the ad closes at once,
        // whatever the send's outcome.
        new SubmitFeedbackTask(getActivity().getApplicationContext(), feedback).execute();
        layout.getTellalinInfoPopupView().setVisibility(View.GONE);
        presenter.onClosed();
    }

    /**
     * hides the info pop-up when it shows, else closes (or skips) the ad
     */
    public void handleBackPressed() {
        if (layout.getTellalinInfoPopupView().getVisibility() == View.VISIBLE) {
            layout.getTellalinInfoPopupView().setVisibility(View.GONE);
        } else {
            presenter.onClosed();
        }
    }

    /**
     * the page's VPAID events, heard on the WebView's bridge thread, are handled on the main thread
     */
    private class VpaidBridge {
        @JavascriptInterface
        public void onEvent(final String event) {
            // Posting through the layout runs the events in the order the page sent them.
            layout.post(new Runnable() {
                @Override
                public void run() {
                    VpaidFragment.this.onEvent(event);
                }
            });
        }
    }
}
