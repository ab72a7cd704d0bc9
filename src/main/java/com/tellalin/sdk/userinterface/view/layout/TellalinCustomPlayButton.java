/*
 * Shows one of three button bitmaps in a single full-size ImageView, chosen by an int state: 1 is
 * play, 2 is replay and 3 is pause. A click reports the current state to the registered
 * PlaybackControl. The button never changes its own state, so the bitmap changes only when
 * setState is called.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tellalin.sdk.userinterface.view.images.ButtonImages;

public class TellalinCustomPlayButton extends RelativeLayout {

	private ImageView playButtonImage;

	/**
	 * Starts at 1 so the constructor's setState call shows the play bitmap.
	 */
	private int state = 1;

	private PlaybackControl playbackListener;

	public TellalinCustomPlayButton(Context context) {
		super(context);
		playButtonImage = new ImageView(context);
		RelativeLayout.LayoutParams playButtonImgParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(playButtonImage, playButtonImgParams);
		playButtonImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (playbackListener != null) {
					// Passes the state held at click time, not a new one. With no listener set,
					// clicks are ignored.
					playbackListener.onStateSelected(state);
				}

			}
		});
		setState(state);
	}

	public void setState(int state) {
		this.state = state;
		// Any value other than 1 to 3 is still stored and returned by getState, but the bitmap
		// stays as it was.
		switch (state) {
		case 1:
			playButtonImage.setImageBitmap(ButtonImages.getPlayBitmap());
			break;
		case 2:
			playButtonImage.setImageBitmap(ButtonImages.getReplayBitmap());
			break;
		case 3:
			playButtonImage.setImageBitmap(ButtonImages.getPauseBitmap());
			break;
		}
	}

	public int getState() {
		return state;
	}

	public void setPlaybackControl(PlaybackControl listener) {
		this.playbackListener = listener;
	}

	public interface PlaybackControl {
		public void onStateSelected(int state);
	}

}
