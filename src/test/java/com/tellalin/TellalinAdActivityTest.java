package com.tellalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.models.TellalinAdPlayerViewConfig;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.FragmentHelper;
import com.tellalin.sdk.userinterface.view.fragments.Ad360Fragment;
import com.tellalin.sdk.userinterface.view.fragments.CardFragment;
import com.tellalin.sdk.userinterface.view.fragments.InterstitialFragment;
import com.tellalin.sdk.userinterface.view.fragments.MraidCardFragment;
import com.tellalin.sdk.userinterface.view.fragments.VpaidFragment;
import com.tellalin.sdk.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The full-screen ad as the app shows it: cached from the stand-in, shown through the
 * facade, and the activity built from the Intent the network starts. Robolectric plays no media
 * and runs no JavaScript: ShadowMediaPlayer is given each video's length and calls back as the
 * player would, and the tests make the WebView's calls (page finished, the page's bridge calls)
 * that a real WebView would make.
 */
public class TellalinAdActivityTest extends TellalinTestBase {

    /**
     * The activity under test. screen, close and webView all read it, so they only work after
     * open, or after a test assigns it.
     */
    private TellalinAdActivity adActivity;
    /**
     * Kept so that a test can recreate the same activity instance, as the recreation test does.
     */
    private ActivityController<TellalinAdActivity> controller;

    @Before
    public void configure() throws Exception {
        // Serves an ad.png whose content is this string, so a campaign whose creative is
        // /files/ad.png can be cached; the image test reads the string back from the cached file.
        data.getJSONObject("files").put("ad.png", "image bytes");
        TellalinAds.setTellalinConfig("app-1", "key-1", activity);
        // Both delegates are the base's single recorder, cast to each interface, so rewarded and
        // interstitial callbacks land in the same events list.
        TellalinAds.VideoAd.setDelegate((TellalinAds.VideoAd.VideoAdDelegate) delegate);
        TellalinAds.Interstitial.setDelegate((TellalinAds.Interstitial.InterstitialDelegate) delegate);
    }

