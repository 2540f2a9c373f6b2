/*
 * Renders a list of notification preferences, one row per entry, each with a name and two toggle
 * icons: one for app notifications and one for email. getView builds a new row on every call and
 * sets both icons from the model's status strings. It also attaches click listeners that flip the
 * icon, a per-position boolean flag and the model before any request is sent.
 * updateNotificationPrefs then sends the change through an async task. On an "error" result, when
 * offline, or when no registered device data exists, the row is set back to its state before the
 * tap.
 */
package adapters;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import asynctasks.UpdateNotificationPrefsAsyncTask;

import com.solnovel.R;

import http.HttpResponse;

import java.util.ArrayList;

import models.NotificationPrefs;
import models.RegisterDeviceResponse;
import models.UpdateSettingsParams;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

import utils.CoreUtils;

public class NotificationPreferencesListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list passed to the constructor is kept as is, so toggles and restores change its
     * NotificationPrefs entries in place.
     */
    private ArrayList<NotificationPrefs> notificationPreferences;
    /**
     * Holds the current app toggle state for each row, indexed the same as
     * notificationPreferences; it starts empty and is filled by getView.
     */
    private ArrayList<Boolean> appStatusFlag;
    /**
     * Holds the current email toggle state for each row, with the same indexing and growth as
     * appStatusFlag.
     */
    private ArrayList<Boolean> emailStatusFlag;
    /**
     * Only used to anchor the offline snackbar; it stays null until setCoordinatorLayout is
     * called.
     */
    private CoordinatorLayout coordinatorLayout;

    public NotificationPreferencesListAdapter(Context context, ArrayList<NotificationPrefs> notificationPreferences) {
        this.context = context;
        this.notificationPreferences = notificationPreferences;
        // The size argument only sets the initial capacity, so both lists start with size 0, which
        // is why getView pads them before calling set.
        appStatusFlag = new ArrayList<>(notificationPreferences.size());
        emailStatusFlag = new ArrayList<>(notificationPreferences.size());
    }

    /**
     * A new holder is made for every row and stored as the view's tag; click listeners and async
     * callbacks capture it to change that row's icons.
     */
    public static class ViewHolder {
        private TextView tvNotificationpref;
        private LinearLayout llSeparator;
        private ImageView ivEmailIcon;
        private ImageView ivAppIcon;
    }

    @Override
    public int getCount() {
        return notificationPreferences.size();
    }

    @Override
    public NotificationPrefs getItem(int position) {
        return notificationPreferences.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if items shift within the list.
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Each list is padded with false entries here. Later set(i) calls need each list to be
        // longer than i.
        while (appStatusFlag.size() <= i) {
            appStatusFlag.add(false);
        }
        while (emailStatusFlag.size() <= i) {
            emailStatusFlag.add(false);
        }
        final ViewHolder viewHolder = new ViewHolder();
        // The recycled view argument is ignored and a fresh row is inflated each time, so
        // listeners from one position never end up on a row showing another.
        view = LayoutInflater.from(context).inflate(R.layout.list_item_notification_preferences, viewGroup, false);
        inflateView(view, viewHolder);
        view.setTag(viewHolder);
        // If the entry is null, the row keeps its inflated defaults and gets no listeners.
        final NotificationPrefs notification = getItem(i);
        if (notification != null) {
            viewHolder.tvNotificationpref.setText(notification.getName());
            CoreUtils.printLog("test", notification.getId());
            // The listener reads the flag at i and then flips the icon, flag and model before the
            // request (an optimistic update). It passes the old value as status so the change can
            // be undone. For example, with the flag true: the icon becomes mobile_off, value "0"
            // is sent, status is true, and an error later puts mobile_on back.
            viewHolder.ivAppIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UpdateSettingsParams updated = new UpdateSettingsParams();
                    if (appStatusFlag.get(i)) {
                        viewHolder.ivAppIcon.setImageResource(R.drawable.mobile_off);
                        appStatusFlag.set(i, false);
                        updated.setPrefId(notification.getId());
                        CoreUtils.printLog("test", notification.getId());
                        // Within this adapter, type "2" marks the app channel and type "1" the
                        // email channel; value "1" means on and "0" means off.
                        updated.setType("2");
                        updated.setValue("0");
                        notification.setAppNotificationStatus("0");
                        updateNotificationPrefs(i, updated, viewHolder, true, true);
                    } else {
                        viewHolder.ivAppIcon.setImageResource(R.drawable.mobile_on);
                        appStatusFlag.set(i, true);
                        updated.setPrefId(notification.getId());
                        CoreUtils.printLog("test", notification.getId());
                        updated.setType("2");
                        updated.setValue("1");
                        notification.setAppNotificationStatus("1");
                        updateNotificationPrefs(i, updated, viewHolder, true, false);
                    }
                }
            });
            // Mirrors the app listener, but uses the email icons, emailStatusFlag, the model's
            // email status and type "1".
            viewHolder.ivEmailIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UpdateSettingsParams updated = new UpdateSettingsParams();
                    if (emailStatusFlag.get(i)) {
                        viewHolder.ivEmailIcon.setImageResource(R.drawable.email_off);
                        emailStatusFlag.set(i, false);
                        updated.setPrefId(notification.getId());
                        CoreUtils.printLog("test", notification.getId());
                        updated.setType("1");
                        updated.setValue("0");
                        notification.setEmailNotificationStatus("0");
                        updateNotificationPrefs(i, updated, viewHolder, false, true);

                    } else {
                        viewHolder.ivEmailIcon.setImageResource(R.drawable.email_on);
                        updated.setPrefId(notification.getId());
                        CoreUtils.printLog("test", notification.getId());
                        updated.setType("1");
                        updated.setValue("1");
                        emailStatusFlag.set(i, true);
                        notification.setEmailNotificationStatus("1");
                        updateNotificationPrefs(i, updated, viewHolder, false, false);

                    }
                }
            });

            // Any status other than "0" or an empty string counts as on: "1" shows mobile_on,
            // while "" or "0" shows mobile_off. This runs after the listeners are attached, so a
            // tap reads the flag set here.
            if (!"0".equals(notification.getAppNotificationStatus()) && !(notification.getAppNotificationStatus().equals(""))) {
                viewHolder.ivAppIcon.setImageResource(R.drawable.mobile_on);
                appStatusFlag.set(i, true);
            } else {
                viewHolder.ivAppIcon.setImageResource(R.drawable.mobile_off);
                appStatusFlag.set(i, false);
            }
            if (!"0".equals(notification.getEmailNotificationStatus()) && !(notification.getEmailNotificationStatus().equals(""))) {
                viewHolder.ivEmailIcon.setImageResource(R.drawable.email_on);
                emailStatusFlag.set(i, true);
            } else {
                viewHolder.ivEmailIcon.setImageResource(R.drawable.email_off);
                emailStatusFlag.set(i, false);
            }
            // Only the last row hides its separator; since rows are never reused, the other rows
            // keep the visible default from the layout.
            if (i == notificationPreferences.size() - 1) {
                viewHolder.llSeparator.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * inflating variables
     *
     * @param viewHolder
     */
    private void inflateView(View view, ViewHolder viewHolder) {
        // Looks up the row's views, then sets the name's color and font. The font depends on the
        // device language: Arabic ("ar") gets ARABIC_MEDIUM and every other language gets NEWS.
        viewHolder.ivEmailIcon = view.findViewById(R.id.ivEmailIcon);
        viewHolder.llSeparator = view.findViewById(R.id.llSeparator);
        viewHolder.ivAppIcon = view.findViewById(R.id.ivAppIcon);
        viewHolder.tvNotificationpref = view.findViewById(R.id.tvNotificationPref);
        viewHolder.tvNotificationpref.setTextColor(context.getResources().getColor(R.color.heavy_dark_gray));
        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            viewHolder.tvNotificationpref.setTypeface(UIUtils
                    .getTypeface(context, TSTypeface.NEWS));
        } else {
            viewHolder.tvNotificationpref.setTypeface(UIUtils
                    .getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }
    }

    public void setCoordinatorLayout(CoordinatorLayout coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;
    }

    /**
     * app picks the row's app icon (true) or email icon (false). status is the value from before
     * the tap, used to undo on error or when nothing is sent. Nothing is sent when offline or when
     * no registered device data exists.
     */
    private void updateNotificationPrefs(final int position, UpdateSettingsParams prefs, final ViewHolder viewHolder, final boolean app, final boolean status) {
        // The stored device registration supplies the API key; if none exists, nothing is sent and
        // the toggle is reverted.
        DeviceController deviceController = DeviceController.getInstance(context);
        RegisterDeviceResponse registerDeviceResponse = deviceController.getRegisterDeviceData(context);
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            // Builds a new request object that copies prefId, type and value from the click's
            // object and adds the key, endpoint, operation, start offset and the user's access
            // token.
            UpdateSettingsParams updateSettingsParams = new UpdateSettingsParams();
            updateSettingsParams.setStart(0);
            updateSettingsParams.setApiKey(apiKey);
            updateSettingsParams.setEndPoint("settings");
            updateSettingsParams.setOperation("update_notification_prefs");
            updateSettingsParams.setPrefId(prefs.getPrefId());
            updateSettingsParams.setType(prefs.getType());
            updateSettingsParams.setValue(prefs.getValue());
            updateSettingsParams.setAccessToken(UserController.getUser(context).getAccessToken());
            if (ConnectionController.isInternetConnected(context)) {
                // The task runs in the background and onResult handles the reply; only a result
                // equal to "error" undoes the change, and any other result keeps the optimistic
                // state.
                new UpdateNotificationPrefsAsyncTask(context, null) {
                    @Override
                    public void onResult(HttpResponse<String> response) {
                        Log.i(getClass().getSimpleName(), "response " + response.getResult());
                        if (response.getResult().equals("error")) {
                            // Does the same undo as restoreStatus, using the row's holder captured
                            // when the tap happened and the position recorded then.
                            if (app) {
                                if (status) {
                                    viewHolder.ivAppIcon.setImageResource(R.drawable.mobile_on);
                                    appStatusFlag.set(position, true);
                                } else {
                                    viewHolder.ivAppIcon.setImageResource(R.drawable.mobile_off);
                                    appStatusFlag.set(position, false);
                                }
                                notificationPreferences.get(position).setAppNotificationStatus(status ? "1" : "0");
                            } else {
                                if (status) {
                                    viewHolder.ivEmailIcon.setImageResource(R.drawable.email_on);
                                    emailStatusFlag.set(position, true);
                                } else {
                                    viewHolder.ivEmailIcon.setImageResource(R.drawable.email_off);
                                    emailStatusFlag.set(position, false);
                                }
                                notificationPreferences.get(position).setEmailNotificationStatus(status ? "1" : "0");
                            }

                        }
                    }
                }.execute(updateSettingsParams);
            } else {
                // No request is sent while offline, so the icon, flag and model are set back to
                // the value from before the click.
                UIUtils.showSnackBar(context, coordinatorLayout, R.string.no_connection, R.string.ok);
                restoreStatus(position, viewHolder, app, status);
            }

        } else {
            // Without device data the toggle is reverted silently, with no snackbar.
            restoreStatus(position, viewHolder, app, status);
        }
    }

    /**
     * Puts the icon, flag and model back to status; for example, with app true and status true,
     * the row shows mobile_on, the flag is true and the app status becomes "1".
     */
    private void restoreStatus(int position, ViewHolder viewHolder, boolean app, boolean status) {
        if (app) {
            viewHolder.ivAppIcon.setImageResource(status ? R.drawable.mobile_on : R.drawable.mobile_off);
            appStatusFlag.set(position, status);
            notificationPreferences.get(position).setAppNotificationStatus(status ? "1" : "0");
        } else {
            viewHolder.ivEmailIcon.setImageResource(status ? R.drawable.email_on : R.drawable.email_off);
            emailStatusFlag.set(position, status);
            notificationPreferences.get(position).setEmailNotificationStatus(status ? "1" : "0");
        }
    }
}
