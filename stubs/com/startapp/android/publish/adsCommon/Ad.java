/*
 * Stand-in for the StartApp SDK's Ad: what the listeners get, with the reason of the last failure.
 */
package com.startapp.android.publish.adsCommon;

public class Ad {

    String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
