/*
 * Checks that PushRegistrar stores the FCM token and the app version only once Play services
 * appear installed, and that it posts the profile to /profile with the tokens and version. It also
 * checks that getAppVersionCode reads the package's versionCode.
 */
package velverix.ruleengine.pushmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import velverix.activitysdk.Api;
import velverix.backend.BackendServer;
import velverix.constants.SdkConstants.PushType;
import velverix.context.storage.DataCache;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrarTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BackendServer server = new BackendServer();

    /**
     * Declares throws Exception because Java requires constructors to declare the checked
     * exceptions that field initializers such as new BackendServer() may throw.
     */
    public PushRegistrarTest() throws Exception {
    }

    @After
    public void stop() {
        server.stop();
        Api.serverUrl = "";
    }

    @Test
    public void registerStoresTheTokensAndSyncsTheProfile() throws Exception {
        // Makes AsyncTask work run inline; only this test needs it, because only this test talks
        // to the server.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Api.serverUrl = server.url();
        DataCache.putString("gcmSenderId", "1234", context);
        // Robolectric's mutable package info sets the versionCode that registration stores and
        // sends.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 7;

        // Without Play services nothing registers.
        PushRegistrar.getInstance(context).register(PushType.All, false);
        // The stored FCM id stays empty after a register call made with no Play services package
        // present.
        assertEquals("", DataCache.getString("lastFCMRegisterId", context));

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // The second register call succeeds only after a package with the Play services name is
        // installed.
        shadowOf(context.getPackageManager()).installPackage(gms);
        PushRegistrar.getInstance(context).register(PushType.All, false);
        shadowOf(Looper.getMainLooper()).idle();

        String fcm = FirebaseInstanceId.getInstance().getToken();
        assertEquals(fcm, DataCache.getString("lastFCMRegisterId", context));
        assertEquals(7, DataCache.getInt("lastPushAppVersion", context));
        // Each of the two registrations syncs the profile once.
        List<String> synced = server.posts("/profile");
        // Polls up to 100 times 50 ms, about 5 s, for the two profile posts, since idling the main
        // looper is not enough to complete them.
        for (int i = 0; i < 100 && synced.size() < 2; i++) {
            Thread.sleep(50);
            synced = server.posts("/profile");
        }
        // The second post carries both tokens; if fewer than two posts arrived, get(1) throws.
        JSONObject profile = new JSONObject(synced.get(1));
        assertEquals(fcm, profile.getString("fcmToken"));
        assertTrue(profile.getString("gcmToken").length() > 0);
        assertEquals(7, profile.getInt("appVersion"));
    }

    @Test
    public void appVersionCodeIsThePackagesVersionCode() {
        // getAppVersionCode is static and reads the versionCode set here, e.g. 42.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 42;
        assertEquals(42, PushRegistrar.getAppVersionCode(context));
    }
}
