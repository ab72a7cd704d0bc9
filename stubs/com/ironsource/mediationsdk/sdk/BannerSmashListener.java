// Stand-in for the IronSource mediation SDK's banner listener, which the host registers with an adapter.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;

public interface BannerSmashListener {

    void onBannerInitSuccess();

    void onBannerInitFailed(IronSourceError error);

    void onBannerAdLoaded();

    void onBannerAdLoadFailed(IronSourceError error);

    void onBannerAdScreenPresented();

    void onBannerAdScreenDismissed();

    void onBannerAdClicked();

    void onBannerAdLeftApplication();

    void attachSmashToBanner(IronSourceBannerLayout banner);
}
