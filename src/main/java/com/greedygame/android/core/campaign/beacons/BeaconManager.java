package com.greedygame.android.core.campaign.beacons;

import com.greedygame.android.core.campaign.LifecycleHelper;

/**
 * Session beacons follow the application's lifecycle; none are sent yet.
 */
public class BeaconManager {
    private final LifecycleHelper mLifecycleHelper;

    public BeaconManager(LifecycleHelper lifecycleHelper) {
        mLifecycleHelper = lifecycleHelper;
    }
}
