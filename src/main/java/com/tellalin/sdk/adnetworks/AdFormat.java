package com.tellalin.sdk.adnetworks;

/**
 * The kinds of ad an AdConfig asks for.
 */
public enum AdFormat {
    VIDEO, INTERSTITIAL, BANNER
}
