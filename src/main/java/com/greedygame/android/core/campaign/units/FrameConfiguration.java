package com.greedygame.android.core.campaign.units;

import java.io.Serializable;

/**
 * What the UII screen shows: the unit's local image file, in its style.
 */
public class FrameConfiguration implements Serializable {
    private final String mPath;
    private final Style mStyle;

    public FrameConfiguration(String path, Style style) {
        mPath = path;
        mStyle = style;
    }

    public String getPath() {
        return mPath;
    }

    public Style getStyle() {
        return mStyle;
    }
}
