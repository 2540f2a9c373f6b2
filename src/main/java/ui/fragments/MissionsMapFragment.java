/*
 * Shows missions as clustered markers on a Google map, with a bottom list panel for groups of
 * missions that share a spot. Views are wired in onCreateView, and the map is requested
 * asynchronously. onMapReady then builds the ClusterManager and its renderer, and both of them and
 * the info-window adapter share the missionsMarkers map. When the fragment's menu is visible and
 * the device is online, it asks for fine location and loads missions with MapMissionsAsyncTask.
 * displayMissions turns every mission location into a cluster item on a worker thread and posts
 * clustering back through the main-thread Handler. Marker, cluster, list and info-window taps
 * either zoom the camera, fill the panel or open MissionDetailsActivity.
 */
package ui.fragments;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.LocationController;
import Controllers.UserController;

import adapters.MapMissionsAdapter;
import adapters.MissionsListAdapter;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import asynctasks.MapMissionsAsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solnovel.R;

import http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;

import manager.PicassoManager;

import maps.MissionsClusterItem;
import maps.MissionsClusterRenderer;

import models.Mission;
import models.MissionLocation;
import models.MissionsList;
import models.RegisterDeviceResponse;
import models.RequestParams;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.MainActivity;
import ui.activity.MissionDetailsActivity;

/**
 * The RuntimePermissions annotation makes the PermissionsDispatcher processor generate
 * MissionsMapFragmentPermissionsDispatcher. This class calls it to request fine location before
 * registerMyLocationListener runs. It also passes permission results back so that the
 * NeedsPermission, OnPermissionDenied and OnNeverAskAgain methods below are invoked.
 */
