package com.greedygame.android.core.campaign.units;

import java.io.Serializable;

/**
 * How a unit's UII looks: the backdrop's opacity (0 to 1) and whether a tap outside the content
 * closes it.
 */
public class Style implements Serializable {
    private final float mOpacity;
    private final boolean mOutsideClose;

    public Style(float opacity, boolean outsideClose) {
        mOpacity = opacity;
        mOutsideClose = outsideClose;
    }

    public float getOpacity() {
        return mOpacity;
    }

    public boolean isOutsideClose() {
        return mOutsideClose;
    }
}
