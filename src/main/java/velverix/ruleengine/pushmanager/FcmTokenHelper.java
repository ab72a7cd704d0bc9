/*
 * Returns the push token from the default FirebaseInstanceId instance without using the passed
 * Context; onTokenReceived only writes a debug log line.
 */
package velverix.ruleengine.pushmanager;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import velverix.context.util.AppInfoUtils;

/**
 * FCM push tokens, from Firebase's FirebaseInstanceId.
 */
class FcmTokenHelper {

    static String getToken(Context context) {
        return FirebaseInstanceId.getInstance().getToken();
    }

    static void onTokenReceived(Context context) {
        AppInfoUtils.logDebug("FCM token received");
    }
}
