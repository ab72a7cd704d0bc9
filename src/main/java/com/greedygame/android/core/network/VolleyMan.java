/*
 * Sends the SDK's HTTP requests and hands the answers back. request queues a task on the worker
 * thread that init creates; the task calls fetch, then posts either the decoded text or the error
 * text through the main-thread handler. With a single worker thread, queued requests run one at a
 * time in the order they were queued. init must run before the first request, because execute and
 * runOnMain use fields that only init sets.
 */
package com.greedygame.android.core.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.greedygame.android.commons.utilities.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's HTTP client. Requests run one after another on its own thread; answers come back on
 * the main thread.
 */
public class VolleyMan {
    private static final String TAG = "VolleyMan";
    /**
     * Created eagerly when the class loads, so getInstance never returns null, but the instance is
     * not usable until init runs.
     */
    private static final VolleyMan sInstance = new VolleyMan();

    /**
     * One worker thread, so a slow request holds back every request queued after it.
     */
    private ExecutorService mExecutor;
    private Handler mMainHandler;

    /**
     * The listener is called on the main thread, with the body text on success or the exception's
     * text on failure.
     */
    public interface ResponseListener {
        void onResponse(String response);

        void onError(String error);
    }

    public static VolleyMan getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // Repeated calls keep the first executor, so tasks already queued are not lost; only the
        // handler is replaced.
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * POSTs the body as JSON, or GETs the URL when the body is null. The listener may be null.
     */
    public void request(final String url, final JSONObject body, final ResponseListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The bytes are decoded as UTF-8 whatever charset the server declares.
                    final String response = new String(fetch(url, body), StandardCharsets.UTF_8);
                    // A null listener makes the request fire-and-forget; trackers, crash reports
                    // and signals all send this way.
                    if (listener != null) {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResponse(response);
                            }
                        });
                    }
                } catch (final IOException e) {
                    Logger.e(TAG, "Request to " + url + " failed: " + e);
                    if (listener != null) {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(e.toString());
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The same request, answered on the calling thread.
     */
    public byte[] fetch(String url, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Turning on output makes HttpURLConnection send a POST; without a body the request
            // stays a GET.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // Closing the stream here finishes the upload before the status is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any 4xx or 5xx status becomes an IOException, so it reaches onError rather than
            // onResponse.
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    data.write(buffer, 0, n);
                }
            }
            return data.toByteArray();
        } finally {
            // Runs on every path, including the error-status throw above.
            connection.disconnect();
        }
    }

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }

    public void runOnMain(Runnable task) {
        mMainHandler.post(task);
    }
}
