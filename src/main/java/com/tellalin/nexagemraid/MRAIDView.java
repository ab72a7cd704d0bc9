package com.tellalin.nexagemraid;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.tellalin.sdk.models.adcampaign.AdCampaign;

/**
 * The MRAID container of a banner: a WebView, an info trigger and an info pop-up found by their
 * tags. Only the members BannerUnit and BannerMraidHelper call are here so far; loading the
 * creative and the mraid bridge come with the MRAID view.
 */
public class MRAIDView extends RelativeLayout {

    private final WebView webView;

    public MRAIDView(Context context, AdCampaign campaign, String baseUrl, boolean isInterstitial,
                     String[] supportedNativeFeatures, b_2 viewListener, c_2 nativeFeatureListener) {
        super(context);
        webView = new WebView(context);
        addView(webView);
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * stops the creative
     */
    public void e() {
        webView.stopLoading();
    }

    /**
     * releases the WebView
     */
    public void b() {
        webView.destroy();
    }

    /**
     * @return true while the info pop-up shows
     */
    public boolean g() {
        View popUp = findViewWithTag("tellalin_tag_info_pop_up");
        return popUp != null && popUp.getVisibility() == VISIBLE;
    }

    /**
     * shows or hides the child with the given tag
     */
    public void a(String tag, int visibility) {
        View view = findViewWithTag(tag);
        if (view != null) view.setVisibility(visibility);
    }
}
