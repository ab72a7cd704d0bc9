/*
 * Extends TellalinMRAIDViewLayout so ad content can be shown offline from a saved .mht web
 * archive. The content loads normally when the host context is a DownloadOffersActivity found by
 * reflection, or when the network is available. Otherwise the archive named by archiveName is
 * loaded from the app directory. saveWebArchive writes that archive only when online, archiveName
 * is set, and the application id equals ShowCaseAppId, ignoring case. The @Keep overrides only
 * forward to super, so their names survive code shrinking.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.utils.AdNetworkRefresher;
import com.tellalin.sdk.utils.AdUtils;
import com.tellalin.sdk.utils.FileUtils;

import java.io.File;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class TellalinMRAIDViewShowCaseLayout extends TellalinMRAIDViewLayout {
	/**
	 * Stays null when the offers activity class is not present, so the isInstance checks below
	 * then fail.
	 */
	private Class downloadOffersClass = null;

	public TellalinMRAIDViewShowCaseLayout(Context context, boolean positioning,
			String jsonObject) {

		super(context, positioning, jsonObject);
		// Checks availability before calling Class.forName. Catching Throwable also covers linkage
		// errors, which are logged, and the field stays null.
		if(AdNetworkRefresher.isClassAvailable("com.tellalin.pokktplay.ui.activities.DownloadOffersActivity")){
			try {
				downloadOffersClass=Class
					.forName("com.tellalin.pokktplay.ui.activities.DownloadOffersActivity");
			} catch (Throwable e) {
				Logger.printStackTrace(e);
			}
		}
	}

	@Override
	public void loadContent() {
		// && binds tighter than ||, so this reads as (inside the offers activity) or (network
		// available).
		if (downloadOffersClass!=null && downloadOffersClass.isInstance(context) || AdUtils.isNetworkAvailable(context)) {
			super.loadContent();
		} else {
			// Otherwise the locally saved .mht archive is shown
			if (android.os.Build.VERSION.SDK_INT < 19) {
				// If reading the file throws, the error is logged and strContent stays null when
				// it reaches loadDataWithBaseURL.
				String strContent = null;
				try {
					strContent = FileUtils.readFileContent(FileUtils.getAppDirectoryPath(
							context, AdManager.getInstance().getApplicationId())
							+ File.separator + archiveName + ".mht");
				} catch (Exception exception) {
					Logger.printStackTrace(exception);
				}
				webView.loadDataWithBaseURL(null, strContent,
						"application/x-webarchive-xml", "UTF-8", null);
			} else {
				// On API 19 and above, the archive is opened by a file URL instead of being read
				// into a string.
				webView.loadUrl("file:///"+FileUtils.getAppDirectoryPath(context, AdManager.getInstance().getApplicationId())
						+ File.separator + archiveName + ".mht");
			}
		}
	}

	@Override
	public void saveWebArchive(WebView webView) {
		if (AdUtils.isNetworkAvailable(context)) {
			// Only the ShowCaseAppId application id writes an archive, and only when archiveName
			// is set and the network is available.
			if (archiveName != null
					&& "ShowCaseAppId"
							.equalsIgnoreCase(AdManager.getInstance()
									.getApplicationId())) {
				webView.saveWebArchive(FileUtils.getAppDirectoryPath(context,
						AdManager.getInstance().getApplicationId())
						+ File.separator + archiveName + ".mht");
			}
		}

	}

	@Override
	@Keep
	protected void close() {
		super.close();
	}

	@Override
	@Keep
	protected void createCalendarEvent(String event) {
		super.createCalendarEvent(event);
	}

	@Override
	@TargetApi(11)
	@Keep
	protected void expand(String url) {
		super.expand(url);
	}

	@Override
	@Keep
	protected void open(String url) {
		super.open(url);
	}

	@Override
	@Keep
	protected void openCamera() {
		super.openCamera();
	}

	@Override
	@Keep
	protected void playAudio(String url) {
		super.playAudio(url);
	}

	@Override
	@Keep
	protected void playVideo(String url) {
		super.playVideo(url);
	}

	@Override
	@Keep
	protected void resize() {
		super.resize();
	}

	@Override
	@Keep
	protected void setHeadingProperties(Map<String, String> map) {
		super.setHeadingProperties(map);
	}

	@Override
	@Keep
	protected void setLocationProperties(Map<String, String> map) {
		super.setLocationProperties(map);
	}

	@Override
	@Keep
	protected void setOrientationProperties(Map<String, String> map) {
		super.setOrientationProperties(map);
	}

	@Override
	@Keep
	protected void setResizeProperties(Map<String, String> map) {
		super.setResizeProperties(map);
	}

	@Override
	@Keep
	protected void setShakeProperties(Map<String, String> map) {
		super.setShakeProperties(map);
	}

	@Override
	@Keep
	protected void setTiltProperties(Map<String, String> map) {
		super.setTiltProperties(map);
	}

	@Override
	public void setViewParams(View view) {
		if(downloadOffersClass!=null && downloadOffersClass.isInstance(context)){
			// Inside the offers activity, the view is given 1 by 1 pixel layout params instead of
			// the parent's sizing.
			view.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
		}else{
			super.setViewParams(view);
		}
	}

	@Override
	@Keep
	protected void storePicture(String url) {
		super.storePicture(url);
	}

	@Override
	@Keep
	protected void useCustomClose(String useCustomClose) {
		super.useCustomClose(useCustomClose);
	}

}
