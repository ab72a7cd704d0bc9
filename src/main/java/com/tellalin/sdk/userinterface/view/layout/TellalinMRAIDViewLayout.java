/*
 * Runs an MRAID creative inside a WebView that fills the layout, with the SDK close button over
 * it. The constructor reads the creative and archive name from JSON. It then sets up the WebView
 * with JavaScript, the "tellalinMraid" bridge and a client that reports page loads and main-frame
 * errors, and adds the close button. loadContent loads MRAID_SCRIPT followed by the creative. The
 * script's mraid calls reach MraidBridge, which posts them to the main thread, and dispatch routes
 * them by name to the protected handlers that subclasses can override. setContentListener must
 * come before loadContent, because onPageFinished, main-frame errors and close all call the
 * listener directly.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.tellalin.sdk.userinterface.view.images.ButtonImages;
import com.tellalin.sdk.utils.AdNetworkRefresher;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A full-screen MRAID creative in a WebView. The creative's markup gets an mraid object whose
 * calls come to the protected methods here through the "tellalinMraid" bridge; loaded, failed and
 * closed go to the ContentListener.
 * jsonObject: {"creative": markup, "archiveName": name of the saved web archive}.
 */
@SuppressLint("ViewConstructor")
public class TellalinMRAIDViewLayout extends RelativeLayout {

    /**
     * Defines window.mraid before the creative runs. The state starts at 'loading' and becomes
     * 'default' when 'ready' is fired, isViewable follows that state, and supports answers true
     * for anything. Listeners are kept in lists per event name and run by fire, which Java calls
     * through evaluateJavascript. Each action method is made by c(name), which sends the name and
     * one argument to the bridge's call: null or undefined becomes '', an object its JSON text,
     * anything else its string form.
     */
    private static final String MRAID_SCRIPT = "<script>(function(){var b=window.tellalinMraid,s='loading',l={};"
            + "function c(n){return function(a){b.call(n,a==null?'':typeof a=='object'?JSON.stringify(a):String(a))}}"
            + "window.mraid={getVersion:function(){return '2.0'},getState:function(){return s},"
            + "getPlacementType:function(){return 'interstitial'},isViewable:function(){return s=='default'},"
            + "supports:function(){return true},addEventListener:function(e,f){(l[e]=l[e]||[]).push(f)},"
            + "removeEventListener:function(e,f){l[e]=(l[e]||[]).filter(function(g){return g!=f})},"
            + "fire:function(e,a){if(e=='ready')s='default';(l[e]||[]).forEach(function(f){f(a)})},"
            + "open:c('open'),close:c('close'),expand:c('expand'),resize:c('resize'),useCustomClose:c('useCustomClose'),"
            + "createCalendarEvent:c('createCalendarEvent'),playVideo:c('playVideo'),playAudio:c('playAudio'),"
            + "storePicture:c('storePicture'),openCamera:c('openCamera'),"
            + "setOrientationProperties:c('setOrientationProperties'),setResizeProperties:c('setResizeProperties'),"
            + "setShakeProperties:c('setShakeProperties'),setTiltProperties:c('setTiltProperties'),"
            + "setHeadingProperties:c('setHeadingProperties'),setLocationProperties:c('setLocationProperties')};})();</script>";

    /**
     * Left protected so subclasses can reach the context, WebView and archive name, for example in
     * saveWebArchive.
     */
    protected Context context;
    protected WebView webView;
    protected String archiveName;
    /**
     * Markup from "creative"; a missing key gives empty markup, so the page holds only the mraid
     * script.
     */
    private final String creative;
    private final ImageButton closeButton;
    private ContentListener listener;

    /**
     * @param positioning true to put the layout's own close button over the creative
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public TellalinMRAIDViewLayout(Context context, boolean positioning, String jsonObject) {
        super(context);
        this.context = context;
        JSONObject json;
        try {
            // Malformed JSON is rethrown unchecked, so no layout is built from a bad argument.
            json = new JSONObject(jsonObject);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        creative = json.optString("creative");
        // null when the JSON has no archiveName.
        archiveName = json.optString("archiveName", null);
        setBackgroundColor(Color.BLACK);

        webView = new WebView(context);
        webView.setBackgroundColor(Color.BLACK);
        webView.getSettings().setJavaScriptEnabled(true);
        // Registered before any content loads, so the mraid object finds window.tellalinMraid.
        webView.addJavascriptInterface(new MraidBridge(), "tellalinMraid");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The order matters. First the archive hook runs. Then 'ready' fires, which
                // switches the state to 'default' and runs the creative's ready listeners. Only
                // after that does the listener hear onLoaded.
                saveWebArchive(view);
                view.evaluateJavascript("mraid.fire('ready')", null);
                listener.onLoaded();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of images or scripts inside the page are ignored; only a failed main
                // document counts as a failed load.
                if (request.isForMainFrame()) {
                    listener.onFailed();
                }
            }
        });
        // Goes through the overridable setViewParams, which by default makes the WebView fill the
        // layout.
        setViewParams(webView);
        addView(webView);

        // Added after the WebView so it is drawn on top. When positioning is false it starts GONE,
        // but useCustomClose("false") can still make it visible.
        closeButton = ButtonImages.createCloseButton(context);
        closeButton.setVisibility(positioning ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        addView(closeButton);
    }

    public void setContentListener(ContentListener listener) {
        this.listener = listener;
    }

    /**
     * loads the creative's markup, with the mraid object ahead of it
     */
    public void loadContent() {
        // The script comes first, so window.mraid exists before any of the creative's own scripts
        // run.
        webView.loadDataWithBaseURL(null, MRAID_SCRIPT + creative, "text/html", "UTF-8", null);
    }

