/*
 * Sends one mediation reward report to /mediation with no callback, so the answer and any server
 * error are dropped. Only a failure to build the JSON is logged.
 */
package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.MediationData;

import org.json.JSONException;

/**
 * Reports a reward given through a mediated network to the server.
 */
public class SendMediationTask {

    private final MediationData data;

    public SendMediationTask(Context context, MediationData data) {
        this.data = data;
    }

    public void execute() {
        try {
            ApiClient.post("/mediation", data.toJson(), null);
        } catch (JSONException e) {
            Logger.printStackTrace("mediation report not sent", e);
        }
    }
}
