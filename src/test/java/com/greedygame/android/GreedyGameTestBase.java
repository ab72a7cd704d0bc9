/*
 * Before each test, starts a local ad server, writes the game id and that server's URL into the
 * application's manifest meta-data, clears two static singletons and builds a resumed Activity;
 * the server is stopped after each test. Subclasses build an agent through startAgent or init,
 * which attach the shared Recorder and block in waitFor until a campaign outcome is heard. waitFor
 * pumps the main looper between checks, so callbacks posted there reach the Recorder while a test
 * waits.
 */
package com.greedygame.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.greedygame.android.agent.GreedyConfiguration;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.standin.AdServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * A game Activity and the ad-server stand-in, named in the app's meta-data as an app does.
 */
public abstract class GreedyGameTestBase {
    protected AdServerStandIn server;
    protected Activity activity;
    /**
     * JUnit makes a new test instance for each test method, so this Recorder and its event list
     * start empty in every test.
     */
    protected final Recorder listener = new Recorder();

    @Before
    public void startServerAndGame() throws Exception {
        server = new AdServerStandIn();
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("greedygame_game_id", "game-1");
        metaData.putString("greedygame_server_url", server.url());
        // Writes straight into Robolectric's package record for the app, so meta-data lookups made
        // during the test see this game id and this test's server URL.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // The agent and the crash reporter are process-wide; each test is a new process here.
        resetStatic(GreedyGameAgent.class, "mGreedyGame");
        resetStatic(GreedyConfiguration.class, "mGGCrashReporter");
        // setup() takes the Activity through create, start and resume, so tests can pass it to
        // builders and add views to its content.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        // JUnit runs this even when the test fails, so a failed test does not leave its server
        // running.
        server.stop();
    }

    /**
     * Only fields declared on that exact class are found; a wrong name fails with
     * NoSuchFieldException, and setAccessible lets a private static be set to null.
     */
    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Builds the agent for the units, inits it and waits for the campaign's outcome. */
    protected GreedyGameAgent startAgent(GreedyGameAgent.Builder builder) {
        return init(builder.withAgentListener(listener).build());
    }

    protected GreedyGameAgent init(GreedyGameAgent agent) {
        agent.init();
        // Matches "unavailable: ..." as well as "available", so init returns on either outcome and
        // tests then check which one arrived.
        waitFor(() -> listener.events.stream().anyMatch(e -> e.contains("available")));
        return agent;
    }

    /** Runs the main looper until the condition holds, as background answers arrive. */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            // The condition is checked before any idling, so a condition that already holds
            // returns at once; otherwise each round idles the looper, checks the 10 second
            // deadline and sleeps 10 ms.
            for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
                // The AssertionError from this check is an Error, not an Exception, so it passes
                // the catch below unchanged with its "timed out" message.
                assertTrue("timed out", System.currentTimeMillis() < end);
            }
        } catch (Exception e) {
            // Wraps failures thrown by the condition or by the sleep, so callers need not declare
            // checked exceptions.
            throw new AssertionError(e);
        }
    }

    protected boolean received(String prefix) {
        // Compares against the start of each raw request, e.g. "POST /crash" or "GET
        // /track/impression/unit-1".
        return server.requests().stream().anyMatch(r -> r.startsWith(prefix));
    }

    /**
     * Gives an image of a single colour, so tests can check a rendered unit by its size; png(40,
     * 20, RED) yields a 40 by 20 image.
     */
    protected static byte[] png(int width, int height, Color color) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static class Recorder implements CampaignStateListener {
        /**
         * A copy-on-write list lets a test stream or compare the events while callbacks append to
         * it, without a ConcurrentModificationException.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onFound() {
            events.add("found");
        }

        @Override
        public void onAvailable() {
            events.add("available");
        }

        @Override
        public void onUnavailable(String error) {
            // Keeps the error after the prefix, so tests compare with "unavailable: " plus an
            // error code.
            events.add("unavailable: " + error);
        }
    }
}
