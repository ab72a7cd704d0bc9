/*
 * Chooses an icon key for a call-to-action label by matching its whitespace-separated words
 * against keyword lists, returning "defaulticon" when no word matches.
 */
package com.greedygame.android.core.imageprocess.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public  class CtaUtils {

    private static HashMap<String, String[]> mCtaTextMap = new HashMap<>();

    private static final String DEFAULT_ICON = "defaulticon";

    public static String getCtaIconDrawable(String cta){

        String output = DEFAULT_ICON;

        // The keyword table is refilled on every call, but put replaces existing entries, so the
        // map always holds these seven keys and no keyword sits in two lists.
        mCtaTextMap.put("knowicon", new String[]{"learn", "read", "click", "started"});
        mCtaTextMap.put("learnicon", new String[]{"find", "discover", "check"});
        mCtaTextMap.put("downloadicon", new String[]{"download", "install", "app"});
        mCtaTextMap.put("playicon", new String[]{"watch", "video"});
        mCtaTextMap.put("buyicon", new String[]{"shop", "buy", "order"});
        mCtaTextMap.put("bookicon", new String[]{"book"});
        mCtaTextMap.put("signinicon", new String[]{"sign", "subscribe", "join", "register"});

        // Matching is whole-word and exact after lowercasing, so punctuation stays attached:
        // "Install!" matches nothing, while "Install Now" gives downloadicon.
        String[] splitCta = cta.split("\\s+");

        // The first matching word decides and the labelled break ends both loops; for "Shop and
        // Install", "shop" yields buyicon before "install" is reached.
        search:
        for (String text : splitCta) {
            text = text.toLowerCase();
            for (Map.Entry<String, String[]> ctaMap : mCtaTextMap.entrySet()) {
                if (Arrays.asList(ctaMap.getValue()).contains(text)) {
                    output = ctaMap.getKey();
                    break search;
                }
            }
        }
        return output;
    }
}
