// Stand-in for org.rajawali3d.vr.VRActivity (Rajawali VR, on Google Cardboard). It shows one
// full-screen OpenGL ES 2.0 GLSurfaceView and hands it the renderer; the Cardboard stereo view is
// not part of this build.
package org.rajawali3d.vr;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public class VRActivity extends Activity {

    private GLSurfaceView surfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new GLSurfaceView(this);
        surfaceView.setEGLContextClientVersion(2);
        setContentView(surfaceView);
    }

    /** Must be called once, from onCreate after super.onCreate. */
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        surfaceView.setRenderer(renderer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        surfaceView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        surfaceView.onPause();
    }
}