    /**
     * makes the campaign the app's only one, caches and shows it; the Intent the network starts
     */
    private Intent cacheAndShow(String campaign, boolean rewarded) throws Exception {
        // Replaces the app's campaign list with just this campaign. The format is VIDEO for the
        // rewarded path and INTERSTITIAL otherwise, so the cache call below matches it. The
        // campaign strings use single quotes, which org.json accepts.
        data.getJSONArray("apps").getJSONObject(0).put("campaigns",
                new JSONArray().put(new JSONObject(campaign).put("format", rewarded ? "VIDEO" : "INTERSTITIAL")));
        if (rewarded) {
            TellalinAds.VideoAd.cacheRewarded("level");
            // Showing waits for caching to finish; with nothing cached, a show fails with "no ad
            // cached".
            awaitEvent("videoAdCachingCompleted");
            TellalinAds.VideoAd.showRewarded("level");
        } else {
            TellalinAds.Interstitial.cacheNonRewarded("menu");
            awaitEvent("interstitialCachingCompleted");
            TellalinAds.Interstitial.showNonRewarded("menu");
        }
        // The start is asynchronous, so the helper polls with peek, which does not consume it.
        // Clearing events leaves only display-time callbacks for heard. getNextStartedActivity
        // then consumes the Intent.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        events.clear();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * the activity, with the campaign's video (if any) a second long to the player
     */
    private TellalinAdActivity open(Intent intent) {
        // The creative path is read from the serialized campaign. MediaInfo(1000, 0) gives the
        // player a 1000 ms length and no preparation delay, so idling 1100 ms plays the video to
        // its end.
        AdCampaign campaign = (AdCampaign) intent.getSerializableExtra("AD_CAMPAIGN");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(campaign.getInterstitialCreative(app)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup takes the activity through create, start and resume. idle(0) then runs the tasks
        // it posted that are already due.
        controller = Robolectric.buildActivity(TellalinAdActivity.class, intent).setup();
        adActivity = controller.get();
        idle(0);
        return adActivity;
    }

    private void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due by then; with 0 it
        // runs only tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View screen() {
        // The fragment currently in android.R.id.content. Its root view bounds every tag search in
        // these helpers.
        return FragmentHelper.findFragment(adActivity, android.R.id.content).getView();
    }

    private void close() {
        // If the current fragment has no view with this tag, findViewWithTag returns null and the
        // click throws.
        screen().findViewWithTag("tellalin_tag_img_btn_close").performClick();
        idle(0);
    }

    private List<String> heard() {
        // Each event has the form "name[args]" and is cut at the first '['. For example,
        // "videoAdGratified[level, true, 5.0]" becomes "videoAdGratified". An event without '['
        // gives indexOf -1, and substring throws.
        return events.stream().map(e -> e.substring(0, e.indexOf('['))).collect(Collectors.toList());
    }

    private WebView webView() {
        View view = screen();
        while (!(view instanceof WebView)) view = ((android.view.ViewGroup) view).getChildAt(0);
        return (WebView) view;
    }

    /**
     * what the page would call on the bridge the fragment gave it
     */
    private void pageCalls(String bridge, Object... args) throws Exception {
        // This is the object the fragment registered under that name with addJavascriptInterface.
        Object object = shadowOf(webView()).getJavascriptInterface(bridge);
        for (Method method : object.getClass().getMethods()) {
            // Every public method that is annotated @JavascriptInterface and has as many
            // parameters as args are given gets called with the same args. The bridge name and the
            // argument count together choose the method.
            if (method.getParameterCount() == args.length && method.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                // Needed when the bridge's class is not public; otherwise invoke throws
                // IllegalAccessException even for public methods.
                method.setAccessible(true);
                method.invoke(object, args);
            }
        }
        idle(0);
    }

    private void pageFinished() {
        WebView web = webView();
        // Robolectric never finishes a load itself, so this calls the fragment's own WebViewClient
        // as the engine would at the end of the load.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        idle(0);
    }

    @Test
    public void rewardedVideoBetweenStartAndEndCards() throws Exception {
        // vc 5 becomes the reward quantity 5.0. The start card shows first, with no callbacks yet.
        open(cacheAndShow("{'offerId': 'v', 'vc': 5, 'interstitialCreative': '/files/video.mp4', 'cards': {"
                + "'1': {'cardType': 1, 'title': 'Start', 'ctaText': 'Get'}, '2': {'cardType': 1, 'title': 'End', 'ctaText': 'Get'}}}", true));
        assertTrue(FragmentHelper.findFragment(adActivity, android.R.id.content) instanceof CardFragment);
        assertTrue(heard().isEmpty());

        // Closing the start card starts the video. 1100 ms passes its 1000 ms length, which brings
        // up the end card; back then closes it.
        close();
        assertTrue(FragmentHelper.findFragment(adActivity, android.R.id.content) instanceof InterstitialFragment);
        idle(1100);
        assertTrue(FragmentHelper.findFragment(adActivity, android.R.id.content) instanceof CardFragment);
        adActivity.onBackPressed();

        assertEquals(List.of("videoAdDisplayed", "videoAdGratified", "videoAdCompleted", "videoAdClosed"), heard());
        assertEquals("videoAdGratified[level, true, 5.0]", events.get(1));
        assertTrue(adActivity.isFinishing());
    }

    @Test
    public void aRecreatedActivityKeepsItsAdAndDoesNotReplayTheStartCard() throws Exception {
        // Recreating the activity after the start card is closed must restore the video screen,
        // not reopen the card, and must not stack a second fragment.
        open(cacheAndShow("{'offerId': 'v', 'interstitialCreative': '/files/video.mp4', 'cards': {'1': {'cardType': 1, 'title': 'Start', 'ctaText': 'Get'}}}", true));
        close();
        adActivity = controller.recreate().get();
        idle(0);

        assertTrue(FragmentHelper.findFragment(adActivity, android.R.id.content) instanceof InterstitialFragment);
        assertEquals(1, adActivity.getFragmentManager().getFragments().size());
    }

    @Test
    public void imageInterstitialIsCompleteWhenClosed() throws Exception {
        Intent intent = cacheAndShow("{'offerId': 'i', 'interstitialCreative': '/files/ad.png'}", false);
        // another screen is given the same campaign: closing the first ad leaves it showable
        TellalinAds.Interstitial.cacheNonRewarded("pause");
        awaitEvent("interstitialCachingCompleted");
        events.clear();
        // events was cleared after the second cache, so only this display's callbacks are counted.
        open(intent);
        assertEquals(List.of("interstitialDisplayed"), heard());

        close();
        assertEquals(List.of("interstitialDisplayed", "interstitialCompleted", "interstitialClosed"), heard());
        assertTrue(adActivity.isFinishing());

        events.clear();
        // The "pause" placement was cached with the same campaign, and closing the first ad must
        // not have deleted its file.
        TellalinAds.Interstitial.showNonRewarded("pause");
        Intent second = shadowOf(app).getNextStartedActivity();
        // Robolectric decodes a bitmap even from a missing file: the image is read as a device would
        assertEquals("image bytes", FileUtils.readFileContent(((AdCampaign) second.getSerializableExtra("AD_CAMPAIGN")).getInterstitialCreative(app)));
        open(second);
        assertEquals(List.of("interstitialDisplayed"), heard());
    }

    @Test
    public void mraidAdAfterAnMraidStartCard() throws Exception {
        // cardType 2 with an HTML creative makes an MRAID start card. The loaded data ends with
        // the card's creative, so other markup precedes it.
        open(cacheAndShow("{'offerId': 'm', 'interstitialCreative': '<div>ad</div>', 'cards': {'1': {'cardType': 2, 'creative': '<b>card</b>'}}}", false));
        assertTrue(shadowOf(webView()).getLastLoadDataWithBaseURL().data.endsWith("<b>card</b>"));
        pageFinished();
        // The card's mraid close moves on to the ad itself; a card alone reports nothing to the
        // delegate.
        pageCalls("tellalinMraid", "close", "");
        assertTrue(heard().isEmpty());

        assertTrue(shadowOf(webView()).getLastLoadDataWithBaseURL().data.endsWith("<div>ad</div>"));
        pageFinished();
        // The ad's ready event is sent only once its page has finished loading.
        assertEquals("mraid.fire('ready')", shadowOf(webView()).getLastEvaluatedJavascript());
        pageCalls("tellalinMraid", "close", "");
        assertEquals(List.of("interstitialDisplayed", "interstitialCompleted", "interstitialClosed"), heard());
        assertTrue(adActivity.isFinishing());
    }

    @Test
    public void vpaidAdReportsThePlayersEvents() throws Exception {
        // isVPAID selects VpaidFragment. The page loads the creative's script, and its onload
        // starts the player.
        open(cacheAndShow("{'offerId': 'p', 'vc': 2, 'isVPAID': true, 'interstitialCreative': '/files/vpaid.js'}", true));
        assertTrue(FragmentHelper.findFragment(adActivity, android.R.id.content) instanceof VpaidFragment);
        assertTrue(shadowOf(webView()).getLastLoadDataWithBaseURL().data.contains("/files/vpaid.js\" onload"));

        // Together, the player's three events produce the four delegate callbacks in this order;
        // the activity finishes on AdStopped.
        pageCalls("tellalinVpaid", "AdStarted");
        pageCalls("tellalinVpaid", "AdVideoComplete");
        pageCalls("tellalinVpaid", "AdStopped");
        assertEquals(List.of("videoAdDisplayed", "videoAdGratified", "videoAdCompleted", "videoAdClosed"), heard());
        assertTrue(adActivity.isFinishing());
    }

    @Test
    public void video360PlaysInItsGlView() throws Exception {
        // is360 selects Ad360Fragment. 1100 ms plays its 1000 ms video to the end before close.
        open(cacheAndShow("{'offerId': 'r', 'vc': 1, 'is360': true, 'interstitialCreative': '/files/video.mp4'}", true));
        assertTrue(FragmentHelper.findFragment(adActivity, android.R.id.content) instanceof Ad360Fragment);

        idle(1100);
        close();
        assertEquals(List.of("videoAdDisplayed", "videoAdGratified", "videoAdCompleted", "videoAdClosed"), heard());
    }

    @Test
    public void aVideoThePlayerCannotOpenFailsToShow() throws Exception {
        Intent intent = cacheAndShow("{'offerId': 'v', 'interstitialCreative': '/files/video.mp4'}", false);
        // The shadow player throws this IOException when this source is set. It is registered
        // before the build, and open is not used, so the first attempt to play fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(((AdCampaign) intent.getSerializableExtra("AD_CAMPAIGN")).getInterstitialCreative(app)),
                new IOException("unreadable"));
        adActivity = Robolectric.buildActivity(TellalinAdActivity.class, intent).setup().get();

        assertEquals(List.of("interstitialFailedToShow"), heard());
        assertTrue(adActivity.isFinishing());
    }

