/*
 * Stand-in for Google Mobile Ads' AdRequest (play-services-ads-lite 19.0.1 signatures). The
 * request carries nothing: a load succeeds or fails from the ad unit id it is given.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static final class Builder {
        public final AdRequest build() {
            return new AdRequest();
        }
    }
}
