package com.greedygame.android.core.campaign;

import com.greedygame.android.core.campaign.units.Style;

import java.util.List;

/**
 * One unit of a campaign: where its image comes from (the asset file, or the unit's template in a
 * partner fill), the style of its UII, its impression trackers and, once cached or rendered, the
 * local file.
 */
public class Asset {
    private final String mUnitId;
    private final String mUrl;
    private final Style mStyle;
    private final List<String> mImpressionTrackers;
    private volatile String mPath;

    public Asset(String unitId, String url, Style style, List<String> impressionTrackers) {
        mUnitId = unitId;
        mUrl = url;
        mStyle = style;
        mImpressionTrackers = impressionTrackers;
    }

    public String getUnitId() {
        return mUnitId;
    }

    public String getUrl() {
        return mUrl;
    }

    public Style getStyle() {
        return mStyle;
    }

    public List<String> getImpressionTrackers() {
        return mImpressionTrackers;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }
}
