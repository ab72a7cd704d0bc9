/*
 * Stand-in for the Zedo Watch and Engage SDK's listener: the events of its rewarded video.
 */
package com.zedo.watchandengagesdk.listener;

public interface AdBehavior {

    void onInitialized();

    void onInitializationFailed();

    void onAdLoaded();

    void onAdOpened();

    void onError();

    void onAdClicked();

    void onVideoStarted();

    void onAdLeftApplication();

    void onRewarded();

    void onAdClosed();
}
