package velverix.activitysdk;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id and the address of the SDK's back end.
 */
public class Api {

    /**
     * Base URL of the back end that receives events and profile syncs, such as a loopback address with its port.
     * The app sets it; while it is "", nothing is posted.
     */
    public static String serverUrl = "";

    /**
     * The device's ANDROID_ID; null or "" while the device has none.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
