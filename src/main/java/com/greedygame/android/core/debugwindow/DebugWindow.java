package com.greedygame.android.core.debugwindow;

import android.app.Activity;

/**
 * The debug overlay of a game; it shows nothing yet.
 */
public class DebugWindow {
    private final Activity mActivity;
    private final String mGameId;

    public DebugWindow(Activity activity, String gameId) {
        mActivity = activity;
        mGameId = gameId;
    }
}
