package com.tellalin.sdk.utils;

import com.tellalin.sdk.models.adcampaign.AdCampaign;

/**
 * Card checks: card 1 is the start card, card 2 the end card.
 */
public final class CardUtils {

    private CardUtils() {
    }

    public static boolean hasCard(AdCampaign campaign, int type) {
        return campaign != null && campaign.getCard(type) != null;
    }
}
