/*
 * Checks that the ad events for one cached and shown video reach the AdsFunnelCallback given to
 * NAZARASDK.Analytics, in order and each carrying the user id, lifetime session and connection. It
 * also checks that the funnel's opportunity checks are logged once until a show. A proxy listener
 * records each hook name with its event map, and logged reads the funnel's own lines under the tag
 * nazara_ads_funnel. A second mediation call at the end must keep the user id and raise the
 * session count to 2.
 */
package in.co.cc.nsdk;

import static in.co.cc.nsdk.NsdkApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import in.co.cc.nsdk.ad.admob.AdMobAdsManager;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnelCallback;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Every ad event goes through AdsFunnel to NAZARASDK.Analytics, which hands it to the app's
 * AdsFunnelCallback (J12).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsFunnelTest {

    /**
     * Names and maps are added together, so index i in both lists is the same callback.
     */
    private final List<String> hooks = new ArrayList<>();
    private final List<HashMap<String, String>> events = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private AdsFunnelCallback listener() {
        return (AdsFunnelCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{AdsFunnelCallback.class},
                (proxy, method, args) -> {
                    hooks.add(method.getName());
                    // Each callback method is taken to receive the event map as its first
                    // argument; the cast is unchecked.
                    events.add((HashMap<String, String>) args[0]);
                    return null;
                });
    }

    /**
     * The funnel's own events, which reach only the log.
     */
    static List<String> logged(String action) {
        // Keeps only messages holding "Action=" plus the action, so other actions' lines drop out;
        // MediationTest reads load times through this too.
        return ShadowLog.getLogsForTag("nazara_ads_funnel").stream().map(item -> item.msg)
                .filter(msg -> msg.contains("Action=" + action)).collect(Collectors.toList());
    }

    @Test
    public void adEventsReachTheAppEnrichedAndOpportunitiesAreCheckedOncePerShow() throws Exception {
        NsdkApp app = new NsdkApp(Robolectric.buildActivity(Activity.class).setup().get());
        NsdkApp.Net admob = app.net("AdMob");
        admob.config().set("unit-1", 0, -1);
        app.mediation(true, false, false, false);
        NAZARASDK.Analytics.setAdsFunnelCallback(listener());
        admob.init().getAsBoolean();
        MediationManager.getInstance().cacheVideo(0);
        run(1);
        AdsFunnel funnel = AdsFunnel.getInstance();
        // Two spots before a show: the second must not log another opportunity check, so with the
        // one after the show the count below is 2.
        funnel.adsSpotLogEvent(AdsFunnel.videoNetwork, funnel.TYPE_VIDEO);
        funnel.adsSpotLogEvent(AdsFunnel.videoNetwork, funnel.TYPE_VIDEO);
        funnel.adsShowLogEvent(AdsFunnel.videoNetwork, funnel.TYPE_VIDEO);
        // A real show through the AdMob manager yields showVideoRequested through adsClosed, and
        // the hooks that follow show a new request round after the close.
        AdMobAdsManager.getInstance().showMIDVideo();
        run(1);
        funnel.adsSpotLogEvent(AdsFunnel.videoNetwork, funnel.TYPE_VIDEO);

        assertEquals(Arrays.asList("firstRequestSend", "requestSend", "adsLoaded", "showVideoRequested", "adsStarted",
                "adsGratify", "adsClosed", "firstRequestSend", "requestSend", "adsLoaded"), hooks);
        // the one active video network has sent its first request, of each round
        assertEquals("admob/", events.get(0).get("ads_network"));
        // Every event must carry the same user id, lifetime session "1" and connection "online",
        // as one session ran so far.
        String user = NAZARASDK.Util.getUserId();
        assertNotNull(user);
        for (HashMap<String, String> event : events) {
            assertEquals(user, event.get("user_id"));
            assertEquals("1", event.get("lifetime_session"));
            assertEquals("online", event.get("connection"));
        }
        // network/ready/priority, once until the show, then again for the next spot
        List<String> checks = logged("opportunitycheck");
        assertEquals(2, checks.size());
        for (String check : checks) assertTrue(check.contains("Ad Network=admob/true/0//"));
        assertTrue(checks.get(1).contains("spot_index=1"));
        // One opportunityToShow for the single adsShowLogEvent call, and the shown opportunity
        // reports priority 0.
        assertEquals(1, logged("opportunityToShow").size());
        assertTrue(logged("opportunityShown").get(0).contains("Priorities=0"));

        // the next session keeps the user and counts on
        app.mediation(true, false, false, false);
        assertEquals(user, NAZARASDK.Util.getUserId());
        // The repeated mediation call counts as the second lifetime session.
        assertEquals(2, NAZARASDK.Util.getLifeTimeSessionNumber());
    }
}
