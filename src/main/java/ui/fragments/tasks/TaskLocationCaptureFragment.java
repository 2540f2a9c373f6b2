/*
 * Shows a location-capture task on a Google map. onCreateView binds the views, prepares a
 * LocationNameDialog and the info-window adapter, and then asks PermissionsDispatcher to call
 * initMap once fine location access is granted. initMap loads the map asynchronously. onMapReady
 * places a pin at the current location, or waits for the first location fix, and only after that
 * restores any stored answer. Tapping the pin's info window captures the device position into
 * selectedValue, enables Save, plays a fade animation and opens the name dialog. Dismissing that
 * dialog wraps the coordinates and the name into a JSON string, which Save sends with
 * incrementProgress to saveAndMoveForward.
 */
package ui.fragments.tasks;

import Controllers.DeviceController;
import Controllers.LocationController;

import adapters.CaptureLocationTaskAdapter;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solnovel.R;

import database.DatabaseController;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import models.UserTaskAnswer;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.dialogs.LocationNameDialog;
import ui.fragments.TasksBaseFragment;

@RuntimePermissions
public class TaskLocationCaptureFragment extends TasksBaseFragment implements View.OnClickListener,
        OnMapReadyCallback, GoogleMap.OnMyLocationChangeListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener, DialogInterface.OnDismissListener
{
    /**
     * Answer for Save. It holds a stored answer as read back, "lat,lng" right after a capture, or
     * JSON with caption and location once the name dialog closes.
     */
    private String selectedValue = "";
    private GoogleMap googleMap;
    private ImageView ivMyLocation;
    /**
     * Latest known position. It stays null until LocationController or the first location change
     * supplies one, and capture does nothing while it is null.
     */
    private Location myLocation;
    private CaptureLocationTaskAdapter captureLocationTaskAdapter;
    /**
     * The pin at myLocation; moveToMyLocation removes the previous pin before adding a new one.
     */
    private Marker marker;
    /**
     * Info-window opacity for the fade animation, changed in steps of 0.2 on the UI thread.
     */
    private float alpha;
    /**
     * Direction of the fade. It keeps its value across animateInfoWindow calls because that method
     * does not reset it.
     */
    private boolean isFadeIn = false;
    /**
     * Drives the animation ticks; it is cancelled and replaced each time a new animation starts.
     */
    private Timer timer;
    private Handler handler;
    /**
     * True only when no usable stored answer was found, and cleared after the first save from this
     * view.
     */
    private boolean incrementProgress;
    private LocationNameDialog locationNameDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_location_capture, container, false);
        initLayout();
        displayTaskDetails();
        // The dialog is created once per view and reports back through onDismiss, where the
        // entered name is merged into the answer.
        locationNameDialog = new LocationNameDialog(getActivity());
        locationNameDialog.setOnDismissListener(this);
        setFonts();
        // The adapter must exist before the map is ready, since onMapReady installs it as the
        // info-window adapter.
        captureLocationTaskAdapter = new CaptureLocationTaskAdapter(getActivity());
        // The generated dispatcher runs initMap directly when ACCESS_FINE_LOCATION is already
        // granted. Otherwise it requests the permission and routes the outcome through
        // onRequestPermissionsResult.
        TaskLocationCaptureFragmentPermissionsDispatcher.initMapWithCheck(this);
        return rootView;
    }

    @Override
    protected void setFonts()
    {
        setFontBase();
    }

    @Override
    protected void initLayout()
    {
        tvTaskQuestion = (TextView) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        ivMyLocation = (ImageView) rootView.findViewById(R.id.ivMyLocation);
        ivMyLocation.setOnClickListener(this);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Save stays disabled until a location is captured or a stored answer is restored.
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void displayTaskDetails()
    {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());
        if(selectedTask.getSkippable().equals("1")) tvSkip.setVisibility(View.VISIBLE);
        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        // The stored answer is not restored here, unlike the other task screens, because restoring
        // needs a marker, and a marker exists only after a location is known.
        showBonusPoints();
    }

    private void showSavedAnswer(Marker marker)
    {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(
                selectedTask.getId(), userMissionId);
        // Only the first stored answer counts, and "-1" is treated like no answer, which sets
        // incrementProgress instead.
        if(userAnswers.size() > 0 && !userAnswers.get(0).getOptionsIdOrValue().equals("-1"))
        {
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
            String optionsIdOrValue = userAnswers.get(0).getOptionsIdOrValue();
            if(optionsIdOrValue != null)
            {
                selectedValue = optionsIdOrValue;
                // Tells the adapter that a location is already captured, then fades the pin's info
                // window.
                captureLocationTaskAdapter.setIsLocationCaptrued(true);
                btnSave.setEnabled(true);
                btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
                animateInfoWindow(marker);
            }
        }
        else
        {
            incrementProgress = true;
        }

    }

    @NeedsPermission("android.permission.ACCESS_FINE_LOCATION")
    public void initMap()
    {
        // Without Play Services the map is never requested, so no pin appears, no stored answer is
        // restored and Save stays disabled.
        if(Utils.isGooglePlayServiceAvailable(getActivity()))
        {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);
            // onMapReady is called back once the map has loaded.
            mapFragment.getMapAsync(this);
        }
        else
        {
            UIUtils.showToast(getActivity(), R.string.google_play_not_available);
        }
    }

    @Override
    @NeedsPermission("android.permission.ACCESS_FINE_LOCATION")
    public void onMapReady(GoogleMap googleMap)
    {
        this.googleMap = googleMap;
        this.googleMap.setInfoWindowAdapter(captureLocationTaskAdapter);
        this.googleMap.setOnInfoWindowClickListener(this);
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        this.googleMap.setOnMapClickListener(this);
        this.googleMap.setMyLocationEnabled(true);
        // A cached position lets the pin and the stored answer appear at once; otherwise both wait
        // for onMyLocationChange.
        this.myLocation = LocationController.getInstance(getActivity(), false).getCurrentLocation();
        if(myLocation != null)
        {
            moveToMyLocation(googleMap);
            // moveToMyLocation has just assigned the marker field, so the restore animates a real
            // pin.
            showSavedAnswer(marker);
        }
        else
        {
            //Register on location change listener
            this.googleMap.setOnMyLocationChangeListener(this);
        }
    }

    private void moveToMyLocation(GoogleMap googleMap)
    {
        MarkerOptions markerOptions = new MarkerOptions();
        LatLng myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        markerOptions.position(myLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_capture_location));
        // Removing the old pin keeps a single marker when the locate button is pressed repeatedly.
        if(marker != null) marker.remove();
        marker = googleMap.addMarker(markerOptions);
        // Jumps without animation at zoom 14, while the first-fix path animates to zoom 16
        // instead.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 14f));
        // Detaches the first-fix listener so that a later fix cannot add a second pin.
        googleMap.setOnMyLocationChangeListener(null);
        if(!marker.isInfoWindowShown()) marker.showInfoWindow();
    }

    @Override
    public void onMyLocationChange(Location location)
    {
        this.myLocation = location;
        MarkerOptions markerOptions = new MarkerOptions();
        LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        markerOptions.position(myLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_capture_location));
        marker = googleMap.addMarker(markerOptions);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 16f));
        // The listener is one-shot: after this first fix the pin moves only when ivMyLocation is
        // tapped.
        googleMap.setOnMyLocationChangeListener(null);
        if(!marker.isInfoWindowShown()) marker.showInfoWindow();
        // Restoring here covers the case where no location was known when the map became ready.
        showSavedAnswer(marker);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btnSave: //Save
                saveAndMoveForward(selectedTask, selectedValue, userMissionId, incrementProgress);
                incrementProgress = false;
                break;

            case R.id.tvSkip: //Skip this task
                onSkipTaskClick(selectedTask, userMissionId);
                break;
            case R.id.ivMyLocation:
                onMyLocationClick();
                break;
        }
    }

    private void onMyLocationClick()
    {
        // The locate button does nothing until both a position and the map exist.
        if(myLocation != null)
        {
            if(googleMap != null)
            {
                moveToMyLocation(googleMap);
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.map);
        // Removes the nested map fragment before this view goes away. commitAllowingStateLoss lets
        // the removal commit even after instance state has been saved.
        if(fragment != null) fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        super.onDestroyView();
    }

    @Override
    public void onInfoWindowClick(Marker marker)
    {
        // Capture uses the device position rather than the tapped marker's position, and it needs
        // a known location.
        if(myLocation != null)
        {
            // Example: latitude 24.5 and longitude 54.3 give "24.5,54.3".
            selectedValue = String.valueOf(myLocation.getLatitude()).concat(",").concat(
                    String.valueOf(myLocation.getLongitude()));
            captureLocationTaskAdapter.setIsLocationCaptrued(true);
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
            animateInfoWindow(marker);
            // The name dialog opens after the plain coordinates are stored, and onDismiss then
            // replaces them with the JSON form.
            locationNameDialog.show();
        }
    }

    private void animateInfoWindow(final Marker marker)
    {
        // Only one animation runs at a time: any previous timer is stopped before a new one
        // starts.
        if(timer != null) timer.cancel();
        timer = new Timer();
        // The Handler binds to the calling UI thread, so posted ticks run there even though the
        // Timer fires on its own thread.
        handler = new Handler();
        alpha = 1;
        // Starting at once and then every 50 ms, each tick redraws the info window with the
        // current alpha.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        captureLocationTaskAdapter.setInfoWindowAlpha(alpha);
                        // Map info windows are drawn as a snapshot, so showInfoWindow is called
                        // again to make the new alpha visible.
                        marker.showInfoWindow();
                        // Alpha falls by 0.2 per tick from 1 to 0, then rises by 0.2 until it
                        // passes 1, where it is clamped and the timer stops: roughly five ticks
                        // each way. A run started while isFadeIn is still true from an interrupted
                        // fade-in stops on its first tick.
                        if(isFadeIn)
                        {
                            alpha += 0.2;
                            if(alpha > 1)
                            {
                                alpha = 1;
                                isFadeIn = false;
                                timer.cancel();
                            }
                        }
                        else
                        {
                            alpha -= 0.2;
                            if(alpha <= 0)
                            {
                                alpha = 0;
                                isFadeIn = true;
                            }
                        }
                    }
                });
            }
        }, 0, 50);
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        marker.showInfoWindow();
        // Returning false keeps the map's default marker handling, which also centers the camera
        // on the marker.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng)
    {
        // Tapping anywhere on the map shows the pin's info window again.
        if(marker != null) marker.showInfoWindow();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Example: selectedValue "24.5,54.3" and the name "Home" become a JSON object with caption
        // "Home" and location "24.5,54.3". Each dismissal wraps whatever selectedValue holds at
        // that moment.
        String location = selectedValue;
        String locationName = ((LocationNameDialog) dialog).getLocationName();
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("caption", locationName);
            jsonObject.put("location", location);
            selectedValue = jsonObject.toString();
        }
        catch(JSONException e)
        {
            // If building the JSON fails, selectedValue keeps its previous value.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can call initMap, showDeniedForLocation or
        // showNeverAskForLocation.
        TaskLocationCaptureFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode,
                grantResults);
    }

    @OnPermissionDenied("android.permission.ACCESS_FINE_LOCATION")
    public void showDeniedForLocation()
    {

    }

    @OnNeverAskAgain("android.permission.ACCESS_FINE_LOCATION")
    public void showNeverAskForLocation()
    {
        // Once the user has chosen never to be asked again, the dialog offers the app settings
        // screen, and its message text comes from the device registration data.
        UIUtils.showOkCancelAlertDialog(getActivity(), getString(R.string.task_spotting),
                DeviceController.getRegisterDeviceData(getActivity()).getPermissionsMessages().getLocation(),
                new MaterialDialog.Callback()
                {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        UIUtils.openAppSettingsScreen(getActivity());
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog)
                    {
                        dialog.dismiss();
                    }
                });
    }
}
