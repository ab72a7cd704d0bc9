/*
 * Shows a full-screen ad as a sequence of fragments in the content container: an optional start
 * card, the main creative, then an optional end card. onCreate reads the campaign, config and
 * network info from intent extras. On first creation it shows either the start card or the main
 * ad. Fragments report back through the onAd and onPresenterEvent methods with an AdType. Only
 * AD_TYPE_TELLALIN events are forwarded to AdManager, while card events move the sequence forward.
 * The activity finishes when the ad is skipped, when it fails to show, or when the last step ends,
 * and only the last path reports adClosed first.
 */
package com.tellalin.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.analytics.tracking.AdTracker;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.FragmentHelper;
import com.tellalin.sdk.userinterface.presenter.AdPresenter;
import com.tellalin.sdk.userinterface.view.fragments.CardFragment;
import com.tellalin.sdk.userinterface.view.fragments.MraidCardFragment;
import com.tellalin.sdk.userinterface.view.fragments.VpaidFragment;
import com.tellalin.sdk.userinterface.view.fragments.Ad360Fragment;
import com.tellalin.sdk.userinterface.view.fragments.InterstitialFragment;
import com.tellalin.sdk.utils.TellalinStorage;
import com.tellalin.sdk.utils.CardUtils;
import com.tellalin.sdk.utils.AdNetworkRefresher;

/**
 * <pre>
 *    1. This Activity displays full screen ads: an optional start card, the main ad and an optional end card
 *    2. Ad events from the displayed fragments are reported to {@link AdManager}
 * </pre>
 */

public class TellalinAdActivity extends Activity {

    /**
     * These three are filled from intent extras in onCreate and exposed through getters. A missing
     * extra leaves the field null.
     */
    private AdCampaign campaign;
    private AdConfig adConfig;
    private AdNetworkInfo networkInfo;
    /**
     * Stays false unless the IS_SHOWCASE_APP extra is set.
     */
    private boolean showcaseApp = false;

    /**
     * depending on whether card needs to be displayed or no,
     * it shows start card (or) the mainAd display
     */
    private void showAdContent() {
        // card type 1 is the start card, 2 the end card
        if(CardUtils.hasCard(campaign,1)){
            showStartCard();
        }else{
            showMainAd();
        }
    }

    /**
     * Shows card fragment.
     * It can show {@link CardFragment} or {@link MraidCardFragment} depending on the card's type
     */
    private void showStartCard(){
       Fragment fragment = null;
       Bundle args = null;
       // 1: native card, 2: MRAID card
       switch (campaign.getCard(1).getCardType()){
           // The native card gets only the start flag. The MRAID card also gets pre_fetch false
           // and is_mraid_ad_type_card true. Any other card type adds no fragment.
           case 1:
               fragment = new CardFragment();
               args = new Bundle();
               args.putBoolean("is_card_type_start",true);
               fragment.setArguments(args);
               FragmentHelper.showFragment(this, android.R.id.content,fragment);
           break;
           case 2:
               fragment = new MraidCardFragment();
               args = new Bundle();
               args.putBoolean("pre_fetch",false);
               args.putBoolean("is_card_type_start",true);
               args.putBoolean("is_mraid_ad_type_card",true);
               fragment.setArguments(args);
               FragmentHelper.showFragment(this, android.R.id.content,fragment);
           break;
       }
    }

