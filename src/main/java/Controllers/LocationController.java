/*
 * Holds a process-wide LocationManager and a current Location that callers set and read. It can
 * check whether any provider other than the passive one is enabled, and it can save a location
 * into the "User" shared preferences as a "latitude,longitude" string. Only the first getInstance
 * call's Context and flag take effect.
 */
package Controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class LocationController {

	private static LocationController instance;
	private LocationManager locationManager;
	private Location currentLocation;
	private final boolean is500MeterChange;
	private Context context;

	private static final short NUM_UPDATES = 1;
	private final static long INTERVAL = 1000;
	private final static long FASTEST_INTERVAL = 1000;

	private LocationController(Context context, boolean is500MeterChange) {
		this.context = context;
		this.is500MeterChange = is500MeterChange;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The first call creates the instance; later values of is500MeterChange are ignored.
	 */
	public static LocationController getInstance(Context context, boolean is500MeterChange) {
		if (instance == null) {
			instance = new LocationController(context, is500MeterChange);
		}
		return instance;
	}

	public static void saveCurrentLocationIntoSharedPrefs(Context context, Location location) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("User",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// Stored as plain text, e.g. latitude 52.5 and longitude 13.4 give "52.5,13.4"; apply
		// writes to disk asynchronously.
		editor.putString("CurrentLocation", location.getLatitude() + "," + location.getLongitude());
		editor.apply();
	}

	public boolean isLocationServicesEnabled() {
		List<String> allProviders = locationManager.getAllProviders();
		for (String provider : allProviders) {

			// The passive provider only receives fixes that other providers produce, so a device
			// with only the passive provider enabled reports false.
			if (!provider.equals(LocationManager.PASSIVE_PROVIDER)
					&& locationManager.isProviderEnabled(provider)) {
				return true;
			}
		}
		return false;
	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * This class never fills currentLocation itself, so it stays null until a caller sets it.
	 */
	public void setCurrentLocation(Location currentLocation) {
		this.currentLocation = currentLocation;
	}
}
