/*
 * Builds one waterfall entry from the server's JSON and keeps the format names the entry lists, so
 * a config is supported only when its AdFormat name is among them. Campaigns are requested by
 * posting the network id, screen, format, reward flag and size to /campaign. cacheAd then
 * downloads the creative file when it is a plain URL and stores the local path on the campaign
 * before reporting success. showAd hands the campaign, config and network info to
 * TellalinAdActivity. Banners use the same request with no download.
 */
package com.tellalin.sdk.adnetworks;

import android.content.Context;
import android.content.Intent;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.banners.BannerUnit;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.ApiClient;
import com.tellalin.sdk.net.FileDownloadTask;
import com.tellalin.sdk.utils.AdNetworkRefresher;
import com.tellalin.sdk.utils.ConnectionUtils;
import com.tellalin.sdk.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's own network: campaigns come from the ad server, and are shown in TellalinAdActivity.
 */
public class TellalinNetwork extends AdNetwork {

    /**
     * Holds names exactly as they appear in the server's "formats" array, compared against
     * AdFormat.name(), so case must match, e.g. "BANNER".
     */
    private final Set<String> formats = new HashSet<>();

    public TellalinNetwork(JSONObject json) {
        super(new AdNetworkInfo(json));
        JSONArray list = json.optJSONArray("formats");
        // A missing "formats" array leaves the set empty, so supportsAdConfig is false for every
        // config.
        for (int i = 0; list != null && i < list.length(); i++) formats.add(list.optString(i));
    }

    @Override
    public boolean isInitialised() {
        // Needs no setup, so AdHelper's waterfall never skips this network for being
        // uninitialised.
        return true;
    }

    @Override
    public boolean supportsAdConfig(AdConfig adConfig) {
        return formats.contains(adConfig.adFormat.name());
    }

    private void requestCampaign(AdConfig adConfig, final Callbacks.WithSuccessAndFailure<AdCampaign, String> callback) {
        JSONObject body;
        try {
            body = new JSONObject().put("networkId", getAdNetworkInfo().getNetworkId())
                    .put("screenName", adConfig.screenName).put("format", adConfig.adFormat.name())
                    .put("rewarded", adConfig.isRewarded).put("width", adConfig.sWidth).put("height", adConfig.sHeight);
        } catch (JSONException e) {
            // A JSON error becomes an unchecked exception, so no request is sent and the callback
            // is never called.
            throw new IllegalArgumentException(e);
        }
        ApiClient.post("/campaign", body, new Callbacks.WithSuccessAndFailure<JSONObject, String>() {
            @Override
            public void onSuccess(JSONObject result) {
                callback.onSuccess(new AdCampaign(result.optJSONObject("campaign")));
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * fetches a campaign and downloads its media file; markup and VPAID creatives are used as sent
     */
    @Override
    public void cacheAd(AdConfig adConfig, final Callbacks.WithSuccessAndFailure<AdCampaign, String> callback) {
        requestCampaign(adConfig, new Callbacks.WithSuccessAndFailure<AdCampaign, String>() {
            @Override
            public void onSuccess(final AdCampaign campaign) {
                String creative = campaign.getInterstitialCreative(null);
                // VPAID ads, MRAID markup and anything that is not a valid URL succeed at once,
                // with no local creative path set.
                if (campaign.isVPAIDAd() || AdNetworkRefresher.isMraidCreative(creative) || !ConnectionUtils.isValidUrl(creative)) {
                    callback.onSuccess(campaign);
                    return;
                }
                AdManager manager = AdManager.getInstance();
                new FileDownloadTask(manager.getApplicationContext(), creative, FileUtils.buildFilePath(creative, "CREATIVES"),
                        FileUtils.getStorageKey(manager.getApplicationId()), new FileDownloadTask.DownloadListener() {
                    @Override
                    public void onProgress(double progress) {
                    }

                    @Override
                    public void onSuccess(String outputFile) {
                        // The path is set before success so that AdHelper.clearAdCache can later
                        // find and delete the downloaded file.
                        campaign.setLocalCreativePath(outputFile);
                        callback.onSuccess(campaign);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // The prefixed message becomes AdHelper's last error if it moves on to the
                        // next network.
                        callback.onFailure("creative download failed: " + errorMsg);
                    }
                }).execute();
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * starts TellalinAdActivity with the campaign
     */
    @Override
    public void showAd(AdConfig adConfig, AdCampaign campaign) {
        Context context = AdManager.getInstance().getApplicationContext();
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context. IS_SHOWCASE_APP is true when the app id equals "ShowCaseAppId", ignoring case.
        Intent intent = new Intent(context, TellalinAdActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("AD_CAMPAIGN", campaign)
                .putExtra("AD_CONFIG", adConfig)
                .putExtra("AD_NETWORK_INFO", getAdNetworkInfo())
                .putExtra("IS_SHOWCASE_APP", "ShowCaseAppId".equalsIgnoreCase(AdManager.getInstance().getApplicationId()));
        context.startActivity(intent);
    }

    @Override
    public void loadBannerAd(AdConfig adConfig, BannerUnit bannerUnit, Callbacks.WithSuccessAndFailure callback) {
        // Banner campaigns skip the creative download, so the raw callback gets the AdCampaign as
        // the server sent it.
        requestCampaign(adConfig, callback);
    }

    /**
     * nothing to release: the banner's MRAID views are torn down by its BannerUnit
     */
    @Override
    public void destroyBannerAd(AdConfig adConfig) {
    }
}
