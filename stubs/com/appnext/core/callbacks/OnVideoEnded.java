/*
 * Stand-in for the AppNext SDK callback OnVideoEnded (stubs/, no real SDK here): called on the main
 * looper when a rewarded video played to its end.
 */
package com.appnext.core.callbacks;

public interface OnVideoEnded {
    void videoEnded();
}
