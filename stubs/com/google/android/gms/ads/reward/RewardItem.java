/*
 * Stand-in for Google Mobile Ads' RewardItem (play-services-ads-lite 19.0.1 signatures): the
 * reward handed to onRewarded. The callers read nothing from it.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
