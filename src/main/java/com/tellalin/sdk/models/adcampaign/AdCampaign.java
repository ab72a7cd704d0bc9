package com.tellalin.sdk.models.adcampaign;

import android.content.Context;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * An ad as the server sends it. The creative is markup (MRAID) or the URL of a media file; once
 * the file is downloaded, getInterstitialCreative(context) gives its local path.
 */
public class AdCampaign implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String offerId;
    private final String momentId;
    private final String rewardType;
    private final double vc;
    private final String interstitialCreative;
    private final boolean is360;
    private final boolean vpaidAd;
    private final long bannerRefreshSeconds;
    private final String clickUrl;
    private final HashMap<Integer, AdCard> cards = new HashMap<>();
    private String localCreativePath = null;

    public AdCampaign(JSONObject json) {
        offerId = json.optString("offerId");
        // the server's placement and reward ids, sent back with a report on the ad
        momentId = json.optString("momentId");
        rewardType = json.optString("rewardType");
        vc = json.optDouble("vc", 0);
        interstitialCreative = json.optString("interstitialCreative");
        is360 = json.optBoolean("is360");
        vpaidAd = json.optBoolean("isVPAID");
        // seconds; -1 turns the refresh off
        bannerRefreshSeconds = json.optLong("bannerRefreshRate", 60);
        clickUrl = json.optString("clickUrl", null);
        JSONObject cardsJson = json.optJSONObject("cards");
        if (cardsJson != null) {
            for (Iterator<String> it = cardsJson.keys(); it.hasNext(); ) {
                String type = it.next();
                cards.put(Integer.valueOf(type), new AdCard(cardsJson.optJSONObject(type)));
            }
        }
    }

    public String getOfferId() {
        return offerId;
    }

    public String getMomentId() {
        return momentId;
    }

    public String getRewardType() {
        return rewardType;
    }

    public double getVc() {
        return vc;
    }

    /**
     * @return the downloaded file's path when there is one and a context is given, else the
     * creative as sent
     */
    public String getInterstitialCreative(Context context) {
        return context != null && localCreativePath != null ? localCreativePath : interstitialCreative;
    }

    public String getLocalCreativePath() {
        return localCreativePath;
    }

    public void setLocalCreativePath(String path) {
        localCreativePath = path;
    }

    /**
     * @return where a tap on the ad leads, null when nowhere
     */
    public String getClickUrl() {
        return clickUrl;
    }

    public boolean is360() {
        return is360;
    }

    public boolean isVPAIDAd() {
        return vpaidAd;
    }

    /**
     * @return the banner refresh period in ms, -1000 when the refresh is off
     */
    public long getBannerRefreshRate() {
        return bannerRefreshSeconds * 1000;
    }

    /**
     * @return card 1 (start) or 2 (end), null when the campaign has none
     */
    public AdCard getCard(int type) {
        return cards.get(type);
    }
}
