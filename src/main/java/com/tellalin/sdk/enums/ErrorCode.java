package com.tellalin.sdk.enums;

/**
 * Reasons an ad request stops before it reaches the server; toString() is the message the app gets.
 */
public enum ErrorCode {
    ERROR_NO_CONNECTION("no internet connection"),
    ERROR_MISSING_PERMISSION("INTERNET or ACCESS_NETWORK_STATE permission missing"),
    ERROR_INVALID_APP_DETAIL("invalid application id or security key");

    private final String message;

    ErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