    @Test
    public void backSkipsTheVideoUnlessDisabled() throws Exception {
        TellalinAdPlayerViewConfig config = new TellalinAdPlayerViewConfig();
        // The app's setting disables back, and the server's backButtonSetting of 0 does not enable
        // it.
        config.setBackButtonDisabled(true);
        TellalinAds.setAdPlayerViewConfig(config);
        data.getJSONArray("apps").getJSONObject(0).getJSONObject("config").put("backButtonSetting", 0);
        open(cacheAndShow("{'offerId': 'v', 'vc': 5, 'interstitialCreative': '/files/video.mp4'}", true));

        adActivity.onBackPressed();
        assertFalse(adActivity.isFinishing());

        // The activity reads the same config object on each press, so re-enabling back takes
        // effect mid-video; it reports a skip and no gratification.
        config.setBackButtonDisabled(false);
        adActivity.onBackPressed();
        assertEquals(List.of("videoAdDisplayed", "videoAdSkipped"), heard());
        assertTrue(adActivity.isFinishing());
    }

    @Test
    public void returningFromTheClickThroughPlaysOn() throws Exception {
        open(cacheAndShow("{'offerId': 'v', 'clickUrl': 'https://example.org/offer', 'interstitialCreative': '/files/video.mp4'}", false));
        // 400 ms into the 1000 ms video. The SurfaceView is found on the first-child chain, and
        // clicking it opens clickUrl for a result.
        idle(400);
        View video = screen();
        while (!(video instanceof SurfaceView)) video = ((android.view.ViewGroup) video).getChildAt(0);
        video.performClick();

        Intent browser = shadowOf(adActivity).getNextStartedActivityForResult().intent;
        assertEquals("https://example.org/offer", browser.getDataString());
        // The 2000 ms spent in the browser would pass the video's length, yet it does not
        // complete, so playback is held while away.
        idle(2000);
        assertEquals(List.of("interstitialDisplayed"), heard());

        shadowOf(adActivity).receiveResult(browser, Activity.RESULT_CANCELED, null);
        // 400 ms before plus 700 ms after comes to 1100 ms, past the 1000 ms length, so completion
        // shows that playback resumed where it paused.
        idle(700);
        assertEquals(List.of("interstitialDisplayed", "interstitialCompleted"), heard());
    }
}
