package com.greedygame.android.core.mediation;

import com.greedygame.android.core.campaign.model.NativeMediatedAsset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The partner that fills a campaign: its name (admob, facebook or mopub), the kind of ad it fills
 * with, its placement, and the ad, empty until the partner's ad has loaded, with the campaign's
 * trackers.
 */
public class PartnerConfig {
    private final String mPartnerName;
    private final String mFillType;
    private final String mPlacementId;
    private final NativeMediatedAsset mMediatedAsset;

    /**
     * From the server's {"name", "fill_type", "placement", "trackers"}.
     */
    public PartnerConfig(JSONObject partner) throws JSONException {
        mPartnerName = partner.getString("name");
        mFillType = partner.getString("fill_type");
        mPlacementId = partner.getString("placement");
        JSONObject trackers = partner.optJSONObject("trackers");
        mMediatedAsset = new NativeMediatedAsset(null, null, null, null, null, null,
                trackers == null ? null : new MediationTrackerConfig(trackers));
    }

    public String getPartnerName() {
        return mPartnerName;
    }

    public String getFillType() {
        return mFillType;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public NativeMediatedAsset getMediatedAsset() {
        return mMediatedAsset;
    }
}
