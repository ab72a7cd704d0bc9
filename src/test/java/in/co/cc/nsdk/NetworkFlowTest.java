/*
 * Runs each network and format pair from rows() through two flows. The first caches at init in
 * parallel mode, shows the ad and caches again. The second uses sequential mode, where a load that
 * fails passes the request to a second network. Each test builds a fresh NsdkApp, which resets the
 * managers' static state first. Results are read only from the recorded "network|Ad type|Action"
 * events.
 */
package in.co.cc.nsdk;

import static in.co.cc.nsdk.NsdkApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import in.co.cc.nsdk.ad.mediation.MediationManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * One network and one format at a time, as an app runs them: jobs J2-J4, J6-J10. A shown MobVista
 * interstitial is a dialog, which the user closes here.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class NetworkFlowTest {

    /**
     * Expected actions after the init's Requested and Loaded when a video is shown and closed,
     * ending with the re-cache.
     */
    private static final String VIDEO_SHOWN = "ShowVideo Started Gratified Closed Requested Loaded";
    /**
     * The same for a shown interstitial, which reports Opened instead of Started and Gratified.
     */
    private static final String AD_SHOWN = "ShowAd Opened Closed Requested Loaded";

    /**
     * The name pattern puts the network and type in each case's name, e.g. "AdMob Video".
     */
    @Parameters(name = "{0} {1}")
    public static List<Object[]> rows() {
        return Arrays.asList(new Object[][]{
                {"AdMob", "Video", VIDEO_SHOWN},
                {"AppNext", "Video", VIDEO_SHOWN},
                // a MobVista or Zapr video played to its end reports Gratified instead of Closed
                {"MobVista", "Video", "ShowVideo Started Gratified Requested Loaded"},
                {"Unity", "Video", "ShowVideo Started Gratified Requested Requested Loaded"},
                {"Zapr", "Video", "ShowVideo Started Gratified Requested Loaded"},
                {"Zedo", "Video", VIDEO_SHOWN},
                {"AdMob", "Interstitial", AD_SHOWN},
                {"AppNext", "Interstitial", AD_SHOWN},
                {"MobVista", "Interstitial", "ShowAd Closed Requested Loaded"},
                {"StartApp", "Interstitial", AD_SHOWN},
                {"Zapr", "Interstitial", AD_SHOWN}});
    }

    private final String network;
    private final String type;
    private final String shown;
    private NsdkApp app;

    /**
     * Each row's three values arrive here in order: the network, the type, and the expected
     * actions after a show.
     */
    public NetworkFlowTest(String network, String type, String shown) {
        this.network = network;
        this.type = type;
        this.shown = shown;
    }

    @Before
    public void setUp() throws Exception {
        app = new NsdkApp(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private boolean video() {
        return type.equals("Video");
    }

    private boolean ready(NsdkApp.Net net) {
        return video() ? net.videoReady().getAsBoolean() : net.adReady().getAsBoolean();
    }

    @Test
    public void parallelModeCachesAtInitShowsAndCachesAgain() {
        NsdkApp.Net net = app.net(network);
        // The format under test gets priority 0 and the other gets -1, which leaves it off.
        net.config().set("unit-1", video() ? 0 : -1, video() ? -1 : 0);
        app.mediation(false, false, false, false);
        assertTrue(net.init().getAsBoolean());
        // Three simulated seconds give the load queued at init time to finish.
        run(3);
        assertEquals(Arrays.asList("Requested", "Loaded"), app.actions(network, type));
        assertTrue(ready(net));

        (video() ? net.showVideo() : net.showAd()).run();
        run(1);
        // A show that opens a dialog, such as the MobVista interstitial, leaves it as the latest
        // dialog, and cancelling it plays the user's close. For other networks this is null and
        // the step is skipped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) dialog.cancel();
        run(3);
        List<String> actions = app.actions(network, type);
        // The first two actions are the init's Requested and Loaded, so the sublist from index 2
        // holds only what the show caused. For AdMob video that is "ShowVideo Started Gratified
        // Closed Requested Loaded".
        assertEquals(shown, String.join(" ", actions.subList(2, actions.size())));
        assertTrue(ready(net));
    }

    @Test
    public void failureHandsTheRequestToTheNextPriority() {
        // Picks a different network for the same format. For video it is Zedo, or AdMob when Zedo
        // is under test; for interstitials it is StartApp, or AdMob when StartApp is under test.
        String fallback = video() ? (network.equals("Zedo") ? "AdMob" : "Zedo") : (network.equals("StartApp") ? "AdMob" : "StartApp");
        NsdkApp.Net net = app.net(network);
        NsdkApp.Net next = app.net(fallback);
        // The empty id fills nothing, so the network at priority 0 fails. The fallback gets a real
        // id at priority 1.
        net.config().set("", video() ? 0 : -1, video() ? -1 : 0);
        next.config().set("unit-1", video() ? 1 : -1, video() ? -1 : 1);
        // Passing true selects sequential mode. Loading is started below by an explicit cache call
        // at priority 0.
        app.mediation(true, false, false, false);
        net.init().getAsBoolean();
        next.init().getAsBoolean();
        run(1);
        if (video()) MediationManager.getInstance().cacheVideo(0);
        else MediationManager.getInstance().cacheAds(0);
        run(3);

        // Video and interstitial callbacks spell the failure action with different capitals, so
        // the expected string depends on the type.
        assertTrue(app.actions(network, type).contains(video() ? "Fail to Load" : "Fail To Load"));
        assertFalse(ready(net));
        // The fallback records exactly one Requested and one Loaded, showing it was asked after
        // the failure.
        assertEquals(Arrays.asList("Requested", "Loaded"), app.actions(fallback, type));
    }
}
