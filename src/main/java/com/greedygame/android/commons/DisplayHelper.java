package com.greedygame.android.commons;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayHelper {

    /** Metrics of the game's Activity, saved when the SDK is configured. */
    public static DisplayMetrics sMetrics;

    public static void saveMetrics(Activity activity) {
        sMetrics = activity.getResources().getDisplayMetrics();
    }

    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Black with the given opacity (0 to 1) as its alpha: 0.5 gives 0x80000000.
     */
    public static int getOpacityHexColor(float opacity) {
        return Math.round(opacity * 255) << 24;
    }
}
