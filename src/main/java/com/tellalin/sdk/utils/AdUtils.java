/*
 * Builds one shared JSON object of device details and reports the connection type through
 * ConnectionUtils. init assembles the object from the package name, OS release, model and the
 * advertising id read from TellalinStorage at that moment. An id saved after init does not reach
 * it until init runs again.
 */
package com.tellalin.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device details sent with each request, and the connection's state.
 */
public final class AdUtils {

    /**
     * Starts empty, so a request built before init gets an object with no keys; init replaces it
     * rather than filling it in.
     */
    private static JSONObject deviceInfo = new JSONObject();

    private AdUtils() {
    }

    /**
     * collects the device details for the requests
     */
    public static void init(Context context) {
        try {
            deviceInfo = new JSONObject()
                    .put("packageName", context.getPackageName())
                    .put("osVersion", Build.VERSION.RELEASE)
                    .put("model", Build.MODEL)
                    .put("adId", TellalinStorage.getStore(context).getAdId());
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked and init declares nothing.
            throw new IllegalArgumentException(e);
        }
    }

    public static JSONObject getDeviceInfo() {
        // Hands out the shared object itself, so keys a caller adds are seen by later callers.
        return deviceInfo;
    }

    public static boolean isNetworkAvailable(Context context) {
        return ConnectionUtils.isConnected(context);
    }

    /**
     * @return "wifi", "mobile" or "none"
     */
    public static String getConnectionType(Context context) {
        // Checking connectivity first means info is non-null below, since isConnected is false
        // when there is no active network.
        if (!ConnectionUtils.isConnected(context)) return "none";
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Any connected type other than Wi-Fi, for example Ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
