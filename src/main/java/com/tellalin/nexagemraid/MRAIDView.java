/*
 * Hosts an ad creative in a WebView and keeps the MRAID state in step between Java and the page.
 * The constructor chooses how to load the creative. A valid URL is loaded as is, with the script
 * injected when its first page finishes; markup is loaded after the script, so the object exists
 * before the creative runs. state holds loading, default, expanded, resized or hidden, and every
 * change goes through setState, which also calls mraid._state so the page's state, its single
 * ready event and its stateChange events follow. Bridge calls are posted to the main thread, where
 * expand, resize and close move between the states.
 */
package com.tellalin.nexagemraid;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tellalin.nexagemraid.util.MraidLog;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.view.images.ButtonImages;
import com.tellalin.sdk.userinterface.view.layout.InfoPopupView;
import com.tellalin.sdk.utils.AdNetworkRefresher;
import com.tellalin.sdk.utils.ConnectionUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The MRAID container of an ad: a WebView showing the campaign's creative with an MRAID 2.0
 * `mraid` object (state, events, open, expand, resize, close and the native features), an info
 * trigger and the info pop-up, found by their tags. The creative's calls come in through
 * {@link JsBridge}; view events go to the MRAIDViewListener, native features to the
 * NativeFeatureListener.
 */
public class MRAIDView extends RelativeLayout {

    /**
     * window.mraid over the bridge; the view sets its state through mraid._state(s)
     */
    private static final String MRAID_JS = "window.mraid=(function(){var n=window.tellalinMraid,s='loading',ready=0,l={},r={};"
            + "function fire(e,a){(l[e]||[]).slice().forEach(function(c){c.apply(null,a)})}"
            + "return{getVersion:function(){return '2.0'},getState:function(){return s},"
            + "getPlacementType:function(){return '%s'},isViewable:function(){return s!='hidden'},"
            + "addEventListener:function(e,c){(l[e]=l[e]||[]).push(c)},"
            + "removeEventListener:function(e,c){l[e]=(l[e]||[]).filter(function(x){return x!==c})},"
            + "supports:function(f){return n.supports(f)},open:function(u){n.open(u)},expand:function(){n.expand()},"
            + "close:function(){n.close()},useCustomClose:function(){},"
            + "setResizeProperties:function(p){r=p},getResizeProperties:function(){return r},"
            + "resize:function(){n.resize(r.width,r.height,r.offsetX||0,r.offsetY||0)},"
            + "createCalendarEvent:function(e){n.createCalendarEvent(JSON.stringify(e))},"
            + "playVideo:function(u){n.playVideo(u)},storePicture:function(u){n.storePicture(u)},"
            + "_state:function(x){s=x;if(!ready){ready=1;fire('ready',[])}fire('stateChange',[x])}}})();";

