/*
 * Barcode scanner camera view adding nothing to ScannerLiveView, passing both constructors through
 * for code and XML inflation.
 */
package ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import eu.branebex.labs.android.camview.ScannerLiveView;

public class BarcodeCamView extends ScannerLiveView {

    public BarcodeCamView(final Context context) {
        super(context);
    }

    public BarcodeCamView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
