/*
 * Checks ImageLoadTask with file URIs: a real PNG yields a drawable and a missing file yields
 * null, each handed to onRecived.
 */
package in.co.cc.nsdk.ad.mobvista_util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private boolean received;
    private Drawable drawable;

    /**
     * Waits up to 10 seconds for the background work, then idles the main looper so the result
     * callback posted there runs. Resetting received first keeps a value from the previous call
     * from passing the check.
     */
    private Drawable load(File file) throws Exception {
        received = false;
        new ImageLoadTask(file.toURI().toString()) {
            @Override
            public void onRecived(Drawable d) {
                received = true;
                drawable = d;
            }
        }.execute().get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received);
        return drawable;
    }

    @Test
    public void handsTheFetchedImageOrNullToOnRecived() throws Exception {
        File icon = folder.newFile("icon.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            // A 4x4 bitmap compressed to PNG gives a valid image file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(load(icon));
        // A missing file still produces a callback, carrying null.
        assertNull(load(new File(folder.getRoot(), "missing.png")));
    }
}
