/*
 * Drives CampaignEngine end to end under Robolectric, against a local BackendServer that serves
 * campaign images and records every POST. Each test stores campaign records in AppDatabase through
 * insert and fires a trigger with runForAction or start. It then drains the main looper and checks
 * the results: stored counters, posted notifications, the CampaignActivity the engine started,
 * banners tagged with the campaign id, and the event names posted to /events. setUp makes
 * AsyncTask work run inline and resets static fields on Api, SessionTracker and UIEeventsHandler,
 * because those fields outlive a single test.
 */
package velverix.ruleengine.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import velverix.activitysdk.Api;
import velverix.analytics.handler.SessionTracker;
import velverix.backend.BackendServer;
import velverix.context.data.AppDatabase;
import velverix.context.data.AppDatabase.CampaignTable;
import velverix.context.data.AppUsageRecord;
import velverix.context.ui.CampaignActivity;
import velverix.context.ui.UIEeventsHandler;

/** Campaigns shown end to end, with their images served by the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CampaignEngineTest {

    /** A 1x1 GIF, as the file format spells it. */
    private static final byte[] GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, -1, 0, 0, 0, 0, 0,
            44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};

    /**
     * The application doubles as the Context for AppDatabase and the engine, and shadowOf(app)
     * exposes the activities the engine starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer server = new BackendServer();

    /**
     * Declares throws Exception because Java requires every constructor to declare the checked
     * exceptions that instance field initializers such as new BackendServer() may throw.
     */
    public CampaignEngineTest() throws Exception {
    }

    @Before
    public void setUp() {
        // Runs AsyncTask work on the calling thread, so one idle() of the main looper finishes an
        // engine run; otherwise the work would race the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Api.serverUrl is static, so it is pointed at this server here and cleared in tearDown.
        Api.serverUrl = server.url();
        // These statics persist between tests in one JVM, so each test starts with no visible
        // campaign, an empty session id and the app in the background.
        UIEeventsHandler.isCmpgVisible = false;
        SessionTracker.sessionIdCache = "";
        SessionTracker.appInForeground = false;
        // Each image is a solid colour, so a pixel read later shows which URL was actually loaded.
        server.putFile("/img/green.png", png(Color.GREEN));
        server.putFile("/img/blue.png", png(Color.BLUE));
        server.putFile("/img/anim.gif", GIF);
    }

    @After
    public void tearDown() {
        // Drains queued main-looper work while the server can still answer, before it is stopped.
        idle();
        server.stop();
        Api.serverUrl = "";
    }

    /**
     * Builds a 40x40 bitmap of one colour and compresses it to PNG bytes; the quality argument 100
     * has no effect for lossless PNG.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Runs every task that is due on the paused main looper, including the results the engine
     * posts back.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives an absolute URL matching the putFile paths in setUp, e.g. img("green.png") is
     * server.url() + "/img/green.png".
     */
    private String img(String name) {
        return server.url() + "/img/" + name;
    }

    /**
     * Wraps the data JSON in a record with the given _id and type and a location trigger of
     * "other"; the data string is pasted in unescaped, so it must already be valid JSON. The
     * record's name is the table enum's toString, which selects the table.
     */
    private AppUsageRecord insert(CampaignTable table, String id, String type, String data) {
        AppUsageRecord rec = new AppUsageRecord();
        rec.setName(table.toString());
        rec.setValues("{\"_id\":\"" + id + "\",\"type\":\"" + type + "\",\"triggers\":{\"location\":\"other\"},\"data\":" + data + "}");
        AppDatabase.getInstance(app).insertRecord(rec);
        return rec;
    }

    /**
     * Reloads the record by row id through getInAppCampaigns, which these tests also use for rows
     * in the push table; it returns null when no row matches, so a following getter throws.
     */
    private AppUsageRecord stored(AppUsageRecord rec) {
        for (AppUsageRecord r : AppDatabase.getInstance(app).getInAppCampaigns()) {
            if (r.getRowId() == rec.getRowId()) {
                return r;
            }
        }
        return null;
    }

    /**
     * Uses a fresh engine for each trigger, then idles so the whole run, including posted UI work,
     * is complete before assertions.
     */
    private void run(String trigger) {
        new CampaignEngine(app).runForAction(trigger);
        idle();
    }

    /**
     * Returns the "event" field of each /events POST in arrival order; a body without that field
     * makes getString throw JSONException.
     */
    private List<String> events() throws Exception {
        List<String> names = new ArrayList<>();
        for (String body : server.posts("/events")) {
            names.add(new JSONObject(body).getString("event"));
        }
        return names;
    }

    /**
     * Registers SessionTracker before the activity is built, so it sees that activity's lifecycle
     * callbacks; setup() drives the activity through create, start and resume.
     */
    private Activity foregroundApp() {
        SessionTracker.register(app);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The campaign screen the engine started, built from its intent. */
    private CampaignActivity startedScreen(String kind) {
        // Takes the next intent from Robolectric's queue, so each call consumes one start. If
        // nothing was started, getStringExtra on the null intent throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(kind, intent.getStringExtra("Kind"));
        return Robolectric.buildActivity(CampaignActivity.class, intent).setup().get();
    }

    /**
     * Collects matches depth first in pre-order, so index 0 is the first match in layout order;
     * the survey test relies on this order to pick the second answer.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    @Test
    public void startRunsTheForcedRuleOnceTheDeviceHasAnId() {
        // Gives the device an ANDROID_ID before start(), which the method name ties to the forced
        // rule running.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        AppUsageRecord rec = insert(CampaignTable.EAppPushCmpTbl, "p0", "PUSH", "{\"title\":\"Hi\"}");
        new CampaignEngine(app).start();
        idle();
        // One execution and one posted notification after start() alone, with no runForAction
        // call.
        assertEquals(1, stored(rec).getExecCount());
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void pushCampaignPostsANotificationWhoseClickRunsTheAction() throws Exception {
        AppUsageRecord rec = insert(CampaignTable.EAppPushCmpTbl, "p1", "PUSH", "{\"title\":\"Sale\",\"text\":\"Half off\","
                + "\"ni\":\"" + img("green.png") + "\",\"eni\":\"" + img("blue.png") + "\",\"url\":\"https://shop.example/sale\"}");
        // The record's trigger is the location "other" from insert, yet the "events" trigger still
        // runs it.
        run("events");

        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half off", n.extras.getString(Notification.EXTRA_TEXT));
        // A large icon and the BigPicture template show that both served images were fetched.
        assertNotNull(n.getLargeIcon());
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        AppUsageRecord after = stored(rec);
        assertEquals(1, after.getExecCount());
        assertEquals(1, after.getPushDelivered());
        assertEquals(1, after.getReceived());
        assertTrue(after.getLastShownTime() > 0);
        // The history record gains exactly one key; CampaignRulesTest shows these keys are day
        // timestamps.
        assertEquals(1, new JSONObject(AppDatabase.getInstance(app).getRecords(CampaignTable.ECampaignHistoryTbl, 0, "")
                .get(0).getValues()).length());
        // The shown campaign's _id becomes the cached session id.
        assertEquals("p1", SessionTracker.sessionIdCache);

        // Replays the notification's click intent: creating CampaignActivity is enough to open the
        // campaign URL and post Campaign_Clicked.
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildActivity(CampaignActivity.class, click).create();
        assertEquals("https://shop.example/sale", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(List.of("Campaign_Received", "Campaign_Viewed", "Campaign_Clicked"), events());
    }

    @Test
    public void fullscreenCampaignShowsItsImage() {
        foregroundApp();
        insert(CampaignTable.EAppInAppCmpTbl, "f1", "IN-APP", "{\"mode\":\"Fullscreen\",\"ni\":\"" + img("green.png") + "\"}");
        run("events");
        ImageView image = find(startedScreen("fullscreen").getWindow().getDecorView(), ImageView.class).get(0);
        // Pixel (5,5) lies inside the 40x40 image, and green proves the "ni" URL was the one
        // loaded.
        assertEquals(Color.GREEN, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5));
        assertEquals(1, SessionTracker.sessionScreenCount);
    }

    @Test
    public void fullscreenCampaignShowsItsGif() {
        foregroundApp();
        insert(CampaignTable.EAppInAppCmpTbl, "f2", "IN-APP", "{\"mode\":\"Fullscreen\",\"ni\":\"" + img("anim.gif") + "\"}");
        run("events");
        ImageView image = find(startedScreen("fullscreen").getWindow().getDecorView(), ImageView.class).get(0);
        // The 40x40 PNGs would report width 40, so a width of 1 shows the GIF from setUp was
        // decoded and shown.
        assertEquals(1, image.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void headerBannerAppearsInTheForegroundActivityAndTapRunsTheAction() throws Exception {
        Activity activity = foregroundApp();
        insert(CampaignTable.EAppInAppCmpTbl, "b1", "IN-APP", "{\"mode\":\"Header\",\"title\":\"New\",\"text\":\"Try it\","
                + "\"ii\":\"" + img("green.png") + "\"}");
        run("events");
        // The banner is added to the foreground activity's content view with the campaign _id as
        // its view tag.
        View banner = activity.findViewById(android.R.id.content).findViewWithTag("b1");
        assertTrue(UIEeventsHandler.isCmpgVisible);
        // Title and text are joined with a newline into the banner's first TextView.
        assertEquals("New\nTry it", find(banner, TextView.class).get(0).getText().toString());

        banner.performClick();
        // The tap removes the banner from the activity before the click event is posted.
        assertEquals(null, activity.findViewById(android.R.id.content).findViewWithTag("b1"));
        assertEquals(List.of("Campaign_Received", "Campaign_Viewed", "Campaign_Clicked"), events());
    }

    @Test
    public void aBannerLeftOnAScreenThatGoesAwayDoesNotBlockLaterCampaigns() {
        SessionTracker.register(app);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        insert(CampaignTable.EAppInAppCmpTbl, "b2", "IN-APP", "{\"mode\":\"Footer\",\"ii\":\"" + img("green.png") + "\"}");
        run("events");
        assertNotNull(first.get().findViewById(android.R.id.content).findViewWithTag("b2"));
        // The first activity is destroyed with its banner still attached; the second run must show
        // the same record again in the new activity.
        first.pause().stop().destroy();
        Activity second = foregroundApp();
        run("events");
        assertNotNull(second.findViewById(android.R.id.content).findViewWithTag("b2"));
    }

    @Test
    public void ratingPromptSendsTheStars() throws Exception {
        foregroundApp();
        insert(CampaignTable.EAppInAppCmpTbl, "r1", "RATING", "{\"title\":\"Like us?\",\"di\":\"" + img("green.png")
                + "\",\"ai\":\"" + img("blue.png") + "\"}");
        run("events");
        CampaignActivity screen = startedScreen("rating");
        View root = screen.getWindow().getDecorView();
        // The rating screen shows the two images from "di" and "ai".
        assertEquals(2, find(root, ImageView.class).size());
        find(root, RatingBar.class).get(0).setRating(4);
        find(root, Button.class).get(0).performClick();
        // Index 2 is the third POST, after Campaign_Received and Campaign_Viewed.
        JSONObject rated = new JSONObject(server.posts("/events").get(2));
        assertEquals("Campaign_Rating", rated.getString("event"));
        assertEquals(4, rated.getJSONObject("props").getInt("rating"));
    }

    @Test
    public void surveySendsTheChosenAnswer() throws Exception {
        foregroundApp();
        insert(CampaignTable.EAppInAppCmpTbl, "s1", "SURVEY", "{\"title\":\"Which?\",\"options\":[\"Tea\",\"Coffee\"]}");
        run("events");
        // Button index 1 is the second option, "Coffee", given the pre-order search in find.
        find(startedScreen("survey").getWindow().getDecorView(), Button.class).get(1).performClick();
        JSONObject answer = new JSONObject(server.posts("/events").get(2));
        assertEquals("Campaign_Survey", answer.getString("event"));
        assertEquals("Coffee", answer.getJSONObject("props").getString("answer"));
    }

    @Test
    public void startFromAScreenThatIsUpShowsInAppCampaignsAndLeavingEndsTheSession() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // No SessionTracker.register here; the engine is given the activity itself as its context.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        insert(CampaignTable.EAppInAppCmpTbl, "f4", "IN-APP", "{\"mode\":\"Fullscreen\",\"ni\":\"" + img("green.png") + "\"}");
        new CampaignEngine(screen.get()).start();
        idle();
        assertEquals("fullscreen", shadowOf(app).getNextStartedActivity().getStringExtra("Kind"));
        screen.pause().stop();
        assertFalse(SessionTracker.appInForeground);
    }

    @Test
    public void aTriggerArrivingDuringARunIsDropped() {
        // No idle() after this call, so the first run is still in progress when the second trigger
        // arrives and the record inserted in between stays unexecuted.
        new CampaignEngine(app).runForAction("events");
        AppUsageRecord late = insert(CampaignTable.EAppPushCmpTbl, "p2", "PUSH", "{}");
        new CampaignEngine(app).runForAction("events");
        assertEquals(0, stored(late).getExecCount());
        idle();
        // Once the first run has drained, a new trigger executes the late record exactly once.
        run("events");
        assertEquals(1, stored(late).getExecCount());
    }

    @Test
    public void timeTickRunsTheTimeTriggers() throws Exception {
        AppUsageRecord rec = insert(CampaignTable.EAppPushCmpTbl, "t1", "PUSH", "{}");
        // Replaces the location trigger with a time window of [0,24] and writes it back, so the
        // "interest" trigger alone must not run the record.
        rec.setValues(new JSONObject(rec.getValues()).put("triggers", new JSONObject("{\"time\":[0,24]}")).toString());
        AppDatabase.getInstance(app).updateRecord(rec);
        run("interest");
        assertEquals(0, stored(rec).getExecCount());
        // A system TIME_TICK broadcast, once delivered by idle(), is what runs the time-triggered
        // record.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertEquals(1, stored(rec).getExecCount());
    }
}
