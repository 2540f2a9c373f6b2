/*
 * Builds the custom info window that Google Maps shows over a mission marker. A marker is looked
 * up by its position in a shared LatLng map, and when that entry is a MissionsClusterItem, the
 * first mission in it is drawn into a single view that is inflated once in the constructor and
 * reused for every marker. Drawing binds the views into a holder, then sets the logo and icon
 * images, then the texts: reward, brand, days left and distance from the user's current location.
 * The logo bitmap comes in separately through setMissionLogo, so it must be set before the window
 * is shown for it to appear.
 */
package adapters;

import Controllers.LocationController;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solnovel.R;

import hirondelle.date4j.DateTime;

import java.util.HashMap;
import java.util.TimeZone;

import manager.PicassoManager;

import maps.MissionsClusterItem;

import models.Mission;
import models.MissionLocation;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

public class MapMissionsAdapter implements GoogleMap.InfoWindowAdapter {

	private Context context;

	public MapMissionsAdapter(Context context, HashMap<LatLng, Object> markers) {
		this.context = context;

		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		missionsMarkers = markers;

		// This one view is refilled for every marker, so any field a mission does not overwrite
		// still shows the previous mission's value.
		view = layoutInflater.inflate(R.layout.info_window_mission, null);
		// Keeps the layout's default colours for the days-left title before anything recolours it,
		// so they can be restored after a red highlight.
		daysLeftTitleColors = ((TextView) view.findViewById(R.id.tvDaysLeftTitle)).getTextColors();
	}

	private LayoutInflater layoutInflater;

	/**
	 * Holds the info window's child views once they are found, so the display steps can share
	 * them.
	 */
	public static class ViewHolder {

		// mission pictures
		ImageView ivMissionLogo;
		ImageView ivMissionIcon1;
		ImageView ivMissionIcon2;
		ImageView ivMissionIcon3;
		ImageView ivMissionIcon4;
		ImageView ivMissionTypeIcon;
		ImageView ivKMAwayIcon;
		ImageView ivGift;

		// layouts
		LinearLayout llRewardValue;

		// mission details
		TextView tvBrandName;
		TextView tvMissionName;
		TextView tvKMWay;
		TextView tvDaysLeft;
		TextView tvAED;
		TextView tvRewardType;
		TextView tvKMWayAnywhere;
		TextView tvDaysLeftTitle;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Google Maps asks for contents only when getInfoWindow returns null, and getInfoWindow
		// here always returns the view.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// If a marker's entry is missing or is not a cluster item, the view is returned unchanged
		// and still shows whatever the last mission put in it.
		if (missionsMarkers.get(marker.getPosition()) instanceof MissionsClusterItem) {
			// This replaces any item set through setSelectedMissionClusterItem.
			missionsClusterItem = (MissionsClusterItem) missionsMarkers.get(marker.getPosition());
			// Only the first mission of a cluster is shown, so getMissions() must be non-empty.
			Mission mission = missionsClusterItem.getMissions().get(0);
			displayMissionDetails(view, mission);
		}
		return view;
	}

	@SuppressWarnings("deprecation")
	private View displayMissionDetails(View view, Mission mission) {
		// A new holder is built on each call, and findViewById runs again on the same reused view.
		final ViewHolder holder = new ViewHolder();

		inflateView(view, holder);

		view.setTag(holder);

		displayImages(holder, mission);

		displayTexts(holder, mission);

		return view;
	}

	private HashMap<LatLng, Object> missionsMarkers;
	private final View view;
	private final ColorStateList daysLeftTitleColors;
	private MissionsClusterItem missionsClusterItem;
	private Bitmap missionLogo;

	/**
	 * getInfoWindow overwrites this value on the next marker whose entry is a cluster item.
	 */
	public void setSelectedMissionClusterItem(MissionsClusterItem clusterItem) {
		missionsClusterItem = clusterItem;
	}

