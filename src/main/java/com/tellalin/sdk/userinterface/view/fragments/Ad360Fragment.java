/*
 * Plays a 360 campaign's video through OpenGL ES 2. The layout's GL view gets a renderer that
 * creates an external texture and hands the layout a Surface on it for the video. On each frame
 * the renderer draws the newest video image over the whole viewport. The campaign comes from the
 * fragment's "AD_CAMPAIGN" argument, and the video's events go to a new AdPresenter for the host
 * TellalinAdActivity. The GL view follows the fragment's resume and pause, and the player is
 * released with the fragment's view.
 */
package com.tellalin.sdk.userinterface.view.fragments;

import android.app.Fragment;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.presenter.AdPresenter;
import com.tellalin.sdk.userinterface.view.layout.TellalinVideo360Layout;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The main ad of a 360 video campaign, played in a TellalinVideo360Layout. Its GL view is taken
 * once and gets its renderer before it is attached.
 */
public class Ad360Fragment extends Fragment {

    private TellalinVideo360Layout videoLayout;
    private GLSurfaceView glView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host activity to be a TellalinAdActivity.
        TellalinAdActivity activity = (TellalinAdActivity) getActivity();
        AdCampaign campaign = (AdCampaign) getArguments().getSerializable("AD_CAMPAIGN");
        videoLayout = new TellalinVideo360Layout(activity);
        glView = (GLSurfaceView) videoLayout.getSurfaceView();
        // The client version must be set before setRenderer, which starts the GL thread; the
        // shaders below are written for GLSL ES 2.
        glView.setEGLContextClientVersion(2);
        // A GLSurfaceView accepts setRenderer only once, so it is set up here, once, when its
        // layout is made.
        glView.setRenderer(new VideoRenderer(videoLayout));
        // play runs before the renderer's onSurfaceCreated, so the layout receives its output
        // Surface later through setSurface on the GL thread.
        videoLayout.play(glView, campaign.getInterstitialCreative(activity), new AdPresenter(activity));
        return videoLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A GLSurfaceView must hear the host's resume and pause so it can recreate or release its
        // GL context.
        glView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        glView.onPause();
        // The video is paused after the GL view has paused.
        videoLayout.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is released here, with the view, so a recreated view builds a new layout and
        // player in onCreateView.
        videoLayout.release();
    }

    /**
     * Draws the video's frames flat over the whole view: a stand-in for the sphere projection of a
     * 360 player, which is not rebuilt here.
     */
    private static class VideoRenderer implements GLSurfaceView.Renderer {

        private static final String VERTEX_SHADER = "attribute vec4 aPosition; attribute vec4 aTexCoord;"
                + " uniform mat4 uTexMatrix; varying vec2 vTexCoord;"
                + " void main() { gl_Position = aPosition; vTexCoord = (uTexMatrix * aTexCoord).xy; }";
        /**
         * A SurfaceTexture fills a GL_TEXTURE_EXTERNAL_OES texture, which only a
         * samplerExternalOES can read, hence the extension line.
         */
        private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float; varying vec2 vTexCoord; uniform samplerExternalOES uTexture;"
                + " void main() { gl_FragColor = texture2D(uTexture, vTexCoord); }";
        // x, y, s, t of the four corners, as a triangle strip
        private static final float[] QUAD = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};

        private final TellalinVideo360Layout layout;
        /**
         * The buffer is direct and in native byte order, as GL reads it: 16 floats × 4 bytes = 64
         * bytes. put leaves the position at 16, which onDrawFrame resets before each use.
         */
        private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
        /**
         * The matrix is refilled every frame from the SurfaceTexture.
         */
        private final float[] texMatrix = new float[16];
        private SurfaceTexture surfaceTexture;
        private int program;

        VideoRenderer(TellalinVideo360Layout layout) {
            this.layout = layout;
        }

        private static int shader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            int[] texture = new int[1];
            GLES20.glGenTextures(1, texture, 0);
            // The texture is bound to the external target, not GL_TEXTURE_2D, so a SurfaceTexture
            // can fill it.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // The SurfaceTexture and the program are made here, on the GL thread, because both
            // need its current context.
            surfaceTexture = new SurfaceTexture(texture[0]);
            // The video player writes into this Surface, and each decoded frame then lands in the
            // texture.
            layout.setSurface(new Surface(surfaceTexture));
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(program);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // updateTexImage latches the newest video frame and must run on the thread owning the
            // context. texMatrix then maps the quad's s,t onto that frame's crop and orientation.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
            GLES20.glUseProgram(program);
            int position = GLES20.glGetAttribLocation(program, "aPosition");
            int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
            quad.position(0);
            // A stride of 16 bytes is one corner's four floats, and starting at float 0 reads x,y.
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
            // Moving to float 2 skips x,y, so the same buffer yields s,t.
            quad.position(2);
            GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
            GLES20.glEnableVertexAttribArray(position);
            GLES20.glEnableVertexAttribArray(texCoord);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
            // Four vertices as a strip form two triangles covering clip space from -1 to 1.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }
}
