package com.greedygame.android.core.campaign.uii;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The UII screen: the unit's image in the container, over the backdrop.
 */
public class GGUiiActivity extends GGBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing() && mFrameConfiguration != null) {
            ImageView image = new ImageView(this);
            image.setImageBitmap(BitmapFactory.decodeFile(mFrameConfiguration.getPath()));
            mContainer.addView(image);
        }
    }
}
