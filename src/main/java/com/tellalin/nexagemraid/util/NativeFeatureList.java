package com.tellalin.nexagemraid.util;

import android.content.Context;

import java.util.List;

/**
 * The native features a creative may use (MRAID names: calendar, inlineVideo, sms, storePicture,
 * tel).
 */
public class NativeFeatureList {

    private final List<String> features;

    public NativeFeatureList(Context context, List<String> features) {
        this.features = features;
    }

    public boolean isSupported(String feature) {
        return features.contains(feature);
    }
}
