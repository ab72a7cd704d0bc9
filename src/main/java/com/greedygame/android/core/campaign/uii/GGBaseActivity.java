/*
 * Abstract full-screen activity that inflates gg_uii_layout, sends close-button taps and permitted
 * frame taps to finishActivity, and reads a FrameConfiguration from the "frames" extra to set the
 * frame background. It reapplies immersive flags on each resume. The public view and config fields
 * are shared with subclasses and are set only during onCreate. Subclasses can rely on them after
 * super.onCreate returns, and only when the restart check did not end the activity first.
 */
package com.greedygame.android.core.campaign.uii;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.greedygame.android.R;
import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.units.FrameConfiguration;
import com.greedygame.android.core.campaign.units.Style;

public abstract class GGBaseActivity extends BaseActivity {
    private static final String TAG = GGBaseActivity.class.getSimpleName();

    public FrameConfiguration mFrameConfiguration;
    public RelativeLayout mUiiFrame;

    public FrameLayout mContainer;

    public ImageView mClose;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the restart check is true, the activity is ended before the layout is set, so every
        // view field stays null.
        if (isRestarted(savedInstanceState)) {
            finishActivity();
            return;
        }

        setContentView(R.layout.gg_uii_layout);

        // Forces the window to fill the screen after the content view is set.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        mUiiFrame = findViewById(R.id.gg_engagement_frame);
        mContainer = findViewById(R.id.gg_container);
        mClose = findViewById(R.id.close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // Resolve the intent
        Bundle bundle = getIntent().getExtras();

        // Without extras, mFrameConfiguration stays null and the background keeps the layout's
        // default. The frame tap handler below checks for that null.
        if(bundle != null) {
            mFrameConfiguration = (FrameConfiguration) bundle.getSerializable("frames");
            // Runs only after mFrameConfiguration is assigned, because changeOpacity reads its
            // style.
            changeOpacity();
        }

        mUiiFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the frame close the activity only when the style allows closing from
                // outside; without a frame configuration they do nothing.
                if(mFrameConfiguration != null && mFrameConfiguration.getStyle().isOutsideClose()) {
                    Logger.d(TAG, "Finishing activity by close button");
                    finishActivity();
                }
            }
        });
    }

    /**
     * The system can clear the hide-navigation and fullscreen flags after user interaction or when
     * the activity leaves the foreground. Setting them on every resume restores the immersive
     * sticky mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mUiiFrame.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    /**
     * Needs both mFrameConfiguration and mUiiFrame to be set. It converts the style's opacity with
     * getOpacityHexColor into a color that becomes the frame background.
     */
    public void changeOpacity(){
        Style style = mFrameConfiguration.getStyle();
        mUiiFrame.setBackgroundColor(DisplayHelper.getOpacityHexColor(style.getOpacity()));
    }
}
