/*
 * Resolves a colour resource through Context.getColor from API 23 onward, and through the
 * deprecated Resources.getColor on older versions.
 */
package com.greedygame.android.commons.utilities;

import android.content.Context;
import android.os.Build;

public class ResourceUtils {

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorResId);
        }
        return context.getResources().getColor(colorResId);
    }
}
