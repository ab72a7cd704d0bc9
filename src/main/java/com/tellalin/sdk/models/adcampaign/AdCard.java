package com.tellalin.sdk.models.adcampaign;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A start (1) or end (2) card of a campaign; card type 1 is native (an image, a title and a
 * call-to-action button), 2 is MRAID (markup in creative).
 */
public class AdCard implements Serializable {

    private static final long serialVersionUID = 1L;
    private final int cardType;
    private final String imageUrl;
    private final String title;
    private final String ctaText;
    private final String clickUrl;
    private final String creative;

    public AdCard(JSONObject json) {
        cardType = json.optInt("cardType");
        imageUrl = json.optString("imageUrl", null);
        title = json.optString("title");
        ctaText = json.optString("ctaText");
        clickUrl = json.optString("clickUrl", null);
        creative = json.optString("creative");
    }

    public int getCardType() {
        return cardType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getCreative() {
        return creative;
    }
}