    /**
     * Shows main ad: an MRAID creative, a 360 video, a VPAID ad or a regular video
     */
    private void showMainAd() {
        // The tracking session starts before the creative type is checked, so it covers every kind
        // of main ad. The video tracker is prepared only for non-MRAID creatives.
        AdTracker.getInstance().startSession(getApplicationContext(),campaign,networkInfo);
        if(AdNetworkRefresher.isMraidCreative(campaign.getInterstitialCreative(this))){
            // The MRAID main ad reuses MraidCardFragment with the card flag set to false. It gets
            // no campaign, config or network arguments, unlike the 360 and regular video
            // fragments.
            Fragment fragment = new MraidCardFragment();
            Bundle args = new Bundle();
            args.putBoolean("is_mraid_ad_type_card", false);
            fragment.setArguments(args);
            FragmentHelper.showFragment(this, android.R.id.content, fragment);
        }else {
            AdTracker.getInstance().getVideoTracker().prepare(campaign);
            if (campaign.is360()) {
                Fragment current = FragmentHelper.findFragment(this, android.R.id.content);
                // A new fragment is added only if the container does not already hold an added
                // Ad360Fragment. This keeps a repeated call from stacking a second player.
                if ((current == null || !current.isAdded()) || !(current instanceof Ad360Fragment)) {
                    Fragment fragment = new Ad360Fragment();
                    Bundle args = new Bundle();
                    args.putSerializable("AD_CAMPAIGN", campaign);
                    args.putSerializable("AD_CONFIG", adConfig);
                    args.putSerializable("AD_NETWORK_INFO", networkInfo);
                    fragment.setArguments(args);
                    FragmentHelper.showFragment(this, android.R.id.content, fragment);
                }
            } else if (campaign.isVPAIDAd()) {
                // The VPAID fragment is added with no arguments and without the duplicate check
                // used by the other video branches.
                VpaidFragment fragment = new VpaidFragment();
                FragmentHelper.showFragment(this, android.R.id.content, fragment);
            } else {
                Fragment current = FragmentHelper.findFragment(this, android.R.id.content);
                // Same guard as the 360 branch: a new fragment is added unless the container
                // already holds an added InterstitialFragment.
                if ((current == null || !current.isAdded()) || !(current instanceof InterstitialFragment)) {
                    Fragment fragment = new InterstitialFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("AD_CAMPAIGN", campaign);
                    args.putSerializable("AD_CONFIG", adConfig);
                    args.putSerializable("AD_NETWORK_INFO", networkInfo);
                    fragment.setArguments(args);
                    FragmentHelper.showFragment(this, android.R.id.content, fragment);
                }
            }
        }
    }

    /**
     * Shows end card.
     * It can show {@link CardFragment} or {@link MraidCardFragment} depending on the card's type
     */
    private void showEndCard() {
        Fragment fragment = null;
        Bundle args = null;
        // Mirrors showStartCard with is_card_type_start false. The MRAID end card is not given a
        // pre_fetch argument.
        switch (campaign.getCard(2).getCardType()) {
            case 1:
                fragment = new CardFragment();
                args = new Bundle();
                args.putBoolean("is_card_type_start", false);
                fragment.setArguments(args);
                FragmentHelper.showFragment(this, android.R.id.content, fragment);
                break;
            case 2:
                fragment = new MraidCardFragment();
                args = new Bundle();
                args.putBoolean("is_card_type_start", false);
                args.putBoolean("is_mraid_ad_type_card", true);
                fragment.setArguments(args);
                FragmentHelper.showFragment(this, android.R.id.content, fragment);
                break;
        }

    }

    /**
     * Reads the stored setting to know whether the view is cancellable/non-cancellable;
     * falls back to the player view config when nothing is stored
     */
    private boolean isBackButtonDisabled() {
        boolean status;
        // A stored 1 enables the back button and -1 disables it. Any other value defers to
        // AdManager's player view config.
        switch (TellalinStorage.getStore(this).getBackButtonSetting()) {
            case 1:
                status = false;
                break;
            case -1:
                status = true;
                break;
            default:
                status = AdManager.getInstance().getAdPlayerViewConfig().isBackButtonDisabled();
                break;
        }
        return status;
    }

    /**
     * Only displays of the main ad reach AdManager, and card display events are ignored.
     */
    public void onAdDisplayed(AdPresenter.AdType adType) {
        switch (adType) {
            case AD_TYPE_TELLALIN:
                AdManager.getInstance().adDisplayed(adConfig, networkInfo);
                break;
        }
    }

    /**
     * Called when a fragment's step ends. A start card leads on to the main ad, and the end card
     * closes the campaign.
     */
    public void onPresenterEvent(AdPresenter.AdType adType, boolean isError) {
        switch (adType) {
            case AD_TYPE_START_CARD:
                showMainAd();
                break;
            case AD_TYPE_TELLALIN:
                // MRAID and VPAID creatives end the campaign here even when an end card exists.
                // Other creatives close here only without an end card, and otherwise rely on
                // onAdCompleted to show it.
                if (AdNetworkRefresher.isMraidCreative(campaign.getInterstitialCreative(this)) || campaign.isVPAIDAd()) {
                    Logger.d("########## CAMPAIGN LIFE CYCLE FINISHED ##########");
                    AdManager.getInstance().adClosed(adConfig, networkInfo);
                    finish();
                }
                // if there is no end card then activity will be finished
                else if (!CardUtils.hasCard(campaign, 2)) {
                    Logger.d("########## CAMPAIGN LIFE CYCLE FINISHED ##########");
                    AdManager.getInstance().adClosed(adConfig, networkInfo);
                    finish();
                }
                break;

            case AD_TYPE_END_CARD:
                Logger.d("########## CAMPAIGN LIFE CYCLE FINISHED ##########");
                AdManager.getInstance().adClosed(adConfig, networkInfo);
                finish();
                break;
        }
    }

