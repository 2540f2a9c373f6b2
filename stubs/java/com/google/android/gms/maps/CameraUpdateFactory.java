// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps Android API v2).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Unlike the real factory, which throws until the Maps SDK has been initialized, these methods can
 * be called at any time.
 */
public final class CameraUpdateFactory {

    /** The zoom range of the map. */
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    /**
     * The limits here are fixed at 2 and 21, while the real map's zoom limits can change with its
     * map type.
     */
    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                LatLng target = cameraPosition.target != null ? cameraPosition.target : map.getCameraPosition().target;
                return new CameraPosition(target, clampZoom(cameraPosition.zoom));
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return new CameraPosition(latLng, map.getCameraPosition().zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return new CameraPosition(latLng, clampZoom(zoom));
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return new CameraPosition(map.getCameraPosition().target, clampZoom(zoom));
            }
        };
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit in the map with padding
     * pixels left on each side. Like the real map, it needs the map to have been laid out.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                int width = map.getWidth() - 2 * padding;
                int height = map.getHeight() - 2 * padding;
                if (width <= 0 || height <= 0) {
                    throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
                }
                double unit = Projection.worldSize(0, map.getDensity());
                double west = Projection.x(bounds.southwest.longitude, unit);
                double east = Projection.x(bounds.northeast.longitude, unit);
                double spanX = east >= west ? east - west : east + unit - west;
                double north = Projection.y(bounds.northeast.latitude, unit);
                double south = Projection.y(bounds.southwest.latitude, unit);
                double spanY = south - north;
                double zoom = Math.log(Math.min(width / Math.max(spanX, 1e-9), height / Math.max(spanY, 1e-9))) / Math.log(2);
                double centerX = (west + spanX / 2) % unit;
                double centerY = (north + south) / 2;
                double longitude = centerX / unit * 360.0 - 180.0;
                double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centerY / unit))));
                return new CameraPosition(new LatLng(latitude, longitude), clampZoom((float) zoom));
            }
        };
    }
}
