/*
 * Rendering runs on the given executor. prepareTemplates copies the campaign manager's preparing
 * assets and renders them one at a time. For each unit it fetches the template JSON through
 * VolleyMan, draws the background and the layers onto an ARGB bitmap, writes a PNG through the
 * asset cache and stores that file's path on the asset. The partner ad's images live in a map kept
 * for one run, so each URL is decoded once for all units. Any failure becomes a TemplateException
 * carrying a CampaignErrorCodes value; it stops the run, and the listener hears exactly one
 * outcome.
 */
package com.greedygame.android.core.imageprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.greedygame.android.core.campaign.Asset;
import com.greedygame.android.core.campaign.AssetCache;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.model.CampaignErrorCodes;
import com.greedygame.android.core.campaign.model.NativeMediatedAsset;
import com.greedygame.android.core.imageprocess.model.XAlignment;
import com.greedygame.android.core.imageprocess.model.YAlignment;
import com.greedygame.android.core.imageprocess.utils.CtaUtils;
import com.greedygame.android.core.mediation.MediationBase;
import com.greedygame.android.core.network.VolleyMan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Renders the units of a partner fill from their templates and the partner's ad, and saves each
 * as a PNG under the cache's native/ folder.
 *
 * A template: {"width", "height", "background": "#AARRGGBB", "layers": [{"type", "x", "y", ...}]},
 * drawn in order. Types: "image" and "icon" (the ad's images), "cta-icon" (the icon that suits the
 * call to action), each with an optional "width" and "height"; "title", "text" (the description)
 * and "cta", each with a "size" and "color". "x" is left, center or right, "y" top, center or bottom.
 */
public class TemplatesManager {
    private final Context mContext;
    private final AssetCache mAssetCache;
    private final CampaignManager mCampaignManager;
    /**
     * Every render of a prepareTemplates call runs on this executor, never on the caller's thread.
     */
    private final ExecutorService mExecutorService;

    public interface TemplateListener {
        void onTemplatePreparationSuccess(List<Asset> assets);

        void onTemplatePreparationFailed(String error);
    }

    private TemplatesManager(Builder builder) {
        mContext = builder.mContext;
        mAssetCache = builder.mAssetCache;
        mCampaignManager = builder.mCampaignManager;
        mExecutorService = builder.mExecutorService;
    }

