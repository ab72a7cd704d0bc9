/*
 * Keeps the session's start time and count in TellalinStorage and reports each event as a POST to
 * /track with an "event" field. It never reads the answer. A session counts as active by the
 * stored time, which startSession and refreshSession set.
 */
package com.tellalin.sdk.session;

import android.content.Context;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.net.ApiClient;
import com.tellalin.sdk.utils.TellalinStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's sessions and per-network events, reported to the server. A session stays active for
 * 30 minutes after it was started or last refreshed.
 */
public final class NetworkTracker {

    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    private static final long SESSION_LENGTH = 30 * 60 * 1000;

    private NetworkTracker() {
    }

    public static boolean isActive() {
        Context context = AdManager.getInstance().getApplicationContext();
        // With no application context, no session is active. Otherwise a session refreshed 10
        // minutes ago is active and one refreshed 31 minutes ago is not.
        return context != null
                && System.currentTimeMillis() - TellalinStorage.getStore(context).getSessionTime() < SESSION_LENGTH;
    }

    public static void startSession(Context context) {
        TellalinStorage.getStore(context).setSessionTime(System.currentTimeMillis());
        track("session_start", new JSONObject());
    }

    public static void recordSession(Context context) {
        TellalinStorage store = TellalinStorage.getStore(context);
        // The count is stored before the event is built, so the reported count already includes
        // this session.
        store.setSessionCount(store.getSessionCount() + 1);
        try {
            track("session_record", new JSONObject().put("count", store.getSessionCount()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void refreshSession(Context context) {
        TellalinStorage.getStore(context).setSessionTime(System.currentTimeMillis());
    }

    public static void trackGratification(Context context, float vc) {
        try {
            track("gratification", new JSONObject().put("vc", vc));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void trackNetworkEvent(Context context, String networkId, NetworkTrackerEvents event) {
        try {
            track(event.name(), new JSONObject().put("networkId", networkId));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * posts an event to the server's /track
     */
    public static void track(String event, JSONObject details) {
        try {
            // put adds "event" to the caller's own object, so the details passed in are changed.
            ApiClient.post("/track", details.put("event", event), null);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
