/*
 * Wraps each caller's body in the app id, security key, user id, user details, callback parameters
 * and device info, and sends it as one JSON POST. The POST runs on the single background thread,
 * and the callback gets the result through a main-thread Handler. That same executor also runs
 * file downloads and anything else given to onBackground, so a slow request delays the work queued
 * after it. baseUrl is read only when the queued task runs, so it must be set before the task
 * executes, not merely before post is called.
 */
package com.tellalin.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.utils.AdUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks JSON over HTTP to the ad server at the base URL set with {@link #setBaseUrl(String)}.
 * Requests and downloads run one after another on one background thread, in the order they were
 * made; answers come back on the main thread.
 */
public final class ApiClient {

    /**
     * One thread means queued tasks never overlap and run in submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static String baseUrl = null;

    private ApiClient() {
    }

    /**
     * sets the ad server's base URL, e.g. "https://host/api"
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static void onBackground(Runnable task) {
        executor.execute(task);
    }

    public static void onMain(Runnable task) {
        // A new Handler on the main looper is made per call, and tasks posted this way run in
        // posting order.
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * posts body, together with the app's ids, user details and settings, to the server's path;
     * the callback (may be null) gets the answer or an error message
     */
    public static void post(final String path, JSONObject body,
                            final Callbacks.WithSuccessAndFailure<JSONObject, String> callback) {
        final JSONObject request = new JSONObject();
        try {
            AdManager manager = AdManager.getInstance();
            request.put("appId", manager.getApplicationId());
            request.put("securityKey", manager.getSecurityKey());
            request.put("thirdPartyUserId", manager.getThirdPartyUserId());
            request.put("userDetails", manager.getUserDetails().toJson());
            request.put("callbackParams", manager.getCallbackExtraParams());
            request.put("device", AdUtils.getDeviceInfo());
            // Body keys are copied after the common fields, so a body key with the same name, such
            // as appId in NetworkLoader's body, replaces the common value.
            for (Iterator<String> it = body.keys(); it.hasNext(); ) {
                String key = it.next();
                request.put(key, body.get(key));
            }
        } catch (Exception e) {
            // Any failure while building the request, including one from the AdManager getters, is
            // rethrown on the caller's thread before anything is queued.
            throw new IllegalArgumentException(e);
        }
        onBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                String error;
                try {
                    if (baseUrl == null) throw new IllegalStateException("no ad server URL set");
                    HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(request.toString().getBytes("UTF-8"));
                    }
                    int code = connection.getResponseCode();
                    // Codes below 400 are read from the normal stream and the others from the
                    // error stream. Either body must be JSON, or the parse exception's text
                    // becomes the error message.
                    JSONObject json = new JSONObject(read(code < 400 ? connection.getInputStream() : connection.getErrorStream()));
                    // The error is set even on success but is only used when answer stays null.
                    // For example, a 404 with body {} gives "server answered 404".
                    error = json.optString("error", "server answered " + code);
                    // Only exactly 200 counts as success, so a 201 goes to onFailure even though
                    // its body was parsed.
                    if (code == 200) answer = json;
                } catch (Exception e) {
                    error = e.toString();
                }
                final JSONObject result = answer;
                final String errorMsg = error;
                if (callback != null) onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) callback.onSuccess(result);
                        else callback.onFailure(errorMsg);
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns 0 only for an empty buffer, so the loop ends at -1, the end of the
            // stream.
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
