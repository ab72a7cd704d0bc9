/*
 * Streams the URL into a ".part" file beside the target on ApiClient's background thread, then
 * renames that file onto the target path. It then stores the path in TellalinStorage and reports
 * success. Any exception along the way deletes the partial file and reports the exception's text
 * instead. Because every listener call is posted to the main thread in order, progress updates
 * always come before the final onSuccess or onFailure.
 */
package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.sdk.utils.TellalinStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file to a local path in the background; the listener hears the progress (0..1) and
 * the outcome on the main thread. A finished download is recorded under its storage key.
 */
public class FileDownloadTask {

    private final Context context;
    private final String url;
    private final String path;
    private final String storageKey;
    private final DownloadListener listener;

    public FileDownloadTask(Context context, String url, String path, String storageKey, DownloadListener listener) {
        this.context = context;
        this.url = url;
        this.path = path;
        this.storageKey = storageKey;
        this.listener = listener;
    }

    public void execute() {
        ApiClient.onBackground(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                // Writing to a separate file keeps a half-written download from ever appearing at
                // path.
                File partial = new File(path + ".part");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Any code other than 200 fails before a file is created.
                    if (connection.getResponseCode() != 200) {
                        throw new IllegalStateException("server answered " + connection.getResponseCode());
                    }
                    // It is a double so the ratio below is fractional, and it is -1 when the
                    // server sends no length.
                    final double total = connection.getContentLengthLong();
                    file.getParentFile().mkdirs();
                    long done = 0;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // With no known length the progress stays 0. For example, 4096 of
                            // 16384 bytes gives 0.25.
                            final double progress = total > 0 ? done / total : 0;
                            // One Runnable is posted per chunk, each capturing its own final
                            // progress value.
                            ApiClient.onMain(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(progress);
                                }
                            });
                        }
                    }
                    // A false result from renameTo becomes a failure, so storage records only a
                    // file that exists at path.
                    if (!partial.renameTo(file)) throw new IllegalStateException("cannot write " + path);
                    TellalinStorage.getStore(context).addDownloadedFile(storageKey, path);
                    ApiClient.onMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(path);
                        }
                    });
                } catch (final Exception e) {
                    // Only the partial file is removed, and whatever is already at path stays.
                    partial.delete();
                    ApiClient.onMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e.toString());
                        }
                    });
                }
            }
        });
    }

    public interface DownloadListener {
        void onProgress(double progress);

        void onSuccess(String outputFile);

        void onFailure(String errorMsg);
    }
}
