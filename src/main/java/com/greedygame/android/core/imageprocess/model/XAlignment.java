/*
 * Maps lowercase horizontal alignment words to constants through a static lookup table filled once
 * at class load, and toString gives the uppercase form, so LEFT prints as "LEFT".
 */
package com.greedygame.android.core.imageprocess.model;

import java.util.HashMap;
import java.util.Map;

public enum XAlignment {
    CENTER("center"),
    LEFT("left"),
    RIGHT("right");

    private String mValue;

    private static final Map<String, XAlignment> map = new HashMap<String, XAlignment>();

    /**
     * Lowercases first, so "Left" resolves to LEFT; any unknown word such as "middle" falls back
     * to CENTER, and a null argument throws NullPointerException.
     */
    public static XAlignment valueFor(String type) {
        XAlignment alignment = map.get(type.toLowerCase());

        if(alignment == null) {
            return XAlignment.CENTER;
        }
        return alignment;
    }

    XAlignment(String value) {
        mValue = value;
    }

    public String toString() {
        return mValue.toUpperCase();
    }

    static {
        for(XAlignment alignment: XAlignment.values()) {
            map.put(alignment.mValue, alignment);
        }
    }
}
