/*
 * Stand-in for the MobVista SDK's image callback, kept under the SDK's obfuscated name (stubs/, no
 * real SDK here): Campaign hands it the campaign image on the main looper.
 */
package com.mobvista.msdk.out;

import android.graphics.drawable.Drawable;

public interface a_2 {

    void a(Drawable drawable, int index);
}
