package com.tellalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tellalin.nexagemraid.MRAIDView;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.net.ApiClient;
import com.tellalin.sdk.userinterface.view.images.ButtonImages;
import com.tellalin.sdk.userinterface.view.layout.InfoPopupView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Banners through TellalinAds.Banner against the ad-server stand-in. A WebView under
 * Robolectric runs no JavaScript: the tests finish the page load as the engine would, and call
 * the mraid bridge's Java methods as the creative's mraid object calls them.
 */
public class TellalinBannerTest extends TellalinTestBase {

    /**
     * The activity's content, in which every test container is positioned.
     */
    private FrameLayout screen;
    /**
     * The default container, 300x50 at the top of screen.
     */
    private TellalinBannerView banner;

    @Before
    public void configure() throws Exception {
        // bannerRefreshRate 30 is the period the tests step with idleFor(30 s). offerId and
        // momentId reappear in the feedback report.
        data.getJSONArray("apps").getJSONObject(0).getJSONArray("campaigns").put(new JSONObject("{\"format\": \"BANNER\","
                + " \"offerId\": \"offer-banner\", \"momentId\": \"moment-1\", \"rewardType\": \"none\", \"bannerRefreshRate\": 30,"
                + " \"interstitialCreative\": \"<div>banner one</div>\"}"));
        // A non-empty device id. The test without an advertising id overwrites it with an empty
        // one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        TellalinAds.setTellalinConfig("app-1", "key-1", activity);
        TellalinAds.Banner.setDelegate(new TellalinAds.Banner.BannerAdDelegate() {
            @Override
            public void bannerLoaded(String screenName) {
                events.add("bannerLoaded[" + screenName + "]");
            }

            @Override
            public void bannerLoadFailed(String screenName, String errorMessage) {
                events.add("bannerLoadFailed[" + screenName + ", " + errorMessage + "]");
            }
        });
        screen = new FrameLayout(activity);
        activity.setContentView(screen);
        banner = addBanner(0);
    }

    private TellalinBannerView addBanner(int top) {
        TellalinBannerView view = new TellalinBannerView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(300, 50);
        // Each container is 50 high, so one at 20 overlaps the banner at 0, and one at 100 does
        // not.
        params.topMargin = top;
        screen.addView(view, params);
        // Lets layout run, so the container has its size and position before a load checks them.
        idleFor(Duration.ofMillis(50));
        return view;
    }

    private void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * waits for a new MRAIDView in the container and finishes its page load
     */
    private MRAIDView awaitBanner(TellalinBannerView view, MRAIDView previous) {
        // The MRAIDView is the container's last child, possibly after app views. Comparing it with
        // previous (null on a first load) tells a refreshed banner from the old one.
        await(() -> view.getChildCount() > 0 && view.getChildAt(view.getChildCount() - 1) instanceof MRAIDView
                && view.getChildAt(view.getChildCount() - 1) != previous);
        MRAIDView mraid = (MRAIDView) view.getChildAt(view.getChildCount() - 1);
        // No JavaScript engine runs, so the load is finished by calling the view's WebViewClient.
        shadowOf(mraid.getWebView()).getWebViewClient().onPageFinished(mraid.getWebView(), "about:blank");
        // Gives the view time to lay out and the SDK time to report the load.
        idleFor(Duration.ofMillis(50));
        return mraid;
    }

    private MRAIDView load(String screenName, TellalinBannerView view) {
        TellalinAds.Banner.loadBanner(screenName, view);
        return awaitBanner(view, null);
    }

    private static MRAIDView.JsBridge bridge(MRAIDView mraid) {
        // The banner's WebView exposes its bridge under tellalinMraid; the cast gives typed access
        // to expand, resize, close, open and createCalendarEvent.
        return (MRAIDView.JsBridge) shadowOf(mraid.getWebView()).getJavascriptInterface("tellalinMraid");
    }

