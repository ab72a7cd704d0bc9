/*
 * Runs the agent against the local server, which each test begins with one unit, unit-1, served as
 * a 40 by 20 red PNG. Tests check what build returns, the found then available order on init, that
 * the unit's cached file matches the served bytes, what the campaign request carries, the
 * unavailable outcome for an unknown unit, a refresh after the unit is removed, listener removal,
 * and crash reports with reporting on and off.
 */
package com.greedygame.android.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.greedygame.android.GreedyGameTestBase;
import com.greedygame.android.core.campaign.model.CampaignErrorCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** The agent, run as a game runs it. */
@RunWith(RobolectricTestRunner.class)
public class GreedyGameAgentTest extends GreedyGameTestBase {
    /**
     * Kept so the cached unit file can be compared byte for byte with what the server served.
     */
    private byte[] banner;

    @Before
    public void holdUnit() throws Exception {
        banner = png(40, 20, Color.RED);
        server.putFile("banner.png", banner);
        server.addUnit("unit-1", "banner.png", 0.5, true);
    }

    private GreedyGameAgent.Builder game() {
        // A single unit plus one enabled partner; this partner shows up as the only entry of
        // "partners" in the campaign request.
        return new GreedyGameAgent.Builder(activity).addUnitId("unit-1").enableAdmob(true);
    }

    @Test
    public void buildGivesAnAgentAndNullWithoutActivity() {
        // A null Activity makes build return null rather than throw.
        assertNull(new GreedyGameAgent.Builder(null).build());
        GreedyGameAgent agent = game().build();
        assertNotNull(agent);
        assertEquals("1.0", agent.getSDKVersion());
    }

    @Test
    public void initFindsTheCampaignAndCachesItsUnit() throws Exception {
        // Built and attached by hand rather than through startAgent, so availability can be
        // checked before init runs.
        GreedyGameAgent agent = game().gameEngine("unity").withAgentListener(listener).build();
        assertFalse(agent.isCampaignAvailable());
        init(agent);
        // Exactly two events in this order, with no unavailable event between them.
        assertEquals(Arrays.asList("found", "available"), listener.events);
        assertTrue(agent.isCampaignAvailable());
        assertArrayEquals(banner, Files.readAllBytes(Paths.get(agent.getPath("unit-1"))));
        assertNull(agent.getPath("unit-2"));
        // Picks the first campaign request and checks its raw body; game_id comes from the
        // meta-data the base class wrote.
        String request = server.requests().stream().filter(r -> r.startsWith("POST /campaign")).findFirst().get();
        assertTrue(request, request.contains("\"game_id\":\"game-1\"") && request.contains("\"engine\":\"unity\"")
                && request.contains("\"units\":[\"unit-1\"]") && request.contains("\"partners\":[\"admob\"]"));
    }

    @Test
    public void noCampaignForTheUnitsIsUnavailable() {
        // unit-9 is not on the server, yet startAgent still returns, because the wait also matches
        // the "unavailable: ..." event.
        GreedyGameAgent agent = startAgent(new GreedyGameAgent.Builder(activity).addUnitId("unit-9"));
        assertEquals(Arrays.asList("unavailable: " + CampaignErrorCodes.UNAVAILABLE_ASSET_COUNT_ZERO), listener.events);
        assertFalse(agent.isCampaignAvailable());
        assertNull(agent.getPath("unit-9"));
    }

    @Test
    public void refreshAsksAgain() {
        GreedyGameAgent agent = startAgent(game());
        server.removeUnit("unit-1");
        agent.startEventRefresh();
        // Three events are init's found and available plus the refresh's single outcome, which is
        // unavailable since the unit is gone.
        waitFor(() -> listener.events.size() == 3);
        assertEquals("unavailable: " + CampaignErrorCodes.UNAVAILABLE_ASSET_COUNT_ZERO, listener.events.get(2));
        assertFalse(agent.isCampaignAvailable());
    }

    @Test
    public void removedListenerHearsNothing() {
        Recorder removed = new Recorder();
        GreedyGameAgent agent = game().withAgentListener(listener).build();
        // Added and removed before init, so only the builder's listener should hear the campaign.
        agent.setCampaignStateListener(removed);
        agent.removeCampaignStateListener(removed);
        init(agent);
        assertEquals(Arrays.asList("found", "available"), listener.events);
        assertTrue(removed.events.isEmpty());
    }

    @Test
    public void crashIsReportedUnlessTurnedOff() {
        GreedyGameAgent agent = startAgent(game());
        agent.sendCrash("boom", true);
        waitFor(() -> received("POST /crash"));
        // The raw request text must hold the error and fatal fields next to each other in this
        // order.
        assertTrue(server.requests().toString().contains("\"error\":\"boom\",\"fatal\":true"));
    }

    @Test
    public void crashReportingOff() {
        GreedyGameAgent agent = startAgent(game().enableCrash(false));
        agent.sendCrash("boom", true);
        // Requests go out in order: the refresh's campaign request follows any crash report.
        agent.startEventRefresh();
        // Init gave two events and the refresh, with the unit still served, adds found and
        // available, making four; by then a crash report would already be in the request log.
        waitFor(() -> listener.events.size() == 4);
        assertFalse(received("POST /crash"));
    }
}
