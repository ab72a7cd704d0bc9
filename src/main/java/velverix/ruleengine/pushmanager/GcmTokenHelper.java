package velverix.ruleengine.pushmanager;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import velverix.context.storage.DataCache;
import velverix.context.util.AppInfoUtils;

/**
 * GCM push tokens, from Play services' InstanceID for the sender id that the app stored in
 * DataCache under "gcmSenderId".
 */
class GcmTokenHelper {

    /** Google Play services, which hands out the GCM and FCM tokens, is on the device. */
    static boolean isAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static String getToken(Context context) throws IOException {
        return InstanceID.getInstance(context).getToken(DataCache.getString("gcmSenderId", context), "GCM");
    }

    static void onTokenReceived(String token, Context context) {
        AppInfoUtils.logDebug("GCM token received");
    }
}
