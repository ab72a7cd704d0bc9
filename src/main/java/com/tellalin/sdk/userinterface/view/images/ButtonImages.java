/*
 * Loads the SDK's button images by drawable name from the host app's resources and builds the
 * shared close button. Names are looked up at run time with getIdentifier, in the application
 * context held by the AdManager singleton, so the drawables must exist in that app's package.
 * createCloseButton uses the given context for the view and its sizes, but still takes its
 * background from that application context.
 */
package com.tellalin.sdk.userinterface.view.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.utils.AdNetworkRefresher;

/**
 * The images of the ad screens' buttons, from the app's drawables (placeholders: one solid
 * shape each, with the button's word, told apart by colour), and the screens' close button.
 */
public final class ButtonImages {

    private ButtonImages() {
    }

    private static int drawable(Context context, String name) {
        // getIdentifier returns 0 when no drawable has this name, and callers pass that 0 on
        // unchanged.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private static Bitmap bitmap(String name) {
        // Uses the SDK's stored application context rather than a caller's, which is why these
        // getters take no arguments.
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
        // The null theme means the drawable is loaded without theme attributes.
        return context.getResources().getDrawable(drawable(context, "tellalin_close_background"), null);
    }

    /**
     * @return the ad screens' close button, laid out 2dp in from the top right of a RelativeLayout
     */
    @SuppressWarnings("deprecation")
    public static ImageButton createCloseButton(Context context) {
        ImageButton closeButton = new ImageButton(context);
        // The tag makes the button findable with findViewWithTag.
        closeButton.setTag("tellalin_tag_img_btn_close");
        closeButton.setBackgroundDrawable(getCloseButtonBackground());
        // The system close icon is drawn on top of the SDK background.
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The margins hold the button 2dp from the top and right edges only; the left and bottom
        // margins are 0.
        params.setMargins(0, AdNetworkRefresher.dpToPx(context, 2), AdNetworkRefresher.dpToPx(context, 2), 0);
        closeButton.setLayoutParams(params);
        return closeButton;
    }
}
