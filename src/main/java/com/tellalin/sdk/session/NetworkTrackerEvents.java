package com.tellalin.sdk.session;

/**
 * Per-network events reported to the server.
 */
public enum NetworkTrackerEvents {
    MEDIATION_NETWORK_SUCCESS, MEDIATION_NETWORK_DEFAULTED
}
