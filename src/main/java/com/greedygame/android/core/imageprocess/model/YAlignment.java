package com.greedygame.android.core.imageprocess.model;

import java.util.HashMap;
import java.util.Map;

public enum  YAlignment {
    CENTER("center"),
    TOP("top"),
    BOTTOM("bottom");

    private String mValue;

    private static final Map<String, YAlignment> map = new HashMap<String, YAlignment>();

    /**
     * Case-insensitive; any unknown name gives CENTER, and a null name throws from toLowerCase.
     */
    public static YAlignment valueFor(String type) {
        YAlignment trackerType = map.get(type.toLowerCase());

        if(trackerType == null) {
            return YAlignment.CENTER;
        }
        return trackerType;
    }

    YAlignment(String value) {
        mValue = value;
    }

    public String toString() {
        return mValue.toUpperCase();
    }

    static {
        // Keys are the lower-case values, matching the lower-casing in valueFor.
        YAlignment[] alignments = YAlignment.values();
        for(YAlignment trackerType: alignments) {
            map.put(trackerType.mValue, trackerType);
        }
    }
}
