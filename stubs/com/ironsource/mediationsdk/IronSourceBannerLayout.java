// Stand-in for the IronSource mediation SDK's banner container: the layout a host places in its activity and
// hands to the adapter, which adds the network's banner view to it.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.RelativeLayout;

public class IronSourceBannerLayout extends RelativeLayout {

    private final Activity mActivity;
    private final EBannerSize mSize;

    public IronSourceBannerLayout(Activity activity, EBannerSize size) {
        super(activity);
        mActivity = activity;
        mSize = size;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public EBannerSize getSize() {
        return mSize;
    }
}
