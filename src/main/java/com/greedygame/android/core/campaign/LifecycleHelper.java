package com.greedygame.android.core.campaign;

import android.content.Context;

/**
 * The application whose Activities the SDK serves.
 */
public class LifecycleHelper {
    private final Context mContext;

    public LifecycleHelper(Context context) {
        mContext = context;
    }
}
