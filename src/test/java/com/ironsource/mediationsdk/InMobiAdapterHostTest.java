/*
 * Each test records every listener callback as a line "name event" in one shared list, and
 * assertEvents compares that list with the expected lines and then clears it, so each check sees
 * only the callbacks since the last one. Most callbacks arrive only after idle runs the main
 * looper, which is why the tests idle between a call and its check. Placements RV, IS and BN are
 * registered with the SDK before each test, while UNSET is not and so gets no fill.
 */
package com.ironsource.mediationsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Drives the InMobi adapter as the mediation host does: load it by name, register listeners, init, load, show. */
@RunWith(RobolectricTestRunner.class)
public class InMobiAdapterHostTest {

    /**
     * UNSET is never registered, and its tests expect errors naming placement 999.
     */
    private static final long RV = 101, IS = 202, BN = 303, UNSET = 999;

    /**
     * Shared by every Recorder, so callbacks to "host" and "caller" interleave in the order they
     * happen.
     */
    private final List<String> events = new ArrayList<>();
    private final Recorder host = new Recorder("host");
    private Activity activity;
    private AbstractAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // Registered under "acct", the accountId that config writes, so config(RV) and the others
        // find them.
        InMobiSdk.addPlacement("acct", RV, true);
        InMobiSdk.addPlacement("acct", IS, false);
        InMobiSdk.addPlacement("acct", BN, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Loads the adapter class by name and calls its static startAdapter with the provider
        // name, as the host does, getting back an AbstractAdapter.
        adapter = (AbstractAdapter) Class.forName("com.ironsource.adapters.inmobi.InMobiAdapter")
                .getMethod("startAdapter", String.class).invoke(null, "InMobi");
        // host is registered for all three ad kinds before any init, which is where callbacks land
        // unless an init reports straight to the listener it was given.
        adapter.addRewardedVideoListener(host);
        adapter.addInterstitialListener(host);
        adapter.addBannerListener(host);
    }

    @Test
    public void versionsAndTargetingReachTheSdk() {
        assertEquals("4.0.2", adapter.getVersion());
        assertEquals("7.0.0", adapter.getCoreSDKVersion());
        adapter.setAge(33);
        adapter.setGender("Female");
        assertEquals(33, InMobiSdk.getAge());
        assertEquals(InMobiSdk.Gender.FEMALE, InMobiSdk.getGender());
        // An unrecognised gender leaves the earlier one in place rather than clearing it.
        adapter.setGender("other");
        assertEquals(InMobiSdk.Gender.FEMALE, InMobiSdk.getGender());
    }

    @Test
    public void rewardedVideoLoadsOnInitShowsRewardsAndReloads() throws Exception {
        adapter.initRewardedVideo(activity, "key", "user", config(RV), host);
        // Still false before idle: availability arrives only once the main looper runs the load
        // started by init.
        assertFalse(adapter.isRewardedVideoAvailable(null));
        idle();
        assertEvents("host available true");
        assertTrue(adapter.isRewardedVideoAvailable(null));

        adapter.showRewardedVideo(null, host);
        idle();
        // After the reward and close, availability drops to false and comes back true as the next
        // ad loads.
        assertEvents("host opened", "host rewarded", "host closed", "host available false", "host available true");
    }

    @Test
    public void rewardedVideoWithoutFillIsUnavailableAndFailsToShow() throws Exception {
        adapter.initRewardedVideo(activity, "key", "user", config(UNSET), host);
        idle();
        assertEvents("host available false");

        adapter.showRewardedVideo(null, host);
        idle();
        // A failed show reports 509 and then availability false again.
        assertEvents("host show failed 509 Rewarded Video show failed - no ads to show", "host available false");
    }

    @Test
    public void interstitialInitLoadAndShow() throws Exception {
        adapter.initInterstitial(activity, "key", "user", config(IS), host);
        idle();
        // Unlike rewarded video, interstitial init loads nothing; loadInterstitial must be called
        // before it is ready.
        assertEvents("host init ok");

        adapter.loadInterstitial(null, host);
        idle();
        assertEvents("host ready");
        assertTrue(adapter.isInterstitialReady(null));

        adapter.showInterstitial(null, host);
        idle();
        assertEvents("host opened", "host show ok", "host clicked", "host closed");
        // Showing uses up the ad, so it is not ready until loaded again.
        assertFalse(adapter.isInterstitialReady(null));
    }

    @Test
    public void interstitialWithoutFillFailsToLoadAndToShow() throws Exception {
        adapter.initInterstitial(activity, "key", "user", config(UNSET), host);
        // Both calls run before idle, so init's success and the no-fill load error come in that
        // order.
        adapter.loadInterstitial(null, host);
        idle();
        assertEvents("host init ok", "host load failed 510 Load failed - No fill for placement 999");

        adapter.showInterstitial(null, host);
        idle();
        assertEvents("host show failed 509 Interstitial show failed - no ads to show");
    }

