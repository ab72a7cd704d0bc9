/*
 * Stand-in for Google Mobile Ads' RewardedVideoAd (play-services-ads-lite 19.0.1 signatures);
 * MobileAds.getRewardedVideoAdInstance gives the working object.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {

    void loadAd(String adUnitId, AdRequest adRequest);

    void show();

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);
}
