/*
 * Posts the app id and key to /networks and builds AdNetwork objects from the answer's "networks"
 * array, in the server's order. Only entries flagged isTellalinNetwork become networks, and every
 * other entry is logged by name. ApiClient's failures are passed on unchanged, and both outcomes
 * reach the callback on the main thread.
 */
package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.adnetworks.TellalinNetwork;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.Callbacks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the app's ordered list of ad networks (the waterfall) from the server.
 */
public final class NetworkLoader {

    private NetworkLoader() {
    }

    public static void fetchNetworks(Context context, String appId, String securityKey, final NetworksCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("appId", appId).put("securityKey", securityKey);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        ApiClient.post("/networks", body, new Callbacks.WithSuccessAndFailure<JSONObject, String>() {
            @Override
            public void onSuccess(JSONObject result) {
                List<AdNetwork> networks = new ArrayList<>();
                JSONArray list = result.optJSONArray("networks");
                // A missing "networks" array yields an empty list rather than a failure.
                for (int i = 0; list != null && i < list.length(); i++) {
                    // Entries keep their array order, and that order is the waterfall order the
                    // caller tries.
                    JSONObject entry = list.optJSONObject(i);
                    // only the SDK's own network is built in; other entries need their SDK's adapter
                    if (entry.optBoolean("isTellalinNetwork")) {
                        networks.add(new TellalinNetwork(entry));
                    } else {
                        Logger.i("no adapter for network " + entry.optString("name"));
                    }
                }
                // The list may be empty, for example when every entry names a third-party network.
                callback.onSuccess(networks);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    public interface NetworksCallback {
        void onFailure(String errorMsg);

        void onSuccess(List<AdNetwork> networks);
    }
}
