// Stand-in for com.yayandroid.locationmanager.LocationManager (LocationManager library). It gets
// locations from android.location.LocationManager (GPS and network providers) and reports them to
// the library's LocationListener. Google Play Services and the library's dialogs are not used.
package com.yayandroid.locationmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.listener.LocationListener;

public class LocationManager {

    // Values of the library's FailType.
    private static final int FAIL_TIMEOUT = 1;
    private static final int FAIL_PERMISSION_DENIED = 2;
    private static final int FAIL_NETWORK_NOT_AVAILABLE = 3;

    // The library's defaults: wait 20 s for a first fix, accept a last known fix up to 5 minutes
    // old, and while tracking ask for an update every 5 minutes.
    private static final long WAIT_PERIOD = 20 * 1000;
    private static final long ACCEPTABLE_AGE = 5 * 60 * 1000;
    private static final long TRACKING_INTERVAL = 5 * 60 * 1000;

    private final Context context;
    private final LocationConfiguration configuration;
    private LocationListener listener;
    private final android.location.LocationManager system;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean waiting;
    private boolean requesting;

    private final android.location.LocationListener updates = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (listener != null) listener.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (listener != null) listener.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (listener != null) listener.onProviderDisabled(provider);
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stop();
            if (listener != null) listener.onLocationFailed(FAIL_TIMEOUT);
        }
    };

    private LocationManager(Builder builder) {
        this.context = builder.context;
        this.configuration = builder.configuration;
        this.listener = builder.listener;
        this.system = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts getting a location. A fresh last known fix is reported at once; otherwise the enabled
     * providers are asked and the request fails after 20 s without a fix. With keepTracking the
     * updates go on after the first fix, until onDestroy.
     */
    public void get() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (listener != null) listener.onLocationFailed(FAIL_PERMISSION_DENIED);
            return;
        }
        stop();
        try {
            String[] providers = {android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER};
            Location lastKnown = null;
            for (String provider : providers) {
                if (system.isProviderEnabled(provider)) {
                    Location location = system.getLastKnownLocation(provider);
                    if (location != null && System.currentTimeMillis() - location.getTime() < ACCEPTABLE_AGE
                            && (lastKnown == null || location.getAccuracy() < lastKnown.getAccuracy())) {
                        lastKnown = location;
                    }
                }
            }
            if (lastKnown != null && !configuration.keepTracking()) {
                onLocation(lastKnown);
                return;
            }
            for (String provider : providers) {
                if (system.isProviderEnabled(provider)) {
                    system.requestLocationUpdates(provider, TRACKING_INTERVAL, 0, updates, Looper.getMainLooper());
                    requesting = true;
                }
            }
            if (!requesting) {
                if (listener != null) listener.onLocationFailed(FAIL_NETWORK_NOT_AVAILABLE);
                return;
            }
            waiting = true;
            if (lastKnown != null) {
                onLocation(lastKnown);
            } else {
                handler.postDelayed(timeout, WAIT_PERIOD);
            }
        } catch (SecurityException e) {
            stop();
            if (listener != null) listener.onLocationFailed(FAIL_PERMISSION_DENIED);
        }
    }

    private void onLocation(Location location) {
        waiting = false;
        handler.removeCallbacks(timeout);
        if (!configuration.keepTracking()) {
            stop();
        }
        if (listener != null) listener.onLocationChanged(location);
    }

    private void stop() {
        waiting = false;
        handler.removeCallbacks(timeout);
        if (requesting) {
            system.removeUpdates(updates);
            requesting = false;
        }
    }

    /** True from get() until the first location arrives or the request fails. */
    public boolean isWaitingForLocation() {
        return waiting;
    }

    /** This manager never shows the library's permission or settings dialogs. */
    public boolean isAnyDialogShowing() {
        return false;
    }

    /** Stops all updates and drops the listener. */
    public void onDestroy() {
        stop();
        listener = null;
    }

    public static class Builder {
        private final Context context;
        private LocationConfiguration configuration;
        private LocationListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder configuration(LocationConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        /** The library uses the activity for its dialogs, which this manager never shows. */
        public Builder activity(Activity activity) {
            return this;
        }

        public Builder notify(LocationListener listener) {
            this.listener = listener;
            return this;
        }

        public LocationManager build() {
            return new LocationManager(this);
        }
    }
}
