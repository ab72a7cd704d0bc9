/*
 * Stand-in for the AppNext SDK callback OnAdError (stubs/, no real SDK here): called on the main
 * looper when a load or show failed, with the reason.
 */
package com.appnext.core.callbacks;

public interface OnAdError {
    void adError(String error);
}
