package in.co.cc.nsdk.ad.mobvista_util;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches one image off the UI thread and hands it to onRecived on the UI thread: the decoded
 * drawable, or null when the URL is missing or cannot be read or decoded.
 */
public abstract class ImageLoadTask extends AsyncTask<Void, Void, Drawable> {

    private final String url;

    public ImageLoadTask(String url) {
        this.url = url;
    }

    @Override
    protected Drawable doInBackground(Void... params) {
        try (InputStream in = new URL(url).openStream()) {
            return Drawable.createFromStream(in, url);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        onRecived(drawable);
    }

    public abstract void onRecived(Drawable drawable);
}
