/*
 * Serves two units with the same red PNG, starts the agent with both, and keeps the Activity's
 * content view, where floats are added as children. openedUii takes the next Activity start
 * recorded by Robolectric, checks that it targets the UII screen with a "frames" extra, and builds
 * that screen so its views can be clicked. The tests cover float display, its impression and
 * click, float removal, the UII close button and its open and close signals, and whether a tap
 * outside closes the UII.
 */
package com.greedygame.android.core.campaign.uii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.greedygame.android.GreedyGameTestBase;
import com.greedygame.android.R;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.core.campaign.units.FrameConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;

/** Floats over the game's screen and the UII screen they open. */
@RunWith(RobolectricTestRunner.class)
public class FloatAndUiiTest extends GreedyGameTestBase {
    private GreedyGameAgent agent;
    private ViewGroup content;

    @Before
    public void campaignAvailable() throws Exception {
        server.putFile("banner.png", png(40, 20, Color.RED));
        server.addUnit("unit-1", "banner.png", 0.5, true);
        // Differs from unit-1 only in the last two arguments;
        // outsideTapClosesOnlyWhenTheStyleAllows relies on unit-1's UII closing on an outside tap
        // and unit-2's not.
        server.addUnit("unit-2", "banner.png", 0.25, false);
        agent = startAgent(new GreedyGameAgent.Builder(activity).addUnitId("unit-1").addUnitId("unit-2"));
        content = activity.findViewById(android.R.id.content);
    }

    /**
     * Float and UII calls take effect only after the queued main-looper work runs, which is why
     * tests idle before counting children or reading started Activities.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GGUiiActivity openedUii() {
        // Each call removes the intent it returns from Robolectric's record, so a second UII
        // opening needs a new showUII first.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GGUiiActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getSerializableExtra("frames", FrameConfiguration.class));
        return Robolectric.buildActivity(GGUiiActivity.class, intent).setup().get();
    }

    @Test
    public void floatShowsTheUnitFiresItsImpressionAndOpensTheUii() {
        agent.showFloat(activity, "unit-1");
        // An unknown unit adds no view, so after both calls there is one child.
        agent.showFloat(activity, "unit-9");
        idle();
        assertEquals(1, content.getChildCount());
        ImageView view = (ImageView) content.getChildAt(0);
        // 40 is the width of the served PNG, showing the float holds the unit's image.
        assertEquals(40, view.getDrawable().getIntrinsicWidth());
        waitFor(() -> received("GET /track/impression/unit-1"));
        view.performClick();
        openedUii();
    }

    @Test
    public void floatsAreRemoved() {
        agent.showFloat(activity, "unit-1");
        agent.showFloat(activity, "unit-2");
        agent.removeFloat("unit-1");
        idle();
        assertEquals(1, content.getChildCount());
        agent.removeAllFloat();
        idle();
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void uiiShowsTheUnitAndClosesOnTheCloseButton() {
        agent.showUII("unit-1");
        idle();
        GGUiiActivity uii = openedUii();
        assertEquals(0x80000000, ((ColorDrawable) uii.mUiiFrame.getBackground()).getColor());
        assertEquals(40, ((ImageView) uii.mContainer.getChildAt(0)).getDrawable().getIntrinsicWidth());
        // Matched as a prefix, so the signal must be the first field of the body.
        waitFor(() -> received("POST /signals {\"signal\":\"uii_open\""));
        uii.findViewById(R.id.close).performClick();
        assertTrue(uii.isFinishing());
        waitFor(() -> received("POST /signals {\"signal\":\"uii_close\""));
    }

    @Test
    public void outsideTapClosesOnlyWhenTheStyleAllows() {
        agent.showUII("unit-2");
        idle();
        GGUiiActivity uii = openedUii();
        // unit-2's style keeps the UII open when the frame around the unit is tapped.
        uii.mUiiFrame.performClick();
        assertFalse(uii.isFinishing());
        agent.showUII("unit-1");
        idle();
        uii = openedUii();
        uii.mUiiFrame.performClick();
        assertTrue(uii.isFinishing());
        // A UII opened without a "frames" extra does not close on an outside tap either.
        uii = Robolectric.buildActivity(GGUiiActivity.class, new Intent(activity, GGUiiActivity.class)).setup().get();
        uii.mUiiFrame.performClick();
        assertFalse(uii.isFinishing());
    }
}
