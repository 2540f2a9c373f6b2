/*
 * Decides whether the user's country is served before the user can go on to log in. On creation it
 * does one of two things: it shows a blocked-device message passed in the launching intent, or,
 * when the device reports a non-empty SIM country code, it asks the permissions dispatcher to run
 * checkCountryAvailability once fine location is granted. That method posts a country check to the
 * server. A "failed" answer falls back to a location check in verifyGeoLocationCountry, fed by the
 * last known location, by getLocation and the onLocationChanged callback, or by the user turning
 * location services on in system settings. Each successful answer ends on either the login screen
 * or the not-available screen.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.LocationController;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import asynctasks.CountryCheckAsyncTask;
import asynctasks.VerifyGeoLocationCountryAsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solnovel.R;

import http.HttpMethod;
import http.HttpResponse;

import models.Device;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.VerifyGeoLocationCountryResponse;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

@RuntimePermissions
public class CountryCheckActivity extends BaseActivity {

    /**
     * Used as the request code for both the location settings screen and the login screen.
     */
    private static final int OPEN_SETTINGS_REQUEST_CODE = 2000;
    private Button btnTurnOnLocationService;
    private TextView tvMessage;
    private TextView tvTellUsText;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Set only when the launching intent marks the device as blocked; while it is true,
     * onBackPressed ignores the back key so the user stays on the blocked message.
     */
    private boolean isDeviceBlocked;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_check);
        initLayout();

        Intent intent = getIntent();

        // The blocked branch runs only when extras exist and the IsBlockedDevice flag is present
        // and true; any other intent goes to the country check path.
        if (intent.getExtras() != null && intent.getExtras().containsKey("IsBlockedDevice") && intent.getExtras().getBoolean("IsBlockedDevice")) {

            // The message text comes from the caller. INVISIBLE hides the second text but keeps
            // its space in the layout.
            tvMessage.setText(intent.getExtras().getString("ErrorMessage"));
            tvTellUsText.setVisibility(View.INVISIBLE);
            isDeviceBlocked = true;
        } else {
            Device device = DeviceController.getDeviceData(this);
            // Only a device with a non-empty SIM country code starts the check; otherwise the
            // screen stays in its initial state with no request sent.
            if (!device.getSimCountryCode().equals("")) {
                // Calls checkCountryAvailability at once if fine location is already granted,
                // otherwise requests it; the dispatcher's onRequestPermissionsResult then routes
                // the user's answer.
                CountryCheckActivityPermissionsDispatcher.checkCountryAvailabilityWithCheck(this);
            }
        }
    }

    private void initLayout() {
        btnTurnOnLocationService = (Button) findViewById(R.id.btnTurnOnLocationService);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvTellUsText = (TextView) findViewById(R.id.tvTellUsText);
        // Arabic locales get the Arabic face, and every other language uses the news face, for
        // both text views.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvTellUsText.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            tvMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvTellUsText.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
        }

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        tvMessage.setTextColor(getResources().getColor(R.color.cyan));
        tvTellUsText.setTextColor(getResources().getColor(R.color.black_222222));
    }

    /**
     * Dispatches by view id to the settings button and the back icon; any other id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTurnOnLocationService:
                openLocationSettings();
                break;
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }


    /**
     * The annotation ties this method to the dispatcher, which calls it only after
     * ACCESS_FINE_LOCATION is granted. With no connection it shows a snackbar; with no stored
     * device registration it does nothing.
     */
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    public void checkCountryAvailability() {
        if (ConnectionController.isInternetConnected(CountryCheckActivity.this)) {
            RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
            if (registerDeviceResponse != null) {
                // Builds a POST request to the country_check endpoint with the stored API key; the
                // device data goes to the task beside it.
                RequestParams requestParams = Utils.initRequestParams(registerDeviceResponse.getApiKey(), "country_check", 0, HttpMethod.POST, "0");
                final ProgressDialog progressDialog = UIUtils.showProgressDialog(this);
                Device device = DeviceController.getDeviceData(this);
                new CountryCheckAsyncTask(this, progressDialog) {
                    @Override
                    public void onResult(HttpResponse<RegisterDeviceResponse> countryCheckResponseHttpResponse) {
                        progressDialog.dismiss();
                        // Only a "success" result is acted on; any other result leaves the screen
                        // as it was once the dialog is dismissed.
                        if (countryCheckResponseHttpResponse.getResult().equals("success")) {
                            String countryAvailability = countryCheckResponseHttpResponse.getData().getCountryAvailability();
                            // Fallback order: a known location is verified at once; with no
                            // location but services on, getLocation is asked and the fix arrives
                            // in onLocationChanged; with services off, the button that opens
                            // location settings is revealed.
                            if (countryAvailability.equals("failed")) {
                                //verify again with geo location api
                                Location currentLocation = LocationController.getInstance(CountryCheckActivity.this, false).getCurrentLocation();
                                if (currentLocation == null) {
                                    if (LocationController.getInstance(CountryCheckActivity.this, false).isLocationServicesEnabled()) {
                                        //access location
                                        getLocation();
                                    } else {
                                        btnTurnOnLocationService.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    verifyGeoLocationCountry(currentLocation);
                                }
                            } else if (countryAvailability.equals("not_available")) {
                                // For not_available, the not-available screen opens only when
                                // getNotifyMe is false. Availability values other than failed and
                                // not_available take no action.
                                if (!countryCheckResponseHttpResponse.getData().getNotifyMe()) {
                                    openNotAvailableCountryScreen();
                                }
                            }
                        }
                    }
                }.execute(requestParams, device);
            }
        } else {
            UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
        }
    }

    private void openNotAvailableCountryScreen() {
        startActivity(new Intent(CountryCheckActivity.this, NotAvailableCountryActivity.class));
    }

    /**
     * Sends the coordinates as request parameters on a GET to verify_geo_location_country. If the
     * device is offline or has no stored registration, it returns without any message.
     */
    private void verifyGeoLocationCountry(Location location) {

        if (ConnectionController.isInternetConnected(CountryCheckActivity.this)) {
            DeviceController.getInstance(CountryCheckActivity.this);
            RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
            if (registerDeviceResponse != null) {
                RequestParams requestParams = Utils.initRequestParams(registerDeviceResponse.getApiKey(),
                        "verify_geo_location_country", 0, HttpMethod.GET, "0");
                final ProgressDialog pd = UIUtils.showProgressDialog(this);
                Device device = DeviceController.getDeviceData(this);
                device.setLatitude(location.getLatitude());
                device.setLongitude(location.getLongitude());
                requestParams.setLongitude(String.valueOf(location.getLongitude()));
                requestParams.setLatitude(String.valueOf(location.getLatitude()));
                new VerifyGeoLocationCountryAsyncTask(this, pd) {

                    @Override
                    public void onResult(HttpResponse<VerifyGeoLocationCountryResponse> verifyGeoLocationCountryResponse) {
                        pd.dismiss();
                        if (verifyGeoLocationCountryResponse.getResult().equals("success")) {
                            // A true availability opens login and a false one opens the
                            // not-available screen; a non-success result does nothing.
                            if (verifyGeoLocationCountryResponse.getData().isCountryAvailability()) {
                                openLoginScreen();
                            } else {
                                openNotAvailableCountryScreen();
                            }
                        }
                    }
                }.execute(requestParams);
            }
        }
    }

    private void openLoginScreen() {
        startActivityForResult(new Intent(CountryCheckActivity.this, LoginActivity.class), OPEN_SETTINGS_REQUEST_CODE);
    }

    private void openLocationSettings() {
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), OPEN_SETTINGS_REQUEST_CODE);
    }

    /**
     * Each location update starts its own verification request, each with its own progress dialog.
     */
    @Override
    public void onLocationChanged(Location location) {
        verifyGeoLocationCountry(location);
    }

    @Override
    public void onBackPressed() {
        // While the device is blocked, back does nothing and the user stays on this screen.
        if (!isDeviceBlocked) {
            super.onBackPressed();
        }
    }

    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    public void showDeniedForLocation() {

    }

    /**
     * Reached after the user denied location and chose not to be asked again. The dialog text
     * comes from the stored registration's permission messages; the positive button opens the app
     * settings so the permission can be granted by hand, and the negative button just closes the
     * dialog.
     */
    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    public void showNeverAskForLocation() {
        UIUtils.showOkCancelAlertDialog(this, this.getString(R.string.task_spotting),
                DeviceController.getRegisterDeviceData(this).getPermissionsMessages().getLocation(),
                new MaterialDialog.Callback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        UIUtils.openAppSettingsScreen(CountryCheckActivity.this);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }
        );
    }
}
