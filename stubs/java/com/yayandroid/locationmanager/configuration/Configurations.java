// Stand-in for com.yayandroid.locationmanager.configuration.Configurations (LocationManager
// library): ready-made configurations.
package com.yayandroid.locationmanager.configuration;

public final class Configurations {

    private Configurations() {
    }

    /**
     * A configuration that never shows a dialog: it neither asks for the permission nor for the
     * location settings, it only uses what the device already allows.
     */
    public static LocationConfiguration silentConfiguration(boolean keepTracking) {
        return new LocationConfiguration(keepTracking);
    }
}