    /**
     * called once the creative has loaded; this layout keeps no archive
     */
    public void saveWebArchive(WebView webView) {
    }

    public void setViewParams(View view) {
        // Overridable so subclasses can place views differently.
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected void close() {
        // Reached from both the close button and the creative's mraid.close().
        listener.onClose();
    }

    protected void createCalendarEvent(String event) {
        // Malformed JSON throws from toMap, and missing keys give null extras. The calendar insert
        // screen is started from this layout's context.
        Map<String, String> values = toMap(event);
        context.startActivity(new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, values.get("description"))
                .putExtra(CalendarContract.Events.DESCRIPTION, values.get("summary"))
                .putExtra(CalendarContract.Events.EVENT_LOCATION, values.get("location")));
    }

    /**
     * the creative already fills the screen; a URL given is loaded in its place
     */
    protected void expand(String url) {
        if (AdNetworkRefresher.isNotEmpty(url)) {
            // An empty or missing URL leaves the current page as it is.
            webView.loadUrl(url);
        }
    }

    protected void open(String url) {
        // Hands the URL to whichever app views it, leaving the creative loaded.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    protected void openCamera() {
        context.startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    protected void playAudio(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "audio/*"));
    }

    protected void playVideo(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"));
    }

    /**
     * a full-screen ad cannot be resized: the creative hears an error
     */
    protected void resize() {
        // Sends the MRAID 'error' event with a message to the creative's error listeners; the
        // layout itself is unchanged.
        webView.evaluateJavascript("mraid.fire('error','resize is not allowed in an interstitial')", null);
    }

    /**
     * shake, tilt, heading and location events need the device's sensors, which this layout does
     * not listen to, and a full-screen ad is not resized: their properties are not used
     */
    protected void setHeadingProperties(Map<String, String> map) {
    }

    protected void setLocationProperties(Map<String, String> map) {
    }

    /**
     * forceOrientation "portrait" or "landscape" turns the activity
     */
    protected void setOrientationProperties(Map<String, String> map) {
        // Any other value, such as "none" or a missing key, leaves the orientation as it is. The
        // cast needs the layout's context to be an Activity.
        if ("portrait".equals(map.get("forceOrientation"))) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("landscape".equals(map.get("forceOrientation"))) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    protected void setResizeProperties(Map<String, String> map) {
    }

    protected void setShakeProperties(Map<String, String> map) {
    }

    protected void setTiltProperties(Map<String, String> map) {
    }

    protected void storePicture(String url) {
        // Saved in the public Pictures folder under the URL's last path segment: .../img/cat.png
        // is stored as cat.png.
        Uri uri = Uri.parse(url);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(uri)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, uri.getLastPathSegment()));
    }

    /**
     * "true" when the creative draws its own close control
     */
    protected void useCustomClose(String useCustomClose) {
        // parseBoolean ignores case, so "TRUE" hides the button too; any other string shows it
        // again.
        closeButton.setVisibility(Boolean.parseBoolean(useCustomClose) ? View.INVISIBLE : View.VISIBLE);
    }

    private static Map<String, String> toMap(String json) {
        // Every value is read with getString, so numbers and booleans become text:
        // {"allowOrientationChange":true} maps that key to "true".
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return map;
    }

    /**
     * the mraid object's calls, made on the WebView's bridge thread, run on the main thread
     */
    private class MraidBridge {
        @JavascriptInterface
        public void call(final String name, final String arg) {
            // Posting to the layout's handler keeps the calls in the order the creative made them.
            post(new Runnable() {
                @Override
                public void run() {
                    dispatch(name, arg);
                }
            });
        }
    }

    private void dispatch(String name, String arg) {
        // Names the mraid object never sends fall through and are ignored. Property setters get
        // their argument parsed into a map first, so a malformed one throws there.
        switch (name) {
            case "close": close(); break;
            case "open": open(arg); break;
            case "expand": expand(arg); break;
            case "resize": resize(); break;
            case "useCustomClose": useCustomClose(arg); break;
            case "createCalendarEvent": createCalendarEvent(arg); break;
            case "playVideo": playVideo(arg); break;
            case "playAudio": playAudio(arg); break;
            case "storePicture": storePicture(arg); break;
            case "openCamera": openCamera(); break;
            case "setOrientationProperties": setOrientationProperties(toMap(arg)); break;
            case "setResizeProperties": setResizeProperties(toMap(arg)); break;
            case "setShakeProperties": setShakeProperties(toMap(arg)); break;
            case "setTiltProperties": setTiltProperties(toMap(arg)); break;
            case "setHeadingProperties": setHeadingProperties(toMap(arg)); break;
            case "setLocationProperties": setLocationProperties(toMap(arg)); break;
        }
    }

    /**
     * hears the creative: loaded, failed to load, asked to close
     */
    public interface ContentListener {
        /**
         * Called after the page has finished and 'ready' has fired.
         */
        void onLoaded();

        /**
         * Called only for errors on the main document.
         */
        void onFailed();

        /**
         * Called by the close button and by mraid.close().
         */
        void onClose();
    }
}
