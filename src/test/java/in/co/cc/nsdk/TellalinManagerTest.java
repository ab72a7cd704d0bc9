/*
 * Runs the Tellalin manager against the com.tellalin SDK through the inherited test base, which
 * supplies activity, app, data and await. One test caches and shows both formats and checks each
 * reloads afterwards. Another checks that an empty reply hands video caching to AdMob in
 * sequential mode. Each show is completed by reading the ad activity's intent and calling the
 * SDK's AdManager by hand.
 */
package in.co.cc.nsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tellalin.TellalinTestBase;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;

import in.co.cc.nsdk.ad.mediation.MediationManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The Tellalin network manager over the in-tree com.tellalin part and its ad-server stand-in.
 */
public class TellalinManagerTest extends TellalinTestBase {

    private NsdkApp nsdk;

    @Before
    public void setUpApp() throws Exception {
        // A fresh NsdkApp per test resets the managers' static state before anything is
        // configured.
        nsdk = new NsdkApp(activity);
    }

    /**
     * Shows, then tells the SDK what its ad screen tells it as the ad plays and closes.
     */
    private void showAndPlay(Runnable show, boolean rewarded) {
        show.run();
        // The ad activity starts asynchronously, so the test waits until Robolectric records a
        // started activity.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tellalin.sdk.TellalinAdActivity", intent.getComponent().getClassName());
        AdConfig config = (AdConfig) intent.getSerializableExtra("AD_CONFIG");
        AdNetworkInfo network = (AdNetworkInfo) intent.getSerializableExtra("AD_NETWORK_INFO");
        // The config and network info come from the intent's extras, so the reports concern the ad
        // just shown. They are sent as displayed, then gratified with 5 if rewarded, then closed.
        AdManager.getInstance().adDisplayed(config, network);
        if (rewarded) AdManager.getInstance().adGratified(config, 5, network);
        AdManager.getInstance().adClosed(config, network);
    }

    @Test
    public void videoAndInterstitialAreCachedShownAndCachedAgain() {
        NsdkApp.Net tellalin = nsdk.net("Tellalin");
        // Gives priority 0 to both video and interstitial.
        tellalin.config().set("app-1", 0, 0);
        nsdk.mediation(false, false, false, false);
        assertTrue(tellalin.init().getAsBoolean());
        // Both formats cache at init, and the test waits until each has reported Loaded.
        await(() -> nsdk.actions("Tellalin", "Video").contains("Loaded") && nsdk.actions("Tellalin", "Interstitial").contains("Loaded"));
        assertTrue(tellalin.videoReady().getAsBoolean());
        assertTrue(tellalin.adReady().getAsBoolean());

        showAndPlay(tellalin.showVideo(), true);
        // The count of 8 is the 2 init actions, 4 from the show (ShowVideo, Started, Gratified,
        // Closed) and 2 from the reload.
        await(() -> nsdk.actions("Tellalin", "Video").size() == 8);
        assertEquals(Arrays.asList("Requested", "Loaded", "ShowVideo", "Started", "Gratified", "Closed", "Requested", "Loaded"),
                nsdk.actions("Tellalin", "Video"));

        showAndPlay(tellalin.showAd(), false);
        // The count of 7 is 2 + ShowAd, Opened, Closed + 2; there is no Gratified because rewarded
        // is false.
        await(() -> nsdk.actions("Tellalin", "Interstitial").size() == 7);
        assertEquals(Arrays.asList("Requested", "Loaded", "ShowAd", "Opened", "Closed", "Requested", "Loaded"),
                nsdk.actions("Tellalin", "Interstitial"));
    }

    @Test
    public void noFillHandsTheVideoToTheNextPriority() throws Exception {
        // Leaves the first app in the server data with no campaigns, so Tellalin's request fails.
        data.getJSONArray("apps").getJSONObject(0).remove("campaigns");
        NsdkApp.Net tellalin = nsdk.net("Tellalin");
        NsdkApp.Net admob = nsdk.net("AdMob");
        tellalin.config().set("app-1", 0, -1);
        admob.config().set("unit-1", 1, -1);
        nsdk.mediation(true, false, false, false);
        tellalin.init().getAsBoolean();
        admob.init().getAsBoolean();
        // Caching video from priority 0 starts with Tellalin.
        MediationManager.getInstance().cacheVideo(0);
        await(() -> nsdk.actions("AdMob", "Video").contains("Loaded"));

        // Tellalin records the failure, then AdMob at priority 1 loads.
        assertEquals(Arrays.asList("Requested", "Fail to Load"), nsdk.actions("Tellalin", "Video"));
        assertEquals(Arrays.asList("Requested", "Loaded"), nsdk.actions("AdMob", "Video"));
    }
}
