package com.tellalin.sdk.enums;

/**
 * NONE: a full-screen ad; IN_FEED: an out-stream video in the app's own layout.
 */
public enum OutStreamVideoType {
    NONE, IN_FEED
}
