/*
 * Lays out children left to right in rows, wrapping when a child would reach the right padding
 * edge. Each row is as tall as its tallest child. Every visible child is measured inside onLayout
 * with AT_MOST specs bounded by this view's padded measured size, so the child's requested size is
 * capped at the banner area.
 */
package com.tellalin.sdk.banners;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

@Keep
public class TellalinBannerView extends ViewGroup {

    public TellalinBannerView(Context context) {
        super(context);
    }

    public TellalinBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TellalinBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public TellalinBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int line_height = 0;

        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        int childWidthMeasureSpec;
        int childHeightMeasureSpec;
        int max_xpos = getMeasuredWidth() - getPaddingRight();
        int child_width_size = max_xpos - getPaddingLeft();
        int child_height_size = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();

        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(child_width_size, MeasureSpec.AT_MOST);
        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(child_height_size, MeasureSpec.AT_MOST);

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // A GONE child takes no room; the children after it are still laid out.
            if (child.getVisibility() == GONE) {
                continue;
            }

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            final int childw = child.getMeasuredWidth();
            final int childh = child.getMeasuredHeight();

            // Uses >=, so a child ending exactly on the right edge also wraps. Example: with no
            // padding, width 320 and two 160 px children, the second gives 160 + 160 >= 320 and
            // moves down by the first row's height to x = 0.
            if (xpos + childw >= max_xpos) {
                xpos = getPaddingLeft();
                ypos += line_height;
                line_height = 0;
            }
            child.layout(xpos, ypos, xpos + childw, ypos + childh);
            line_height = Math.max(line_height, childh);
            xpos += childw;
        }
    }
}
