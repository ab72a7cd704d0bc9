package com.tellalin.sdk.utils;

import android.content.Context;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.net.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the app config (frame images, IGA preload, back-button setting) into the storage.
 */
public class ConfigFetcher {

    private final Context context;
    private final Callbacks.WithSuccessAndFailure<JSONObject, String> listener;

    /**
     * @param listener told of the outcome; may be null
     */
    public ConfigFetcher(Context context, Callbacks.WithSuccessAndFailure<JSONObject, String> listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * @param configs the screens the config is asked for; none for the app's config
     */
    public void fetch(AdConfig... configs) {
        JSONArray screens = new JSONArray();
        for (AdConfig config : configs) screens.put(config.screenName);
        JSONObject body;
        try {
            body = new JSONObject().put("screens", screens);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        ApiClient.post("/config", body, new Callbacks.WithSuccessAndFailure<JSONObject, String>() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject config = result.optJSONObject("config");
                TellalinStorage.getStore(context).saveConfig(config);
                if (listener != null) listener.onSuccess(config);
            }

            @Override
            public void onFailure(String error) {
                Logger.d("config not fetched: " + error);
                if (listener != null) listener.onFailure(error);
            }
        });
    }
}
