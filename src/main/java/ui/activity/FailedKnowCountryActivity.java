package ui.activity;

import Controllers.LocationController;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnovel.R;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

/**
 * Shown when the server answers 431: it could not tell which country the user is in. The user can
 * turn on location services and take a location fix; once a fix arrives (its coordinates are kept
 * for the next requests by BaseActivity) the screen closes so the user can try again.
 */
public class FailedKnowCountryActivity extends BaseActivity implements View.OnClickListener {

    private CoordinatorLayout coordinatorLayout;
    private TextView tvMessage;
    private Button btnTurnOnLocationService;
    private Button btnRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failed_know_country);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        btnTurnOnLocationService = (Button) findViewById(R.id.btnTurnOnLocationService);
        btnRetry = (Button) findViewById(R.id.btnRetry);
        btnTurnOnLocationService.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);

        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            tvMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
        }
        tvMessage.setTextColor(getResources().getColor(R.color.cyan));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so coming back from the location settings updates the buttons.
        boolean locationEnabled = LocationController.getInstance(this, false).isLocationServicesEnabled();
        btnTurnOnLocationService.setVisibility(locationEnabled ? View.GONE : View.VISIBLE);
        btnRetry.setVisibility(locationEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTurnOnLocationService:
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            case R.id.btnRetry:
                getLocation();
                break;
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        finish();
    }

    @Override
    public void onLocationFailed(int type) {
        dismissProgress();
        UIUtils.showSnackBar(this, coordinatorLayout, R.string.notification_error, R.string.ok);
    }
}
