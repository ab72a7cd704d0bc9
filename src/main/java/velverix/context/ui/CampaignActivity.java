/*
 * Shows a campaign screen and reports what the user does with it. show parks the bitmaps and GIF
 * bytes in static fields, marks a campaign visible and starts this activity. onCreate then either
 * hands a notification click straight to RuleExecutionTask or builds the layout in code from the
 * Kind and CampaignData extras. Every button ends in act, which reports through
 * UIEeventsHandler.onAction and finishes; onDestroy reports "deleted" when the screen closes with
 * no action, and the acted flag keeps each screen to one report.
 */
package velverix.context.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.greedygame.android.R;

import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.ruleengine.campaign.RuleExecutionTask;

/**
 * The screen campaigns (Kind "fullscreen", "rating" or "survey"), and the target of a campaign
 * notification's click (RuleAction set), which runs the rule's action and closes. The images go
 * through static fields, as bitmaps are too big for intent extras. A full-screen campaign shows
 * its GIF or image, and a tap on it is "clicked"; rating and survey show the data's "title" and
 * "text" with a rating bar and a submit button ("rating", {"rating": stars}) or one button per
 * entry of "options" ("survey", {"answer": option}). Close and back are "deleted".
 */
public class CampaignActivity extends Activity {

    /**
     * These are read only in onCreate, so a second show before the first screen is created
     * replaces the images the first one will use.
     */
    private static Bitmap image;
    private static Bitmap optImage;
    private static byte[] gif;

    private String cid;
    /**
     * Set before finishing whenever an action was already reported, so onDestroy does not add a
     * "deleted" report.
     */
    private boolean acted;

    public static void show(Context context, String kind, String cid, String cdata, Bitmap img, Bitmap imgopt, byte[] gifBytes) {
        image = img;
        optImage = imgopt;
        gif = gifBytes;
        UIEeventsHandler.isCmpgVisible = true;
        context.startActivity(new Intent(context, CampaignActivity.class).putExtra("Kind", kind).putExtra("RuleId", cid)
                .putExtra("CampaignData", cdata).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cid = getIntent().getStringExtra("RuleId");
        // A notification click carries RuleAction: its action runs as it is, no UI is built, and
        // acted keeps onDestroy from reporting.
        if (getIntent().hasExtra("RuleAction")) {
            acted = true;
            new RuleExecutionTask(getIntent(), getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            finish();
            return;
        }
        JSONObject data;
        try {
            data = new JSONObject(getIntent().getStringExtra("CampaignData"));
        } catch (Exception e) {
            data = new JSONObject();
        }
        String kind = getIntent().getStringExtra("Kind");
        // Density is cut to a whole number, so 2.75 gives 2 and 16 * dp is 32 pixels there.
        int dp = (int) getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(this);
        if ("fullscreen".equals(kind)) {
            root.setBackgroundColor(Color.BLACK);
            ImageView view = new ImageView(this);
            // The bitmap is set first and stays if there are no GIF bytes or they fail to decode;
            // a decoded GIF replaces it, and an animated one is started.
            view.setImageBitmap(image);
            try {
                if (gif != null) {
                    Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(gif)));
                    view.setImageDrawable(drawable);
                    if (drawable instanceof AnimatedImageDrawable) {
                        ((AnimatedImageDrawable) drawable).start();
                    }
                }
            } catch (Exception ignore) {
            }
            view.setOnClickListener(v -> act("clicked", null));
            root.addView(view);
        } else {
            // An alpha of 153 out of 255 dims the app behind the card with about 60% black.
            root.setBackgroundColor(Color.argb(153, 0, 0, 0));
            LinearLayout card = new LinearLayout(this);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setGravity(Gravity.CENTER_HORIZONTAL);
            card.setBackgroundColor(Color.WHITE);
            card.setPadding(16 * dp, 16 * dp, 16 * dp, 16 * dp);
            // optImage goes above image; either may be null and is then skipped.
            for (Bitmap bitmap : new Bitmap[]{optImage, image}) {
                if (bitmap != null) {
                    ImageView view = new ImageView(this);
                    view.setImageBitmap(bitmap);
                    view.setAdjustViewBounds(true);
                    card.addView(view);
                }
            }
            TextView text = new TextView(this);
            // Missing keys read as empty strings, so with neither title nor text the view holds
            // just a line break.
            text.setText(data.optString("title") + "\n" + data.optString("text"));
            text.setTextColor(Color.BLACK);
            text.setGravity(Gravity.CENTER);
            card.addView(text);
            if ("rating".equals(kind)) {
                RatingBar stars = new RatingBar(this);
                stars.setNumStars(5);
                stars.setStepSize(1);
                card.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                Button submit = new Button(this);
                submit.setText(R.string.velverix_submit);
                // getRating is cut to an int; with step size 1 it is a whole number of stars, and
                // 0 if none was picked.
                submit.setOnClickListener(v -> act("rating", json("rating", (int) stars.getRating())));
                card.addView(submit);
            } else {
                JSONArray options = data.optJSONArray("options");
                // With no options array, no answer buttons appear, leaving only the text and the
                // close control.
                for (int i = 0; options != null && i < options.length(); i++) {
                    String option = options.optString(i);
                    Button answer = new Button(this);
                    answer.setText(option);
                    answer.setOnClickListener(v -> act("survey", json("answer", option)));
                    card.addView(answer);
                }
            }
            root.addView(card, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        TextView close = new TextView(this);
        close.setText(R.string.velverix_close);
        close.setTextColor(Color.rgb(255, 213, 79));
        close.setPadding(16 * dp, 16 * dp, 16 * dp, 16 * dp);
        // Closing finishes without calling act, so onDestroy reports it as "deleted".
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
    }

    private static JSONObject json(String key, Object value) {
        try {
            return new JSONObject().put(key, value);
        } catch (Exception e) {
            // A null here is passed on by onAction as an empty RuleData.
            return null;
        }
    }

    private void act(String action, JSONObject props) {
        acted = true;
        UIEeventsHandler.onAction(this, cid, action, props);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is destroyed only to be recreated, for example on
        // rotation, so that case reports nothing; close, back or any finish without an action
        // reports "deleted".
        if (isFinishing() && !acted) {
            UIEeventsHandler.onAction(this, cid, "deleted", null);
        }
    }
}
