/*
 * Runs the example as one Robolectric test. It gives the device an id and the network permissions,
 * starts three local ad servers, points each SDK's settings at them and stores a push campaign in
 * the app database. It then builds ExampleActivity and pumps the main looper for ten seconds of
 * simulated time. During that loop, launchStartedScreens turns each started Intent into a live
 * Activity and closes ad screens that have been up long enough. Afterwards the posted
 * notifications are added to ExampleActivity.LOG, the whole log is printed and the servers are
 * stopped.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.provider.Settings;

import com.greedygame.android.standin.AdServerStandIn;
import com.tellalin.sdk.net.ApiClient;
import com.tellalin.standin.TellalinAdServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import velverix.activitysdk.Api;
import velverix.backend.BackendServer;
import velverix.context.data.AppDatabase;
import velverix.context.data.AppUsageRecord;

/**
 * The host's part: starts the server stand-ins from stubs/, points the parts' settings at them (the app's
 * meta-data, the base-URL settings), gives the device an id and a stored campaign, then launches ExampleActivity
 * under Robolectric as Android would, lets its work run, and prints its log.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The id is written before the activity is built, so anything that reads ANDROID_ID during
        // onCreate sees "example-device".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        // Android grants the manifest's normal permissions at install.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);

        AdServerStandIn greedyServer = new AdServerStandIn();
        // A solid blue 40 by 20 PNG is served under the name "float.png", and the unit
        // "float-unit" points to it.
        greedyServer.putFile("float.png", png(Color.BLUE));
        greedyServer.addUnit("float-unit", "float.png", 0.5, true);
        Bundle metaData = new Bundle();
        metaData.putString("greedygame_game_id", "example-game");
        metaData.putString("greedygame_server_url", greedyServer.url());
        // The Bundle is written into the package's ApplicationInfo before the activity starts.
        // Later lookups of this package's meta-data then return the game id and the server URL.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        TellalinAdServer tellalinServer = new TellalinAdServer(new JSONObject("{\"apps\": [{\"appId\": \"example-app\","
                + " \"securityKey\": \"example-key\", \"config\": {}, \"networks\": [{\"networkId\": \"1\", \"name\": \"Tellalin\","
                + " \"networkType\": 1, \"integrationType\": \"API\", \"isTellalinNetwork\": true, \"formats\": [\"VIDEO\"]}],"
                + " \"campaigns\": [{\"format\": \"VIDEO\", \"rewarded\": true, \"offerId\": \"example-offer\", \"vc\": 10,"
                + " \"interstitialCreative\": \"/files/video.mp4\"}]}], \"files\": {\"video.mp4\": \"video\"}}"));
        // start() returns the server's base URL, and ApiClient sends its requests there.
        ApiClient.setBaseUrl(tellalinServer.start());

        BackendServer velverixServer = new BackendServer();
        Api.serverUrl = velverixServer.url();
        AppUsageRecord campaign = new AppUsageRecord();
        // The record is named after the push campaign table, and its values carry the campaign as
        // JSON.
        campaign.setName(AppDatabase.CampaignTable.EAppPushCmpTbl.toString());
        campaign.setValues("{\"_id\":\"example-push\",\"type\":\"PUSH\",\"triggers\":{\"location\":\"other\"},"
                + "\"data\":{\"title\":\"Weekend offer\",\"text\":\"Tap to see the deals\"}}");
        AppDatabase.getInstance(app).insertRecord(campaign);

        // The device plays every video for three seconds.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        // setup() takes the activity through create, start and resume, so every SDK is started by
        // onCreate inside this call.
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // 100 steps of 100 ms give the main looper ten seconds of simulated time. The 50 ms real
        // sleep in each step lets work on other threads finish and post its results before the
        // next idle.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            // The step number is passed so that launchStartedScreens can measure how long each
            // screen has been up.
            launchStartedScreens(app, i);
        }
        // Only notifications posted by the end of the loop are logged, each by its title extra.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            ExampleActivity.log("device", "notification posted: " + n.extras.getString(Notification.EXTRA_TITLE));
        }
        System.out.println("---- example log ----");
        for (String line : ExampleActivity.LOG) {
            System.out.println(line);
        }
        greedyServer.stop();
        tellalinServer.stop();
        velverixServer.stop();
    }

    /**
     * Android's part: a screen an app starts is created and shown. The user's: an ad screen is closed with its
     * close button once it has been up for four seconds.
     */
    private final Map<Activity, Integer> screens = new HashMap<>();

    private void launchStartedScreens(Application app, int step) throws Exception {
        // Drains every Intent started since the previous step. An intent with no component is
        // taken off the queue but is not launched.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                // Each launched screen is stored with the step at which it was created.
                screens.put(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get(), step);
            }
        }
        for (Map.Entry<Activity, Integer> screen : screens.entrySet()) {
            // Only a screen whose view tree holds a view tagged "tellalin_tag_img_btn_close" is
            // ever closed; any other screen stays in the map untouched.
            View close = screen.getKey().getWindow().getDecorView().findViewWithTag("tellalin_tag_img_btn_close");
            // Each step is 100 ms of looper time, so 40 steps make four seconds. For example, a
            // screen launched at step 12 is clicked from step 52 on, and only while its button is
            // shown and the screen is not finishing.
            if (step - screen.getValue() >= 40 && close != null && close.isShown() && !screen.getKey().isFinishing()) {
                close.performClick();
            }
        }
    }

    /**
     * Draws a bitmap 40 wide and 20 high, fills it with the colour and returns it encoded as PNG.
     * The quality value 100 has no effect because PNG is lossless.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
