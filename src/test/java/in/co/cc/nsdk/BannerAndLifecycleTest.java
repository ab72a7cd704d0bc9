/*
 * Tests the AdMob banner through AdMobAdsManager. A banner caches, shows with the alignment rules
 * given in BannerParam, and is removed and then requested again. Pause takes a shown banner off
 * the screen and a later show puts it back; after destroy, init on a new activity builds and loads
 * a banner there. find walks the view tree from the content view to the first AdView, which is how
 * shownBanner tells whether a banner is attached.
 */
package in.co.cc.nsdk;

import static in.co.cc.nsdk.NsdkApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import in.co.cc.nsdk.ad.admob.AdMobAdsManager;
import in.co.cc.nsdk.model.appconfig.BannerParam;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The AdMob banner (J5) and the activity lifecycle that moves it (J11).
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAndLifecycleTest {

    private NsdkApp app;

    @Before
    public void setUp() throws Exception {
        app = new NsdkApp(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Depth-first search that returns the first AdView it meets, or null when none is attached,
     * which the removal and pause checks rely on.
     */
    private static View find(View view) {
        if (view instanceof AdView) return view;
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private View shownBanner() {
        return find(app.activity.findViewById(android.R.id.content));
    }

    @Test
    public void bannerAloneIsCachedShownWhereAlignedAndRemoved() {
        AdMobAdsManager admob = AdMobAdsManager.getInstance();
        BannerParam banner = new BannerParam();
        banner.ad_size = "LARGE_BANNER";
        // Flags are joined with "|"; each must become its own RelativeLayout rule, checked one by
        // one below, with ALIGN_PARENT_BOTTOM left unset.
        banner.align = "ALIGN_PARENT_TOP|CENTER_HORIZONTAL";
        admob.enable("inters-1", "video-1", "banner-1", false, false, banner);
        // banners on, interstitials off
        admob.setPriorities(0, -1, 0, false, true);
        app.mediation(false, false, false, false);
        // Each callback argument comes from app tagged "AdMob", so actions("AdMob", "Banner")
        // reads what they heard.
        assertTrue(admob.init(app.activity, app.callbacks("AdMob"), app.callbacks("AdMob"), app.callbacks("AdMob")));
        run(1);
        assertEquals(Arrays.asList("Requested", "Loaded"), app.actions("AdMob", "Banner"));
        assertTrue(admob.isBannerReady());

        admob.showBanner();
        // getRules() is indexed by rule verb: RelativeLayout.TRUE marks a rule that is set and 0
        // one that is not.
        int[] rules = ((RelativeLayout.LayoutParams) shownBanner().getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        // removeBanner must report success and take the AdView out of the tree.
        assertTrue(admob.removeBanner());
        assertNull(shownBanner());
        run(1);
        // removing asks the banner waterfall from the top again
        assertEquals(Arrays.asList("Requested", "Loaded", "Requested", "Loaded"), app.actions("AdMob", "Banner"));
    }

    @Test
    public void pauseTakesAShownBannerAwayAndTheNextShowPutsItBack() {
        AdMobAdsManager admob = AdMobAdsManager.getInstance();
        BannerParam banner = new BannerParam();
        banner.align = "ALIGN_PARENT_BOTTOM";
        admob.enable("inters-1", "video-1", "banner-1", false, false, banner);
        admob.setPriorities(0, 0, 0, true, true);
        app.mediation(false, false, false, false);
        admob.init(app.activity, app.callbacks("AdMob"), app.callbacks("AdMob"), app.callbacks("AdMob"));
        run(1);
        admob.showBanner();
        // isShown needs the view attached and it and every parent visible, so this proves the
        // banner is really on screen.
        assertTrue(shownBanner().isShown());

        // After onPause no AdView is in the tree; it comes back once showBanner is called after
        // onResume.
        admob.onPause();
        assertNull(shownBanner());
        admob.onResume();
        admob.showBanner();
        assertTrue(shownBanner().isShown());

        admob.onDestroy();
        // Clears recorded events so the actions below count only the new activity's banner.
        app.events.clear();
        // the next activity's init builds a new banner view, which loads and shows there
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        admob.init(next, app.callbacks("AdMob"), app.callbacks("AdMob"), app.callbacks("AdMob"));
        run(1);
        assertEquals(Arrays.asList("Requested", "Loaded"), app.actions("AdMob", "Banner"));
        admob.showBanner();
        assertTrue(find(next.findViewById(android.R.id.content)).isShown());
    }
}
