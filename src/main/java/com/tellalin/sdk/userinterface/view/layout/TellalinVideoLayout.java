package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.tellalin.sdk.userinterface.view.images.ButtonImages;
import com.tellalin.sdk.utils.AdNetworkRefresher;

/**
 * Black holder of a video ad: the video's view, a play/pause/replay button at the bottom left and
 * a close button at the top right. It plays a local file and tells its listener when the video
 * starts, ends, fails and when close is tapped.
 */
public class TellalinVideoLayout extends RelativeLayout implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        TellalinCustomPlayButton.PlaybackControl {

    protected Context context;
    protected SurfaceView surfaceView;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final TellalinCustomPlayButton playButton;
    private VideoListener listener;
    private boolean started = false;
    private boolean completed = false;

    public TellalinVideoLayout(Context context) {
        super(context);
        this.context = context;
        setBackgroundColor(Color.BLACK);

        playButton = new TellalinCustomPlayButton(context);
        playButton.setPlaybackControl(this);
        LayoutParams playParams = new LayoutParams(AdNetworkRefresher.dpToPx(context, 40), AdNetworkRefresher.dpToPx(context, 40));
        playParams.addRule(ALIGN_PARENT_BOTTOM);
        playParams.addRule(ALIGN_PARENT_LEFT);
        playParams.setMargins(AdNetworkRefresher.dpToPx(context, 10), 0, 0, AdNetworkRefresher.dpToPx(context, 10));
        addView(playButton, playParams);

        ImageButton closeButton = ButtonImages.createCloseButton(context);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClosed();
            }
        });
        addView(closeButton);
    }

    /**
     * @return the view the video is drawn on, made on the first call
     */
    public SurfaceView getSurfaceView() {
        if (surfaceView == null) {
            surfaceView = new SurfaceView(context);
        }
        return surfaceView;
    }

    /**
     * puts the video's view under the buttons and starts playing the file. A SurfaceView gets the
     * picture once its surface exists; a GLSurfaceView's renderer hands its own surface to
     * {@link #setSurface(Surface)}.
     */
    public void play(SurfaceView videoView, String path, VideoListener listener) {
        this.listener = listener;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(videoView, 0, params);
        if (!(videoView instanceof GLSurfaceView)) {
            videoView.getHolder().addCallback(this);
        }
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            listener.onFailed();
        }
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setState(1);
        }
    }

    /**
     * plays on from where the video was paused, unless it has ended
     */
    public void resume() {
        if (started && !completed) {
            mediaPlayer.start();
            playButton.setState(3);
        }
    }

    public void release() {
        mediaPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        playButton.setState(3);
        started = true;
        listener.onStarted();
    }

    /**
     * the end is reported once; a replay ends again silently
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        playButton.setState(2);
        if (!completed) {
            completed = true;
            listener.onCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        listener.onFailed();
        return true;
    }

    /**
     * the button shows what a tap does: 1 play, 2 replay, 3 pause
     */
    @Override
    public void onStateSelected(int state) {
        if (state == 3) {
            pause();
            return;
        }
        if (state == 2) {
            mediaPlayer.seekTo(0);
        }
        mediaPlayer.start();
        playButton.setState(3);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * hears the ad's course: started, seen to the end, failed, close tapped
     */
    public interface VideoListener {
        void onStarted();

        void onCompleted();

        void onFailed();

        void onClosed();
    }
}
