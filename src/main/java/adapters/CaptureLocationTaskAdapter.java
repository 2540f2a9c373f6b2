/*
 * Builds the info window shown over a map marker for a capture-location task, reusing one view
 * inflated in the constructor for every marker. The caller sets whether the location is captured
 * and what alpha to use. getInfoWindow reads both values each time the map asks for the window.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.solnovel.R;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

/**
 * present info window view for marker for capture location task
 */

public class CaptureLocationTaskAdapter implements GoogleMap.InfoWindowAdapter {

	/**
	 * Until setInfoWindowAlpha is called this stays 0, so the captured state would draw the
	 * capture area fully transparent.
	 */
	private boolean isLocationCaptured;
	private Context context;
	private LayoutInflater layoutInflater;
	private final View view;
	private float infoWindowAlpha;
	private final TextView tvCaptureLocationText;
	private final LinearLayout llCapture;

	public CaptureLocationTaskAdapter(Context context) {
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.info_window_location_capture, null);
		tvCaptureLocationText = (TextView) view.findViewById(R.id.tvCaptureLocationText);
		llCapture = (LinearLayout) view.findViewById(R.id.llCapture);
		if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvCaptureLocationText.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        } else {
            tvCaptureLocationText.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
        }
	}

	@Override
	public View getInfoContents(Marker marker) {
		// The map uses this only when getInfoWindow returns null, and the getInfoWindow here
		// always returns the prebuilt view.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// The captured state shows the recapture text at the chosen alpha; the uncaptured state
		// shows the capture prompt fully opaque.
		if (isLocationCaptured()) {
			llCapture.setAlpha(infoWindowAlpha);
			tvCaptureLocationText.setText(R.string.done_recapture);
		} else {
			llCapture.setAlpha(1);
			tvCaptureLocationText.setText(R.string.capture_this_location);
		}

		return view;
	}

	public void setIsLocationCaptrued(boolean isLocationCaptured) {
		this.isLocationCaptured = isLocationCaptured;
	}
	public boolean isLocationCaptured() {
		return isLocationCaptured;
	}

	public void setInfoWindowAlpha(float infoWindowAlpha) {
		this.infoWindowAlpha = infoWindowAlpha;
	}

}
