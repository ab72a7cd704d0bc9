/*
 * Stand-in for the AppNext SDK callback OnAdOpened (stubs/, no real SDK here): called on the main
 * looper when the ad went on screen.
 */
package com.appnext.core.callbacks;

public interface OnAdOpened {
    void adOpened();
}
