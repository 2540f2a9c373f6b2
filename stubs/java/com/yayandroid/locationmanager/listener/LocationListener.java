// Stand-in for com.yayandroid.locationmanager.listener.LocationListener (LocationManager library):
// the callbacks a LocationManager reports to.
package com.yayandroid.locationmanager.listener;

import android.location.Location;
import android.os.Bundle;

public interface LocationListener {
    /** processType tells which step of getting a location is running. */
    void onProcessTypeChanged(int processType);

    void onLocationChanged(Location location);

    /** type tells why no location could be got. */
    void onLocationFailed(int type);

    void onPermissionGranted(boolean alreadyHadPermission);

    void onStatusChanged(String provider, int status, Bundle extras);

    void onProviderEnabled(String provider);

    void onProviderDisabled(String provider);
}
