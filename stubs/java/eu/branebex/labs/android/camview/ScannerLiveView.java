// Stand-in for eu.branebex.labs.android.camview.ScannerLiveView (camview library): a live camera
// view that decodes barcodes. The camera pipeline is not part of this build, so startScanner
// reports a scanner error to the listener instead of starting; the view stays empty.
package eu.branebex.labs.android.camview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ScannerLiveView extends FrameLayout {

    public interface ScannerViewEventListener {
        void onScannerStarted(ScannerLiveView scanner);

        void onScannerStopped(ScannerLiveView scanner);

        void onScannerError(Throwable err);

        void onCodeScanned(String data);
    }

    private final View camera;
    private ScannerViewEventListener scannerViewEventListener;

    public ScannerLiveView(Context context) {
        this(context, null);
    }

    public ScannerLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        camera = new View(context);
        addView(camera, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScannerViewEventListener(ScannerViewEventListener listener) {
        this.scannerViewEventListener = listener;
    }

    /** The view that shows the camera picture. */
    public View getCamera() {
        return camera;
    }

    public void startScanner() {
        if (scannerViewEventListener != null) {
            scannerViewEventListener.onScannerError(new UnsupportedOperationException("The camera scanner is not available in this build"));
        }
    }

    /** The scanner never starts, so there is nothing to stop. */
    public void stopScanner() {
    }
}
