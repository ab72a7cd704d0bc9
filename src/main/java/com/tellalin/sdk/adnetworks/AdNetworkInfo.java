package com.tellalin.sdk.adnetworks;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One entry of the server's network list: network type 2 with integration type "SDK" is a
 * network mediated through its own SDK, whose rewards are reported to the server.
 */
public class AdNetworkInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String networkId;
    private final String name;
    private final int networkType;
    private final String integrationType;
    private final boolean tellalinNetwork;

    public AdNetworkInfo(JSONObject json) {
        networkId = json.optString("networkId");
        name = json.optString("name");
        networkType = json.optInt("networkType");
        integrationType = json.optString("integrationType");
        tellalinNetwork = json.optBoolean("isTellalinNetwork");
    }

    public String getNetworkId() {
        return networkId;
    }

    public String getName() {
        return name;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getIntegrationType() {
        return integrationType;
    }

    public boolean isTellalinNetwork() {
        return tellalinNetwork;
    }
}
