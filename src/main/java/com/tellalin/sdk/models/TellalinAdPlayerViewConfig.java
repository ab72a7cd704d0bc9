package com.tellalin.sdk.models;

/**
 * The app's settings for the full-screen player.
 */
public class TellalinAdPlayerViewConfig {

    private boolean backButtonDisabled = false;

    public boolean isBackButtonDisabled() {
        return backButtonDisabled;
    }

    public void setBackButtonDisabled(boolean disabled) {
        backButtonDisabled = disabled;
    }
}
