package com.tellalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.models.TellalinUserDetails;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.utils.FileUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Collections;

/**
 * The app's calls through TellalinAds against the ad-server stand-in.
 */
public class TellalinAdsTest extends TellalinTestBase {

    @Before
    public void configure() {
        // Both delegates are the same recorder, so every callback shows up in events.
        TellalinAds.setTellalinConfig("app-1", "key-1", activity);
        TellalinAds.VideoAd.setDelegate((TellalinAds.VideoAd.VideoAdDelegate) delegate);
        TellalinAds.Interstitial.setDelegate((TellalinAds.Interstitial.InterstitialDelegate) delegate);
    }

    @Test
    public void cachesRewardedVideoAndInterstitial() {
        TellalinAds.VideoAd.cacheRewarded("level");
        TellalinAds.Interstitial.cacheNonRewarded("menu");

        // the reward quantity is the campaign's vc
        assertEquals("videoAdCachingCompleted[level, true, 5.0]", awaitEvent("videoAdCachingCompleted"));
        // An interstitial carries no reward, so it reports false and a quantity of 0.0.
        assertEquals("interstitialCachingCompleted[menu, false, 0.0]", awaitEvent("interstitialCachingCompleted"));
    }

    @Test
    public void noCampaignFitsSoCachingFails() throws Exception {
        // With no campaigns in the app's data, the VIDEO request gets no fill, and the failure
        // message names the format.
        data.getJSONArray("apps").getJSONObject(0).remove("campaigns");
        TellalinAds.VideoAd.cacheRewarded("level");

        assertEquals("videoAdCachingFailed[level, true, no fill for VIDEO]", awaitEvent("videoAdCachingFailed"));
        // the network that failed is tracked as defaulted, not as a success
        await(() -> server.received("/track").stream().anyMatch(t -> "MEDIATION_NETWORK_DEFAULTED".equals(t.optString("event"))));
        assertTrue(server.received("/track").stream().noneMatch(t -> "MEDIATION_NETWORK_SUCCESS".equals(t.optString("event"))));
    }

    @Test
    public void configsOfAnotherInGameAdTypeDiffer() {
        AdConfig other = AdConfig.createWith("level", true, AdFormat.VIDEO);
        // igaType takes part in equality; two configs built from the same arguments compare equal,
        // as the show test relies on.
        other.igaType = 1;
        assertNotEquals(AdConfig.createWith("level", true, AdFormat.VIDEO), other);
    }

    @Test
    public void availabilityFollowsTheCache() {
        TellalinAds.VideoAd.checkRewardedAdAvailability("level");
        assertEquals("videoAdAvailabilityStatus[level, true, false]", awaitEvent("videoAdAvailabilityStatus"));
        // Cleared so that events holds only the status reported after caching.
        events.clear();

        TellalinAds.VideoAd.cacheRewarded("level");
        awaitEvent("videoAdCachingCompleted");
        TellalinAds.VideoAd.checkRewardedAdAvailability("level");
        assertEquals("videoAdAvailabilityStatus[level, true, true]", awaitEvent("videoAdAvailabilityStatus"));
    }

    @Test
    public void settingsReachTheRequests() throws Exception {
        TellalinAds.setThirdPartyUserId("user-42");
        TellalinUserDetails user = new TellalinUserDetails();
        user.setAge("30");
        TellalinAds.setUserDetails(user);
        // The map is form-encoded into one string, so the space in "a b" becomes '+', giving
        // "level=a+b".
        TellalinAds.setCallbackExtraParams(Collections.singletonMap("level", "a b"));
        TellalinAds.VideoAd.cacheRewarded("level");
        awaitEvent("videoAdCachingCompleted");

        JSONObject request = server.received("/campaign").get(0);
        assertEquals("user-42", request.getString("thirdPartyUserId"));
        assertEquals("30", request.getJSONObject("userDetails").getString("age"));
        assertEquals("level=a+b", request.getString("callbackParams"));
    }

    @Test
    public void showStartsTheAdActivityWithTheCachedCampaign() throws Exception {
        TellalinAds.VideoAd.cacheRewarded("level");
        awaitEvent("videoAdCachingCompleted");
        TellalinAds.VideoAd.showRewarded("level");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent intent = shadowOf(app).getNextStartedActivity();
        // a second show while the ad is up fails, and leaves the ad on screen its file
        TellalinAds.VideoAd.showRewarded("level");
        assertTrue(awaitEvent("videoAdFailedToShow").startsWith("videoAdFailedToShow[level, true, "));
        // The refused show starts no second activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("com.tellalin.sdk.TellalinAdActivity", intent.getComponent().getClassName());
        AdCampaign campaign = (AdCampaign) intent.getSerializableExtra("AD_CAMPAIGN");
        assertEquals("offer-video", campaign.getOfferId());
        assertEquals("video bytes", FileUtils.readFileContent(campaign.getInterstitialCreative(app)));
        assertEquals(AdConfig.createWith("level", true, AdFormat.VIDEO), intent.getSerializableExtra("AD_CONFIG"));
        // The network that filled the cache travels with the Intent, as AdNetworkInfo.
        assertEquals("7", ((AdNetworkInfo) intent.getSerializableExtra("AD_NETWORK_INFO")).getNetworkId());
        // The default passed here is true, so false means the extra was put explicitly.
        assertFalse(intent.getBooleanExtra("IS_SHOWCASE_APP", true));
    }

    @Test
    public void showWithNothingCachedFails() {
        TellalinAds.VideoAd.showRewarded("level");

        assertTrue(awaitEvent("videoAdFailedToShow").startsWith("videoAdFailedToShow[level, true, no ad cached"));
    }

    @Test
    public void gratificationIsReportedAndMediatedRewardsGoToTheServer() throws Exception {
        TellalinAds.VideoAd.cacheRewarded("level");
        awaitEvent("videoAdCachingCompleted");
        AdConfig video = AdConfig.createWith("level", true, AdFormat.VIDEO);
        JSONObject networks = new JSONObject().put("list", data.getJSONArray("apps").getJSONObject(0).getJSONArray("networks"));
        // Reports gratification for the first two networks in the app's list: 5 for the first and
        // 3 for the second.
        AdManager.getInstance().adGratified(video, 5, new AdNetworkInfo(networks.getJSONArray("list").getJSONObject(0)));
        AdManager.getInstance().adGratified(video, 3, new AdNetworkInfo(networks.getJSONArray("list").getJSONObject(1)));
        // Mediation reports go out asynchronously, so the test waits for one before inspecting the
        // requests.
        await(() -> !server.received("/mediation").isEmpty());

        assertEquals("videoAdGratified[level, true, 5.0]", awaitEvent("videoAdGratified"));
        assertTrue(server.received("/track").stream().anyMatch(t -> "gratification".equals(t.optString("event")) && t.optInt("vc") == 5));
        // only the mediated SDK network's reward is reported as mediation
        assertEquals(1, server.received("/mediation").size());
        assertEquals("9", server.received("/mediation").get(0).getString("networkId"));
        assertEquals(3.0, server.received("/mediation").get(0).getDouble("vc"), 0);
    }
}
