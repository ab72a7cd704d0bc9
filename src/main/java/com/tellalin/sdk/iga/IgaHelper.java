/*
 * Posts a screen name to /iga and reports the reply's "href", or the error, to AdManager under a
 * config built for that screen. Clicks on in-game ads are reported separately as "iga_click"
 * events through NetworkTracker.
 */
package com.tellalin.sdk.iga;

import android.content.Context;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.net.ApiClient;
import com.tellalin.sdk.session.NetworkTracker;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * In-game-ad assets: the server names, per screen, where the screen's assets are (href); a click
 * on an in-game ad is tracked.
 */
public class IgaHelper {

    public void fetchIgaAssets(Context context, List<AdNetwork> networks, String screenName) {
        // This config only carries the screen name, so AdManager's callbacks can tell which screen
        // the assets belong to.
        final AdConfig ac = AdConfig.createWith(screenName, false, null);
        JSONObject body;
        try {
            body = new JSONObject().put("screenName", screenName);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        ApiClient.post("/iga", body, new Callbacks.WithSuccessAndFailure<JSONObject, String>() {
            @Override
            public void onSuccess(JSONObject result) {
                // optString returns "" when "href" is missing, so a success can carry an empty
                // location.
                AdManager.getInstance().igaAssetsReady(ac, result.optString("href"));
            }

            @Override
            public void onFailure(String error) {
                AdManager.getInstance().igaAssetsFailed(ac, error);
            }
        });
    }

    public void trackClick(Context context, int storeType, String clickData) {
        try {
            // Sends the store type as a number and the click data unchanged; a JSON error is
            // thrown and nothing is tracked.
            NetworkTracker.track("iga_click", new JSONObject().put("storeType", storeType).put("click", clickData));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
