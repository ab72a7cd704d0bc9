package com.greedygame.android.core.network;

/**
 * Paths on the ad server and the names of the signals sent to it.
 */
public class RequestConstants {
    public static final String CAMPAIGN = "campaign";
    public static final String SIGNALS = "signals";
    public static final String CRASH = "crash";
    public static final String NATIVE_AD = "native";

    /**
     * Each constant carries its wire name, which toString returns; AD_TYPE_KEY is a key name.
     */
    public enum Signals {
        GG_PREPARED("gg_prepared"),
        GG_FAILED("gg_failed"),
        GG_IMPRESSION("gg_impression"),
        GG_LOADED("gg_loaded"),
        GG_CLICK("gg_click"),
        GG_CLOSED("gg_closed"),
        GG_LEFTAPP("gg_leftapp"),
        GG_OPENED("gg_opened"),
        UII_OPEN("uii_open"),
        UII_CLOSE("uii_close"),
        AD_TYPE_KEY("ad_type");

        private final String mValue;

        Signals(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }
}
