/*
 * Hosts one MRAID creative in a TellalinMRAIDViewLayout and turns the layout's loaded, failed and
 * close callbacks into ad events. As a card, a failure or close goes to the activity's
 * onPresenterEvent with the card's AdType, true for failure and false for close, and a successful
 * load reports nothing. As the main ad, the same callbacks go to an AdPresenter as started,
 * failed, or completed then closed. The layout receives a small JSON holding the creative and an
 * archive name built from the offer id.
 */
package com.tellalin.sdk.userinterface.view.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.presenter.AdPresenter;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewShowCaseLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An MRAID start or end card (is_mraid_ad_type_card true, is_card_type_start), or the campaign's
 * MRAID creative as the main ad (is_mraid_ad_type_card false). The showcase app shows it in the
 * showcase layout, which keeps the creative for offline use.
 */
public class MraidCardFragment extends Fragment implements TellalinMRAIDViewLayout.ContentListener {

    /**
     * Decides in every callback whether an event goes to the activity or to the presenter.
     */
    private boolean isCard;
    private AdPresenter.AdType cardType;
    private AdPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TellalinAdActivity activity = (TellalinAdActivity) getActivity();
        AdCampaign campaign = activity.getCampaign();
        isCard = getArguments().getBoolean("is_mraid_ad_type_card");
        boolean start = getArguments().getBoolean("is_card_type_start");
        cardType = start ? AdPresenter.AdType.AD_TYPE_START_CARD : AdPresenter.AdType.AD_TYPE_END_CARD;
        presenter = new AdPresenter(activity);
        String json;
        try {
            // For offer id 42, archiveName is "42_card1" for a start card, "42_card2" for an end
            // card and "42" for the main ad, so each saved archive gets its own name.
            json = new JSONObject()
                    .put("creative", isCard ? campaign.getCard(start ? 1 : 2).getCreative() : campaign.getInterstitialCreative(activity))
                    .put("archiveName", campaign.getOfferId() + (isCard ? "_card" + (start ? 1 : 2) : "")).toString();
        } catch (JSONException e) {
            // put declares JSONException; it is rethrown unchecked, so building the view fails
            // outright.
            throw new IllegalArgumentException(e);
        }
        // Both layouts get true for positioning, so the layout's own close button shows over the
        // creative.
        TellalinMRAIDViewLayout layout = activity.isShowcaseApp()
                ? new TellalinMRAIDViewShowCaseLayout(activity, true, json)
                : new TellalinMRAIDViewLayout(activity, true, json);
        layout.setContentListener(this);
        // The listener is set before loading, so the load callbacks have somewhere to go.
        layout.loadContent();
        return layout;
    }

    @Override
    public void onLoaded() {
        if (!isCard) {
            // A card that loads is not reported; only the main ad counts as started.
            presenter.onStarted();
        }
    }

    /**
     * a card that fails to load is passed over
     */
    @Override
    public void onFailed() {
        if (isCard) {
            ((TellalinAdActivity) getActivity()).onPresenterEvent(cardType, true);
        } else {
            presenter.onFailed();
        }
    }

    /**
     * the main ad is complete once the user closes it
     */
    @Override
    public void onClose() {
        if (isCard) {
            ((TellalinAdActivity) getActivity()).onPresenterEvent(cardType, false);
        } else {
            presenter.onCompleted();
            presenter.onClosed();
        }
    }

    public void handleBackPressed() {
        // Back acts exactly like the close control.
        onClose();
    }
}
