// Stand-in for eu.branebex.labs.android.camview.ScannerLiveView (camview library): a live camera
// view that decodes barcodes. The camera pipeline is not part of this build: the view stays empty,
// and what the camera decodes while the scanner runs is handed in through decode().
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

    private boolean scanning;

    public void startScanner() {
        scanning = true;
        if (scannerViewEventListener != null) {
            scannerViewEventListener.onScannerStarted(this);
        }
    }

    public void stopScanner() {
        if (scanning) {
            scanning = false;
            if (scannerViewEventListener != null) {
                scannerViewEventListener.onScannerStopped(this);
            }
        }
    }

    /** The camera decoded this code: reported while the scanner runs, ignored otherwise. */
    public void decode(String data) {
        if (scanning && scannerViewEventListener != null) {
            scannerViewEventListener.onCodeScanned(data);
        }
    }
}
