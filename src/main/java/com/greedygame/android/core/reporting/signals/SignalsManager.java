/*
 * Turns a signal and its key-value pairs into one JSON body and POSTs it, with no listener, to the
 * signals path. init must run first, since the game id and the URL both come from the helper it
 * stores.
 */
package com.greedygame.android.core.reporting.signals;

import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.VolleyMan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts each signal to the ad server as {"signal", "game_id", "data": {key: value}}.
 */
public class SignalsManager implements ISignalManager {
    private static final SignalsManager sInstance = new SignalsManager();

    private SDKHelper mSDKHelper;

    public static SignalsManager getInstance() {
        return sInstance;
    }

    @Override
    public void init(SDKHelper sdkHelper) {
        mSDKHelper = sdkHelper;
    }

    @Override
    public void onSignal(RequestConstants.Signals signal, SignalData... signalData) {
        try {
            JSONObject data = new JSONObject();
            for (SignalData entry : signalData) {
                // Each entry must carry a non-null SignalValue; if a key repeats, its last value
                // wins.
                String value = entry.getValue().getValue();
                // JSONObject.NULL keeps the key in the body, while put with null would drop it;
                // for example a null "ad_type" is sent as "data": {"ad_type": null}.
                data.put(entry.getKey(), value == null ? JSONObject.NULL : value);
            }
            JSONObject body = new JSONObject()
                    .put("signal", signal.toString())
                    .put("game_id", mSDKHelper.getGameId())
                    .put("data", data);
            VolleyMan.getInstance().request(mSDKHelper.getServerUrl(RequestConstants.SIGNALS), body, null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
