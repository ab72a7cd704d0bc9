/*
 * Stand-in for the AppNext SDK's rewarded-video settings object (stubs/, no real SDK here): it
 * keeps the values it is given.
 */
package com.appnext.ads.fullscreen;

public class RewardedConfig {

    private String mode;
    private int multiTimerLength;
    private int rollCaptionTime;
    private String categories;
    private String postback;
    private boolean mute;
    private String videoLength;
    private String orientation;

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setMultiTimerLength(int multiTimerLength) {
        this.multiTimerLength = multiTimerLength;
    }

    public void setRollCaptionTime(int rollCaptionTime) {
        this.rollCaptionTime = rollCaptionTime;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public void setPostback(String postback) {
        this.postback = postback;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }
}
