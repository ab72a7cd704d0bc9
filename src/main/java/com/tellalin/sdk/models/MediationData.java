package com.tellalin.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reward given through a mediated network, reported to the server by SendMediationTask.
 */
public class MediationData {

    private String networkId;
    private double vc;

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public void setVc(double vc) {
        this.vc = vc;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("networkId", networkId).put("vc", vc);
    }
}
