/*
 * Shows a campaign's main ad from the "AD_CAMPAIGN" argument and reports its progress through an
 * AdPresenter bound to the host activity. The creative's file extension decides between a still
 * image and a video. An image is shown at once and reported as started. A video is handed to
 * TellalinVideoLayout together with the presenter, and it follows the fragment's pause and view
 * teardown. handleBackPressed, onActivityResultCanceled and the lifecycle methods share
 * videoLayout, which stays null for an image ad.
 */
package com.tellalin.sdk.userinterface.view.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.presenter.AdPresenter;
import com.tellalin.sdk.userinterface.view.layout.TellalinImageLayout;
import com.tellalin.sdk.userinterface.view.layout.TellalinVideoLayout;

/**
 * The main ad of a campaign whose creative is a video or an image file. A tap on the video opens
 * the campaign's click URL and pauses it; coming back without a result plays on.
 */
public class InterstitialFragment extends Fragment {

    /**
     * Created fresh with each view; every callback here reports through it.
     */
    private AdPresenter presenter;
    /**
     * Null for an image creative. handleBackPressed, onPause and onDestroyView test it to tell the
     * two kinds apart.
     */
    private TellalinVideoLayout videoLayout;

    private static boolean isImage(String path) {
        // Case-insensitive match on the end of the path: "AD.JPEG" and "a.webp" count as images,
        // "clip.mp4" does not.
        return path.toLowerCase().matches(".*\\.(png|jpe?g|gif|webp)$");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TellalinAdActivity activity = (TellalinAdActivity) getActivity();
        final AdCampaign campaign = (AdCampaign) getArguments().getSerializable("AD_CAMPAIGN");
        presenter = new AdPresenter(activity);
        // Only this path's extension decides image versus video.
        String creative = campaign.getInterstitialCreative(activity);
        if (isImage(creative)) {
            return showImage(activity, creative);
        }
        videoLayout = new TellalinVideoLayout(activity);
        SurfaceView videoView = videoLayout.getSurfaceView();
        // Without a click URL the video gets no tap handler.
        if (campaign.getClickUrl() != null) {
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pauses first so the video does not keep running behind the opened page.
                    // Request code 1 goes through the activity, and onActivityResultCanceled
                    // resumes playback.
                    videoLayout.pause();
                    activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.getClickUrl())), 1);
                }
            });
        }
        videoLayout.play(videoView, creative, presenter);
        return videoLayout;
    }

    /**
     * an image ad is complete when it is closed
     */
    private View showImage(TellalinAdActivity activity, String path) {
        TellalinImageLayout imageLayout = new TellalinImageLayout(activity);
        // decodeFile gives null for a missing or unreadable file. That case reports a failure and
        // returns the empty layout instead of throwing.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            presenter.onFailed();
            return imageLayout;
        }
        imageLayout.getTellalinImgViewAd().setImageBitmap(bitmap);
        imageLayout.getTellalinImgViewAd().setVisibility(View.VISIBLE);
        imageLayout.getTellalinImgBtnClose().setVisibility(View.VISIBLE);
        imageLayout.getTellalinImgBtnClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });
        // Reported only after the bitmap is in place and the close button is wired.
        presenter.onStarted();
        return imageLayout;
    }

    /**
     * closes the ad, or skips a video that has not ended
     */
    public void handleBackPressed() {
        // For an image, closing means it was seen in full, so completion is reported before the
        // close. A video reports only the close here.
        if (videoLayout == null) {
            presenter.onCompleted();
        }
        presenter.onClosed();
    }

    public void onActivityResultCanceled() {
        // Resumes the video that the tap handler paused before the click-out.
        videoLayout.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Image ads have no video to pause.
        if (videoLayout != null) {
            videoLayout.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (videoLayout != null) {
            // Releases the video layout once the view is torn down, after super.
            videoLayout.release();
        }
    }
}
