/*
 * A FrameLayout that checks touch events on their way to its children: a gesture detector reads
 * each intercepted event, and when it reports a single tap the stored touch listener is called
 * with that event. Interception itself is left to FrameLayout, so children still receive touches
 * as usual.
 */
package com.greedygame.android.core.mediation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomViewGroup extends FrameLayout {

    private static final String TAG = CustomViewGroup.class.getSimpleName();
    private GestureDetector mGestureDetector;
    private OnTouchListener mOnTouchListener;

    public CustomViewGroup(Context context) {
        super(context);
        init();
    }

    public CustomViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        mGestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());
    }

    /**
     * Replacing the detector changes which events count as a click; every constructor runs init,
     * so the field is set unless null is passed here.
     */
    public void setGestureDetector(GestureDetector gestureDetector){
        mGestureDetector = gestureDetector;
    }

    /**
     * The listener is only kept in this class and called from onInterceptTouchEvent on a detected
     * tap; it is not handed to the framework's normal touch dispatch.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mOnTouchListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d(TAG,"Parent Intercept Event: " + ev.getAction());
        // True on the up event of a single tap, because SingleTapConfirm returns true from
        // onSingleTapUp.
        if (mGestureDetector.onTouchEvent(ev)) {
            Log.d(TAG,"Click Registered Event: " + ev.getAction());
            if (mOnTouchListener != null) {
                mOnTouchListener.onTouch(this, ev);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }
}
