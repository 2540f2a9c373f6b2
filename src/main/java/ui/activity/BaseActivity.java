/*
 * Base screen that the other activities extend. It plays the entry transition, registers itself as
 * the current activity while resumed, and builds a location manager in onCreate that reports back
 * to this class. getLocation shows a non-cancelable spinner and starts a request.
 * onLocationChanged and onLocationFailed dismiss that spinner, and onResume shows it again while a
 * request is still pending. A successful fix is copied into the static Urls coordinates and handed
 * to LocationController. isActive is true from onResume until onStop, and onNotify alerts only in
 * that window.
 */
package ui.activity;

import Controllers.LocationController;
import Controllers.LoggingController;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ProgressBar;

import com.facebook.appevents.AppEventsLogger;
import com.solnovel.R;
import com.yayandroid.locationmanager.LocationManager;
import com.yayandroid.locationmanager.configuration.Configurations;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.listener.LocationListener;

import database.DatabaseController;

import interfaces.NotificationsInterface;

import models.PreExpiryData;

import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import utils.Urls;

public class BaseActivity extends AppCompatActivity implements NotificationsInterface, LocationListener {

	/**
	 * Default transition resources, read once in onCreate. setTransitionAnim and
	 * setTransitionAnimRTL change the entry animation only if called before super.onCreate.
	 * onBackPressed uses fixed resources instead of these fields.
	 */
	private int animEnter = R.anim.slide_left_in;
	private int animExit = R.anim.slide_left_out;
	private int animEnterRTL = R.anim.slide_right_in;
	private int animExitRTL = R.anim.slide_right_out;
	/**
	 * True from onResume until onStop. onNotify shows its alert only while this holds.
	 */
	private boolean isActive;
	/**
	 * Created lazily by displayProgress and then reused, so repeated getLocation calls show one
	 * dialog rather than stacking several.
	 */
	private ProgressDialog progressDialogLocation;
	private LocationManager locationManager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Entry animation, mirrored for Arabic
		if (getResources().getConfiguration().locale.getLanguage().equals("ar")) {
			overridePendingTransition(animEnterRTL, animExitRTL);
		} else {
			overridePendingTransition(animEnter, animExit);
		}

		Utils.setCurrentActivity(this);

		LocationConfiguration config = Configurations.silentConfiguration(true);

		// The manager is built with this activity and with this class as its listener, so results
		// arrive at onLocationChanged and onLocationFailed below.
		locationManager = new LocationManager.Builder(this.getApplicationContext())
				.configuration(config)
				.activity(this)
				.notify(this)
				.build();
	}

	/**
	 * Shows the blocking spinner first. onLocationChanged or onLocationFailed dismisses it.
	 */
	protected void getLocation() {
		displayProgress();

		if (locationManager != null) {
			locationManager.get();
		} else {
			throw new IllegalStateException("locationManager is null. Make sure you call super.initialize before attempting to getLocation");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.v("SolnoVel", "Current Activity null");
		Utils.setCurrentActivity(null);

		// Log 'deactivate' app event
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Utils.setCurrentActivity(this);
		Log.v("SolnoVel", "Current Activity not null");

		isActive = true;

		// Log 'activate' app event
		AppEventsLogger.activateApp(this);

		// A request started before the pause is still in flight, so the spinner is shown again. It
		// is skipped while the location library shows its own dialog, so the two do not overlap.
		if (locationManager.isWaitingForLocation()
				&& !locationManager.isAnyDialogShowing()) {
			displayProgress();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		isActive = false;
	}

	protected void setTransitionAnim(int animEnter, int animExit) {
		this.animEnter = animEnter;
		this.animExit = animExit;
	}

	protected void setTransitionAnimRTL(int animEnterRTL, int animExitRTL) {
		this.animEnterRTL = animEnterRTL;
		this.animExitRTL = animExitRTL;
	}

	@Override
	public void onNotify() {
		// The pre-expiry record with id 1 is read on every notification, but its message is shown
		// only while the activity is visible.
		PreExpiryData ped = DatabaseController.getInstance(this).getPreExpiryData(1);

		if (isActive) {
			UIUtils.showAlertDialog(this, "Notifications", ped.getPreExpiryMessage());
		}
	}

	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();

			// The back transition mirrors the entry one. Non-Arabic screens enter with slide_left
			// and leave with slide_right; Arabic screens do the reverse.
			if (getResources().getConfiguration().locale.getLanguage().equals("ar")) {
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			} else {
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}

		} catch (Exception e) {
			// Exceptions from back handling are printed, and when they carry a message they are
			// also logged and appended through LoggingController.
			e.printStackTrace();
			if (e.getMessage() != null) {
				Log.v("SolnoVel", e.getMessage());
				LoggingController.appendLog("BaseActivity onBackPressed", e.getMessage());
			}
		}
	}

	private void displayProgress() {
		// show() is called before setContentView, so the tinted bare ProgressBar on a transparent
		// window replaces the dialog's own layout, which is created on first show.
		if (progressDialogLocation == null) {
			progressDialogLocation = new ProgressDialog(this);
			progressDialogLocation.setIndeterminate(true);
			progressDialogLocation.setCancelable(false);
			progressDialogLocation.show();
			ProgressBar pbar = new ProgressBar(this);
			progressDialogLocation.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			pbar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.cyan), PorterDuff.Mode.MULTIPLY);
			progressDialogLocation.setContentView(pbar);
		}

		// Reuse path: an existing dialog is only shown again if it is hidden.
		if (!progressDialogLocation.isShowing()) progressDialogLocation.show();
	}

	public void dismissProgress() {
		// Does nothing when the spinner was never created or is already hidden, so it can be
		// called from any callback.
		if (progressDialogLocation != null && progressDialogLocation.isShowing())
			progressDialogLocation.dismiss();
	}

	@Override
	public void onProcessTypeChanged(int processType) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The spinner is dismissed before the location manager is released, so it does not stay
		// attached to a destroyed screen.
		dismissProgress();
		locationManager.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		dismissProgress();

		// Coordinates are stored as decimal strings in static fields, so a latitude of 25.2
		// becomes "25.2". Later readers see the last fix from whichever activity received it.
		Urls.latitude = String.valueOf(location.getLatitude());
		Urls.longitude = String.valueOf(location.getLongitude());

		LocationController.getInstance(this, false).setCurrentLocation(location);

	}

	@Override
	public void onLocationFailed(int type) {
		dismissProgress();
	}

	@Override
	public void onPermissionGranted(boolean alreadyHadPermission) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
