/*
 * Checks, on the plain JVM, how alignment names are parsed into x and y alignments and how a
 * call-to-action text picks its icon name.
 */
package com.greedygame.android.core.imageprocess;

import static org.junit.Assert.assertEquals;

import com.greedygame.android.core.imageprocess.model.XAlignment;
import com.greedygame.android.core.imageprocess.model.YAlignment;
import com.greedygame.android.core.imageprocess.utils.CtaUtils;

import org.junit.Test;

/** The rules the template renderer places layers and picks the CTA icon by. */
public class TemplateRulesTest {

    @Test
    public void alignmentsIgnoreCaseAndDefaultToCenter() {
        assertEquals(XAlignment.LEFT, XAlignment.valueFor("LEFT"));
        assertEquals(XAlignment.RIGHT, XAlignment.valueFor("right"));
        // An unknown name such as "middle" falls back to center, as does an empty string for y.
        assertEquals(XAlignment.CENTER, XAlignment.valueFor("middle"));
        assertEquals(YAlignment.BOTTOM, YAlignment.valueFor("Bottom"));
        assertEquals(YAlignment.CENTER, YAlignment.valueFor(""));
    }

    @Test
    public void ctaIconFollowsTheFirstKnownWord() {
        assertEquals("downloadicon", CtaUtils.getCtaIconDrawable("Install Now"));
        // Case and the double space are ignored; "Now" picks no icon, so the next word, "SHOP",
        // picks the buy icon.
        assertEquals("buyicon", CtaUtils.getCtaIconDrawable("Now  SHOP today"));
        // A text with no known word gets the default icon.
        assertEquals("defaulticon", CtaUtils.getCtaIconDrawable("Go"));
    }
}
