// Stand-in for the IronSource mediation SDK's adapter base class (the host that loads network adapters by
// reflection and drives them). Only the members the InMobi adapter uses, plus the add-listener calls a host makes.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractAdapter {

    private final String mProviderName;

    protected List<BannerSmashListener> mAllBannerSmashes = new CopyOnWriteArrayList<>();
    protected List<InterstitialSmashListener> mAllInterstitialSmashes = new CopyOnWriteArrayList<>();
    protected List<RewardedVideoSmashListener> mAllRewardedVideoSmashes = new CopyOnWriteArrayList<>();
    protected RewardedVideoSmashListener mActiveRewardedVideoSmash;
    protected InterstitialSmashListener mActiveInterstitialSmash;
    protected BannerSmashListener mActiveBannerSmash;
    protected IronSourceBannerLayout mIronSourceBanner;
    protected View mCurrentAdNetworkBanner;

    public AbstractAdapter(String providerName) {
        mProviderName = providerName;
    }

    public String getProviderName() {
        return mProviderName;
    }

    public void addRewardedVideoListener(RewardedVideoSmashListener listener) {
        mAllRewardedVideoSmashes.add(listener);
    }

    public void addInterstitialListener(InterstitialSmashListener listener) {
        mAllInterstitialSmashes.add(listener);
    }

    // The stand-in host runs without adapter debug logging.
    protected boolean isAdaptersDebugEnabled() {
        return false;
    }

    protected int getScreenWidthPixels(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    protected boolean isLargeScreen(Activity activity) {
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    protected void removeBannerViews() {
        if (mIronSourceBanner != null) {
            mIronSourceBanner.removeAllViews();
        }
        mCurrentAdNetworkBanner = null;
    }

    public abstract String getVersion();

    public abstract String getCoreSDKVersion();

    public abstract void setAge(int age);

    public abstract void setGender(String gender);

    public abstract void initRewardedVideo(Activity activity, String appKey, String userId, JSONObject config, RewardedVideoSmashListener listener);

    public abstract void fetchRewardedVideo(JSONObject config);

    public abstract boolean isRewardedVideoAvailable(JSONObject config);

    public abstract void showRewardedVideo(JSONObject config, RewardedVideoSmashListener listener);

    public abstract void initInterstitial(Activity activity, String appKey, String userId, JSONObject config, InterstitialSmashListener listener);

    public abstract void loadInterstitial(JSONObject config, InterstitialSmashListener listener);

    public abstract void showInterstitial(JSONObject config, InterstitialSmashListener listener);

    public abstract boolean isInterstitialReady(JSONObject config);

    protected abstract void addBannerListener(BannerSmashListener listener);

    protected abstract void removeBannerListener(BannerSmashListener listener);

    public abstract void initBanners(Activity activity, String appKey, String userId, JSONObject config);

    public abstract void loadBanner(IronSourceBannerLayout banner, JSONObject config, BannerSmashListener listener);

    public abstract void destroyBanner(IronSourceBannerLayout banner);
}
