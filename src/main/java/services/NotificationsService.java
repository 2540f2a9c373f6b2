/*
 * Runs in the background to warn the user about started missions nearing or reaching their time
 * limit, and about nearby missions after the device moves. Each start re-registers the device with
 * the server, subscribes every enabled location provider to one listener, and replaces a
 * one-second timer whose checks are posted to the main thread through a Handler. When an activity
 * is in the foreground the warning is a dialog in it; otherwise it is a system notification.
 * Database flags make the pre-expiry and expiry warnings for a user mission appear once each,
 * whichever path shows them. Location fixes are copied into Urls, and the first fix, or a move of
 * at least 500 m, triggers a nearby-missions request.
 */
package services;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.LocationController;
import Controllers.TasksController;
import Controllers.UserController;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import asynctasks.NearbyNotificationsAsyncTask;
import asynctasks.RegisterGCMDeviceAsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.LocationListener;
import com.solnovel.R;

import database.DatabaseController;

import hirondelle.date4j.DateTime;

import http.HttpMethod;
import http.HttpResponse;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import models.ErrorResponse;
import models.Mission;
import models.MissionStartDetails;
import models.MissionStatus;
import models.NearbyNotificationsResponse;
import models.PreExpiryData;
import models.RegisterDeviceParams;
import models.RegisterDeviceResponse;
import models.RequestParams;

import solnovel.utils.NavigationManager;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.MissionDetailsActivity;
import ui.activity.MyMissionsActivity;
import ui.activity.NearbyMissionsActivity;
import ui.activity.TasksListActivity;

import utils.Urls;

public class NotificationsService extends Service implements LocationListener{
    private static final long MIN15 = 1000 * 15;

    /**
     * The last mission warning dialog, kept so a new warning can dismiss it before showing its
     * own.
     */
    private MaterialDialog materialDialog;

    private LocationController locationController;

    /**
     * Fix at which nearby missions were last requested; it stays null until the first fix arrives,
     * which triggers a request at once.
     */
    private Location lastDistanceLocation;
    private DateTime lastDistanceTime;

    /**
     * Kept so that a repeated start or onDestroy can cancel the running once-per-second mission
     * check.
     */
    private Timer notificationsTimer;

    /**
     * Overwritten for every started mission on each tick; it holds the pre-expiry minute offset
     * and both warning messages.
     */
    private PreExpiryData preExpiryData;

    // One listener, so that a second start of the service replaces its location requests rather than adding to them.
    private final android.location.LocationListener fixListener = this::onLocationChanged;

