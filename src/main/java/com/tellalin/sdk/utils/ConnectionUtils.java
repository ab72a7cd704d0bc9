/*
 * Runs static checks before a request: a URL scheme test, the active network's state, the two
 * manifest permissions requests need, and readiness, which is read from the last fetch time in
 * TellalinStorage.
 */
package com.tellalin.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tellalin.sdk.AdManager;

/**
 * Connectivity, permission and readiness checks made before the server is asked.
 */
public final class ConnectionUtils {

    private ConnectionUtils() {
    }

    public static boolean isValidUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isConnected(Context context) {
        if (context == null) return false;
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network, info is null and the device counts as not connected.
        return info != null && info.isConnected();
    }

    public static boolean hasPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return true once the networks were fetched for this app before
     */
    public static boolean isSdkReady() {
        Context context = AdManager.getInstance().getApplicationContext();
        // Zero, the default when no time was ever stored, means not ready.
        return context != null && TellalinStorage.getStore(context).getLastFetchTime() > 0;
    }
}
