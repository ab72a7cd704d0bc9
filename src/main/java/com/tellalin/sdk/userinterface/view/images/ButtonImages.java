package com.tellalin.sdk.userinterface.view.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.tellalin.sdk.AdManager;

/**
 * The images of the ad screens' buttons, from the app's drawables (placeholders: one solid
 * shape each, with the button's word, told apart by colour).
 */
public final class ButtonImages {

    private ButtonImages() {
    }

    private static int drawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private static Bitmap bitmap(String name) {
        Context context = AdManager.getInstance().getApplicationContext();
        return BitmapFactory.decodeResource(context.getResources(), drawable(context, name));
    }

    public static Bitmap getPlayBitmap() {
        return bitmap("tellalin_play");
    }

    public static Bitmap getReplayBitmap() {
        return bitmap("tellalin_replay");
    }

    public static Bitmap getPauseBitmap() {
        return bitmap("tellalin_pause");
    }

    public static Bitmap getInfoButtonBitmap() {
        return bitmap("tellalin_info");
    }

    public static Drawable getCloseButtonBackground() {
        Context context = AdManager.getInstance().getApplicationContext();
        return context.getResources().getDrawable(drawable(context, "tellalin_close_background"), null);
    }
}
