/*
 * Drives one MobVista interstitial through a Robolectric activity and shows it in a dialog. The
 * test caches the ad in parallel mode, shows it, and checks the campaign name and image in the
 * dialog. It then taps install and closes the dialog with a real touch on the window. The final
 * event list pins every reported action in order, including the reload after closing.
 */
package in.co.cc.nsdk;

import static in.co.cc.nsdk.NsdkApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.greedygame.android.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * MobVista's interstitial is a native ad that the manager shows in its own dialog (J8).
 */
@RunWith(RobolectricTestRunner.class)
public class MobVistaDialogTest {

    @Test
    public void theDialogShowsTheCampaignReportsAClickAndClosesOnItsButton() throws Exception {
        NsdkApp app = new NsdkApp(Robolectric.buildActivity(Activity.class).setup().get());
        NsdkApp.Net mobvista = app.net("MobVista");
        // A video priority of -1 leaves video off and an ads priority of 0 turns the interstitial
        // on, so only interstitial events are expected.
        mobvista.config().set("unit-1", -1, 0);
        app.mediation(false, false, false, false);
        mobvista.init().getAsBoolean();
        // Advances the main looper one simulated second so the load queued by init can finish
        // before adReady is checked.
        run(1);
        assertTrue(mobvista.adReady().getAsBoolean());

        mobvista.showAd().run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("App 1 of unit unit-1", ((TextView) dialog.findViewById(R.id.tv_cname)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.imageView_campaign)).getDrawable());
        // the campaign is taken for this show
        assertFalse(mobvista.adReady().getAsBoolean());

        dialog.findViewById(R.id.button_install).performClick();
        run(1);
        // a tap on the close button's word, where the user sees it, goes through the window
        View close = dialog.findViewById(R.id.button_close);
        // Child 1 of the close button's parent is the visible label; tapping its centre sends the
        // touch through normal dispatch instead of a direct performClick.
        View word = ((ViewGroup) close.getParent()).getChildAt(1);
        int[] at = new int[2];
        word.getLocationInWindow(at);
        // Gives the centre in window coordinates: the label's top-left from getLocationInWindow
        // plus half its width and height.
        float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
        View window = dialog.getWindow().getDecorView();
        // A DOWN and then an UP at the same point make a click, both dispatched on the decor view.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        run(1);
        assertFalse(dialog.isShowing());
        // After Closed the manager requests and loads a fresh campaign, so Requested and Loaded
        // appear twice.
        assertEquals(Arrays.asList("Requested", "Loaded", "ShowAd", "Clicked", "Closed", "Requested", "Loaded"),
                app.actions("MobVista", "Interstitial"));
    }
}
