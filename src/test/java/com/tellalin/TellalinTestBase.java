/*
 * Gives each Robolectric test a fresh SDK. It loads server.json, starts a TellalinAdServer on that
 * data and points ApiClient at its URL, then replaces the process-wide AdManager and clears the
 * campaign registry by reflection, grants permissions and builds an activity. A single dynamic
 * proxy implements all four delegate interfaces and records each call as a string; await and
 * awaitEvent poll those records while driving the main looper, and the server is stopped after
 * each test.
 */
package com.tellalin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.tellalin.sdk.AdCampaignRegistry;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.net.ApiClient;
import com.tellalin.standin.TellalinAdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Each test: a fresh SDK (AdManager and the campaign registry are process-wide) pointed at the
 * ad-server stand-in, an app with its permissions, and delegates that record what they hear.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TellalinTestBase {

    protected JSONObject data;
    protected TellalinAdServer server;
    protected Application app;
    protected Activity activity;
    /**
     * A CopyOnWriteArrayList, since the delegate may add events from SDK threads while the test
     * thread streams over the list.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected Object delegate;

    @Before
    public void setUpSdk() throws Exception {
        data = new JSONObject(new String(getClass().getResourceAsStream("/tellalin/server.json").readAllBytes(), StandardCharsets.UTF_8));
        server = new TellalinAdServer(data);
        // The base URL is set before any SDK object is made, so every request goes to the local
        // server.
        ApiClient.setBaseUrl(server.start());
        Constructor<AdManager> constructor = AdManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // A new AdManager built through its private constructor replaces the static ourInstance,
        // and the registry's instance is set to null, so no state carries over from an earlier
        // test.
        setStatic(AdManager.class, "ourInstance", constructor.newInstance());
        setStatic(AdCampaignRegistry.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        delegate = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TellalinAds.VideoAd.VideoAdDelegate.class, TellalinAds.Interstitial.InterstitialDelegate.class,
                        TellalinAds.OSAds.OSAdsDelegate.class, TellalinAds.InGameAd.IGADelegate.class},
                (proxy, method, args) -> {
                    // Records e.g. "adReady[feed]": the method name, then Arrays.toString of its
                    // arguments, which awaitEvent matches by prefix.
                    events.add(method.getName() + Arrays.toString(args));
                    return null;
                });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * runs the main looper until the condition holds (the SDK's requests run on another thread)
     */
    protected void await(BooleanSupplier condition) {
        // Five-second deadline; each pass idles the main looper so posted callbacks run, then
        // sleeps 5 ms to let the SDK's thread progress; on time-out the failure lists every event
        // heard.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out; events: " + events);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * @return the first event the delegates heard from the named method
     */
    protected String awaitEvent(String method) {
        // The "[" stops a name from matching a longer method name that begins with it; the
        // earliest match is returned even if the method was called again.
        await(() -> events.stream().anyMatch(e -> e.startsWith(method + "[")));
        return events.stream().filter(e -> e.startsWith(method + "[")).findFirst().get();
    }
}
