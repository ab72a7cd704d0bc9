package com.tellalin.sdk.models.adcampaign;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A start (1) or end (2) card of a campaign; card type 1 is native, 2 is MRAID.
 */
public class AdCard implements Serializable {

    private static final long serialVersionUID = 1L;
    private final int cardType;

    public AdCard(JSONObject json) {
        cardType = json.optInt("cardType");
    }

    public int getCardType() {
        return cardType;
    }
}