    @Test
    public void bannerIsLoadedInsideTheLayoutAtItsSizeReportsATapAndDestroyLeavesIt() throws Exception {
        adapter.initBanners(activity, "key", "user", config(BN));
        idle();
        assertEvents("host banner init ok");

        // Banner sizes are checked in pixels as dp times density, with the cast truncating; at
        // density 2, 50 dp becomes 100 pixels.
        float density = activity.getResources().getDisplayMetrics().density;
        IronSourceBannerLayout banner = new IronSourceBannerLayout(activity, EBannerSize.BANNER);
        adapter.loadBanner(banner, config(BN), host);
        idle();
        // attached is reported before the load result, as the host hears it.
        assertEvents("host attached", "host banner loaded");
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof InMobiBanner);
        banner.getChildAt(0).performClick();
        idle();
        assertEvents("host banner clicked", "host left");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getChildAt(0).getLayoutParams();
        // A BANNER takes the full screen width and a height of 50 dp.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, params.width);
        assertEquals((int) (50 * density), params.height);
        // The banner is centered across the layout.
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_HORIZONTAL]);

        IronSourceBannerLayout rectangle = new IronSourceBannerLayout(activity, EBannerSize.RECTANGLE);
        adapter.loadBanner(rectangle, config(BN), host);
        idle();
        params = (RelativeLayout.LayoutParams) rectangle.getChildAt(0).getLayoutParams();
        // A RECTANGLE is fixed at 300 by 250 dp.
        assertEquals((int) (300 * density), params.width);
        assertEquals((int) (250 * density), params.height);

        // Cleared so the empty assertEvents below shows destroyBanner fires no callbacks.
        events.clear();
        adapter.destroyBanner(banner);
        idle();
        // destroyBanner leaves the banner's view in the layout.
        assertEquals(1, banner.getChildCount());
        assertEvents();
    }

    @Test
    public void bannerWithoutFillFailsAndLeavesTheLayoutEmpty() throws Exception {
        IronSourceBannerLayout banner = new IronSourceBannerLayout(activity, EBannerSize.LARGE);
        adapter.loadBanner(banner, config(UNSET), host);
        idle();
        // attached still comes first, then a 510 no-fill error, and no view is added.
        assertEvents("host attached", "host banner load failed 510 Load failed - No fill for placement 999");
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void badConfigGivesTheInitFailedErrors() throws Exception {
        Recorder caller = new Recorder("caller");
        JSONObject noPlacement = new JSONObject().put("accountId", "acct");
        JSONObject notNumeric = new JSONObject().put("accountId", "acct").put("placementId", "abc");

        // A missing placementId is reported at once to the listener passed to init, with no idle,
        // as 508 for interstitial and availability false for rewarded video.
        adapter.initInterstitial(activity, "key", "user", noPlacement, caller);
        adapter.initRewardedVideo(activity, "key", "user", noPlacement, caller);
        assertEvents("caller init failed 508 Interstitial init failed - Missing params", "caller available false");

        // A non-numeric placementId is reported only after idle, to the registered host rather
        // than caller, as 505 for all three kinds.
        adapter.initInterstitial(activity, "key", "user", notNumeric, caller);
        adapter.initRewardedVideo(activity, "key", "user", notNumeric, caller);
        adapter.initBanners(activity, "key", "user", notNumeric);
        idle();
        assertEvents("host init failed 505 placementId value must be numeric", "host available false",
                "host banner init failed 505 placementId value must be numeric");
    }

    private static JSONObject config(long placementId) throws Exception {
        // placementId is written as a string, so config(UNSET) gives "999".
        return new JSONObject().put("accountId", "acct").put("placementId", String.valueOf(placementId));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertEvents(String... expected) {
        // Copies the list before comparing, then clears it for the next check.
        assertEquals(Arrays.asList(expected), new ArrayList<>(events));
        events.clear();
    }

    /**
     * One listener for all three ad kinds; errors add their code and message, e.g. "host load
     * failed 510 Load failed - No fill for placement 999".
     */
    private class Recorder implements RewardedVideoSmashListener, InterstitialSmashListener, BannerSmashListener {

        private final String name;

        Recorder(String name) {
            this.name = name;
        }

        private void add(String event) {
            events.add(name + " " + event);
        }

        private void add(String event, IronSourceError error) {
            add(event + " " + error.getErrorCode() + " " + error.getErrorMessage());
        }

        public void onRewardedVideoAvailabilityChanged(boolean available) { add("available " + available); }
        public void onRewardedVideoAdShowFailed(IronSourceError error) { add("show failed", error); }
        public void onRewardedVideoAdRewarded() { add("rewarded"); }
        public void onRewardedVideoAdOpened() { add("opened"); }
        public void onRewardedVideoAdClosed() { add("closed"); }
        public void onInterstitialInitSuccess() { add("init ok"); }
        public void onInterstitialInitFailed(IronSourceError error) { add("init failed", error); }
        public void onInterstitialAdReady() { add("ready"); }
        public void onInterstitialAdLoadFailed(IronSourceError error) { add("load failed", error); }
        public void onInterstitialAdOpened() { add("opened"); }
        public void onInterstitialAdShowSucceeded() { add("show ok"); }
        public void onInterstitialAdShowFailed(IronSourceError error) { add("show failed", error); }
        public void onInterstitialAdClicked() { add("clicked"); }
        public void onInterstitialAdClosed() { add("closed"); }
        public void onBannerInitSuccess() { add("banner init ok"); }
        public void onBannerInitFailed(IronSourceError error) { add("banner init failed", error); }
        public void onBannerAdLoaded() { add("banner loaded"); }
        public void onBannerAdLoadFailed(IronSourceError error) { add("banner load failed", error); }
        public void onBannerAdScreenPresented() { add("presented"); }
        public void onBannerAdScreenDismissed() { add("dismissed"); }
        public void onBannerAdClicked() { add("banner clicked"); }
        public void onBannerAdLeftApplication() { add("left"); }
        /**
         * Recorded as "attached", which the banner tests expect before the load result.
         */
        public void attachSmashToBanner(IronSourceBannerLayout banner) { add("attached"); }
    }
}
