package com.tellalin.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.analytics.AnalyticsDetails;
import com.tellalin.sdk.net.ApiClient;
import com.tellalin.sdk.session.NetworkTracker;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Refreshes what the network fetch needs (the advertising id) and, once the networks are fetched,
 * the app config every hour; plus the small helpers the SDK's views and analytics share.
 */
public final class AdNetworkRefresher {

    private static final long REFRESH_INTERVAL = 60 * 60 * 1000;
    private static Handler handler;
    private static Runnable scheduledRefresh;

    private AdNetworkRefresher() {
    }

    /**
     * refreshes the advertising id in the background
     */
    public static void requestRefresh(final Context context) {
        ApiClient.onBackground(new Runnable() {
            @Override
            public void run() {
                TellalinStorage.getStore(context).setAdId(
                        Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            }
        });
    }

    /**
     * calls back on the main thread once the refreshes asked for so far are done
     */
    public static void requestRefresh(Context context, final AdManager.ResumeCallback callback) {
        ApiClient.onBackground(new Runnable() {
            @Override
            public void run() {
                ApiClient.onMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete();
                    }
                });
            }
        });
    }

    /**
     * fetches the app config again after the refresh interval, and so on
     */
    public static void scheduleRefresh(final Context context) {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        if (scheduledRefresh != null) handler.removeCallbacks(scheduledRefresh);
        scheduledRefresh = new Runnable() {
            @Override
            public void run() {
                new ConfigFetcher(context, null).fetch();
                TellalinStorage.getStore(context).setLastFetchTime(System.currentTimeMillis());
                scheduleRefresh(context);
            }
        };
        handler.postDelayed(scheduledRefresh, REFRESH_INTERVAL);
    }

    /**
     * @return true for markup (an MRAID or HTML creative), false for a media file's URL
     */
    public static boolean isMraidCreative(String creative) {
        return creative != null && (creative.contains("mraid.js") || creative.trim().startsWith("<"));
    }

    public static boolean isNotEmpty(String value) {
        return value != null && value.trim().length() > 0;
    }

    public static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * reports an analytics event with its parameters to the server
     */
    public static void logAnalyticsEvent(Context context, String name, AnalyticsDetails details, Map<String, String> params) {
        try {
            NetworkTracker.track("analytics", new JSONObject().put("name", name).put("params", new JSONObject(params)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
