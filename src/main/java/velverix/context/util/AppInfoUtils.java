/*
 * Writes the SDK's debug log and puts campaign UIs on screen. The full-screen, rating and survey
 * methods only pass a Kind and their media to CampaignActivity.show, which starts the screen.
 * showBanner instead posts its work to the main looper and adds a view to the resumed activity.
 * Each UI reports the user's action through UIEeventsHandler.onAction and keeps
 * UIEeventsHandler.isCmpgVisible up to date.
 */
package velverix.context.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.greedygame.android.R;

import org.json.JSONObject;

import velverix.analytics.handler.SessionTracker;
import velverix.constants.SdkFlags;
import velverix.context.ui.CampaignActivity;
import velverix.context.ui.UIEeventsHandler;

/**
 * The SDK's log and the campaign UIs. The show methods may be called from any thread.
 */
public class AppInfoUtils {

    public static void logDebug(String message) {
        if (SdkFlags.loggingEnabled) {
            Log.d("velverix", message);
        }
    }

    /** A full-screen image campaign; with GIF bytes, the GIF is shown instead of the image. */
    public static void showFullscreen(Context context, String cid, String cdata, Bitmap img, Bitmap imgopt, byte[] gif) {
        CampaignActivity.show(context, "fullscreen", cid, cdata, img, imgopt, gif);
    }

    public static void showRating(Context context, String cid, String cdata, Bitmap img, Bitmap imgopt) {
        CampaignActivity.show(context, "rating", cid, cdata, img, imgopt, null);
    }

    /**
     * A survey shows no images, so all the media arguments are null.
     */
    public static void showSurvey(Context context, String cid, String cdata) {
        CampaignActivity.show(context, "survey", cid, cdata, null, null, null);
    }

    /**
     * A banner over the resumed activity's content: at the top for "Header", across the bottom for
     * "Footer", and for "Mini" the image alone in the bottom corner. It shows the image and the
     * data's "title" and "text"; a tap is "clicked", its close button "deleted". Nothing is shown
     * while no activity of the app is resumed.
     */
    public static void showBanner(Context context, String mode, String cid, String cdata, Bitmap img, Bitmap imgopt) {
        // Views may only be touched on the main thread, so the whole build is posted there; the
        // current activity is read when the post runs, not when showBanner is called.
        new Handler(Looper.getMainLooper()).post(() -> {
            Activity activity = SessionTracker.currentActivity;
            if (activity == null) {
                return;
            }
            JSONObject data;
            try {
                data = new JSONObject(cdata);
            } catch (Exception e) {
                data = new JSONObject();
            }
            boolean mini = mode.equalsIgnoreCase("Mini");
            int dp = (int) activity.getResources().getDisplayMetrics().density;
            // The banner goes into the activity's own content frame, so it lies over the layout
            // instead of resizing it.
            FrameLayout content = activity.findViewById(android.R.id.content);
            LinearLayout banner = new LinearLayout(activity);
            banner.setTag(cid);
            banner.setGravity(Gravity.CENTER_VERTICAL);
            banner.setBackgroundColor(Color.rgb(38, 50, 56));
            banner.setPadding(8 * dp, 8 * dp, 8 * dp, 8 * dp);
            ImageView image = new ImageView(activity);
            image.setImageBitmap(img);
            banner.addView(image, new LinearLayout.LayoutParams(48 * dp, 48 * dp));
            if (!mini) {
                TextView text = new TextView(activity);
                text.setText(data.optString("title") + "\n" + data.optString("text"));
                text.setTextColor(Color.WHITE);
                text.setPadding(8 * dp, 0, 8 * dp, 0);
                // A width of 0 with weight 1 lets the text take the room left between the image
                // and the close button.
                banner.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            TextView close = new TextView(activity);
            close.setText(R.string.velverix_close);
            close.setTextColor(Color.rgb(255, 213, 79));
            close.setPadding(8 * dp, 8 * dp, 8 * dp, 8 * dp);
            banner.addView(close);
            // Removing the view first fires the detach listener, which clears isCmpgVisible,
            // before the action is reported.
            banner.setOnClickListener(v -> {
                content.removeView(banner);
                UIEeventsHandler.onAction(activity, cid, "clicked", null);
            });
            close.setOnClickListener(v -> {
                content.removeView(banner);
                UIEeventsHandler.onAction(activity, cid, "deleted", null);
            });
            banner.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                // This clears the flag however the banner leaves the window, including when the
                // activity itself goes away while the banner is still shown.
                @Override
                public void onViewDetachedFromWindow(View v) {
                    UIEeventsHandler.isCmpgVisible = false;
                }
            });
            // Only "Header" goes to the top; "Footer", "Mini" and any other mode go to the bottom,
            // and Mini adds END. So Mini gives BOTTOM|END with a wrap-content width, and Footer
            // gives BOTTOM across the full width.
            int gravity = (mode.equalsIgnoreCase("Header") ? Gravity.TOP : Gravity.BOTTOM) | (mini ? Gravity.END : 0);
            content.addView(banner, new FrameLayout.LayoutParams(mini ? FrameLayout.LayoutParams.WRAP_CONTENT
                    : FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
            // The flag is set after the view is added, so it stays false if adding fails.
            UIEeventsHandler.isCmpgVisible = true;
        });
    }
}