    public boolean isShowcaseApp() {
        return showcaseApp;
    }

    public AdCampaign getCampaign() {
        return campaign;
    }

    public void onAdSkipped(AdPresenter.AdType adType) {
        switch (adType) {
            case AD_TYPE_TELLALIN:
                // A skip ends the activity at once. There is no adClosed report and no end card.
                AdManager.getInstance().adSkipped(adConfig, networkInfo);
                Logger.d("########## CAMPAIGN LIFE CYCLE FINISHED ##########");
                finish();
                break;
        }

    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public void onAdCompleted(AdPresenter.AdType adType) {
        switch (adType) {
            case AD_TYPE_TELLALIN:
                AdManager.getInstance().adCompleted(adConfig, networkInfo);
                // The end card replaces the main ad in the same container. The activity stays open
                // until the end card's presenter event.
                if(CardUtils.hasCard(campaign,2)){
                    showEndCard();
                }
                break;
        }
    }

    public AdNetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    public void onAdFailedToShow(AdPresenter.AdType adType) {
        switch (adType) {
            case AD_TYPE_TELLALIN:
                // The fixed message "Failed to Show ad" is the only reason passed on. The activity
                // finishes without an adClosed report.
                AdManager.getInstance().adFailedToShow(adConfig,"Failed to Show ad");
                finish();
                break;
        }
    }

    public void onAdGratified(AdPresenter.AdType adType) {
        switch (adType) {
            case AD_TYPE_TELLALIN:
                // The reward amount comes from the campaign, not from the fragment that raised the
                // event.
                AdManager.getInstance().adGratified(adConfig, campaign.getVc(), networkInfo);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a canceled result is passed on, and only when the current fragment is an
        // InterstitialFragment. Other results do nothing after super.
        if (resultCode == RESULT_CANCELED) {
            Fragment fragment = FragmentHelper.findFragment(this, android.R.id.content);
            if (fragment instanceof InterstitialFragment) {
                ((InterstitialFragment) fragment).onActivityResultCanceled();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back never finishes the activity directly and
        // each fragment handles it. The stored back-button setting applies only to
        // InterstitialFragment, while MRAID, VPAID and card fragments always receive the press.
        Fragment fragment = FragmentHelper.findFragment(this, android.R.id.content);
        if (fragment instanceof InterstitialFragment) {
            if (!isBackButtonDisabled()) {
                ((InterstitialFragment) fragment).handleBackPressed();
            }
        } else if (fragment instanceof MraidCardFragment) {
            ((MraidCardFragment) fragment).handleBackPressed();
        } else if (fragment instanceof VpaidFragment) {
            ((VpaidFragment)fragment).handleBackPressed();
        }else if(fragment instanceof CardFragment){
            ((CardFragment)fragment).handleBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before findViewById below. Looking up the content view makes the window
        // build its decor, and requesting a feature after that throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout layout = findViewById(android.R.id.content);
        layout.setBackgroundColor(getResources().getColor(android.R.color.black));
        this.campaign = (AdCampaign) getIntent().getSerializableExtra("AD_CAMPAIGN");
        adConfig = (AdConfig) getIntent().getSerializableExtra("AD_CONFIG");
        networkInfo = (AdNetworkInfo) getIntent().getSerializableExtra("AD_NETWORK_INFO");
        showcaseApp = getIntent().getBooleanExtra("IS_SHOWCASE_APP", false);
        // This must run after the extras are read, because every show path uses campaign. A
        // recreated activity keeps the fragments restored for it.
        if (savedInstanceState == null) showAdContent();
        Logger.d("########## CAMPAIGN LIFE CYCLE STARTED ##########");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Fragment fragment = FragmentHelper.findFragment(this, android.R.id.content);
        if (fragment instanceof InterstitialFragment) {
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
