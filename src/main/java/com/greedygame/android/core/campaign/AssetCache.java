package com.greedygame.android.core.campaign;

import android.content.Context;

import com.greedygame.android.core.network.VolleyMan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The campaign's files in the app's private storage, under files/greedygame/.
 */
public class AssetCache {
    private final File mDir;

    public AssetCache(Context context) {
        mDir = new File(context.getFilesDir(), "greedygame");
    }

    /**
     * Downloads the URL on the calling thread and returns the local file's path.
     */
    public String fetch(String url) throws IOException {
        byte[] data = VolleyMan.getInstance().fetch(url, null);
        File file = getFile(Integer.toHexString(url.hashCode()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.getAbsolutePath();
    }

    /**
     * A file of the cache, its folders made.
     */
    public File getFile(String name) {
        File file = new File(mDir, name);
        file.getParentFile().mkdirs();
        return file;
    }
}
