/*
 * Answers whether the SDK can call the server: a context is given, and AdManager's application id
 * and security key both hold non-blank text.
 */
package com.tellalin.sdk.utils;

import android.content.Context;

import com.tellalin.sdk.AdManager;

/**
 * Checks the application details set with setTellalinConfig.
 */
public final class AppDetailUtils {

    private AppDetailUtils() {
    }

    public static boolean isValid(Context context) {
        return context != null && AdNetworkRefresher.isNotEmpty(AdManager.getInstance().getApplicationId())
                && AdNetworkRefresher.isNotEmpty(AdManager.getInstance().getSecurityKey());
    }
}
