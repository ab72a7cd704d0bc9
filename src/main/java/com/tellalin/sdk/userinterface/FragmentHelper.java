package com.tellalin.sdk.userinterface;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Shows the ad screen's fragments in a container, one at a time.
 */
public final class FragmentHelper {

    private FragmentHelper() {
    }

    /**
     * replaces the container's fragment with the given one, at once, so findFragment sees it
     */
    public static void showFragment(Activity activity, int containerId, Fragment fragment) {
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().replace(containerId, fragment).commit();
        manager.executePendingTransactions();
    }

    public static Fragment findFragment(Activity activity, int containerId) {
        return activity.getFragmentManager().findFragmentById(containerId);
    }
}