    /**
     * waits until the requests made so far have been answered (they go out one after another)
     */
    private static void awaitRequests() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Requests run one after another, so this task runs only after every earlier request has
        // been answered. It fails if that takes more than 5 seconds.
        ApiClient.onBackground(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void loadsTheCreativeAndRefreshesAtTheCampaignRate() {
        // an app's placeholder, hidden: the banner after it is still laid out
        View placeholder = new View(activity);
        placeholder.setVisibility(View.GONE);
        banner.addView(placeholder);
        MRAIDView first = load("home", banner);

        assertEquals("bannerLoaded[home]", awaitEvent("bannerLoaded"));
        assertTrue(shadowOf(first.getWebView()).getLastLoadDataWithBaseURL().data.endsWith("<div>banner one</div>"));
        // The creative fills the container's 300 width even with a GONE view ahead of it.
        assertEquals(300, first.getWidth());

        // One refresh period. The new creative replaces the old one, which is destroyed and
        // removed together with the placeholder, leaving one child; there are two /campaign
        // requests, the load and the refresh.
        idleFor(Duration.ofSeconds(30));
        MRAIDView second = awaitBanner(banner, first);
        assertEquals(1, banner.getChildCount());
        assertTrue(shadowOf(first.getWebView()).wasDestroyCalled());
        assertEquals(2, server.received("/campaign").size());
        assertNotSame(first, second);
    }

    @Test
    public void failsWhenNoNetworkFillsOrTheCreativeFails() throws Exception {
        JSONObject appData = data.getJSONArray("apps").getJSONObject(0);
        // Takes the campaigns out to force a no-fill, and keeps them to put back for the second
        // half.
        JSONObject campaigns = new JSONObject().put("campaigns", appData.remove("campaigns"));
        TellalinAds.Banner.loadBanner("home", banner);
        assertEquals("bannerLoadFailed[home, Banner Load Failed !]", awaitEvent("bannerLoadFailed"));
        // an app's view in a container that no network filled is simply removed
        banner.addView(new View(activity));
        TellalinAds.Banner.destroyBanner(banner);
        assertEquals(0, banner.getChildCount());

        // a creative that fails to load is reported once, whatever else the container holds
        appData.put("campaigns", campaigns.get("campaigns"));
        events.clear();
        TellalinBannerView other = addBanner(100);
        other.addView(new View(activity));
        MRAIDView mraid = load("menu", other);
        events.clear();
        // A load error after the banner loaded must produce exactly one failure, whose message is
        // the error's description.
        shadowOf(mraid.getWebView()).getWebViewClient().onReceivedError(mraid.getWebView(), -2, "host not found", "about:blank");
        assertEquals(Arrays.asList("bannerLoadFailed[menu, host not found]"), events);
    }

    @Test
    public void expandAndResizeHoldTheRefreshUntilClosed() {
        MRAIDView mraid = load("home", banner);
        // While expanded, a full refresh period passes with the same view still in place. After
        // close, the next period brings a new creative.
        bridge(mraid).expand();
        idleFor(Duration.ofSeconds(30));
        assertSame(mraid, banner.getChildAt(0));
        bridge(mraid).close();
        idleFor(Duration.ofSeconds(30));
        MRAIDView next = awaitBanner(banner, mraid);

        bridge(next).resize(320, 100, 0, 0);
        // A resize holds the refresh for two periods. Three requests in all: the first load plus
        // one refresh after each close.
        idleFor(Duration.ofSeconds(60));
        assertSame(next, banner.getChildAt(0));
        bridge(next).close();
        idleFor(Duration.ofSeconds(30));
        awaitBanner(banner, next);
        assertEquals(3, server.received("/campaign").size());
    }

    @Test
    public void infoPopUpTogglesAndSendsTheReport() throws Exception {
        MRAIDView mraid = load("home", banner);
        ImageView trigger = (ImageView) mraid.findViewWithTag("tellalin_tag_trigger_info_button");
        // the trigger shows the info image, as the VPAID screen's does
        assertTrue(((BitmapDrawable) trigger.getDrawable()).getBitmap().sameAs(ButtonImages.getInfoButtonBitmap()));
        trigger.performClick();
        // the pop-up opens over the app, not inside the banner
        Dialog dialog = ShadowDialog.getLatestDialog();
        InfoPopupView popUp = (InfoPopupView) dialog.getWindow().getDecorView().findViewWithTag("tellalin_tag_info_pop_up");
        assertTrue(dialog.isShowing());
        // The back option hides the pop-up and dismisses its dialog.
        popUp.getTellalinImgViewPreOptionBack().performClick();
        assertEquals(View.GONE, popUp.getVisibility());
        assertFalse(dialog.isShowing());

        trigger.performClick();
        popUp.getTellalinReportText().performClick();
        // Picks a reason on the wheel; the report text below shows the reason and the age and
        // gender left as they were.
        popUp.getWheelReasonSwipe().setSeletion(1);
        // at its own size the report form is whole, and its wheels sit above its cancel/submit bar
        idleFor(Duration.ofMillis(50));
        assertTrue(popUp.getTellalinReportContainer().getTop() >= 0);
        assertTrue(popUp.getRltvLayoutSwipeContainer().getBottom() <= popUp.getTellalinButtonContainer().getTop());
        popUp.getImgSubmitFeedback().performClick();

        await(() -> server.received("/feedback").size() == 1);
        JSONObject report = server.received("/feedback").get(0);
        assertEquals("offer-banner", report.getString("offerId"));
        assertEquals("moment-1", report.getString("momentId"));
        assertEquals("Age: Under 18, Gender: Female, Reason: Misleading", report.getString("feedback"));
        // Submitting sends the report, destroys the reported banner and closes the dialog.
        assertTrue(shadowOf(mraid.getWebView()).wasDestroyCalled());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aReportWithoutAnAdvertisingIdStillClosesTheBanner() {
        // An empty device id means no report can be sent.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        MRAIDView mraid = load("home", banner);
        mraid.findViewWithTag("tellalin_tag_trigger_info_button").performClick();
        InfoPopupView popUp = (InfoPopupView) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("tellalin_tag_info_pop_up");
        popUp.getImgSubmitFeedback().performClick();

        assertTrue(shadowOf(mraid.getWebView()).wasDestroyCalled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the refresh is no longer held
        idleFor(Duration.ofSeconds(30));
        awaitBanner(banner, mraid);
        assertTrue(server.received("/feedback").isEmpty());
    }

    @Test
    public void nativeFeaturesStartTheirActivityOnlyWhenAllowed() {
        MRAIDView mraid = load("home", banner);
        // A tel: URL opens the dialer, and an sms: URL is started with its data kept.
        bridge(mraid).open("tel:5550100");
        idleFor(Duration.ofMillis(50));
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        bridge(mraid).open("sms:5550100");
        idleFor(Duration.ofMillis(50));
        assertEquals("sms:5550100", shadowOf(app).getNextStartedActivity().getDataString());
        // The event's description becomes the title. Its start string, with the offset it carries,
        // becomes the begin time in milliseconds.
        bridge(mraid).createCalendarEvent("{\"description\": \"Launch\", \"start\": \"2030-05-01T10:00+00:00\"}");
        idleFor(Duration.ofMillis(50));
        Intent event = shadowOf(app).getNextStartedActivity();
        assertEquals("Launch", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1903860000000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // A feature list that allows only tel makes sendSms start nothing.
        new com.tellalin.nexagemraid.features.NativeFeaturePerformer(activity, new com.tellalin.nexagemraid.util.NativeFeatureList(activity, Arrays.asList("tel"))).sendSms("sms:5550100");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void destroyEmptiesTheContainerAndStopsTheRefresh() throws Exception {
        MRAIDView mraid = load("home", banner);
        TellalinAds.Banner.destroyBanner(banner);
        assertEquals(0, banner.getChildCount());
        assertTrue(shadowOf(mraid.getWebView()).wasDestroyCalled());

        events.clear();
        // Four refresh periods pass after destroy. awaitRequests makes sure any request already
        // queued has been answered before the count is taken.
        idleFor(Duration.ofSeconds(120));
        awaitRequests();
        assertEquals(1, server.received("/campaign").size());
        assertTrue(events.isEmpty());
    }

    @Test
    public void anOverlappingContainerIsRefused() {
        load("home", banner);
        // Placed at 20, this 50-high container overlaps the loaded banner spanning 0 to 50.
        TellalinAds.Banner.loadBanner("menu", addBanner(20));
        assertEquals("bannerLoadFailed[menu, banner container overlapping with one of existing banners.]", awaitEvent("bannerLoadFailed"));

        load("menu", addBanner(100));
        assertTrue(events.contains("bannerLoaded[menu]"));
    }

    @Test
    public void aContainerNotFullyVisibleIsRefused() {
        // An INVISIBLE container is refused even though it is laid out.
        banner.setVisibility(View.INVISIBLE);
        TellalinAds.Banner.loadBanner("home", banner);
        assertEquals("bannerLoadFailed[home, container is not visible on screen for home]", awaitEvent("bannerLoadFailed"));

        events.clear();
        // Placed 20 above the bottom edge, this container has 30 of its 50 pixels off screen, so
        // it is refused as not fully visible.
        TellalinAds.Banner.loadBanner("menu", addBanner(screen.getHeight() - 20));
        assertEquals("bannerLoadFailed[menu, container is not visible on screen for menu]", awaitEvent("bannerLoadFailed"));
    }
}
