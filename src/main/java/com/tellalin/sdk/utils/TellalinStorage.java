/*
 * Reads and writes the SDK's settings in one private SharedPreferences file. Every getStore call
 * wraps that same file, so all instances see the same values. Writers use apply, which updates
 * memory at once and writes to disk in the background. ConfigFetcher stores the server config
 * here, AdNetworkRefresher stores the fetch time and advertising id, and AdUtils and
 * ConnectionUtils read them back.
 */
package com.tellalin.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's stored state for the app: the app config from the server, fetch and session times,
 * the advertising id and the downloaded files.
 */
public class TellalinStorage {

    private final SharedPreferences prefs;

    private TellalinStorage(Context context) {
        prefs = context.getSharedPreferences("tellalin_prefs", Context.MODE_PRIVATE);
    }

    public static TellalinStorage getStore(Context context) {
        // A new wrapper is built on each call. Nothing is cached here, so holding on to an
        // instance gains nothing.
        return new TellalinStorage(context);
    }

    /**
     * stores the app config the server sent
     */
    public void saveConfig(JSONObject config) {
        // Keys missing from the config overwrite the stored values with defaults: optString gives
        // "", optBoolean false and optInt 0. For example, a config without backButtonSetting
        // resets it to 0, which leaves the decision to the app's player view config.
        prefs.edit()
                .putString("frameUrl", config.optString("frameUrl"))
                .putString("secondFrameUrl", config.optString("secondFrameUrl"))
                .putBoolean("igaPreloadEnabled", config.optBoolean("igaPreloadEnabled"))
                .putInt("backButtonSetting", config.optInt("backButtonSetting"))
                .apply();
    }

    public String getFrameUrl() {
        return prefs.getString("frameUrl", "");
    }

    public String getSecondFrameUrl() {
        return prefs.getString("secondFrameUrl", "");
    }

    public boolean isIgaPreloadEnabled() {
        return prefs.getBoolean("igaPreloadEnabled", false);
    }

    /**
     * @return 1: back allowed, -1: back blocked, else the app's player view config decides
     */
    public int getBackButtonSetting() {
        return prefs.getInt("backButtonSetting", 0);
    }

    public long getLastFetchTime() {
        return prefs.getLong("lastFetchTime", 0);
    }

    public void setLastFetchTime(long time) {
        prefs.edit().putLong("lastFetchTime", time).apply();
    }

    /**
     * @return the advertising id, "" when there is none
     */
    public String getAdId() {
        return prefs.getString("adId", "");
    }

    public void setAdId(String adId) {
        // Null is stored as "", so a null id reads back the same as no id.
        prefs.edit().putString("adId", adId == null ? "" : adId).apply();
    }

    public long getSessionTime() {
        return prefs.getLong("sessionTime", 0);
    }

    public void setSessionTime(long time) {
        prefs.edit().putLong("sessionTime", time).apply();
    }

    public int getSessionCount() {
        return prefs.getInt("sessionCount", 0);
    }

    public void setSessionCount(int count) {
        prefs.edit().putInt("sessionCount", count).apply();
    }

    public void setNotificationStartTime(long time) {
        prefs.edit().putLong("notificationStartTime", time).apply();
    }

    public void setFeatures(String features) {
        prefs.edit().putString("features", features).apply();
    }

    public void addDownloadedFile(String storageKey, String path) {
        // The set from getStringSet is copied before adding, because the returned set must not be
        // modified. Adding a path that is already there keeps a single entry.
        Set<String> files = new HashSet<>(prefs.getStringSet(storageKey, new HashSet<String>()));
        files.add(path);
        prefs.edit().putStringSet(storageKey, files).apply();
    }
}
