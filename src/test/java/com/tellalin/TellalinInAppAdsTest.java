/*
 * Tests ads shown inside the app's own views. Setup adds a non-rewarded VIDEO campaign with offer
 * id "feed" and in-game assets for the screen "lobby" to the server data, then configures the SDK
 * and gives every media file a length of 1000 ms. The out-stream tests either place a video layout
 * in an app container and play it to the end, or fail with no fill. The in-game test fetches
 * assets per screen and tracks a click. The showcase tests use the ArchivingWebView shadow to
 * check that app id ShowCaseAppId keeps an archive it loads from file when offline, and app-1
 * keeps none.
 */
package com.tellalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewShowCaseLayout;
import com.tellalin.sdk.userinterface.view.layout.TellalinVideoLayout;
import com.tellalin.sdk.utils.FileUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Ads in the app's own views: out-stream video in the app's container, in-game ad
 * assets, and the showcase MRAID layout. Robolectric plays no media and runs no JavaScript:
 * ShadowMediaPlayer gives every video a second's length and calls back as the player would, and
 * the test makes the page-finished call a real WebView would make.
 */
public class TellalinInAppAdsTest extends TellalinTestBase {

    @Before
    public void configure() throws Exception {
        // Edits the parsed server data in place; edits here, and later inside a test, are expected
        // to change what the server answers.
        JSONObject appData = data.getJSONArray("apps").getJSONObject(0);
        appData.getJSONArray("campaigns").put(new JSONObject("{'format': 'VIDEO', 'rewarded': false, 'offerId': 'feed', 'interstitialCreative': '/files/video.mp4'}"));
        appData.put("igaAssets", new JSONObject("{'lobby': '/files/lobby.zip'}"));
        TellalinAds.setTellalinConfig("app-1", "key-1", activity);
        TellalinAds.OSAds.setDelegate((TellalinAds.OSAds.OSAdsDelegate) delegate);
        TellalinAds.InGameAd.setDelegate((TellalinAds.InGameAd.IGADelegate) delegate);
        // MediaInfo(1000, 0) makes each video 1000 ms long, so idling the main looper for 1100 ms
        // plays it past its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void outStreamVideoPlaysInTheAppsContainer() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // The 300 given here becomes the child view's layout height, as the assertion below
        // checks.
        TellalinAds.OSAds.loadAdInContainer(activity, "feed", container, 300, (TellalinAds.OSAds.OSAdsDelegate) delegate);

        assertEquals("adReady[feed]", awaitEvent("adReady"));
        assertTrue(container.getChildAt(0) instanceof TellalinVideoLayout);
        assertEquals(300, container.getChildAt(0).getLayoutParams().height);
        assertEquals("adDisplayed[feed]", awaitEvent("adDisplayed"));
        // 1100 ms of looper time passes the 1000 ms media length, which must lead to adCompleted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("adCompleted[feed]", awaitEvent("adCompleted"));

        // Destroying by the same id "feed" must take the layout out of the container again.
        TellalinAds.OSAds.destroyAdInContainer("feed");
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void outStreamWithoutACampaignFailsToShow() throws Exception {
        // Campaigns are removed after configure; the load still asks the server, which now has no
        // VIDEO campaign, so the delegate hears no fill and the container stays empty.
        data.getJSONArray("apps").getJSONObject(0).remove("campaigns");
        FrameLayout container = new FrameLayout(activity);
        TellalinAds.OSAds.loadAdInContainer(activity, "feed", container, 300, (TellalinAds.OSAds.OSAdsDelegate) delegate);

        assertEquals("adFailedToShow[feed, no fill for VIDEO]", awaitEvent("adFailedToShow"));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void inGameAssetsAreFetchedPerScreenAndClicksTracked() throws Exception {
        TellalinAds.InGameAd.fetchAssets("lobby");
        // The asset URL carries the server's port, which changes per run, hence the regex; a
        // screen with no assets ("shop") fails with its name in the message.
        assertTrue(awaitEvent("igaAssetsReady").matches("igaAssetsReady\\[lobby, http://127.0.0.1:\\d+/files/lobby.zip]"));
        TellalinAds.InGameAd.fetchAssets("shop");
        assertEquals("igaAssetsFailed[shop, no in-game ad assets for shop]", awaitEvent("igaAssetsFailed"));

        // Store type 2 and click id "click-7" must come back unchanged as storeType and click in
        // the tracked event; tracking is posted in the background, so the test polls /track for
        // it.
        TellalinAds.InGameAd.trackClick(2, "click-7");
        await(() -> server.received("/track").stream().anyMatch(t -> "iga_click".equals(t.optString("event"))));
        JSONObject click = server.received("/track").stream().filter(t -> "iga_click".equals(t.optString("event"))).findFirst().get();
        assertEquals(2, click.getInt("storeType"));
        assertEquals("click-7", click.getString("click"));
    }

    /**
     * records the archive a WebView is asked to save (Robolectric's WebView saves nothing)
     */
    @Implements(WebView.class)
    public static class ArchivingWebView extends ShadowWebView {
        /**
         * Static so the test can read it after the shadowed call; showcase() resets it to null, so
         * a run that saves nothing leaves null.
         */
        static String saved;

        /**
         * writes the archive as a WebView does, which it can't in a folder that isn't there
         */
        @Implementation
        protected void saveWebArchive(String filename) {
            // The path is recorded before the write, so it is kept even when the write fails.
            saved = filename;
            try {
                // The file's existence is what the showcase test checks, so its content does not
                // matter.
                Files.write(new File(filename).toPath(), "archive".getBytes());
            } catch (IOException e) {
                // a WebView gives up silently
            }
        }
    }

    /**
     * Configures the SDK with the given app id, builds the layout from JSON holding the creative
     * and archive name "offer-1", and attaches a ContentListener proxy whose methods all return
     * null.
     */
    private TellalinMRAIDViewShowCaseLayout showcase(String appId) {
        AdManager.getInstance().setTellalinConfig(appId, "key-1", activity);
        TellalinMRAIDViewShowCaseLayout layout = new TellalinMRAIDViewShowCaseLayout(activity, true,
                "{'creative': '<p>showcase</p>', 'archiveName': 'offer-1'}");
        layout.setContentListener((TellalinMRAIDViewLayout.ContentListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TellalinMRAIDViewLayout.ContentListener.class}, (proxy, method, args) -> null));
        ArchivingWebView.saved = null;
        return layout;
    }

    @Test
    @Config(shadows = ArchivingWebView.class)
    public void showcaseLayoutKeepsTheCreativeForOfflineUse() {
        TellalinMRAIDViewShowCaseLayout layout = showcase("ShowCaseAppId");
        layout.loadContent();
        WebView web = (WebView) layout.getChildAt(0);
        // The creative is loaded as data with a base URL, and the loaded HTML must end with it.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.endsWith("<p>showcase</p>"));
        // Robolectric never finishes loading a page, so the test makes the onPageFinished call
        // itself; the archive is expected to be saved here.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        // Expected path: the app directory for ShowCaseAppId, then the archive name "offer-1" with
        // ".mht".
        String archive = FileUtils.getAppDirectoryPath(app, "ShowCaseAppId") + "/offer-1.mht";
        assertEquals(archive, ArchivingWebView.saved);
        assertTrue(new File(archive).isFile());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        layout.loadContent();
        assertEquals("file:///" + archive, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    @Config(shadows = ArchivingWebView.class)
    public void otherAppsKeepNoArchive() {
        TellalinMRAIDViewShowCaseLayout layout = showcase("app-1");
        layout.loadContent();
        WebView web = (WebView) layout.getChildAt(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");

        // For app-1 nothing is saved, so the reset done in showcase() leaves null.
        assertNull(ArchivingWebView.saved);
    }
}
