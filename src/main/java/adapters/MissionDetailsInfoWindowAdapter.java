/*
 * Provides a Google Maps info window for a mission marker. It looks up the marker's mission in a
 * map the caller provides and passes it, with separately set logo and reward-icon bitmaps, to
 * UIInflater.displayMissionDetails, which fills one view inflated once in the constructor. The
 * bitmaps must be set through their setters before the window is drawn for them to be passed on.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.solnovel.R;

import java.util.HashMap;

import models.Mission;

import solnovel.utils.UIInflater;

public class MissionDetailsInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private Context context;

	public MissionDetailsInfoWindowAdapter(Context context, HashMap<Marker, Mission> missionsMarkers) {
		this.context = context;

		this.missionsMarkers = missionsMarkers;

		// This view is inflated once with no parent and refilled for every marker.
		view = LayoutInflater.from(context).inflate(R.layout.info_window_mission_details, null);
	}

	@Override
	public View getInfoContents(Marker marker) {
		// This is not consulted, because getInfoWindow always returns a non-null view.
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getInfoWindow(Marker marker) {

		// The lookup is keyed by the Marker object itself; a marker that is not in the map yields
		// a null mission, which is passed on as is.
		Mission mission = missionsMarkers.get(marker);

		UIInflater.displayMissionDetails(context, view, mission, null, missionLogo, missionRewardIcon);

		return view;
	}

	private HashMap<Marker, Mission> missionsMarkers;
	private final View view;

	private Bitmap missionLogo;
	private Bitmap missionRewardIcon;

	public void setMissionLogo(Bitmap logo) {
		this.missionLogo = logo;
	}

	public void setMissionRewardIcon(Bitmap rewardIcon) {
		this.missionRewardIcon = rewardIcon;
	}
}
