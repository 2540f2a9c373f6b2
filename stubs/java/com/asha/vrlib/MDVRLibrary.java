// Stand-in for com.asha.vrlib.MDVRLibrary (MD360Player4Android, a 360-degree video renderer). It
// gives the player a Surface on a GLSurfaceView and takes its frames, but the sphere rendering
// and the touch and motion panning are not part of this build: the view stays black.
package com.asha.vrlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MDVRLibrary {

    // The library's interactive modes.
    private static final int INTERACTIVE_MODE_MOTION = 1;
    private static final int INTERACTIVE_MODE_TOUCH = 2;

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    private final IOnSurfaceReadyCallback callback;
    private int interactiveMode;
    private GLSurfaceView glSurfaceView;
    private SurfaceTexture surfaceTexture;

    private MDVRLibrary(Builder builder) {
        this.callback = builder.callback;
        this.interactiveMode = builder.interactiveMode;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Sets up the view's renderer. Once its GL surface exists, the callback gets, on the main
     * thread, the Surface the video is to be decoded into.
     */
    public void initWithGLSurfaceViewId(Activity activity, final GLSurfaceView view) {
        glSurfaceView = view;
        view.setEGLContextClientVersion(2);
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                if (surfaceTexture != null) {
                    return;
                }
                int[] texture = new int[1];
                GLES20.glGenTextures(1, texture, 0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
                surfaceTexture = new SurfaceTexture(texture[0]);
                surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    @Override
                    public void onFrameAvailable(SurfaceTexture st) {
                        view.requestRender();
                    }
                });
                final Surface surface = new Surface(surfaceTexture);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSurfaceReady(surface);
                    }
                });
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GLES20.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                // Taking each frame keeps the decoder running.
                surfaceTexture.updateTexImage();
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        });
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void onResume(Context context) {
        if (glSurfaceView != null) glSurfaceView.onResume();
    }

    public void onPause(Context context) {
        if (glSurfaceView != null) glSurfaceView.onPause();
    }

    /** Toggles between motion and touch panning. */
    public void switchInteractiveMode(Activity activity) {
        interactiveMode = interactiveMode == INTERACTIVE_MODE_TOUCH ? INTERACTIVE_MODE_MOTION : INTERACTIVE_MODE_TOUCH;
    }

    /** Panning is not available, so touches are left to the view. */
    public boolean handleTouchEvent(MotionEvent event) {
        return false;
    }

    public static class Builder {
        private int interactiveMode = INTERACTIVE_MODE_MOTION;
        private IOnSurfaceReadyCallback callback;

        public Builder interactiveMode(int mode) {
            this.interactiveMode = mode;
            return this;
        }

        public Builder callback(IOnSurfaceReadyCallback callback) {
            this.callback = callback;
            return this;
        }

        public MDVRLibrary build() {
            return new MDVRLibrary(this);
        }
    }
}
