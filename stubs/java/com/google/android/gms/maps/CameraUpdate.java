// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps Android API v2): a camera move
// made by CameraUpdateFactory and applied by GoogleMap.moveCamera or animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera position after this move, from the map's current one. */
    abstract CameraPosition apply(GoogleMap map);
}
