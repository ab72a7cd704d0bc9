package velverix.context.counthandler;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.constants.SdkConstants.ProfileConstants.ProfileField;
import velverix.context.storage.DataCache;
import velverix.http.HttpRequestHandler;
import velverix.ruleengine.pushmanager.PushRegistrar;

/**
 * Syncs the device's profile with the back end.
 */
public class DataSyncReceiver {

    /**
     * Posts the combined profile (device id, app version, the stored GCM and FCM tokens and the
     * interest labels) to {Api.serverUrl}/profile, off the calling thread; nothing while no server
     * is set.
     */
    public static void doCombinePutRequest(Context context) {
        if (Api.serverUrl.isEmpty()) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                JSONObject profile = new JSONObject().put("deviceId", Api.getDeviceId(context))
                        .put("appVersion", PushRegistrar.getAppVersionCode(context))
                        .put("gcmToken", DataCache.getString("lastGCMRegisterId", context))
                        .put("fcmToken", DataCache.getString("lastFCMRegisterId", context))
                        .put(ProfileField.INTEREST.toString(), DataCache.getString(ProfileField.INTEREST.toString(), context));
                new HttpRequestHandler(context).postRequest(Api.serverUrl + "/profile", profile.toString(),
                        "application/json", Api.serverUrl.startsWith("https"));
            } catch (Exception ignore) {
            }
        });
    }
}
