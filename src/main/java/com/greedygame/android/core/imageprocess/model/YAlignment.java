/*
 * Maps lowercase vertical alignment words to constants through a static lookup table filled once
 * at class load, and toString gives the uppercase form, so TOP prints as "TOP".
 */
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
     * Lowercases first, so "Bottom" resolves to BOTTOM; any unknown word such as "middle" falls
     * back to CENTER, and a null argument throws NullPointerException.
     */
    public static YAlignment valueFor(String type) {
        YAlignment alignment = map.get(type.toLowerCase());

        if(alignment == null) {
            return YAlignment.CENTER;
        }
        return alignment;
    }

    YAlignment(String value) {
        mValue = value;
    }

    public String toString() {
        return mValue.toUpperCase();
    }

    static {
        for(YAlignment alignment: YAlignment.values()) {
            map.put(alignment.mValue, alignment);
        }
    }
}
