/*
 * Close-button view that paints a filled inner circle, a white outer ring and a white cross over
 * whatever the ImageView itself draws. Every constructor calls init, which builds the three Paint
 * objects once. onDraw reuses them after super.onDraw, so the button sits on top of any image. The
 * circle scales with the view, but the cross uses fixed dp coordinates centered at 17dp, so it is
 * centered only in a view about 34dp square.
 */
package com.greedygame.android.core.campaign.uii;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.greedygame.android.R;
import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.utilities.ResourceUtils;

/**
 * CloseImageView displays a cross + a circle for cross button
 */

public class CloseImageView extends ImageView {

    /**
     * Raw pixels, not passed through dpToPx, so the circle inset stays the same on every screen
     * density.
     */
    private static final int STROKE = 6;

    // Paint objects created once
    private Paint mOuterCirclePaint;
    private Paint mInnerCirclePaint;
    private Paint mCrossPaint;

    public CloseImageView(Context context) {
        super(context);
        init();
    }

    public CloseImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CloseImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Public, so calling it again rebuilds all three paints and requests a redraw through
     * invalidate.
     */
    public void init() {
        int crossColor = Color.WHITE;
        int outerCircleColor = Color.WHITE;
        int innerCircleColor = ResourceUtils.getColor(getContext(), R.color.gg_inner_circle);

        mOuterCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The ring stroke is 2dp and centered on the oval edge, so 1dp falls outside the rect. The
        // 6px inset keeps that inside the view only while 1dp is at most 6px.
        mOuterCirclePaint.setStrokeWidth(DisplayHelper.dpToPx(getContext(), 2));
        mOuterCirclePaint.setColor(outerCircleColor);
        mOuterCirclePaint.setStyle(Paint.Style.STROKE);

        mInnerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerCirclePaint.setColor(innerCircleColor);
        mInnerCirclePaint.setStyle(Paint.Style.FILL);

        // No style is set; drawLine uses the stroke width regardless of style, so the lines are
        // 4dp thick.
        mCrossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCrossPaint.setStrokeWidth(DisplayHelper.dpToPx(getContext(), 4));
        mCrossPaint.setColor(crossColor);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 100x100 px view gives an oval from (6,6) to (94,94). A new RectF is
        // allocated on every draw.
        RectF rectF = new RectF(STROKE, STROKE, getWidth() - STROKE, getHeight() - STROKE);
        // Fill first, then the ring, so the ring is drawn over the fill's edge.
        canvas.drawOval(rectF, mInnerCirclePaint);
        canvas.drawOval(rectF, mOuterCirclePaint);

        // The first stroke runs from bottom-left (12,22)dp to top-right (22,12)dp, since canvas y
        // grows downward.
        float crossStartX1 = DisplayHelper.dpToPx(getContext(), 12);
        float crossStartY1 = DisplayHelper.dpToPx(getContext(), 22);
        float crossEndX1 = DisplayHelper.dpToPx(getContext(), 22);
        float crossEndY1 = DisplayHelper.dpToPx(getContext(), 12);

        canvas.drawLine(crossStartX1, crossStartY1,
                crossEndX1, crossEndY1,
                mCrossPaint);

        // The second stroke runs from (22,22)dp to (12,12)dp. Together with the first it forms an
        // X whose arms span 10dp on each axis.
        float crossStartX2 = DisplayHelper.dpToPx(getContext(), 22);
        float crossStartY2 = DisplayHelper.dpToPx(getContext(), 22);
        float crossEndX2 = DisplayHelper.dpToPx(getContext(), 12);
        float crossEndY2 = DisplayHelper.dpToPx(getContext(), 12);

        canvas.drawLine(crossStartX2, crossStartY2,
                crossEndX2, crossEndY2,
                mCrossPaint);
    }
}
