/*
 * Stand-in for the AppNext SDK callback OnAdClicked (stubs/, no real SDK here): called on the main
 * looper when the user tapped the ad.
 */
package com.appnext.core.callbacks;

public interface OnAdClicked {
    void adClicked();
}
