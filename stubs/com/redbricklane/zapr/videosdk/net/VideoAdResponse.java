/*
 * Stand-in for the Zapr SDK's video ad response (stubs/, no real SDK here): the caller only passes
 * it around, so it carries nothing.
 */
package com.redbricklane.zapr.videosdk.net;

public class VideoAdResponse {
}
