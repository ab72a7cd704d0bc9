/*
 * Builds a black container with three children: an ad image that fills and centres, a centred
 * progress spinner, and a close button in the top-right corner. All three start hidden and are
 * reached through getters, so other code decides when each one appears. Each child has a string
 * tag, so it can also be found by tag from the parent view.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tellalin.sdk.userinterface.view.images.ButtonImages;
import com.tellalin.sdk.utils.AdNetworkRefresher;

public class TellalinImageLayout extends RelativeLayout {

	private ImageButton tellalinImgBtnClose;
	private ProgressBar tellalinProgressBar;
	private ImageView tellalinImgViewAd;
	private Context context;

	public TellalinImageLayout(Context context) {
		super(context);
		this.context = context;
		initViews();

	}

	/**
	 * The call order sets the drawing order, because later children of a RelativeLayout draw on
	 * top. The close button therefore sits above the spinner, and the spinner above the image.
	 */
	private void initViews() {
		setBackgroundColor(getResources().getColor(android.R.color.black));

		createAdImage();
		createProgressBar();
		createCloseButton();

	}

	/**
	 * Each create method is public, and calling one again adds another child and points the field
	 * at the new view. The earlier view stays attached.
	 */
	@SuppressWarnings("deprecation")
	public void createAdImage() {
		tellalinImgViewAd = new ImageView(context);
		tellalinImgViewAd.setTag("tellalin_tag_img_view_ad");
		tellalinImgViewAd.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Starts GONE, so it takes no space until a caller makes it visible.
		tellalinImgViewAd.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		tellalinImgViewAd.setLayoutParams(params);
		addView(tellalinImgViewAd);
	}

	public void createProgressBar() {
		tellalinProgressBar = new ProgressBar(context);
		tellalinProgressBar.setTag("tellalin_tag_progress_bar");
		tellalinProgressBar.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		tellalinProgressBar.setLayoutParams(params);
		addView(tellalinProgressBar);
	}

	@SuppressWarnings("deprecation")
	public void createCloseButton() {
		tellalinImgBtnClose = new ImageButton(context);
		tellalinImgBtnClose.setTag("tellalin_tag_img_btn_close");
		tellalinImgBtnClose.setBackgroundDrawable(ButtonImages.getCloseButtonBackground());
		tellalinImgBtnClose.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		// Starts INVISIBLE, unlike the GONE image and spinner, so it keeps its measured size while
		// hidden.
		tellalinImgBtnClose.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams lpCloseBtn = new LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpCloseBtn.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpCloseBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Uses the same dpToPx value of 2 for both the top and right margins, which keeps the
		// button slightly in from the corner.
		lpCloseBtn.setMargins(
				0,
				AdNetworkRefresher.dpToPx(context, 2),
				AdNetworkRefresher.dpToPx(context,
						2), 0);
		tellalinImgBtnClose.setLayoutParams(lpCloseBtn);
		addView(tellalinImgBtnClose);
	}

	public ImageButton getTellalinImgBtnClose() {
		return tellalinImgBtnClose;
	}

	public ImageView getTellalinImgViewAd() {
		return tellalinImgViewAd;
	}

	public ProgressBar getTellalinProgressBar() {
		return tellalinProgressBar;
	}

}
