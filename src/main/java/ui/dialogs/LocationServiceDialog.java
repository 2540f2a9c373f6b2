/*
 * Prompts the user to turn on location from MainActivity and, on consent, either opens the
 * location settings or walks the runtime permission flow for fine location. The constructor
 * requires a MainActivity context. setOnDialogDismissListner must be called before the "not now"
 * button is tapped, because onClick calls the listener without a check. checkPermission combines a
 * stored preference flag with the system's rationale answer to tell a first request from a
 * permanent denial, and after a permanent denial it offers an alert leading to the app settings
 * screen.
 */
package ui.dialogs;

import Controllers.DeviceController;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solnovel.R;
import com.solnovel.revamp.interfaces.OnDialogDismissListner;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

import ui.activity.MainActivity;

public class LocationServiceDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Default shared-preferences key, set to true just before the first permission request, so
     * later checks know the user has already been asked.
     */
    private static final String KEY_LOCATION_ASKED = "location_permission_asked";
    private Button btnOkCool;
    private Button btnNotNow;
    private TextView tvMessage;
    private OnDialogDismissListner onDialogDismissListner;
    private final MainActivity mainActivity;


    public LocationServiceDialog(Context context) {
        super(context);
        // A context that is not a MainActivity makes this cast throw, so the dialog can only be
        // built from MainActivity.
        this.mainActivity = (MainActivity) context;
    }

    public void setOnDialogDismissListner(MainActivity context) {
        // This assignment compiles only because MainActivity implements OnDialogDismissListner,
        // and the activity is notified when the user declines.
        onDialogDismissListner = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.dialog_animation_slide_style);
        getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        setContentView(R.layout.dialog_location_service);
        initLayout();
        setFonts();
    }

    /**
     * initialise layout
     */
    private void initLayout() {
        btnOkCool = (Button) findViewById(R.id.btnOkCool);
        btnOkCool.setOnClickListener(this);
        btnNotNow = (Button) findViewById(R.id.btnNotNow);
        btnNotNow.setOnClickListener(this);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvMessage.setTextColor(getContext().getResources().getColor(R.color.white));
        btnNotNow.setTextColor(getContext().getResources().getColor(R.color.cyan));
        btnOkCool.setTextColor(getContext().getResources().getColor(R.color.cyan));
    }

    /**
     * set custom fonts
     */
    private void setFonts() {

        // A locale language of "ar" selects the Arabic typefaces, and every other language gets
        // the Latin ones, regardless of the displayed text.
        if (!getContext().getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvMessage.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            btnOkCool.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
            btnNotNow.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
        } else {
            tvMessage.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            btnOkCool.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
            btnNotNow.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOkCool:
                // API 23 and later grant permissions at runtime, so the permission check runs
                // there, while older versions go straight to the system location settings.
                if (Build.VERSION.SDK_INT >= 23) {
                    checkPermission();
                } else {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    getContext().startActivity(intent);
                }
                // The dialog is dismissed on both paths. checkPermission may already have
                // dismissed it, and a second dismiss on a closed dialog does nothing.
                this.dismiss();
                break;
            case R.id.btnNotNow:
                this.dismiss();
                // Only this button notifies the listener, and the allow path does not.
                onDialogDismissListner.onDismiss();
                break;
            default:
                break;
        }
    }

    private void checkPermission() {
        if (this.mainActivity != null) {
            int hasLocationPermission = ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                // A set flag with no rationale means the user was asked before and the system will
                // not show its prompt again, so an alert points to app settings instead. On the
                // first tap the flag is false and the request branch runs. After a denial with
                // "don't ask again", the flag is true and the rationale is false, so the alert is
                // shown.
                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(KEY_LOCATION_ASKED, false)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this.mainActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    UIUtils.showOkCancelAlertDialog(this.mainActivity, getContext().getString(R.string.task_spotting),
                            DeviceController.getRegisterDeviceData(getContext()).getPermissionsMessages().getLocation(), new MaterialDialog.Callback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    UIUtils.openAppSettingsScreen(mainActivity);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    this.dismiss();
                    // The flag is saved before the request so a later call can detect a permanent
                    // denial. The result arrives in MainActivity's permission callback with
                    // request code 100.
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(KEY_LOCATION_ASKED, true).apply();
                    ActivityCompat.requestPermissions(this.mainActivity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            100);
                }

            } else {
                // Permission is already granted, so the only step left is closing the dialog.
                this.dismiss();
            }
        }
    }

}
