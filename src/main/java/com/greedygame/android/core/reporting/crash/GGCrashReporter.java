/*
 * Builds a crash report from the error text, whether it was fatal and the SDK version, and POSTs
 * it to the crash path with no listener, so the answer and any failure go unseen.
 */
package com.greedygame.android.core.reporting.crash;

import android.content.Context;

import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.VolleyMan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends crash reports to the ad server.
 */
public class GGCrashReporter {
    private final Context mContext;

    public GGCrashReporter(Context context) {
        mContext = context;
    }

    public void sendCrash(String error, boolean isFatal) {
        try {
            // A null error leaves out the "error" key, because JSONObject.put removes a key given
            // null.
            JSONObject body = new JSONObject()
                    .put("error", error)
                    .put("fatal", isFatal)
                    .put("sdk_version", SDKHelper.SDK_VERSION);
            VolleyMan.getInstance().request(SDKHelper.getServerUrl(mContext, RequestConstants.CRASH), body, null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
