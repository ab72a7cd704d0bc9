package com.greedygame.android.core.mediation;

import android.content.Context;

/**
 * The view a partner's ad is shown in, with the kind of ad it holds (e.g. "native").
 */
public class GGAdView extends CustomViewGroup {
    private final String mAdType;

    public GGAdView(Context context, String adType) {
        super(context);
        mAdType = adType;
    }

    public String getAdType() {
        return mAdType;
    }
}
