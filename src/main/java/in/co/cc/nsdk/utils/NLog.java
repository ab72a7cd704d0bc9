package in.co.cc.nsdk.utils;

import android.util.Log;

/**
 * Error log of the nsdk part, under one fixed tag.
 */
public class NLog {

    private static final String TAG = "nsdk";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
