/*
 * Builds a black container whose children are added in drawing order: a full-size WebView with
 * JavaScript on and caching off, a centred 48 dp indeterminate spinner, a 30 dp info trigger at
 * the bottom-left, and a container holding a hidden InfoPopupView. The trigger and popup start
 * GONE and are reached through getters. The context must be an Activity, because
 * addTriggerAndPopup casts it to one to read display metrics.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.userinterface.view.images.ButtonImages;
import com.tellalin.sdk.utils.AdNetworkRefresher;

public class TellalinVPAIDLayout extends RelativeLayout {

	private WebView webViewVPAID;
	private ProgressBar progressBar;
	private Context context;

	private RelativeLayout infoPopupContainer;
	private InfoPopupView tellalinInfoPopupView;
	private ImageView imgBtnTriggerInfoPopUp;

	@SuppressWarnings("deprecation")
	public TellalinVPAIDLayout(Context context) {
		super(context);
		this.context = context;
		setBackgroundColor(getResources().getColor(android.R.color.black));

		initWebView();
		initProgressBar();

		addTriggerAndPopup(this);

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webViewVPAID = new WebView(context);
		webViewVPAID.setBackgroundColor(Color.BLACK);

		webViewVPAID.getSettings().setJavaScriptEnabled(true);
		// With the app cache off and LOAD_NO_CACHE set, every load fetches the page again instead
		// of reusing cached content.
		webViewVPAID.getSettings().setAppCacheEnabled(false);
		webViewVPAID.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Lets media in the page start without a user tap, from API 17 onward.
			webViewVPAID.getSettings().setMediaPlaybackRequiresUserGesture(
					false);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Pages loaded from file URLs may not read other origins or other files, from API 16
			// onward.
			webViewVPAID.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webViewVPAID.getSettings().setAllowFileAccessFromFileURLs(false);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From API 21 onward, secure pages may load insecure resources without being blocked.
			webViewVPAID.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& Logger.getShouldLog()) {
			// This setting is static, so while logging is on it turns on remote debugging for
			// every WebView in the process, not only this one.
			WebView.setWebContentsDebuggingEnabled(true);
		}

		android.widget.RelativeLayout.LayoutParams webParams = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webViewVPAID.setLayoutParams(webParams);

		addView(webViewVPAID);
	}

	private void initProgressBar() {
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);

		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
				AdNetworkRefresher.dpToPx(context, 48), AdNetworkRefresher.dpToPx(context,
						48));
		progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(progressBarParams);
		addView(progressBar);
	}

	/**
	 * viewParent must be a ViewGroup, because the cast below throws if it is not. The constructor
	 * passes this layout.
	 */
	public void addTriggerAndPopup(View viewParent) {
		imgBtnTriggerInfoPopUp = new ImageView(context);
		// Fixed id 1006, so RelativeLayout rules can refer to the trigger.
		imgBtnTriggerInfoPopUp.setId(1006);
		imgBtnTriggerInfoPopUp.setTag("tellalin_tag_trigger_info_button");
		imgBtnTriggerInfoPopUp.setImageBitmap(ButtonImages.getInfoButtonBitmap());
		imgBtnTriggerInfoPopUp.setVisibility(View.GONE);
		RelativeLayout.LayoutParams infoTriggerParams = new RelativeLayout.LayoutParams(
				AdNetworkRefresher.dpToPx(context, 30), AdNetworkRefresher.dpToPx(context, 30));
		// Sits 10 dp from the left edge and 50 dp above the bottom edge.
		infoTriggerParams.setMargins(AdNetworkRefresher.dpToPx(context, 10), 0, 0, AdNetworkRefresher.dpToPx(context, 50));
		infoTriggerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		infoTriggerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				50, displayMetrics);
		imgBtnTriggerInfoPopUp.setLayoutParams(infoTriggerParams);
		((ViewGroup) viewParent).addView(imgBtnTriggerInfoPopUp);

		// Wraps the popup so the popup's ALIGN_PARENT_BOTTOM rule applies inside this container.
		// The container is added last, so it draws above the trigger.
		infoPopupContainer = new RelativeLayout(context);

		this.tellalinInfoPopupView = new InfoPopupView(context);
		tellalinInfoPopupView.setTag("tellalin_tag_info_pop_up");
		tellalinInfoPopupView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams popUpParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popUpParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tellalinInfoPopupView.setLayoutParams(popUpParams);
		infoPopupContainer.addView(tellalinInfoPopupView);
		((ViewGroup) viewParent).addView(infoPopupContainer);
	}

	public ImageView getImgBtnTriggerInfoPopUp() {
		return imgBtnTriggerInfoPopUp;
	}

	public InfoPopupView getTellalinInfoPopupView() {
		return tellalinInfoPopupView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public WebView getWebViewVPAID() {
		return webViewVPAID;
	}
}
