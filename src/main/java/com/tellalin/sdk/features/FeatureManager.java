/*
 * Posts an empty body to /features. On success, the reply's "features" array is saved to
 * TellalinStorage as JSON text; on failure, only a debug line is logged and the stored features
 * are left as they were.
 */
package com.tellalin.sdk.features;

import android.content.Context;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.net.ApiClient;
import com.tellalin.sdk.utils.TellalinStorage;

import org.json.JSONObject;

/**
 * Fetches the app's in-game-ad features from the server into the storage.
 */
public final class FeatureManager {

    private static final FeatureManager instance = new FeatureManager();

    private FeatureManager() {
    }

    public static FeatureManager getInstance() {
        return instance;
    }

    public void fetchFeatures(final Context context) {
        ApiClient.post("/features", new JSONObject(), new Callbacks.WithSuccessAndFailure<JSONObject, String>() {
            @Override
            public void onSuccess(JSONObject result) {
                // When the reply has no "features" array, String.valueOf(null) stores the text
                // "null" rather than clearing the entry.
                TellalinStorage.getStore(context).setFeatures(String.valueOf(result.optJSONArray("features")));
            }

            @Override
            public void onFailure(String error) {
                Logger.d("features not fetched: " + error);
            }
        });
    }
}
