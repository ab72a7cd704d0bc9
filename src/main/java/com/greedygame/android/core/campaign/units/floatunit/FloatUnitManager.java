package com.greedygame.android.core.campaign.units.floatunit;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.LifecycleHelper;
import com.greedygame.android.core.campaign.uii.UiiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows units as floating images over the game's Activities; a tap opens the unit's UII.
 * Called on the main thread.
 */
public class FloatUnitManager {
    private final CampaignManager mCampaignManager;
    private final LifecycleHelper mLifecycleHelper;
    private final Map<String, View> mFloats = new HashMap<>();

    public FloatUnitManager(CampaignManager campaignManager, LifecycleHelper lifecycleHelper) {
        mCampaignManager = campaignManager;
        mLifecycleHelper = lifecycleHelper;
    }

    /**
     * Adds the unit's image to the Activity's content, or moves it there if shown elsewhere. Does
     * nothing when the available campaign has no such unit.
     */
    public void show(Activity activity, final String unitId) {
        String path = mCampaignManager.getPath(unitId);
        if (path == null) {
            return;
        }
        remove(unitId);
        ImageView view = new ImageView(activity);
        view.setImageBitmap(BitmapFactory.decodeFile(path));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiiManager.getInstance().show(unitId);
            }
        });
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFloats.put(unitId, view);
    }

    public void remove(String unitId) {
        View view = mFloats.remove(unitId);
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void removeAll() {
        for (String unitId : new ArrayList<>(mFloats.keySet())) {
            remove(unitId);
        }
    }
}