    /**
     * Can run several times for one service instance; each run re-registers, re-subscribes and
     * replaces the timer. START_STICKY asks the system to recreate the service after it is killed.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
       registerGCMDevice();
        // Every fix goes to onLocationChanged, which asks for nearby missions after 500 m.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Only providers that are currently enabled are subscribed. Updates arrive every
            // second with no distance filter, on the main looper, so onLocationChanged runs on the
            // main thread.
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 1000, 0, fixListener, Looper.getMainLooper());
            }
        }

        // Created on the main thread, so the timer thread can post each check here and keep
        // database and dialog work off the timer thread.
        final Handler handler = new Handler();

        lastDistanceTime = DateTime.now(TimeZone.getDefault());

        // Without this cancel, a second start would leave two timers each checking every second
        // and could raise duplicate warnings.
        if (notificationsTimer != null) {
            notificationsTimer.cancel();
        }
        notificationsTimer = new Timer();
        // Delay 0 and period 1000 ms: the first check runs at once, then once a second.
        notificationsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null email means no user is logged in, so no missions are checked on
                        // that tick.
                        String userEmail = UserController.getUserEmail(NotificationsService.this);
                        if (userEmail != null) {
                            ArrayList<MissionStartDetails> missionsList = TasksController.getUserStartedMissions(NotificationsService.this, userEmail);
                            for (int i = 0; i < missionsList.size(); i++) {
                                String missionStartString = missionsList.get(i).getTime();
                                String missionCompletionTimeString = missionsList.get(i).getCompletionTime();
                                // The stored start time is compared with the current time taken in
                                // GMT, so the stored value is expected in GMT as well.
                                DateTime start = new DateTime(missionStartString).plus(0, 0, 0, 0, 0, 0, 0, DateTime.DayOverflow.FirstDay);
                                DateTime end = DateTime.now(TimeZone.getTimeZone("gmt"));

                                // Seconds from start to now, truncated to whole minutes. Example:
                                // a start at 10:00:00 and a current time of 10:25:30 give 1530 s
                                // and 25 minutes.
                                long seconds = start.numSecondsFrom(end);
                                long elapsedMinutes = seconds / 60;
                                String missionId = missionsList.get(i).getMissionId();
                                String userMissionId = missionsList.get(i).getUserMissionId();
                                // The user mission id must be numeric, or parseInt throws on the
                                // main thread.
                                preExpiryData = DatabaseController.getInstance(NotificationsService.this).getPreExpiryData(Integer.parseInt(userMissionId));
                                // Pre-expiry applies strictly inside the limit. With a limit of 30
                                // and an offset of 5, it matches for the whole 25th minute, about
                                // 60 ticks, and the database flag keeps it to one warning.
                                if (elapsedMinutes < Integer.valueOf(missionCompletionTimeString) && elapsedMinutes > 0) {
                                    if (elapsedMinutes == Integer.valueOf(missionCompletionTimeString) - preExpiryData.getPreExpiryNotification()) {
                                        if (missionId != null) {
                                            // A null current activity is taken to mean the app is
                                            // in the background, so a system notification is used
                                            // instead of a dialog.
                                            if (Utils.getCurrentActivity() == null) {
                                                showNotification(missionId, userMissionId, preExpiryData, MissionDetailsActivity.class, false, missionStartString, missionCompletionTimeString);
                                            } else {
                                                showNotificationDialog(userMissionId, missionId, preExpiryData, false, missionStartString);
                                            }
                                        }
                                    }
                                } else if (elapsedMinutes - Integer.valueOf(missionCompletionTimeString) == 0) {
                                    // Expiry matches only when the elapsed minutes equal the
                                    // limit, and only in its first six seconds. For a limit of 30
                                    // that means 1800 to 1805 s after the start.
                                    if (seconds % 60 <= 5) {
                                        if (missionId != null) {
                                            if (Utils.getCurrentActivity() == null) {
                                                // A null mission id makes showNotification use the
                                                // expiry text and open My Missions without any
                                                // mission extras.
                                                showNotification(null, userMissionId, preExpiryData, MyMissionsActivity.class, true, missionStartString, missionCompletionTimeString);
                                            } else {
                                                showNotificationDialog(userMissionId, missionId, preExpiryData, true, missionStartString);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

            }
        }, 0, 1000);

        return START_STICKY;
    }

    /**
     * Runs only when online and only when a registration response is stored. It sends an
     * update_device POST carrying the location-service status and push status 1.
     */
    private void registerGCMDevice() {
        if (ConnectionController.isInternetConnected(this)) {
            sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
            sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));

            RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
            if (registerDeviceResponse != null) {
                String apiKey = registerDeviceResponse.getApiKey();
                // The request reuses the API key from the stored registration.
                RequestParams requestParams = Utils.initRequestParams(apiKey, "update_device", 0, HttpMethod.POST, "0");

                boolean locationServicesEnabled = LocationController.getInstance(this, false).isLocationServicesEnabled();

                RegisterDeviceParams registerDeviceParams = new RegisterDeviceParams();
                registerDeviceParams.setGcmSenderId("YOUR_GCM_SENDER_ID")
                        .setLocationServiceStatus(locationServicesEnabled ? 1 : 0).setPushNotificationStatus(1);
                // The response is not read, so a failed update is retried only on the next service
                // start.
                new RegisterGCMDeviceAsyncTask(this, null) {
                    @Override
                    public void onResult(HttpResponse<ErrorResponse> registerGCMDeviceResponse) {

                    }
                }.execute(requestParams, registerDeviceParams);
            }
        }
    }

    /**
     * Both warning kinds set the pre-expiry flag, so a pre-expiry warning never follows an expiry
     * warning for the same mission. An expiry also marks the mission as submitted. The flags are
     * written before the finishing check, so a dialog skipped there is not retried.
     */
    private void showNotificationDialog(final String userMissionId, String missionId, PreExpiryData preExpiryData, boolean isExpiry, String startDate) {
        // The pre-expiry warning is shown only once per user mission
        if (!isExpiry && DatabaseController.getInstance(this).getIsPreExpiryShowed(userMissionId)) {
            return;
        }

        DatabaseController.getInstance(this).updateIsPreExpiryShowed(userMissionId, 1);
        if (isExpiry && DatabaseController.getInstance(this).getIsExpiryShowed(userMissionId)) {
            return;
        }

        if (isExpiry) {
            DatabaseController.getInstance(this).updateIsExpiryShowed(userMissionId, 1);
            DatabaseController.getInstance(this).updateMissionSubmition(userMissionId, 1);
        }

        String message;
        if (isExpiry) {
            message = preExpiryData.getExpiryMessage();
        } else {
            message = preExpiryData.getPreExpiryMessage();
        }

        // Only one mission dialog is kept on screen; a newer warning replaces the older one.
        if (materialDialog != null && materialDialog.isShowing()) {
            materialDialog.dismiss();
        }

        // Showing a dialog on a finishing activity would fail, so the warning is dropped instead.
        if(Utils.getCurrentActivity().isFinishing()) {
            return;
        }
        materialDialog = UIUtils.showOkAlertDialog(Utils.getCurrentActivity(), getString(R.string.solnovel), message, new MaterialDialog.SimpleCallback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {
                materialDialog.dismiss();
                // After an expiry, OK refreshes My Missions if it is open. From the task list or
                // mission details it opens My Missions when the expired mission is the current
                // one. With no current mission, it opens My Missions only from the task list.
                if (isExpiry) {
                    if (Utils.getCurrentActivity() instanceof MyMissionsActivity) {
                        MyMissionsActivity myMissionsActivity = (MyMissionsActivity) Utils.getCurrentActivity();
                        myMissionsActivity.updateMyMissions();
                    } else if (Utils.getCurrentActivity() instanceof TasksListActivity || Utils.getCurrentActivity() instanceof MissionDetailsActivity) {
                        String currentUserMissionId = TasksController.getCurrentUserMissionId();
                        if (currentUserMissionId != null) {
                            if (currentUserMissionId.equals(userMissionId)) {
                                NavigationManager.openActivity(Utils.getCurrentActivity(), MyMissionsActivity.class);
                            }
                        } else {
                            if (!(Utils.getCurrentActivity() instanceof MissionDetailsActivity)) {
                                NavigationManager.openActivity(Utils.getCurrentActivity(), MyMissionsActivity.class);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Follows the same once-only flag rules as the dialog version. Callers pass a mission id only
     * for pre-expiry, and that id decides both the text and the extras.
     */
    private void showNotification(String missionId, String userMissionId, PreExpiryData preExpiryData, Class windowToOpen, boolean isExpiry, String startDate, String completionTime) {
        // The pre-expiry warning is shown only once per user mission
        if (!isExpiry && DatabaseController.getInstance(this).getIsPreExpiryShowed(userMissionId)) {
            return;
        }

        DatabaseController.getInstance(this).updateIsPreExpiryShowed(userMissionId, 1);
        if (isExpiry && DatabaseController.getInstance(this).getIsExpiryShowed(userMissionId)) {
            return;
        }

        if (isExpiry) {
            DatabaseController.getInstance(this).updateIsExpiryShowed(userMissionId, 1);
            DatabaseController.getInstance(this).updateMissionSubmition(userMissionId, 1);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.notification_small_icon);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.notification_big_icon);
        mBuilder.setLargeIcon(bm);

        String longText = "";
        // With a null mission id and no expiry message, the body stays empty.
        if (missionId != null) {
            mBuilder.setContentText(preExpiryData.getPreExpiryMessage());
            longText = preExpiryData.getPreExpiryMessage();
        } else if (preExpiryData.getExpiryMessage() != null) {
            mBuilder.setContentText(preExpiryData.getExpiryMessage());
            longText = preExpiryData.getExpiryMessage();
        }

        mBuilder.setStyle(new NotificationCompat.BigTextStyle(mBuilder).bigText(longText).setBigContentTitle(getString(R.string.task_spotting)));
        mBuilder.setContentTitle(getString(R.string.task_spotting));

        Intent intent = new Intent(this, windowToOpen);
        // MissionDetailsActivity gets a minimal Mission holding only the id and completion time,
        // marked LIVE and flagged as opened from the notification bar.
        if (missionId != null) {
            Mission mission = new Mission();
            mission.setId(missionId);
            mission.setMissionTime(completionTime);
            intent.putExtra("mission", mission);
            intent.putExtra("MissionStatus", MissionStatus.LIVE.name());
            intent.putExtra("MissionStartDate", startDate);
            intent.putExtra("OpenedFromNotificationsBar", true);
            intent.putExtra("MissionDonePercentage", mission.getDone());

            if (userMissionId != null) {
                intent.putExtra("UserMissionId", userMissionId);
            }
        }

        // Request code 100 with FLAG_UPDATE_CURRENT reuses one pending intent for all of these
        // notifications, replacing its extras with the latest ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 100, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);

        mBuilder.setAutoCancel(true);

        // Notification id 0 is also used by the nearby notification, so any new notification
        // replaces whichever one is showing.
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(0, mBuilder.build());
    }

    /**
     * Nearby-missions notification: it sets no flags, opens NearbyMissionsActivity, and shares id
     * 0 and request code 100 with the mission warnings.
     */
    private void showNotification(String message) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.notification_small_icon);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.notification_big_icon);
        mBuilder.setLargeIcon(bm);

        mBuilder.setContentText(message);
        mBuilder.setContentTitle(getString(R.string.task_spotting));
        mBuilder.setStyle(new NotificationCompat.BigTextStyle(mBuilder).bigText(message).setBigContentTitle(getString(R.string.task_spotting)));
        Intent intent = new Intent(this, NearbyMissionsActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 100, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);

        mBuilder.setAutoCancel(true);

        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(0, mBuilder.build());
    }

    /**
     * Both steps are needed: without them, location fixes and timer ticks would keep running after
     * the service is gone.
     */
    @Override
    public void onDestroy() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationManager.removeUpdates(fixListener);
        if (notificationsTimer != null) {
            notificationsTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * Requires a stored registration and a stored user, whose access token is read directly. The
     * server takes the position from Urls, which onLocationChanged has already set.
     */
    private void getNearbyNotifications() {
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            RequestParams requestParams = Utils.initRequestParams(apiKey, "nearby_notification", 0, HttpMethod.GET, UserController.getUser(this).getAccessToken());
            if (ConnectionController.isInternetConnected(this)) {
                new NearbyNotificationsAsyncTask(this, null) {
                    @Override
                    public void onResult(HttpResponse<NearbyNotificationsResponse> nearbyNotificationResponse) {
                        if (nearbyNotificationResponse != null) {
                            // Shows a dialog or notification only for a success result with a
                            // count above zero; the result string must not be null.
                            if (nearbyNotificationResponse.getResult().equals("success")) {
                                int count = nearbyNotificationResponse.getData().getCount();
                                if (count > 0) {
                                    if (Utils.getCurrentActivity() != null) {
                                        showNotificationDialog(nearbyNotificationResponse.getData());
                                    } else {
                                        showNotification(nearbyNotificationResponse.getData().getMessage());
                                    }
                                }
                            }
                        }
                    }
                }.execute(requestParams);
            }
        }
    }

    /**
     * Unlike the mission dialog, this one is not stored in materialDialog, so a later mission
     * warning does not dismiss it. Cancel does nothing.
     */
    private void showNotificationDialog(NearbyNotificationsResponse nearbyNotificationsResponse) {
        Log.v("SolnoVel", "showNotificationDialog");
        UIUtils.showOkCancelAlertDialog(Utils.getCurrentActivity(), getString(R.string.solnovel), nearbyNotificationsResponse.getMessage(), new MaterialDialog.Callback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {
                openNearbyMissionsActivity();
            }

            @Override
            public void onNegative(MaterialDialog materialDialog) {

            }
        });
    }

    private void openNearbyMissionsActivity() {
        Intent intent = new Intent(this, NearbyMissionsActivity.class);
        // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK, since there is
        // no calling activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onLocationChanged(Location location) {
        DateTime dateTime = DateTime.now(TimeZone.getDefault());
        // the nearby request sends the position kept in Urls
        Urls.latitude = String.valueOf(location.getLatitude());
        Urls.longitude = String.valueOf(location.getLongitude());

        // The 500 m is measured from the point of the last request, not the previous fix. Ten
        // fixes 60 m apart in a straight line therefore trigger one request once the total reaches
        // at least 500 m from that point.
        if (lastDistanceLocation != null) {
            float distance = location.distanceTo(lastDistanceLocation);
            if (distance >= 500) {
                lastDistanceLocation = location;
                lastDistanceTime = dateTime;
                getNearbyNotifications();
            }
        } else {
            // The first fix since the service was created requests at once and becomes the
            // reference point.
            getNearbyNotifications();
            lastDistanceLocation = location;
        }
    }
}
