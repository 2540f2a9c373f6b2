/*
 * Ties a MediaPlayer to OpenGL. Each time the GL context is created, the renderer builds a shader
 * program and an external texture and wraps the texture in a SurfaceTexture whose Surface becomes
 * the player's output. Asynchronous preparation is started only once. The frame callback only
 * raises a flag under the renderer's lock. onDrawFrame, on the GL thread, consumes that flag,
 * latches the newest frame into the texture and draws it through the texture transform onto a quad
 * that covers the view. Closing the dialog and showing the error toast are posted to the
 * activity's UI thread.
 */
package ui.custom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.solnovel.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import solnovel.utils.UIUtils;

/**
 * Renderer of the VR video screen: it gives the activity's MediaPlayer a surface backed by an
 * OpenGL external texture, prepares and starts the player, and draws each decoded frame over the
 * whole GL view. The progress dialog is closed once the video is ready to play.
 */
public class VideoVRRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    /**
     * The SurfaceTexture transform is applied to each texture coordinate, so flipped or cropped
     * frames map correctly onto the quad.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";
    /**
     * The extension directive and the samplerExternalOES type are required to sample a texture fed
     * by a SurfaceTexture.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}\n";
    /**
     * Full-view quad as a triangle strip: x, y, u, v per corner.
     */
    private static final float[] QUAD = {-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f};

    private final Activity activity;
    private final MediaPlayer mediaPlayer;
    private final ProgressDialog progressDialog;
    /**
     * GL reads vertex data through a direct buffer in native byte order, so QUAD is copied into
     * one instead of being passed as a Java array.
     */
    private final FloatBuffer quad;
    /**
     * Refilled from the SurfaceTexture on each new frame; the last values are reused while no new
     * frame has arrived.
     */
    private final float[] texMatrix = new float[16];
    private SurfaceTexture surfaceTexture;
    /**
     * Set by the frame callback on another thread and cleared on the GL thread, so both sides hold
     * the renderer's lock.
     */
    private boolean frameAvailable;
    /**
     * Prevents a second prepareAsync when the GL context is recreated, because the player may be
     * prepared only once.
     */
    private boolean preparing;
    private int program;
    private int textureId;

    public VideoVRRenderer(Activity activity, MediaPlayer mediaPlayer, ProgressDialog progressDialog) {
        this.activity = activity;
        this.mediaPlayer = mediaPlayer;
        this.progressDialog = progressDialog;
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    /**
     * Runs again whenever the GL context is recreated (e.g. after a pause): the player then gets the
     * new surface, but is prepared only once.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = createProgram();
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // The old SurfaceTexture belongs to the lost context, and it is released only after the
        // player has been moved to the new surface.
        SurfaceTexture previous = surfaceTexture;
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        Surface surface = new Surface(surfaceTexture);
        mediaPlayer.setSurface(surface);
        surface.release();
        if (previous != null) {
            previous.release();
        }

        if (!preparing) {
            preparing = true;
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // dismissProgress posts to the UI thread, so the dialog can be closed from
                    // whatever thread the player calls back on.
                    dismissProgress();
                    mp.start();
                }
            });
            try {
                mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                // The player has no data source (setting it failed): nothing can be played.
                dismissProgress();
                // This runs on the GL thread, so the toast has to be posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.showToast(activity, R.string.general_error_msg);
                    }
                });
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The quad spans the whole clip space, so the video is stretched over the viewport and its
        // aspect ratio is not kept.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (this) {
            // updateTexImage runs once for each signalled frame; without a new frame the texture
            // keeps the last image and is drawn again.
            if (frameAvailable) {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(texMatrix);
                frameAvailable = false;
            }
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);

        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        quad.position(0);
        // A stride of 16 bytes means four floats per vertex: x and y at position 0, then u and v
        // starting two floats in, which is why the buffer position moves to 2.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        frameAvailable = true;
    }

    private void dismissProgress() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs on the UI thread because the dialog may be null or already closed
                // by then.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
