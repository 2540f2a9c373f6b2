// Stand-in for com.yayandroid.locationmanager.configuration.LocationConfiguration (LocationManager
// library): how a LocationManager gets locations. Only the keep-tracking choice is used here.
package com.yayandroid.locationmanager.configuration;

public class LocationConfiguration {

    private final boolean keepTracking;

    LocationConfiguration(boolean keepTracking) {
        this.keepTracking = keepTracking;
    }

    /** True to keep reporting new locations after the first one. */
    public boolean keepTracking() {
        return keepTracking;
    }
}
