/*
 * Lets the user pick the radius, in whole kilometres, for nearby-mission notifications and shows
 * it as a circle around their position on a map. onCreate reads the starting status, distance and
 * upper limit from intent extras. initLayout turns these into the label and the radius field, then
 * asks for the map asynchronously. onMapReady draws the marker and circle once a location is
 * known. The plus and minus buttons then resize the circle, re-zoom the camera and update the
 * status and distance strings, and a back press sends those strings to the "settings" endpoint if
 * anything was changed.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.LocationController;
import Controllers.UserController;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asynctasks.UpdateNearbyMissionNotifAsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solnovel.R;

import http.HttpResponse;

import models.RegisterDeviceResponse;
import models.UpdateSettingsParams;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

public class NearbyMissionNotificationActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    private TextView tvNearbyMissionNotifTitle, tvRadius, tvHintLabel;
    private ImageView ivPlus, ivMinus, ivBack;
    private RelativeLayout rlRadiusController;
    private GoogleMap mGoogleMap;
    private LatLng latLng;
    private Marker mMarker;
    private Circle mCircle;
    int zoom = 12;
    /**
     * radius is in kilometres, with 0 meaning notifications are off; radiusInMeters is always
     * radius times KM_FACTOR and is what the map circle uses.
     */
    private int radius = 0, radiusInMeters = 0;
    /**
     * The status is "1" when the radius is on and "0" when it is off; the distance is the radius
     * in km as a string. Both are sent to the server unchanged on back press.
     */
    private String nearbyNotificationStatus, nearbyNotificationDistance;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Set by button taps so that onBackPressed only sends an update when the user touched the
     * controls.
     */
    private boolean updatedFlag = false;
    /**
     * Upper bound for the plus button; it defaults to 20 km unless the "MaxAllowedRadius" extra
     * overrides it.
     */
    private int maxAllowedRadius = 20;
    private static final int KM_FACTOR = 1000;
    private int animEnter = R.anim.slide_left_in;
    private int animExit = R.anim.slide_left_out;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(animEnter, animExit);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_mission_notification);

        Intent intent = getIntent();

        // The extra is carried as a String and parsed with Integer.valueOf, so a non-numeric value
        // throws NumberFormatException here.
        if (intent.getExtras() != null && intent.getExtras().containsKey("MaxAllowedRadius")) {
            String data = intent.getExtras().getString("MaxAllowedRadius");

            if (data != null) {
                maxAllowedRadius = Integer.valueOf(data);
            }
        }

        if (intent.getExtras() != null && intent.getExtras().containsKey("NearbyNotificationStatus")) {
            nearbyNotificationStatus = intent.getExtras().getString("NearbyNotificationStatus");
        }

        if (intent.getExtras() != null && intent.getExtras().containsKey("NearbyNotificationDistance")) {
            nearbyNotificationDistance = intent.getExtras().getString("NearbyNotificationDistance");
        }

        // initLayout reads nearbyNotificationStatus and nearbyNotificationDistance, so the extras
        // above must be read first; setColors and setFonts rely on the views that initLayout looks
        // up.
        initLayout();
        setColors();
        setFonts();
    }

    private void setColors() {
        tvNearbyMissionNotifTitle.setTextColor(getResources().getColor(R.color.white));
        tvRadius.setTextColor(getResources().getColor(R.color.heavy_dark_gray));
    }

    private void initLayout() {
        rlRadiusController = (RelativeLayout) findViewById(R.id.rlRadiusController);
        tvRadius = (TextView) findViewById(R.id.tvRadius);
        tvHintLabel = (TextView) findViewById(R.id.tvHintLabel);
        tvNearbyMissionNotifTitle = (TextView)findViewById(R.id.tvNearbyMissionNotifTitle);

        // The saved distance only counts when the status is "1". For example, status "1" with
        // distance "5" shows "5 km" and sets radius to 5; any other status shows "off" and leaves
        // radius at 0.
        if (nearbyNotificationDistance != null && "1".equals(nearbyNotificationStatus)) {
            tvRadius.setText(nearbyNotificationDistance + " "+ getString(R.string.km_lbl));
            radius = Integer.valueOf(nearbyNotificationDistance);
        } else {
            tvRadius.setText(getString(R.string.off));
        }

        ivPlus = (ImageView) findViewById(R.id.ivPlus);
        ivPlus.setOnClickListener(this);

        ivMinus = (ImageView) findViewById(R.id.ivMinus);
        ivMinus.setOnClickListener(this);

        ivBack = (ImageView)findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, and until it has drawn the circle mCircle stays null, so the plus
        // and minus buttons change nothing before then.
        mapFragment.getMapAsync(this);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }

    private void setFonts() {
        // An Arabic locale gets the ARABIC_LIGHT typeface on all three labels; every other
        // language gets NEWS.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvNearbyMissionNotifTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvRadius.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvHintLabel.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            tvNearbyMissionNotifTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvRadius.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvHintLabel.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
    }

    /**
     * Draws the location marker and a circle of radius km, then zooms to fit it. The camera target
     * comes from the latLng field while the marker and circle use the parameter, and both callers
     * pass latLng.
     */
    @NeedsPermission("android.permission.ACCESS_FINE_LOCATION")
    private void drawMarkerWithCircle(LatLng position) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(12)
                .build();
        MarkerOptions markerOptions = new MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_icon));
        mGoogleMap.addMarker(markerOptions);
        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        mGoogleMap.setMyLocationEnabled(true);

        // 1 km = 1000 meters
        radiusInMeters = radius * KM_FACTOR;
        CircleOptions circleOptions = new CircleOptions()
                .center(position)
                .radius(radiusInMeters)
                .fillColor(getResources().getColor(R.color.shade_color))
                .strokeColor(getResources().getColor(R.color.stroke_color))
                .strokeWidth(3);

        mCircle = mGoogleMap.addCircle(circleOptions);

        // Clearing the listener stops later location updates from calling back into this method,
        // so the circle is drawn once.
        mGoogleMap.setOnMyLocationChangeListener(null);
        // At radius 0, getZoomLevel would take Math.log(0), which is negative infinity, and the
        // int cast would give Integer.MAX_VALUE, so zoom 12 is used when the radius is off.
        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(radius > 0 ? getZoomLevel(mCircle) : 12));
    }

    /**
     * Computes zoom = 15 - log2(radius / 400) and truncates it, so each doubling of the radius
     * lowers the zoom by one. For example, 1000 m gives 15 - 1.32 = 13, 5000 m gives 15 - 3.64 =
     * 11, and 20000 m gives 15 - 5.64 = 9. A null circle gives 12.
     */
    public int getZoomLevel(Circle circle) {
        int zoomLevel = 12;
        if (circle != null){
            double radius = circle.getRadius();
            double scale = radius / 400;
            zoomLevel =(int) (15 - Math.log(scale) / Math.log(2));
        }

        return zoomLevel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;

            case R.id.ivMinus:

                // Above 1 km the radius just drops by one. At 1 km, or when already off, the else
                // branch switches it off.
                if (radius > 1 && mCircle != null) {
                    radius--;
                    radiusInMeters = radius * KM_FACTOR;
                    zoom = (int)(zoom + 0.01);

                    tvRadius.setText(radius + " " +getString(R.string.km_lbl));
                    mCircle.setRadius(radiusInMeters);
                    // The camera is re-centred on latLng at the zoom for the new circle size.
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .zoom(getZoomLevel(mCircle))
                            .target(latLng)
                            .build();
                    mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    nearbyNotificationDistance = String.valueOf(radius);
                    nearbyNotificationStatus = "1";
                } else {
                    // For example, 1 km plus minus gives radius 0, the "off" label, a zero-size
                    // circle, zoom 12, status "0" and distance "0".
                    if (mCircle != null) {
                        radius = 0;
                        tvRadius.setText(getString(R.string.off));
                        mCircle.setRadius(0);
                        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(12));

                        nearbyNotificationDistance = String.valueOf(radius);
                        nearbyNotificationStatus = "0";
                    }
                }

                // Set on every minus tap, whichever branch ran.
                updatedFlag = true;
                break;

            case R.id.ivPlus:

                // From off (0), plus moves to 1 km and sets the status to "1"; at maxAllowedRadius
                // nothing happens and the flag stays as it was.
                if (radius < maxAllowedRadius && mCircle != null) {
                    radius++;
                    radiusInMeters = radius * KM_FACTOR;

                    zoom = (int)(zoom - 0.01);
                    tvRadius.setText(radius + " " +getString(R.string.km_lbl));
                    mCircle.setRadius(radiusInMeters);

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .zoom(getZoomLevel(mCircle))
                            .target(latLng)
                            .build();
                    mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    nearbyNotificationDistance = String.valueOf(radius);
                    nearbyNotificationStatus = "1";

                    updatedFlag = true;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The update runs before super.onBackPressed so that the request is started from this
        // activity while it is being closed.
        if (updatedFlag) {
            updateNearbyMissionNotification();
        }
        super.onBackPressed();
    }

    private void updateNearbyMissionNotification() {
        DeviceController.getInstance(this);
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);

        // Without stored registration data no request is made and the change is dropped silently.
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();

            UpdateSettingsParams updateSettingsParams = new UpdateSettingsParams();
            updateSettingsParams.setStart(0);
            updateSettingsParams.setApiKey(apiKey);
            updateSettingsParams.setEndPoint("settings");
            // The server receives operation "nearby_notification" with the status ("1"/"0") and
            // the km value taken from the fields the buttons updated.
            updateSettingsParams.setOperation("nearby_notification");
            updateSettingsParams.setStatus(nearbyNotificationStatus);
            updateSettingsParams.setValue(nearbyNotificationDistance);
            updateSettingsParams.setAccessToken(UserController.getUser(this).getAccessToken());

            if (ConnectionController.isInternetConnected(this)) {
                new UpdateNearbyMissionNotifAsyncTask(this, null) {

                    @Override
                    public void onResult(HttpResponse<String> response) {
                        Log.i(getClass().getSimpleName(), "response " + response.getResult());

                        // Only a result string equal to "error" is reported, and the dialog is
                        // skipped if the activity is already finishing.
                        if (response.getResult().equals("error")) {
                            if (!NearbyMissionNotificationActivity.this.isFinishing()) {
                                UIUtils.showAlertDialog(NearbyMissionNotificationActivity.this, NearbyMissionNotificationActivity.this.getString(R.string.solnovel), response.getResult());
                            }
                        }
                    }
                }.execute(updateSettingsParams);

            } else {
                // Offline, the change is not sent or kept; only a snackbar is shown.
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setMyLocationEnabled(true);
        // Gestures are disabled, so the camera moves only through code.
        mGoogleMap.getUiSettings().setAllGesturesEnabled(false);

        Location location = LocationController.getInstance(this, false).getCurrentLocation();

        // With no known location, drawing waits for the first my-location fix. The mCircle == null
        // checks keep a second draw from adding another marker and circle.
        if (location != null) {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());

            if (mCircle == null) {
                drawMarkerWithCircle(latLng);
            }

        } else {
            mGoogleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

                @Override
                public void onMyLocationChange(Location location) {
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    if (mCircle == null) {
                        drawMarkerWithCircle(latLng);
                    }
                }
            });
        }
    }

    /**
     * A denial does nothing; the map simply stays without a circle.
     */
    @OnPermissionDenied("android.permission.ACCESS_FINE_LOCATION")
    public void showDeniedForLocation() {

    }

    @OnNeverAskAgain("android.permission.ACCESS_FINE_LOCATION")
    public void showNeverAskForLocation() {
        // The dialog text comes from the stored registration data, and the positive button opens
        // the app's system settings so the permission can be granted there.
        UIUtils.showOkCancelAlertDialog(this, getString(R.string.task_spotting), DeviceController.getRegisterDeviceData(this).getPermissionsMessages().getLocation(), new MaterialDialog.Callback() {

            @Override
            public void onPositive(MaterialDialog materialDialog) {
                UIUtils.openAppSettingsScreen(NearbyMissionNotificationActivity.this);
            }

            @Override
            public void onNegative(MaterialDialog materialDialog) {
                materialDialog.dismiss();
            }
        });
    }
}
