package com.greedygame.android.core.mediation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.greedygame.android.core.campaign.model.CampaignErrorCodes;
import com.greedygame.android.core.campaign.model.NativeMediatedAsset;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.VolleyMan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a partner's native ad for the partner config's placement from the ad server, which serves
 * the partners' ads, and shows it as its title over a button with its call to action. A click on
 * the button opens the ad's redirection URL and reports that the user left the app.
 */
public class NativeAdAdapter extends MediationBase {
    private GGAdView mAdView;

    public NativeAdAdapter(Context context, TemplatesManager templatesManager, PartnerConfig partnerConfig,
                           MediatedCampaignPreparedListener mediatedCampaignPreparedListener) {
        super(context, templatesManager, partnerConfig, mediatedCampaignPreparedListener);
    }

    /**
     * The partners' ads come from the ad server, which needs no set-up.
     */
    @Override
    public void initializeMediation() {
    }

    @Override
    public void loadAd() {
        JSONObject request;
        try {
            request = new JSONObject()
                    .put("partner", mPartnerConfig.getPartnerName())
                    .put("placement", mPartnerConfig.getPlacementId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        VolleyMan.getInstance().request(SDKHelper.getServerUrl(mContext, RequestConstants.NATIVE_AD), request,
                new VolleyMan.ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            onAd(new JSONObject(response));
                        } catch (JSONException e) {
                            onGGMediationFailed(CampaignErrorCodes.UNAVAILABLE_MEDIATION_FAILED);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        onGGMediationFailed(CampaignErrorCodes.UNAVAILABLE_MEDIATION_FAILED);
                    }
                });
    }

    /**
     * The ad: {"title", "cta", "icon", "image", "description", "redirection_url"}.
     */
    private void onAd(JSONObject ad) throws JSONException {
        NativeMediatedAsset asset = mPartnerConfig.getMediatedAsset();
        asset.setTitle(ad.getString("title"));
        asset.setCTA(ad.optString("cta"));
        asset.setIcon(ad.optString("icon"));
        asset.setImage(ad.optString("image"));
        asset.setDesc(ad.optString("description"));
        asset.setRedirectionUrl(ad.optString("redirection_url"));

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(mContext);
        title.setText(asset.getTitle());
        Button cta = new Button(mContext);
        cta.setText(asset.getCTA());
        cta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(asset.getRedirectionUrl()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                onGGAdLeftApp();
            }
        });
        layout.addView(title);
        layout.addView(cta);
        mAdView = new GGAdView(mContext, "native");
        mAdView.addView(layout);

        onGGMediationAdPrepared(mPartnerConfig);
        onGGAdLoaded();
    }

    @Override
    public GGAdView getAdView() {
        return mAdView;
    }

    /**
     * Nothing is held beyond the ad's view, which the signal handlers still read.
     */
    @Override
    public void destroyAd() {
    }
}
