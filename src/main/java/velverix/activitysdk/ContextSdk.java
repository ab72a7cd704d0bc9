package velverix.activitysdk;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import velverix.constants.SdkConstants.LocationConstants.LocationType;
import velverix.constants.SdkConstants.NetworkConstants.NetworkType;
import velverix.constants.SdkConstants.ProfileConstants.ProfileField;
import velverix.context.storage.DataCache;
import velverix.jni.connector.InterestHandler;

/**
 * Reads the current device context: the network type and the hour from the device; the location
 * type, interest labels and last event from the profile kept in DataCache under their
 * ProfileField names (the location type is "other" until one is stored).
 */
public class ContextSdk {

    private final Context context;

    public ContextSdk(Context context) {
        this.context = context;
    }

    public ContextData getCurrentContext() {
        String location = DataCache.getString(ProfileField.LOCATION.toString(), context);
        return new ContextData()
                .put("network", getNetworkType().getDescription())
                .put(ProfileField.LOCATION.toString(), location.isEmpty() ? LocationType.OTHER.toString() : location)
                .put(ProfileField.INTEREST.toString(), DataCache.getString(ProfileField.INTEREST.toString(), context))
                .put(ProfileField.EVENTS.toString(), DataCache.getString(ProfileField.EVENTS.toString(), context))
                .put(ProfileField.TIME.toString(), "" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    /**
     * Scores the interest labels from the installed apps and their seconds in the foreground over
     * the last week (none without the usage-access grant), and stores them, comma-separated, as
     * the profile's interest.
     */
    public void refreshInterest() {
        ArrayList<String> apps = new ArrayList<>();
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            apps.add(app.packageName);
        }
        HashMap<String, Integer> usage = new HashMap<>();
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        for (UsageStats stats : usm.queryUsageStats(UsageStatsManager.INTERVAL_WEEKLY, now - 7 * 24 * 3600 * 1000L, now)) {
            usage.merge(stats.getPackageName(), (int) (stats.getTotalTimeInForeground() / 1000), Integer::sum);
        }
        DataCache.putString(ProfileField.INTEREST.toString(),
                TextUtils.join(",", new InterestHandler().ProcessUserInfo(apps, usage)), context);
    }

    private NetworkType getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NO_NETWORK;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI_NETWORK;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.TWOG_NETWORK;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.FOURG_NETWORK1;
            default:
                return NetworkType.THREEG_NETWORK1;
        }
    }
}
