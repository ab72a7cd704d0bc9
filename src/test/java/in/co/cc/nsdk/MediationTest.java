/*
 * Tests the mediation waterfall across configured networks, read from the actions each net's
 * callbacks record in app.events. Cases cover hand-over to the next enabled priority when a
 * request times out, an ad ready before any request, weightage counts that keep a network for
 * several loads, caching from the top after each close, the retry limit when nothing fills,
 * networks set up with null callbacks, and switching the Zapr data SDK off. videoLoads gives the
 * order in which networks reported a loaded video.
 */
package in.co.cc.nsdk;

import static in.co.cc.nsdk.NsdkApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.redbricklane.zaprSdkBase.Zapr;

import in.co.cc.nsdk.ad.admob.AdMobAdsManager;
import in.co.cc.nsdk.ad.appnext.AppNextManager;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.startapp.StartAppAdsManager;
import in.co.cc.nsdk.ad.unity.UnityAdsManager;
import in.co.cc.nsdk.ad.zapr.ZaprAdsManager;
import in.co.cc.nsdk.ad.zedo.ZedoManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The waterfall across networks: hand-over on time-out (J9), the re-cache policies (J10), the
 * retry bound, networks set up without callbacks, and the Zapr data SDK (J13).
 */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    private NsdkApp app;

    @Before
    public void setUp() throws Exception {
        app = new NsdkApp(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * The networks whose "Video Loaded" events came, in order.
     */
    private List<String> videoLoads() {
        // Events read as "network|type|action", so the network is the text before the first "|".
        List<String> loads = new ArrayList<>();
        for (String event : app.events) {
            if (event.endsWith("|Video|Loaded")) loads.add(event.substring(0, event.indexOf('|')));
        }
        return loads;
    }

    @Test
    public void timeOutHandsOnToTheNextEnabledPriority() {
        NsdkApp.Net unity = app.net("Unity");
        NsdkApp.Net zedo = app.net("Zedo");
        NsdkApp.Net admob = app.net("AdMob");
        unity.config().set("game-1", 0, -1);
        // With these time-outs, after run(4) AdMob must still have heard nothing, and after two
        // more it must have been asked.
        UnityAdsManager.getInstance().setTimeOut(10, 5);
        zedo.config().set("zedo-1", 1, -1);
        // Zedo holds priority 1 but is disabled, so the hand-over skips it and goes to AdMob at
        // priority 2.
        ZedoManager.getInstance().disable();
        admob.config().set("unit-1", 2, -1);
        app.mediation(true, false, false, false);
        unity.init().getAsBoolean();
        admob.init().getAsBoolean();
        run(1);
        // Unity's ad became ready on its own; Unity asks its SDK for nothing, so a request made
        // now is never answered
        MediationManager.getInstance().cacheVideo(0);
        run(4);
        assertEquals(Collections.emptyList(), app.actions("AdMob", "Video"));
        run(2);

        // Unity's own Loaded comes first, then the request it never answers.
        assertEquals(Arrays.asList("Loaded", "Requested"), app.actions("Unity", "Video"));
        assertEquals(Collections.emptyList(), app.actions("Zedo", "Video"));
        assertEquals(Arrays.asList("Requested", "Loaded"), app.actions("AdMob", "Video"));
    }

    @Test
    public void anAdReadyBeforeAnyRequestReportsALoadTimeOfZero() {
        NsdkApp.Net unity = app.net("Unity");
        unity.config().set("game-1", 0, -1);
        app.mediation(true, false, false, false);
        unity.init().getAsBoolean();
        run(1);

        // Only Loaded, no Requested: the ad arrived with no request made.
        assertEquals(Arrays.asList("Loaded"), app.actions("Unity", "Video"));
        List<String> loads = AdsFunnelTest.logged("Loaded");
        // no request was waiting, so nothing was timed
        assertEquals(1, loads.size());
        // The regex needs 0 followed by "," or "}", so a time such as LoadTime=05 does not pass;
        // the line itself is the failure message.
        assertTrue(loads.get(0), loads.get(0).matches(".*LoadTime=0[,}].*"));
    }

    @Test
    public void weightageStaysOnANetworkForItsCountThenMovesOn() {
        NsdkApp.Net admob = app.net("AdMob");
        NsdkApp.Net appnext = app.net("AppNext");
        admob.config().set("unit-1", 0, -1);
        // Six loads are expected, the first cache and one after each of five shows: AdMob with
        // count 2 loads twice, AppNext with count 1 once, then the cycle repeats.
        AdMobAdsManager.getInstance().setWeightageCount(2, 1);
        appnext.config().set("unit-1", 1, -1);
        AppNextManager.getInstance().setWeightageCount(1, 1);
        app.mediation(true, true, false, false);
        admob.init().getAsBoolean();
        appnext.init().getAsBoolean();
        MediationManager.getInstance().cacheVideo(0);
        run(3);
        for (int shows = 0; shows < 5; shows++) {
            (admob.videoReady().getAsBoolean() ? admob : appnext).showVideo().run();
            run(3);
        }

        assertEquals(Arrays.asList("AdMob", "AdMob", "AppNext", "AdMob", "AdMob", "AppNext"), videoLoads());
    }

    @Test
    public void cacheFromTopAsksTheFirstPriorityAgainAfterEveryClose() {
        NsdkApp.Net admob = app.net("AdMob");
        NsdkApp.Net appnext = app.net("AppNext");
        // An empty unit id makes AdMob fail to load each time, so AppNext at priority 1 fills.
        admob.config().set("", 0, -1);
        appnext.config().set("unit-1", 1, -1);
        // Unlike the other tests the last flag is true: after AppNext's show closes, AdMob at
        // priority 0 is asked again and fails before AppNext loads again.
        app.mediation(true, false, false, true);
        admob.init().getAsBoolean();
        appnext.init().getAsBoolean();
        MediationManager.getInstance().cacheVideo(0);
        run(3);
        appnext.showVideo().run();
        run(3);

        assertEquals(Arrays.asList("Requested", "Fail to Load", "Requested", "Fail to Load"), app.actions("AdMob", "Video"));
        assertEquals(Arrays.asList("AppNext", "AppNext"), videoLoads());
    }

    @Test
    public void aWaterfallWithNothingToFillStopsAfterItsRetries() {
        NsdkApp.Net admob = app.net("AdMob");
        admob.config().set("", 0, -1);
        app.mediation(true, false, false, false);
        admob.init().getAsBoolean();
        MediationManager.getInstance().cacheVideo(0);
        // Sixty run steps give the waterfall room to use up its retries; the list must still stop
        // at four request-and-failure pairs.
        run(60);

        // the first request and three more from the top
        assertEquals(Collections.nCopies(4, "Requested Fail to Load"),
                Arrays.asList(String.join(" ", app.actions("AdMob", "Video")).split("(?<=Load) ")));
    }

    @Test
    public void networksSetUpWithoutAdCallbacksStillCache() {
        AdMobAdsManager admob = AdMobAdsManager.getInstance();
        app.net("AdMob").config().set("unit-1", 0, 0);
        admob.setPriorities(0, 0, 0, true, true);
        StartAppAdsManager startapp = StartAppAdsManager.getInstance();
        app.net("StartApp").config().set("app-1", -1, 0);
        app.mediation(false, false, false, false);

        // AdMob gets callbacks for its first argument only and StartApp none; every readiness
        // check must still turn true after caching.
        assertTrue(admob.init(app.activity, app.callbacks("AdMob"), null, null));
        assertTrue(startapp.init(app.activity, null, null));
        run(3);
        assertTrue(admob.isVideoAvailable());
        assertTrue(admob.isAdReady());
        assertTrue(admob.isBannerReady());
        assertTrue(startapp.isAdReady());
    }

    @Test
    public void zaprStartsOrKillsItsDataSdk() throws Exception {
        // Zapr's private static flag started is read by reflection to see whether the data SDK
        // runs.
        Field started = Zapr.class.getDeclaredField("started");
        started.setAccessible(true);
        app.net("Zapr").config().set("unit-1", 0, -1);
        app.mediation(false, false, false, false);
        ZaprAdsManager.getInstance().init(app.activity, app.callbacks("Zapr"), app.callbacks("Zapr"));
        run(1);
        assertTrue(started.getBoolean(null));

        // Disabling and then initialising the data SDK again must stop it, so the flag turns
        // false.
        ZaprAdsManager.getInstance().enableZaprDataSDK(false);
        ZaprAdsManager.getInstance().initZaprDataSDK(app.activity);
        assertFalse(started.getBoolean(null));
    }
}
