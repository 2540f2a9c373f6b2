// Stand-in for com.google.android.gms.maps.model.VisibleRegion (Google Maps Android API v2): the
// part of the map on screen, as the rectangle around it.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