    /**
     * Renders the units of the campaign being prepared in the background; the listener hears the
     * units with their files, or a CampaignErrorCodes reason, on the executor's thread.
     */
    public void prepareTemplates(final NativeMediatedAsset ad, final TemplateListener listener) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // A new list, so the loop and the list given to the listener do not follow later
                // changes to the campaign manager's list. The Asset objects themselves are shared,
                // so setPath also changes the campaign's assets.
                List<Asset> assets = new ArrayList<>(mCampaignManager.getPreparingAssets());
                // Maps an image URL to its decoded bitmap. It is shared by every unit in this run
                // and dropped when the run ends.
                Map<String, Bitmap> images = new HashMap<>();
                // The first failing unit ends the run. Units rendered before it keep the paths
                // already set on them, but the listener hears only the failure.
                try {
                    for (Asset asset : assets) {
                        asset.setPath(render(asset, ad, images));
                    }
                } catch (TemplateException e) {
                    listener.onTemplatePreparationFailed(e.getMessage());
                    return;
                }
                listener.onTemplatePreparationSuccess(assets);
            }
        });
    }

    /**
     * Returns the absolute path of the saved PNG. A failed template download gives
     * TEMPLATE_DOWNLOAD_FAILED, and bytes that are not valid JSON once read as UTF-8 give
     * TEMPLATE_JSON_PROCESSING_ERROR.
     */
    private String render(Asset asset, NativeMediatedAsset ad, Map<String, Bitmap> images) throws TemplateException {
        JSONObject template;
        try {
            template = new JSONObject(new String(VolleyMan.getInstance().fetch(asset.getUrl(), null),
                    StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new TemplateException(CampaignErrorCodes.TEMPLATE_DOWNLOAD_FAILED);
        } catch (JSONException e) {
            throw new TemplateException(CampaignErrorCodes.TEMPLATE_JSON_PROCESSING_ERROR);
        }
        try {
            // A missing or non-integer width or height throws JSONException, and a zero or
            // negative size makes createBitmap throw IllegalArgumentException. The outer catch
            // maps both to TEMPLATE_JSON_PROCESSING_ERROR.
            Bitmap bitmap = Bitmap.createBitmap(template.getInt("width"), template.getInt("height"),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The default is opaque white. An unparsable color string makes parseColor throw
            // IllegalArgumentException, which is also caught below.
            canvas.drawColor(Color.parseColor(template.optString("background", "#FFFFFFFF")));
            // Layers are drawn in array order, so later layers paint over earlier ones.
            JSONArray layers = template.getJSONArray("layers");
            for (int i = 0; i < layers.length(); i++) {
                draw(canvas, layers.getJSONObject(i), ad, images);
            }
            // The file is named after the unit id, so rendering the same unit again overwrites its
            // previous PNG.
            File file = mAssetCache.getFile(MediationBase.NATIVE_PATH + asset.getUnitId() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // try-with-resources closes the stream even when the write fails, and a failure on
                // close also ends up here.
                throw new TemplateException(CampaignErrorCodes.ADUNIT_FILE_SAVE_ERROR);
            }
            return file.getAbsolutePath();
        } catch (JSONException | IllegalArgumentException e) {
            throw new TemplateException(CampaignErrorCodes.TEMPLATE_JSON_PROCESSING_ERROR);
        }
    }

    private void draw(Canvas canvas, JSONObject layer, NativeMediatedAsset ad, Map<String, Bitmap> images)
            throws TemplateException {
        // optString returns "" for a missing type, so a missing type and an unknown type both
        // reach the default case and give INVALID_LAYER.
        switch (layer.optString("type")) {
            case "image":
                drawImage(canvas, layer, download(ad.getImage(), images));
                break;
            case "icon":
                drawImage(canvas, layer, download(ad.getIcon(), images));
                break;
            case "cta-icon":
                // CtaUtils maps the CTA text to a drawable name, which is then resolved among the
                // app's own drawables. An empty CTA fails first with CTA_NOT_AVAILABLE.
                String icon = CtaUtils.getCtaIconDrawable(required(ad.getCTA(), CampaignErrorCodes.CTA_NOT_AVAILABLE));
                int id = mContext.getResources().getIdentifier(icon, "drawable", mContext.getPackageName());
                drawImage(canvas, layer, BitmapFactory.decodeResource(mContext.getResources(), id));
                break;
            case "title":
                drawText(canvas, layer, required(ad.getTitle(), CampaignErrorCodes.TITLE_NOT_AVAILABLE));
                break;
            case "text":
                drawText(canvas, layer, required(ad.getDesc(), CampaignErrorCodes.TEXT_NOT_AVAILABLE));
                break;
            case "cta":
                drawText(canvas, layer, required(ad.getCTA(), CampaignErrorCodes.CTA_NOT_AVAILABLE));
                break;
            default:
                throw new TemplateException(CampaignErrorCodes.INVALID_LAYER);
        }
    }

    /**
     * Rejects null and empty alike, raising the given error code as the message.
     */
    private static String required(String value, String error) throws TemplateException {
        if (TextUtils.isEmpty(value)) {
            throw new TemplateException(error);
        }
        return value;
    }

    /**
     * The ad's image at the URL, downloaded once for all the units being rendered.
     */
    private Bitmap download(String url, Map<String, Bitmap> images) throws TemplateException {
        // The URL is checked before the lookup, so an ad without this image fails with
        // TEMPLATE_ASSET_DOWNLOAD_FAILED.
        Bitmap image = images.get(required(url, CampaignErrorCodes.TEMPLATE_ASSET_DOWNLOAD_FAILED));
        if (image == null) {
            try {
                // The asset cache supplies a local file path, which is decoded once; later layers
                // that use the same URL reuse the bitmap from the map.
                image = BitmapFactory.decodeFile(mAssetCache.fetch(url));
            } catch (IOException e) {
                throw new TemplateException(CampaignErrorCodes.TEMPLATE_ASSET_DOWNLOAD_FAILED);
            }
            images.put(url, image);
        }
        return image;
    }

    private static void drawImage(Canvas canvas, JSONObject layer, Bitmap image) {
        // Width and height each default to the image's own size, and any other size stretches the
        // image into that box. For example, a 200x100 image with layer width 100 and no height is
        // drawn into a 100x100 box.
        float width = layer.optInt("width", image.getWidth());
        float height = layer.optInt("height", image.getHeight());
        // Centered on a 400-wide canvas, a 100-wide image gets left = (400 - 100) / 2 = 150.
        float left = left(canvas, layer, width);
        float top = top(canvas, layer, height);
        canvas.drawBitmap(image, null, new RectF(left, top, left + width, top + height), null);
    }

    private static void drawText(Canvas canvas, JSONObject layer, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The defaults are size 16 and opaque black; the size is read as an int.
        paint.setTextSize(layer.optInt("size", 16));
        paint.setColor(Color.parseColor(layer.optString("color", "#FF000000")));
        // The text box is descent minus ascent tall (ascent is negative), and the baseline sits at
        // top minus ascent. With ascent -15 and descent 4, the box is 19 tall; bottom-aligned on a
        // 100-high canvas it gives top 81 and baseline 96.
        float top = top(canvas, layer, paint.descent() - paint.ascent());
        canvas.drawText(text, left(canvas, layer, paint.measureText(text)), top - paint.ascent(), paint);
    }

    private static float left(Canvas canvas, JSONObject layer, float width) {
        // Anything other than LEFT or RIGHT is centered. RIGHT with an item wider than the canvas
        // gives a negative left, and the overflow is clipped.
        switch (XAlignment.valueFor(layer.optString("x"))) {
            case LEFT:
                return 0;
            case RIGHT:
                return canvas.getWidth() - width;
            default:
                return (canvas.getWidth() - width) / 2;
        }
    }

    private static float top(Canvas canvas, JSONObject layer, float height) {
        // Works like left on the vertical axis: TOP at 0, BOTTOM flush with the bottom edge,
        // anything else centered.
        switch (YAlignment.valueFor(layer.optString("y"))) {
            case TOP:
                return 0;
            case BOTTOM:
                return canvas.getHeight() - height;
            default:
                return (canvas.getHeight() - height) / 2;
        }
    }

    /**
     * A checked exception whose only payload is a CampaignErrorCodes string, passed on as the
     * listener's error.
     */
    private static class TemplateException extends Exception {
        TemplateException(String error) {
            super(error);
        }
    }

    /**
     * All four values are needed before prepareTemplates can run; build copies them without
     * checking.
     */
    public static class Builder {
        private Context mContext;
        private AssetCache mAssetCache;
        private CampaignManager mCampaignManager;
        private ExecutorService mExecutorService;

        public Builder context(Context context) {
            mContext = context;
            return this;
        }

        public Builder assetManager(AssetCache assetCache) {
            mAssetCache = assetCache;
            return this;
        }

        public Builder campaignManager(CampaignManager campaignManager) {
            mCampaignManager = campaignManager;
            return this;
        }

        public Builder executorService(ExecutorService executorService) {
            mExecutorService = executorService;
            return this;
        }

        public TemplatesManager build() {
            return new TemplatesManager(this);
        }
    }
}