@RuntimePermissions
public class MissionsMapFragment extends Fragment implements OnMapReadyCallback,
        ClusterManager.OnClusterItemClickListener<MissionsClusterItem>, GoogleMap.OnMyLocationChangeListener,
        View.OnClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener, AdapterView.OnItemClickListener,
        GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraChangeListener {

    private View rootView;
    /**
     * Last known device location. displayMissions sets it from LocationController and
     * onMyLocationChange sets it from the map; missions without locations can only be placed while
     * it is non-null.
     */
    private Location myLocation;

    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    /**
     * First mission of the last tapped item marker, opened by onInfoWindowClick; it keeps its old
     * value when a later tap has no missions.
     */
    private Mission selectedMission;

    /**
     * Bottom panel holding the missions list; it is hidden on resume, by the hide button and
     * whenever a tap zooms instead of listing.
     */
    private LinearLayout llMissions;
    private ListView lvMissions;
    private CoordinatorLayout coordinatorLayout;
    private TextView tvMissionsCountAndLocation;
    private ImageView btnHideMissions, ivRefreshMap;
    private ProgressDialog progressDialog;
    /**
     * Created on the main thread, so the worker thread in displayMissions posts map and cluster
     * work through it; onRefreshMapClick needs it to be non-null.
     */
    private Handler handler;
    /**
     * The list currently shown in lvMissions; onItemClick indexes it by row position, so it must
     * stay the same list given to the adapter.
     */
    private ArrayList<Mission> missions;
    /**
     * Scratch item written by the worker thread for each location before it is added to the
     * cluster manager.
     */
    private MissionsClusterItem missionsClusterItem;
    private LatLng latLng = null;

    /**
     * Missions that have no location list; displayMissions replaces it with a fresh list on every
     * load.
     */
    private ArrayList<Mission> anywhereMissions = new ArrayList<>();
    /**
     * Single cluster item that groups all location-less missions at the user's position. onResume
     * nulls it so the next load creates a new one.
     */
    private MissionsClusterItem anywhereMissionsClusterItem = null;
    /**
     * Set by the worker thread once every mission has been processed; onMyLocationChange reads it
     * to stop location updates and then resets it to false.
     */
    private boolean gotAllMissions = false;
    MainActivity mainActivity;

    private MaterialDialog md;
    private ClusterManager<MissionsClusterItem> clusterManager;
    private MissionsClusterRenderer missionsClusterRenderer;
    private MapMissionsAdapter mapMissionsAdapter;
    /**
     * The same map instance is handed to MapMissionsAdapter and MissionsClusterRenderer in
     * initMap. onCameraChange looks up the selected marker's position in it and expects a
     * MissionsClusterItem value.
     */
    private HashMap<LatLng, Object> missionsMarkers = new HashMap<>();
    /**
     * Marker of a single-mission item that was just tapped; onCameraChange uses it to load the
     * logo and show the info window, and a successful load clears it.
     */
    private Marker selectedMarker;

    /**
     * Count of failed logo loads. A retry happens while it is at most 2, so values 0, 1 and 2 each
     * allow one more attempt, three in all.
     */
    private int loadingFalied = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_missions_map, container, false);

        // Must run after inflation because it looks views up in rootView.
        initLayout();
        // The cast requires the host to be MainActivity; displayMissions and
        // getMissionsWhenVisible call its methods without a null check.
        mainActivity = (MainActivity) getActivity();
        handler = new Handler();

        initMap();
        // Loads only if the menu is already visible; otherwise setMenuVisibility triggers the load
        // once it becomes visible.
        getMissionsWhenVisible();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the panel and drops the old location-less item so the next displayMissions builds
        // a new one at the current position.
        if (llMissions != null) {
            llMissions.setVisibility(View.GONE);
        }
        if (anywhereMissionsClusterItem != null) {
            anywhereMissionsClusterItem = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the nested map fragment declared with id map. commitAllowingStateLoss avoids the
        // IllegalStateException that commit throws once state has been saved, which can already be
        // the case during teardown.
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.map);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Repeats the removal; if the map fragment is already gone, findFragmentById returns null
        // and nothing happens.
        super.onDestroy();
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.map);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Falls back to Utils.getCurrentActivity when detached. Loading is gated on isMenuVisible, and
     * with no connection only a snackbar on the main pager is shown and nothing is requested.
     */
    private void getMissionsWhenVisible() {
        Activity activity = getActivity();
        if (activity == null) {
            activity = Utils.getCurrentActivity();
        }
        if (isMenuVisible()) {
            if (activity != null) {
                if (ConnectionController.isInternetConnected(Utils.getCurrentActivity())) {
                    // If the permission is already granted this calls registerMyLocationListener
                    // directly. Otherwise it requests it, and the answer comes back through
                    // onRequestPermissionsResult.
                    MissionsMapFragmentPermissionsDispatcher.registerMyLocationListenerWithCheck(this);
                    getMissionsWithHandler();
                } else {
                    UIUtils.showSnackBar(getActivity(), mainActivity.getVpMainPager(), R.string.no_connection, R.string.ok);
                }
            }
        }
    }

    /**
     * Does nothing while the map is not ready yet; initMap(GoogleMap) enables the location layer
     * and registers the same listener when the map arrives.
     */
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    public void registerMyLocationListener() {
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(true);
            googleMap.setOnMyLocationChangeListener(MissionsMapFragment.this);
        }
    }

    /**
     * Replaces the handler and queues getMissions on the main looper after 50 ms instead of
     * running it inline.
     */
    public void getMissionsWithHandler() {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getMissions();
            }
        }, 50);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (getActivity() != null) {
            getMissionsWhenVisible();
        }
    }

    private void initLayout() {
        // Placeholder dialog; getMissions replaces this field with the dialog returned by
        // UIUtils.showProgressDialog.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        llMissions = (LinearLayout) rootView.findViewById(R.id.llMissions);

        lvMissions = (ListView) rootView.findViewById(R.id.lvMissions);
        lvMissions.setOnItemClickListener(this);

        tvMissionsCountAndLocation = (TextView) rootView.findViewById(R.id.tvMissionsCountAndLocation);
        tvMissionsCountAndLocation.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
        tvMissionsCountAndLocation.setTextColor(getResources().getColor(R.color.gray_99999));

        btnHideMissions = (ImageView) rootView.findViewById(R.id.btnHideMissions);
        btnHideMissions.setOnClickListener(this);

        ivRefreshMap = (ImageView) rootView.findViewById(R.id.ivRefreshMap);
        ivRefreshMap.setOnClickListener(this);
    }

    private void initMap() {
        // Without Play services no map is requested, googleMap stays null and onMapReady never
        // runs, so the cluster manager is never built.
        boolean available = Utils.isGooglePlayServiceAvailable(getActivity());
        if (available) {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            if (googleMap != null) {
                googleMap.clear();
            }
            // The map is delivered asynchronously to onMapReady on the main thread.
            mapFragment.getMapAsync(this);
        } else {
            UIUtils.showToast(getActivity(), R.string.google_play_not_available);
        }

    }

    /**
     * The API key comes from stored device registration, and without it only a toast is shown. The
     * request asks the "map" endpoint from offset 0 and uses the current user's access token.
     */
    private void getMissions() {
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getActivity());
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();

            RequestParams missionsParams = new RequestParams();
            missionsParams.setApiKey(apiKey);
            missionsParams.setEndPoint("map");
            missionsParams.setStart(0);
            missionsParams.setAccessToken(UserController.getUser(getActivity()).getAccessToken());

            // The dialog shown here is passed to the task and dismissed in onResult once a
            // response arrives.
            progressDialog = UIUtils.showProgressDialog(getActivity());
            new MapMissionsAsyncTask(getActivity(), progressDialog) {
                @Override
                public void onResult(HttpResponse<MissionsList> missionsListHttpResponse) {
                    // Skips all UI work if the activity is gone or finishing. Only a non-null
                    // result other than "error", with data, reaches displayMissions; otherwise the
                    // previous markers remain.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        progressDialog.dismiss();
                        if (missionsListHttpResponse != null && missionsListHttpResponse.getResult() != null && !missionsListHttpResponse.getResult().equals("error")) {
                            progressDialog.dismiss();
                            if (missionsListHttpResponse.getData() != null) {
                                displayMissions(missionsListHttpResponse.getData());
                            }
                        }
                    }
                }
            }.execute(missionsParams);
        } else {
            Context context = getActivity();
            if (context == null) {
                context = Utils.getCurrentActivity();
            }
            UIUtils.showToast(context, R.string.device_register_error);
        }
    }

    /**
     * Clears both cluster items and raw map markers first, so each load replaces the previous one.
     * The final local lets the worker thread fill this load's list even if the field is replaced
     * later.
     */
    protected void displayMissions(final MissionsList missionsList) {

        anywhereMissions = new ArrayList<>();
        final ArrayList<Mission> loadAnywhereMissions = anywhereMissions;

        if (clusterManager != null) {
            clusterManager.clearItems();
        }

        if (googleMap != null) {
            googleMap.clear();
        }

        // Snapshot used by the worker thread to place missions that have no locations.
        myLocation = LocationController.getInstance(getActivity(), false).getCurrentLocation();

        // With no missions no thread is started; the map is already cleared, and MainActivity gets
        // the list's no-mission title, content and filter count instead.
        int size = missionsList.getMissionsList().size();
        if (size > 0) {

            // Builds cluster items off the main thread. Only clustering and listener changes are
            // posted back through handler, because the map must be touched on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each location becomes its own item holding a clone of the mission cut down
                    // to that single location. For example, a mission with three locations yields
                    // three items, each carrying one copy with one location.
                    for (final Mission mission : missionsList.getMissionsList()) {
                        ArrayList<MissionLocation> locationList = mission.getLocationList();
                        if (locationList != null && locationList.size() > 0) {
                            for (MissionLocation missionLocation : locationList) {
                                try {
                                    ArrayList<Mission> missions = new ArrayList<>();
                                    Mission cpyMission = mission.clone();
                                    ArrayList<MissionLocation> missionLocations = new ArrayList<MissionLocation>();
                                    missionLocations.add(missionLocation);
                                    cpyMission.setLocationList(missionLocations);
                                    missions.add(cpyMission);

                                    // Coordinates are stored as strings and parsed with
                                    // Double.valueOf.
                                    latLng = new LatLng(Double.valueOf(missionLocation.getLatitude()), Double.valueOf(missionLocation.getLongitude()));
                                    missionsClusterItem = new MissionsClusterItem(latLng);
                                    missionsClusterItem.setMissions(missions);

                                    if (clusterManager != null) {
                                        clusterManager.addItem(missionsClusterItem);
                                    }
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            // Location-less missions are collected only when myLocation is known.
                            // One shared item is created on first use and reused for the others.
                            if (myLocation != null) {
                                double lat = myLocation.getLatitude();
                                double lng = myLocation.getLongitude();

                                if (anywhereMissionsClusterItem == null) {
                                    anywhereMissionsClusterItem = new MissionsClusterItem(lat, lng);
                                }
                                loadAnywhereMissions.add(mission);
                            }
                        }
                    }

                    // Signals onMyLocationChange that loading is finished so it can stop
                    // listening.
                    gotAllMissions = true;

                    if (anywhereMissionsClusterItem != null) {
                        anywhereMissionsClusterItem.setMissions(loadAnywhereMissions);
                    }
                    // The grouped item is placed at the user's position, added, and location
                    // updates are stopped on the main thread because that position is now fixed.
                    if (myLocation != null && anywhereMissionsClusterItem != null) {
                        anywhereMissionsClusterItem.setPosition(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                        if (clusterManager != null) {
                            clusterManager.addItem(anywhereMissionsClusterItem);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (googleMap != null) {
                                    googleMap.setOnMyLocationChangeListener(null);
                                }
                            }
                        });
                    }

                    // Posted after all addItem calls so clustering and rendering happen once on
                    // the main thread with the full item set.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (clusterManager != null) {
                                clusterManager.cluster();
                            }

                        }
                    });
                }
            }).start();
        } else {
            mainActivity.checkNotifications(true, missionsList.getNoMissionTitle(), missionsList.getNoMissionContent(), missionsList.getFilterCount());
        }
    }

    /**
     * Moves the camera only when location services are off and registration supplies a default
     * location. The string is split on a comma as latitude then longitude, e.g. "24.7,46.6" gives
     * lat 24.7 and lng 46.6, zoom 15. Any exception from animating, including a null map, is
     * caught and the camera stays put.
     */
    private void moveToDefaultLocation() {
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getActivity());
        if (registerDeviceResponse != null) {
            String defaultLocation = registerDeviceResponse.getDefaultLocation();
            if (!LocationController.getInstance(getActivity(), false).isLocationServicesEnabled() && defaultLocation != null) {

                Location location = new Location("");
                location.setLatitude(Double.valueOf(defaultLocation.split(",")[0]));
                location.setLongitude(Double.valueOf(defaultLocation.split(",")[1]));
                try {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Null-safe helper; selectedMarker may be null when the callbacks below use it.
     */
    private void showInfoWindow(Marker marker) {
        if (marker != null) {
            marker.showInfoWindow();
        }
    }

    /**
     * Registered on both the cluster and the item marker collections. The renderer lookup tries an
     * item first and then a cluster. Returning true consumes the tap, so the map's default
     * centring and info window do not run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Object clusterItem = missionsClusterRenderer.getClusterItem(marker);
        if (clusterItem == null) {
            clusterItem = missionsClusterRenderer.getCluster(marker);
        }
        if (clusterItem instanceof MissionsClusterItem) {
            // Single item: selectedMission becomes its first mission, later opened by an
            // info-window click.
            MissionsClusterItem missionsClusterItem = missionsClusterRenderer.getClusterItem(marker);

            if (missionsClusterItem != null && missionsClusterItem.getMissions() != null && missionsClusterItem.getMissions().size() > 0) {
                selectedMission = missionsClusterItem.getMissions().get(0);
            }

            if (missionsClusterItem != null && missionsClusterItem.getMissions() != null) {
                // More than one mission on one item means the location-less group or several
                // copies at one point, so they are listed. Above 10 missions an Arabic locale uses
                // the mission_at string; all other cases use missions_at.
                if (missionsClusterItem.getMissions().size() > 1) {

                    if (missionsClusterItem.getMissions().size() > 10) {
                        if (getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                            tvMissionsCountAndLocation.setText(Html.fromHtml(String.format("%d "
                                    + getString(R.string.mission_at), missionsClusterItem.getMissions().size())
                                    + " <b><font color='#777777'>"
                                    + getString(R.string.your_location) + "<font><b>"));

                        } else {
                            tvMissionsCountAndLocation.setText(Html.fromHtml(String.format("%d "
                                    + getString(R.string.missions_at), missionsClusterItem.getMissions().size())
                                    + " <b><font color='#777777'>"
                                    + getString(R.string.your_location) + "<font><b>"));

                        }

                    } else {
                        tvMissionsCountAndLocation.setText(Html.fromHtml(String.format("%d "
                                + getString(R.string.missions_at), missionsClusterItem.getMissions().size())
                                + " <b><font color='#777777'>"
                                + getString(R.string.your_location) + "<font><b>"));
                    }
                    // The list is shown and the camera is shifted so the marker sits above the
                    // panel.
                    missions = missionsClusterItem.getMissions();
                    showMissionsList(missionsClusterItem.getMissions());
                    moveMarkerAboveMissions(marker);
                } else {
                    // A single mission zooms to level 15 and remembers the marker; onCameraChange
                    // then loads the logo and shows its info window.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15));
                    selectedMarker = marker;
                    llMissions.setVisibility(View.GONE);
                }
            }
        } else if (clusterItem instanceof Cluster) {
            // A cluster whose items sit at different points zooms to fit them all with 100 px
            // padding. If every item shares one point, zooming cannot split them, so their
            // missions are merged into one list instead.
            Cluster<MissionsClusterItem> missionsClusterItemCluster = missionsClusterRenderer.getCluster(marker);
            if (missionsClusterItemCluster.getItems().size() > 0) {

                llMissions.setVisibility(View.GONE);

                LatLngBounds.Builder latlngBoundsBuilder = new LatLngBounds.Builder();
                if (!isSameLocation(missionsClusterItemCluster)) {
                    for (MissionsClusterItem missionsClusterItem : missionsClusterItemCluster.getItems()) {
                        latlngBoundsBuilder.include(missionsClusterItem.getPosition());
                    }
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngBoundsBuilder.build(), 100));

                } else {
                    ArrayList<Mission> locationMissions = new ArrayList<Mission>();
                    for (MissionsClusterItem clusterItem1 : missionsClusterItemCluster.getItems()) {
                        for (Mission mission : clusterItem1.getMissions()) {
                            locationMissions.add(mission);
                        }
                    }

                    if (locationMissions.size() > 0) {
                        String missionsTitle;
                        // Singular wording only when exactly one mission is merged.
                        if (locationMissions.size() == 1) {
                            missionsTitle = getString(R.string.mission_at);
                        } else {
                            missionsTitle = getString(R.string.missions_at);
                        }

                        // The header names the first mission's first location; if that name is
                        // missing, the previous header text stays.
                        if (locationMissions.get(0) != null && locationMissions.get(0).getLocationList().size() > 0 && locationMissions.get(0).getLocationList().get(0).getName() != null) {
                            tvMissionsCountAndLocation.setText(Html.fromHtml(String.format("%d " + missionsTitle, locationMissions.size()) + " <b><font color='#777777'>"
                                    + locationMissions.get(0).getLocationList().get(0).getName()
                                    + "<font><b>"));
                        }
                    }

                    showMissionsList(locationMissions);
                    moveMarkerAboveMissions(marker);

                }
            } else {
                // Empty cluster: shows the marker's info window, clears the pending selection and
                // hides the panel.
                showInfoWindow(marker);
                selectedMarker = null;
                llMissions.setVisibility(View.GONE);
            }

        }
        return true;
    }

    private void openLocationSettings() {
        Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * Compares every item to the first one with exact LatLng equality. For example, two items at
     * (1.0, 2.0) give true, and adding one at (1.0, 2.0001) gives false. An empty cluster gives
     * true.
     */
    private boolean isSameLocation(Cluster<MissionsClusterItem> missionsClusterItemCluster) {
        LatLng tempLatlng = null;
        for (MissionsClusterItem missionsClusterItem : missionsClusterItemCluster.getItems()) {
            LatLng position = missionsClusterItem.getPosition();
            if (tempLatlng == null) {
                tempLatlng = position;
            }
            if (!position.equals(tempLatlng)) {
                // different markers
                return false;
            }
        }

        return true;
    }

    /**
     * Projects the marker to screen pixels and adds the configured offset to y, which is a point
     * below the marker. It converts that point back to coordinates and centres the camera there.
     * The marker then appears that many pixels above centre, e.g. marker y 400 with offset 300
     * centres on y 700, clear of the bottom panel.
     */
    private void moveMarkerAboveMissions(Marker marker) {

        Projection projection = googleMap.getProjection();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llMissions.getLayoutParams();

        LatLng markerLatLng = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);

        Point markerScreenPosition = projection.toScreenLocation(markerLatLng);
        Point pointHalfScreenAbove = new Point(markerScreenPosition.x, markerScreenPosition.y + (int) Utils.dbToPx(getActivity(), getResources().getDimension(R.dimen.map_missions_marker_above)));

        LatLng aboveMarkerLatLng = projection.fromScreenLocation(pointHalfScreenAbove);

        CameraUpdate center = CameraUpdateFactory.newLatLng(aboveMarkerLatLng);

        googleMap.animateCamera(center);
    }

    /**
     * Stores the map so the guarded calls elsewhere can use it, then wires clustering.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        initMap(googleMap);
    }

    /**
     * Map marker taps go to clusterManager, which dispatches to its collections, and these call
     * onMarkerClick. Info windows go through the marker manager to MapMissionsAdapter. Camera
     * changes reach onCameraChange, which forwards them to the cluster manager. The initial camera
     * is the current location at zoom 10, or else the default location.
     */
    public void initMap(GoogleMap googleMap) {
        if (googleMap != null) {
            googleMap.clear();
        }

        googleMap.setOnInfoWindowClickListener(this);

        clusterManager = new ClusterManager<>(getActivity(), googleMap);
        mapMissionsAdapter = new MapMissionsAdapter(getActivity(), missionsMarkers);
        missionsClusterRenderer = new MissionsClusterRenderer(getActivity(), googleMap, clusterManager, missionsMarkers);

        clusterManager.setRenderer(missionsClusterRenderer);

        clusterManager.setOnClusterItemClickListener(MissionsMapFragment.this);
        clusterManager.getMarkerCollection().setOnInfoWindowAdapter(mapMissionsAdapter);
        clusterManager.getClusterMarkerCollection().setOnMarkerClickListener(MissionsMapFragment.this);
        clusterManager.getMarkerCollection().setOnMarkerClickListener(MissionsMapFragment.this);
        googleMap.setOnMyLocationChangeListener(MissionsMapFragment.this);
        // setMyLocationEnabled throws SecurityException without the permission, so it is checked
        // again here.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());

        googleMap.setOnMarkerClickListener(clusterManager);
        googleMap.setOnMapLoadedCallback(this);

        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.setOnCameraChangeListener(this);

        Location currentLocation = LocationController.getInstance(getActivity(), false).getCurrentLocation();
        if (currentLocation != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 10));
        } else {
            moveToDefaultLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the generated dispatcher, which calls registerMyLocationListener or
        // one of the two handlers below.
        MissionsMapFragmentPermissionsDispatcher.onRequestPermissionsResult(MissionsMapFragment.this, requestCode, grantResults);
    }

    /**
     * A plain denial shows nothing; the map works without the location layer.
     */
    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    public void showDeniedForLocation() {
    }

    /**
     * Shows at most one dialog at a time. The message comes from the stored registration data, and
     * the positive button opens the app's settings screen where the permission can be granted.
     */
    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    public void showNeverAskForLocation() {
        if (md == null || !md.isShowing()) {
            md = UIUtils.showOkCancelAlertDialog(getActivity(), getString(R.string.task_spotting),
                    DeviceController.getRegisterDeviceData(getActivity()).getPermissionsMessages().getLocation(),
                    new MaterialDialog.Callback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            UIUtils.openAppSettingsScreen(getActivity());
                        }

                        @Override
                        public void onNegative(MaterialDialog materialDialog) {
                            materialDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Keeps the list in the field that onItemClick indexes. The panel height follows the count: 1
     * mission gives 200 dp, 2 give 320 dp, and any other count, including 0, gives 350 dp.
     */
    private void showMissionsList(ArrayList<Mission> missions) {
        this.missions = missions;
        lvMissions.setAdapter(new MissionsListAdapter(getActivity(), missions));

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) llMissions.getLayoutParams();
        if (missions.size() == 2) {
            lp.height = (int) Utils.dbToPx(getActivity(), 320);
        } else if (missions.size() == 1) {
            lp.height = (int) Utils.dbToPx(getActivity(), 200);
        } else {
            lp.height = (int) Utils.dbToPx(getActivity(), 350);
        }
        llMissions.setLayoutParams(lp);

        llMissions.setVisibility(View.VISIBLE);
    }

    /**
     * Header wording here uses the first mission's location name, except above 10 missions in an
     * Arabic locale, which uses your_location. A single mission only hands the item to the adapter
     * for its info window. Returning false lets the default handling continue.
     */
    @Override
    public boolean onClusterItemClick(MissionsClusterItem missionsClusterItem) {
        Log.v("SolnoVel", "onClusterItemClick");
        if (missionsClusterItem.getMissions().size() > 1) {


            if (missionsClusterItem.getMissions().size() > 10) {
                if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                    tvMissionsCountAndLocation.setText(Html.fromHtml(String.format("%d " + getString(R.string.missions_at), missionsClusterItem.getMissions().size()) + " <b><font color='#777777'>"
                            + missionsClusterItem.getMissions().get(0).getLocationName()
                            + "<font></b>"));
                } else {
                    tvMissionsCountAndLocation.setText(Html.fromHtml(String.format("%d " + getString(R.string.mission_at), missionsClusterItem.getMissions().size()) + " <b><font color='#777777'>"
                                    + getString(R.string.your_location) + "<font><b>")
                    );
                }
            } else {
                tvMissionsCountAndLocation.setText(Html.fromHtml(String.format("%d " + getString(R.string.missions_at), missionsClusterItem.getMissions().size()) + " <b><font color='#777777'>"
                        + missionsClusterItem.getMissions().get(0).getLocationName()
                        + "<font></b>"));
            }

            missions = missionsClusterItem.getMissions();
            showMissionsList(missions);
        } else {
            mapMissionsAdapter.setSelectedMissionClusterItem(missionsClusterItem);

        }

        return false;
    }

    /**
     * Each update moves the camera to the fix at zoom 12. If a location-less item exists, it is
     * repositioned and re-added and updates stop. After a full load, updates also stop and the
     * flag is reset, so only the first fix after loading is followed.
     */
    @Override
    public void onMyLocationChange(Location location) {
        myLocation = location;
        if (anywhereMissionsClusterItem != null) {
            anywhereMissionsClusterItem.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
            clusterManager.addItem(anywhereMissionsClusterItem);
            googleMap.setOnMyLocationChangeListener(null);
        }

        if (gotAllMissions) {
            googleMap.setOnMyLocationChangeListener(null);
            gotAllMissions = false;
        }

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 12));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivRefreshMap:
                onRefreshMapClick();
                break;

            case R.id.btnHideMissions:
                llMissions.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Recentres on the current location at zoom 10, or else on the default location. It then
     * reloads missions after 1000 ms, leaving the camera animation time to start first.
     */
    private void onRefreshMapClick() {
        Location currentLocation = LocationController.getInstance(getActivity(), false).getCurrentLocation();
        if (currentLocation != null) {
            try {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 10));
            } catch (Exception e) {

            }
        } else {
            moveToDefaultLocation();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getMissions();
            }
        }, 1000);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Opens the mission chosen by the last single-item marker tap, regardless of which
        // marker's window was clicked.
        Intent intent = new Intent(getActivity(), MissionDetailsActivity.class);
        intent.putExtra("mission", selectedMission);
        startActivity(intent);
    }

    /**
     * The row position indexes the same list given to the adapter. Because displayMissions clones
     * each mission down to one location, the first location id passed as "LocationId" is the
     * tapped location.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (missions != null) {
            Mission selectedMission = missions.get(position);
            Intent intent = new Intent(getActivity(), MissionDetailsActivity.class);
            intent.putExtra("mission", selectedMission);
            if (selectedMission.getLocationList() != null && selectedMission.getLocationList().size() > 0) {
                intent.putExtra("LocationId", selectedMission.getLocationList().get(0).getId());
            }
            startActivity(intent);
        }
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Forwarding lets the cluster manager recluster on zoom changes. Every camera change while
        // a single marker is selected starts another logo load, until a successful load clears
        // selectedMarker.
        clusterManager.onCameraChange(cameraPosition);

        if (selectedMarker != null && missionsMarkers.get(selectedMarker.getPosition()) instanceof MissionsClusterItem) {
            MissionsClusterItem selectedClusterItem = (MissionsClusterItem) missionsMarkers.get(selectedMarker.getPosition());
            if (selectedClusterItem.getMissions().size() > 0) {
                loadMissionLogo(selectedClusterItem.getMissions().get(0));
            }

        }

    }

    /*
    * This method used to load mission logo and display the clicked marker info window.
    * */
    private void loadMissionLogo(final Mission mission) {
        // The Target is kept in a field because Picasso holds targets only weakly, and a local one
        // could be collected before the bitmap arrives. On success the adapter gets the bitmap
        // before the info window is shown, so the window can render it.
        logoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                mapMissionsAdapter.setMissionLogo(bitmap);
                showInfoWindow(selectedMarker);
                showInfoWindow(selectedMarker);
                selectedMarker = null;
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // Retries with the same mission while the shared failure count allows; once it
                // passes 2, no window is shown for failed loads.
                if (loadingFalied <= 2) {
                    loadingFalied++;
                    loadMissionLogo(mission);
                }

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        PicassoManager.getInstance().load(mission.getLogo()).into(logoTarget);
    }
    /**
     * Strong reference to the pending Picasso target, replaced by each loadMissionLogo call.
     */
    private Target logoTarget;
    /**
     * Offset applied by the last changeHeight call that actually changed the margin.
     */
    private int previousOffset = 0;
     /**
      * Shifts the map's bottom margin by the change in offset since the last applied call, while
      * the margin is under 200. For example, previous 0 and new -50 subtract 50 from the margin.
      * When the margin is 200 or more nothing changes and previousOffset is kept, so a later call
      * applies the accumulated difference.
      */
     public void changeHeight(int verticalOffset) {
              if (mapFragment != null) {
                      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mapFragment.getView().getLayoutParams();
                      if( layoutParams.bottomMargin < 200) {
                              layoutParams.bottomMargin  -= previousOffset - verticalOffset;
                              mapFragment.getView().setLayoutParams(layoutParams);
                              previousOffset = verticalOffset;
                          }
                 }
          }
}