    /**
     * The same WebView moves between this layout and expandedDialog; it is always put back at
     * index 0, so the info trigger stays drawn above it.
     */
    private final WebView webView;
    private final List<String> supportedFeatures;
    private final MRAIDViewListener viewListener;
    private final NativeFeatureListener nativeFeatureListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays loading until the first page finishes, so onPageFinished can tell the first load apart
     * from later navigation.
     */
    private String state = "loading";
    /**
     * Created by each expand and dismissed by close when leaving the expanded state.
     */
    private Dialog expandedDialog;
    private final InfoPopupView popUp;
    private final Dialog popUpDialog;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public MRAIDView(Context context, final AdCampaign campaign, String baseUrl, boolean isInterstitial,
                     String[] supportedNativeFeatures, final MRAIDViewListener viewListener, NativeFeatureListener nativeFeatureListener) {
        super(context);
        this.supportedFeatures = Arrays.asList(supportedNativeFeatures);
        this.viewListener = viewListener;
        this.nativeFeatureListener = nativeFeatureListener;
        // Fills the placement type that getPlacementType returns, either interstitial or inline.
        final String mraidJs = String.format(MRAID_JS, isInterstitial ? "interstitial" : "inline");
        // May be a URL or HTML markup; ConnectionUtils.isValidUrl decides which of the two loads
        // below is used.
        final String creative = campaign.getInterstitialCreative(null);

        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // The name must match the object that MRAID_JS reads from window; otherwise no mraid call
        // reaches the Java side.
        webView.addJavascriptInterface(new JsBridge(), "tellalinMraid");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // later pages (the creative's own navigation) are not a new load
                if (!state.equals("loading")) return;
                // Only URL creatives need the script injected here, since markup creatives already
                // carry it from loadDataWithBaseURL.
                if (ConnectionUtils.isValidUrl(creative)) view.evaluateJavascript(mraidJs, null);
                // Runs after injection, so mraid._state exists; that first _state call fires ready
                // and then stateChange.
                setState("default");
                viewListener.onMraidViewLoaded(MRAIDView.this);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // state stays loading, so a later finished page would still be treated as the
                // first load.
                viewListener.onMraidViewLoadFailed(MRAIDView.this, description);
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (ConnectionUtils.isValidUrl(creative)) {
            webView.loadUrl(creative);
        } else {
            // baseUrl resolves the creative's relative links, and the script tag comes first so
            // mraid is defined before the creative's own scripts run.
            webView.loadDataWithBaseURL(baseUrl, "<script>" + mraidJs + "</script>" + creative, "text/html", "UTF-8", null);
        }

        final ImageView trigger = new ImageView(context);
        trigger.setTag("tellalin_tag_trigger_info_button");
        trigger.setImageBitmap(ButtonImages.getInfoButtonBitmap());
        trigger.setContentDescription("Ad info");
        int size = AdNetworkRefresher.dpToPx(context, 20);
        LayoutParams triggerParams = new LayoutParams(size, size);
        triggerParams.addRule(ALIGN_PARENT_TOP);
        triggerParams.addRule(ALIGN_PARENT_RIGHT);
        // Shared by the trigger and the pop-up's back icon, and the dialog's cancel makes the same
        // call, so every way of opening or closing the pop-up reaches the listener as a trigger
        // click.
        OnClickListener toggle = new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewListener.onTagViewClicked(trigger);
            }
        };
        trigger.setOnClickListener(toggle);
        addView(trigger, triggerParams);

        // The pop-up becomes the content of popUpDialog, not a child of this layout.
        popUp = new InfoPopupView(context);
        popUp.setTag("tellalin_tag_info_pop_up");
        popUp.setVisibility(GONE);
        // the pop-up's back icon closes it the way the trigger does
        popUp.getTellalinImgViewPreOptionBack().setOnClickListener(toggle);
        popUp.getImgSubmitFeedback().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewListener.onFeedbackSubmitted(getContext(), campaign.getMomentId(), campaign.getRewardType(), popUp.getFeedback());
            }
        });
        // the pop-up shows at its own size over the app, not squeezed into the banner; the back key
        // closes it the way the trigger does
        popUpDialog = new Dialog(context);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        popUpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popUpDialog.setContentView(popUp);
        popUpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                viewListener.onTagViewClicked(trigger);
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * stops the creative
     */
    public void stopCreative() {
        webView.stopLoading();
        webView.onPause();
    }

    /**
     * releases the WebView, and closes the info pop-up
     */
    public void destroy() {
        webView.destroy();
        // The dialog sits in its own window outside this layout, so it is closed here as well.
        popUpDialog.dismiss();
    }

    /**
     * @return true while the info pop-up shows
     */
    public boolean isInfoPopUpShown() {
        return popUp.getVisibility() == VISIBLE;
    }

    /**
     * shows or hides the child, or the info pop-up, with the given tag
     */
    public void setTaggedViewVisibility(String tag, int visibility) {
        // findViewWithTag searches only this layout's children, and the pop-up lives in
        // popUpDialog, so the pop-up's tag is checked first; any other tag must belong to a child,
        // such as the trigger.
        if (!tag.equals(popUp.getTag())) {
            findViewWithTag(tag).setVisibility(visibility);
            return;
        }
        popUp.setVisibility(visibility);
        // Any other value, GONE or INVISIBLE, dismisses the dialog.
        if (visibility == VISIBLE) popUpDialog.show();
        else popUpDialog.dismiss();
    }

    private void setState(String newState) {
        state = newState;
        MraidLog.log("MRAID state " + newState);
        // The state word is spliced inside single quotes, and evaluateJavascript runs it
        // asynchronously, so the page sees the new state shortly after the field changes.
        webView.evaluateJavascript("mraid._state('" + newState + "')", null);
    }

    /**
     * from the default state, to full screen; the back key closes it
     */
    private void expand() {
        // Only the default state can expand; a resized, hidden or loading ad ignores the call.
        if (!state.equals("default")) return;
        // A view can have only one parent, so the WebView must leave this layout before it becomes
        // the dialog's content.
        removeView(webView);
        expandedDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        expandedDialog.setContentView(webView);
        // Back cancels the dialog, and close then returns the WebView to the layout and sets the
        // default state.
        expandedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                close();
            }
        });
        expandedDialog.show();
        setState("expanded");
        viewListener.onMraidViewExpanded(this);
    }

    /**
     * from the default state, to the size (dp) and offset the creative asks for, if the listener
     * allows it
     */
    private void resize(int width, int height, int offsetX, int offsetY) {
        // The listener may veto. For example, resize(320, 50, 0, 10) from default, if allowed,
        // makes the WebView 320 by 50 dp and shifts it 10 dp down.
        if (!state.equals("default") || !viewListener.shouldMraidViewResize(this, width, height, offsetX, offsetY)) return;
        Context context = getContext();
        webView.setLayoutParams(new LayoutParams(AdNetworkRefresher.dpToPx(context, width), AdNetworkRefresher.dpToPx(context, height)));
        // Offsets are applied as translation, which moves the drawing without changing where the
        // other children are laid out.
        webView.setTranslationX(AdNetworkRefresher.dpToPx(context, offsetX));
        webView.setTranslationY(AdNetworkRefresher.dpToPx(context, offsetY));
        setState("resized");
    }

    /**
     * an expanded or resized ad goes back to its default place and size; a default one is hidden
     */
    private void close() {
        if (state.equals("expanded")) {
            // After the dismiss, the WebView's parent is still the dialog's content frame, so it
            // is detached from there before being added back here.
            expandedDialog.dismiss();
            ((ViewGroup) webView.getParent()).removeView(webView);
            // Index 0 keeps the WebView below the trigger.
            addView(webView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else if (state.equals("resized")) {
            webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            webView.setTranslationX(0);
            webView.setTranslationY(0);
        } else {
            // A default ad is hidden along with the whole layout and without onMraidViewClosed;
            // from loading or hidden, close does nothing.
            if (state.equals("default")) {
                setVisibility(GONE);
                setState("hidden");
            }
            return;
        }
        // Reached only from the expanded or resized state.
        setState("default");
        viewListener.onMraidViewClosed(this);
    }

    /**
     * What the creative's `mraid` object calls (window.tellalinMraid). The calls come on the
     * WebView's script thread and are handed to the main thread.
     */
    public class JsBridge {

        /**
         * Bridge methods are called on a background thread of the WebView, and views may only be
         * touched on the main thread.
         */
        private void onMain(Runnable task) {
            mainHandler.post(task);
        }

        @JavascriptInterface
        public boolean supports(String feature) {
            // Answered on the calling thread because the script waits for the boolean; the list
            // does not change after construction.
            return supportedFeatures.contains(feature);
        }

        /**
         * tel: and sms: URIs go to the dialer and messaging features, others to the browser
         */
        @JavascriptInterface
        public void open(final String url) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    // The prefix test is case-sensitive, so "TEL:123" goes to onOpenUrl.
                    if (url.startsWith("tel:")) nativeFeatureListener.onCallNumber(url);
                    else if (url.startsWith("sms:")) nativeFeatureListener.onSendSms(url);
                    else nativeFeatureListener.onOpenUrl(url);
                }
            });
        }

        @JavascriptInterface
        public void expand() {
            onMain(new Runnable() {
                @Override
                public void run() {
                    MRAIDView.this.expand();
                }
            });
        }

        @JavascriptInterface
        public void resize(final int width, final int height, final int offsetX, final int offsetY) {
            // The values come from the script's resize properties, with offsets set to 0 when the
            // creative leaves them out.
            onMain(new Runnable() {
                @Override
                public void run() {
                    MRAIDView.this.resize(width, height, offsetX, offsetY);
                }
            });
        }

        @JavascriptInterface
        public void close() {
            onMain(new Runnable() {
                @Override
                public void run() {
                    MRAIDView.this.close();
                }
            });
        }

        @JavascriptInterface
        public void createCalendarEvent(final String eventJson) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    // eventJson is the JSON.stringify of the creative's event object, passed on
                    // without being parsed.
                    nativeFeatureListener.onCreateCalendarEvent(eventJson);
                }
            });
        }

        @JavascriptInterface
        public void playVideo(final String url) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    nativeFeatureListener.onPlayVideo(url);
                }
            });
        }

        @JavascriptInterface
        public void storePicture(final String url) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    nativeFeatureListener.onStorePicture(url);
                }
            });
        }
    }
}
