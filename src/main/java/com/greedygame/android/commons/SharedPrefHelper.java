/*
 * Opens the named preferences file in private mode once, in the constructor, and holds it for the
 * life of the instance.
 */
package com.greedygame.android.commons;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's private preferences file.
 */
public class SharedPrefHelper {
    private final SharedPreferences mPreferences;

    public SharedPrefHelper(Context context, String prefsName) {
        mPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
