// Stand-in for the IronSource mediation SDK's rewarded video listener, which the host registers with an adapter.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface RewardedVideoSmashListener {

    void onRewardedVideoAvailabilityChanged(boolean available);

    void onRewardedVideoAdShowFailed(IronSourceError error);

    void onRewardedVideoAdRewarded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();
}
