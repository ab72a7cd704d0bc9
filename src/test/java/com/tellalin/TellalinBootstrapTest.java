/*
 * Checks the SDK's start-up on the first ad call against the local TellalinAdServer. On success
 * one network is kept, the frame URLs and back-button setting are stored, tracking starts and both
 * frames are cached, and a second ad call fetches nothing again. The other cases refuse the call
 * with no request to /networks when there is no connection or no app id, and pass a server refusal
 * to the delegate as a caching failure.
 */
package com.tellalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.enums.ErrorCode;
import com.tellalin.sdk.session.NetworkTracker;
import com.tellalin.sdk.utils.FileUtils;
import com.tellalin.sdk.utils.TellalinStorage;

import org.junit.Test;

/**
 * setTellalinConfig, then the first ad call fetches the networks and the app config once, starts
 * a session and downloads the interstitial frames.
 */
public class TellalinBootstrapTest extends TellalinTestBase {

    /**
     * One video config for the placement "level", passed by every test to cacheAd or
     * checkAdAvailability.
     */
    private final AdConfig video = AdConfig.createWith("level", true, AdFormat.VIDEO);

    /**
     * Passes the id and key through unchanged, so a test can give an empty id or a wrong key; the
     * cast holds because the base class's proxy delegate implements VideoAdDelegate.
     */
    private void configure(String appId, String key) {
        AdManager.getInstance().setTellalinConfig(appId, key, activity);
        AdManager.getInstance().setVideoAdDelegate((TellalinAds.VideoAd.VideoAdDelegate) delegate);
    }

    @Test
    public void firstAdCallBootstrapsOnce() throws Exception {
        configure("app-1", "key-1");
        AdManager.getInstance().cacheAd(video);
        awaitEvent("videoAdCachingCompleted");

        // the mediated SDK network has no adapter here: only the own network is kept
        assertEquals(1, AdManager.getInstance().getAdNetworks().size());
        // The kept network must carry id "7" from the server data the base class loads.
        assertEquals("7", AdManager.getInstance().getAdNetworks().get(0).getAdNetworkInfo().getNetworkId());
        TellalinStorage store = TellalinStorage.getStore(app);
        assertTrue(store.getFrameUrl().endsWith("/files/frame1.png"));
        assertEquals(1, store.getBackButtonSetting());
        assertTrue(NetworkTracker.isActive());
        // Session start must be the first event the server recorded on /track.
        assertEquals("session_start", server.received("/track").get(0).getString("event"));

        // Frame downloads can finish after the caching event, so the test polls until the second
        // frame is on disk before it reads both files.
        await(() -> FileUtils.isFileCached(app, store.getSecondFrameUrl(), "TELLALIN"));
        assertEquals("frame one", FileUtils.readFileContent(FileUtils.buildFilePath(store.getFrameUrl(), "TELLALIN")));
        assertEquals("frame two", FileUtils.readFileContent(FileUtils.buildFilePath(store.getSecondFrameUrl(), "TELLALIN")));

        // A second ad call after start-up; the counts below show that /networks and /config were
        // each asked only once across both calls.
        AdManager.getInstance().checkAdAvailability(video);
        awaitEvent("videoAdAvailabilityStatus");
        assertEquals(1, server.received("/networks").size());
        assertEquals(1, server.received("/config").size());
    }

    @Test
    public void withoutConnectionNothingIsAsked() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the SDK sees no connection: the failure must name
        // ERROR_NO_CONNECTION, and the server must record no /networks request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        configure("app-1", "key-1");
        AdManager.getInstance().cacheAd(video);

        assertTrue(awaitEvent("videoAdCachingFailed").contains(ErrorCode.ERROR_NO_CONNECTION.toString()));
        assertTrue(server.received("/networks").isEmpty());
    }

    @Test
    public void emptyAppIdIsRefusedBeforeAsking() {
        // An empty app id is refused on the device: the failure names ERROR_INVALID_APP_DETAIL and
        // no request reaches /networks.
        configure("", "key-1");
        AdManager.getInstance().cacheAd(video);

        assertTrue(awaitEvent("videoAdCachingFailed").contains(ErrorCode.ERROR_INVALID_APP_DETAIL.toString()));
        assertTrue(server.received("/networks").isEmpty());
    }

    @Test
    public void serverRefusalReachesTheApp() {
        configure("app-1", "wrong-key");
        AdManager.getInstance().cacheAd(video);

        // The server's refusal text reaches the delegate unchanged, and since no network list was
        // set, getAdNetworks stays null.
        assertTrue(awaitEvent("videoAdCachingFailed").contains("unknown app id or wrong security key"));
        assertNull(AdManager.getInstance().getAdNetworks());
    }
}
