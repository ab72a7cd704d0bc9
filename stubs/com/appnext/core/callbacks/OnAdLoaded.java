/*
 * Stand-in for the AppNext SDK callback OnAdLoaded (stubs/, no real SDK here): called on the main
 * looper when a load finished; the placement id is handed back.
 */
package com.appnext.core.callbacks;

public interface OnAdLoaded {
    void adLoaded(String placementID);
}
