package velverix.context.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store over one SharedPreferences file. A missing key reads as "" for a
 * string, 0 for an int and -1 (unset) for a long.
 */
public class DataCache {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("velverix", Context.MODE_PRIVATE);
    }

    public static String getString(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static int getInt(String key, Context context) {
        return prefs(context).getInt(key, 0);
    }

    public static long getLong(String key, Context context) {
        return prefs(context).getLong(key, -1);
    }

    public static void putString(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
