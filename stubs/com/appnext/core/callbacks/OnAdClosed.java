/*
 * Stand-in for the AppNext SDK callback OnAdClosed (stubs/, no real SDK here): called on the main
 * looper when the ad left the screen.
 */
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