	private void displayTexts(ViewHolder holder, Mission mission) {
		if (mission.getReward() != null) {
			if (mission.getReward().getValue() != null) {
				// A null reward value leaves tvAED with the text from the previous mission.
				holder.tvAED.setText(String.valueOf(mission.getReward().getValue()));
			}

			String typeCurrency = "";
			String rewardType = mission.getReward().getType();
			// Visibility is reset first because the view is reused; otherwise a gift mission shown
			// earlier would keep the value row hidden.
			holder.llRewardValue.setVisibility(View.VISIBLE);
			holder.ivGift.setVisibility(View.GONE);
			// Type "1" shows the reward's own unit, "2" shows PTS, and "3" hides the value row and
			// shows the gift icon. Any other code leaves the type text empty. getType() must be
			// non-null because equals is called on it.
			if (rewardType.equals("1")) {
				typeCurrency = mission.getReward().getUnit();

			}
			else if (rewardType.equals("2")) {
				typeCurrency = "PTS";
			}
			else if (rewardType.equals("3")) {
				holder.llRewardValue.setVisibility(View.GONE);

				holder.ivGift.setVisibility(View.VISIBLE);
			}
			holder.tvRewardType.setText(typeCurrency);

		}
		holder.tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));
		holder.tvBrandName.setText(mission.getBrandName());

		DateTime.now(TimeZone.getDefault());

		if (mission.getExpiryDate() != null) {
			// getDigit() is used directly as the number of days left.
			int daysLeft = mission.getExpiryDate().getDigit();
			holder.tvDaysLeft.setText(String.valueOf(daysLeft));

			// One day or fewer turns the title red: 1 turns it red, while 2 restores the default
			// colours saved in the constructor.
			if (daysLeft <= 1) {
				holder.tvDaysLeftTitle.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
			}
			else {
				holder.tvDaysLeftTitle.setTextColor(daysLeftTitleColors);
			}
		}

		if (mission.getLocationList() != null && mission.getLocationList().size() > 0) {
			// If there is no current location, the distance number keeps its earlier text, but the
			// km label and visibility are still set below.
			Location userLocation = LocationController.getInstance(context, false).getCurrentLocation();
			if (userLocation != null) {
				MissionLocation missionLocation = mission.getLocationList().get(0);
				Location missionLocationYouKnow = new Location("");
				// Coordinates come as strings parsed with Double.valueOf, so a value that is not
				// numeric throws NumberFormatException.
				missionLocationYouKnow.setLatitude(Double.valueOf(missionLocation.getLatitude()));
				missionLocationYouKnow.setLongitude(Double.valueOf(missionLocation.getLongitude()));
				// distanceTo returns metres as a float, and the cast to int applies before the
				// division, so 2750.6 m becomes 2750, and 2750 / 1000 gives 2 km.
				int kmAway = (int) userLocation.distanceTo(missionLocationYouKnow) / 1000;
				holder.tvKMWay.setText(String.valueOf(kmAway));
			}

			holder.tvKMWayAnywhere.setText(context.getString(R.string.km_away));
			holder.tvKMWay.setVisibility(View.VISIBLE);
		}
		else {
			// A mission with no locations shows the anywhere label and icon and hides the distance
			// number.
			holder.tvKMWayAnywhere.setText(context.getString(R.string.any_where));
			holder.ivKMAwayIcon.setImageResource(R.drawable.anywhere);
			holder.tvKMWay.setVisibility(View.GONE);
		}

		holder.tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
		holder.tvMissionName.setText(mission.getName());

	}

	private void displayImages(ViewHolder holder, Mission mission) {
		// The logo and all icons are set only when the mission has a logo; the bitmap shown is the
		// one passed to setMissionLogo, not one loaded from the mission.
		if (mission.getLogo() != null) {
			if (missionLogo != null) {
				holder.ivMissionLogo.setImageBitmap(missionLogo);
			}

			// Icon slots 1 to 4 read list indexes 0 to 3; a list of two icons fills only icon 1
			// and icon 2, and a slot whose source is null is skipped.
			if (mission.getIcons() != null && mission.getIcons().size() > 0) {
				if (mission.getIcons().get(0).getSrc() != null) {

					PicassoManager.getInstance().load(mission.getIcons().get(0).getSrc()).fit()
							.into(holder.ivMissionIcon1);
					holder.ivMissionIcon1.setVisibility(View.VISIBLE);

				}
			}

			if (mission.getIcons() != null && mission.getIcons().size() > 1) {
				if (mission.getIcons().get(1).getSrc() != null) {

					PicassoManager.getInstance().load(mission.getIcons().get(1).getSrc()).fit()
							.into(holder.ivMissionIcon2);
					holder.ivMissionIcon2.setVisibility(View.VISIBLE);

				}
			}

			if (mission.getIcons() != null && mission.getIcons().size() > 2) {
				if (mission.getIcons().get(2).getSrc() != null) {

					PicassoManager.getInstance().load(mission.getIcons().get(2).getSrc()).fit()
							.into(holder.ivMissionIcon3);
					holder.ivMissionIcon3.setVisibility(View.VISIBLE);

				}
			}

			if (mission.getIcons() != null && mission.getIcons().size() > 3) {
				if (mission.getIcons().get(3).getSrc() != null) {

					PicassoManager.getInstance().load(mission.getIcons().get(3).getSrc()).fit()
							.into(holder.ivMissionIcon4);
					holder.ivMissionIcon4.setVisibility(View.VISIBLE);
				}
			}

			// The mission-type icon loads only when both the type and its icon value are present.
			if (mission.getMissionType() != null && mission.getMissionType().getIcon() != null) {
				PicassoManager.getInstance().load(mission.getMissionType().getIcon()).fit()
						.into(holder.ivMissionTypeIcon);

			}

			displayTexts(holder, mission);

		}
		displayTexts(holder, mission);
	}

	/**
	 * Only looks up the child views of the already inflated layout and sets bold typefaces on the
	 * label views; nothing is inflated here.
	 */
	private void inflateView(View view, ViewHolder holder) {
		holder.ivMissionLogo = (ImageView) view.findViewById(R.id.ivMissionLogo);
		holder.ivMissionIcon1 = (ImageView) view.findViewById(R.id.ivMissionIcon1);
		holder.ivMissionIcon2 = (ImageView) view.findViewById(R.id.ivMissionIcon2);
		holder.ivMissionIcon3 = (ImageView) view.findViewById(R.id.ivMissionIcon3);
		holder.ivMissionIcon4 = (ImageView) view.findViewById(R.id.ivMissionIcon4);
		holder.ivMissionTypeIcon = (ImageView) view.findViewById(R.id.ivMissionTypeIcon);
		holder.ivKMAwayIcon = (ImageView) view.findViewById(R.id.ivKMAwayIcon);
		holder.ivGift = (ImageView) view.findViewById(R.id.ivGift);
		holder.llRewardValue = (LinearLayout) view.findViewById(R.id.llRewardValue);

		holder.tvBrandName = (TextView) view.findViewById(R.id.tvBrandName);
		holder.tvMissionName = (TextView) view.findViewById(R.id.tvMissionName);
		holder.tvKMWay = (TextView) view.findViewById(R.id.tvKMWay);
		holder.tvDaysLeft = (TextView) view.findViewById(R.id.tvDaysLeft);
		holder.tvAED = (TextView) view.findViewById(R.id.tvAED);
		holder.tvRewardType = (TextView) view.findViewById(R.id.tvRewardType);
		holder.tvKMWayAnywhere = (TextView) view.findViewById(R.id.tvKMWayAnywhere);
		holder.tvDaysLeftTitle = (TextView) view.findViewById(R.id.tvDaysLeftTitle);

		holder.tvKMWayAnywhere.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));
		holder.tvKMWayAnywhere.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));
		holder.tvRewardType.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));
		holder.tvDaysLeftTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));

	}

	/**
	 * This bitmap is used for every mission with a non-null logo until it is replaced.
	 */
	public void setMissionLogo(Bitmap logo) {
		this.missionLogo = logo;
	}
}
