// Stand-in for com.google.android.gms.maps.model.Circle (Google Maps Android API v2): a circle kept
// on its map.
package com.google.android.gms.maps.model;

public final class Circle {

    private double radius;

    /** Made by GoogleMap.addCircle. */
    public Circle(CircleOptions options) {
        this.radius = options.radius;
    }

    /** In metres. */
    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
