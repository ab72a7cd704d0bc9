/*
 * Sets up a campaign whose unit is filled by a partner's native ad and drawn from a template
 * instead of a served image. The template is a 300 by 150 layout with image, icon, title, CTA icon
 * and CTA layers, and the native ad for placement-1 supplies the title, CTA text, icon, image,
 * description and a page to open. Tests check the rendered unit file and its tracking and signal
 * requests, the outcome when the placement has no ad or the partner is off, and what the
 * full-screen ad screen reports on taps and back.
 */
package com.greedygame.android.core.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.greedygame.android.GreedyGameTestBase;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.core.campaign.model.CampaignErrorCodes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;

/** A partner fill, rendered from a template, and its full-screen ad screen. */
@RunWith(RobolectricTestRunner.class)
public class PartnerFillTest extends GreedyGameTestBase {

    @Before
    public void partnerCampaign() throws Exception {
        // The image layer takes the left 150 by 150 half, the icon sits top right, the title is
        // right-aligned, and the CTA icon and CTA sit at the bottom.
        server.putFile("template.json", ("{'width':300,'height':150,'background':'#FF202040','layers':["
                + "{'type':'image','x':'left','width':150,'height':150},{'type':'icon','x':'right','y':'top'},"
                + "{'type':'title','x':'right','size':18,'color':'#FFFFFFFF'},{'type':'cta-icon','y':'bottom'},"
                + "{'type':'cta','x':'right','y':'bottom'}]}").getBytes());
        // Points the partner's native placement at placement-1 and this template; a test below
        // re-points it to fail.
        server.setPartner("admob", "native", "placement-1", "template.json");
        // The values putFile returns for the two images go into the ad's icon and image fields.
        server.addNativeAd("placement-1", new JSONObject().put("title", "Space Race").put("cta", "Install Now")
                .put("icon", server.putFile("icon.png", png(32, 32, Color.YELLOW)))
                .put("image", server.putFile("image.png", png(120, 120, Color.BLUE)))
                .put("description", "A racing game").put("redirection_url", "https://example.com/app"));
    }

    private GreedyGameAgent.Builder game() {
        return new GreedyGameAgent.Builder(activity).addUnitId("unit-1").enableAdmob(true);
    }

    @Test
    public void partnerAdIsRenderedIntoTheUnit() {
        GreedyGameAgent agent = startAgent(game());
        assertEquals(Arrays.asList("found", "available"), listener.events);
        File file = new File(agent.getPath("unit-1"));
        // The rendered unit is written under a native directory as the unit's id with .png and
        // must not be empty.
        assertTrue(file.getPath(), file.getPath().endsWith("native/unit-1.png") && file.length() > 0);
        waitFor(() -> received("GET /track/prepared") && received("GET /track/loaded"));
        // The prepared signal names the partner and placement kind and carries an empty "missing"
        // field.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("\"signal\":\"gg_prepared\"")
                && r.contains("\"partner\":\"admob:native\"") && r.contains("\"missing\":\"\"")));
    }

    @Test
    public void failedPartnerAdIsUnavailable() throws Exception {
        // placement-2 has no native ad, so mediation fails.
        server.setPartner("admob", "native", "placement-2", "template.json");
        startAgent(game());
        // Only the unavailable outcome is heard, with no found before it.
        assertEquals(Arrays.asList("unavailable: " + CampaignErrorCodes.UNAVAILABLE_MEDIATION_FAILED), listener.events);
        waitFor(() -> received("GET /track/failed"));
    }

    @Test
    public void partnerNotEnabledIsUnavailable() {
        // The campaign asks for the partner that is now turned off, so init ends unavailable.
        startAgent(game().enableAdmob(false).enableFacebook(true));
        assertEquals(Arrays.asList("unavailable: " + CampaignErrorCodes.PARTNER_NOT_ENABLED), listener.events);
    }

    @Test
    public void adScreenReportsOneClickAndOpensTheAdvertisersPage() {
        GreedyGameAgent agent = startAgent(game());
        agent.showUII("unit-1");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PartnerAdActivity.class.getName(), intent.getComponent().getClassName());
        PartnerAdActivity screen = Robolectric.buildActivity(PartnerAdActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first tap opens the ad's redirection page, read back as the next started Activity.
        tap(screen, screen.mGGAdView);
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/app", page.getAction() + " " + page.getDataString());
        // A second tap, after which only one clicked tracking request may exist.
        tap(screen, screen.mGGAdView);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        waitFor(() -> received("GET /track/impression") && received("GET /track/opened") && received("GET /track/closed")
                && received("GET /track/left_app")
                && server.requests().stream().anyMatch(r -> r.contains("\"signal\":\"gg_leftapp\""))
                && server.requests().stream().anyMatch(r -> r.contains("\"signal\":\"uii_close\"")
                && r.contains("\"partner\":\"admob:native\"")));
        // Two taps yield exactly one clicked request.
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("GET /track/clicked")).count());
    }

    /** A finger down and up on the ad's button. */
    private static void tap(PartnerAdActivity screen, GGAdView adView) {
        // Takes the second child of the ad view's first child as the button; a change in that view
        // order would tap a different view.
        View button = ((android.view.ViewGroup) adView.getChildAt(0)).getChildAt(1);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 5 pixels inside the button's top-left corner in window
        // coordinates, 50 ms apart, sent through the Activity as a tap.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
    }
}
