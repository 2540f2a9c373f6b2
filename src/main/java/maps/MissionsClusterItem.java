/*
 * Marker data for the map clustering library: a mutable LatLng position plus the missions at that
 * spot. MissionsClusterRenderer reads the missions to draw the icon and stores the item under its
 * position after rendering.
 */
package maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;

import models.Mission;

public class MissionsClusterItem implements ClusterItem {
    private LatLng latlng;
    private int missionsCount;
    /**
     * Missions at this position; null until setMissions is called, which the renderer checks
     * before reading it.
     */
    private ArrayList<Mission> missions;

    public MissionsClusterItem(double lat, double lng) {
        latlng = new LatLng(lat, lng);
    }

    /**
     * Keeps the given LatLng reference rather than building a new one.
     */
    public MissionsClusterItem(LatLng latlng) {
        this.latlng = latlng;
    }

    /**
     * The clustering library places and groups the item by this position, and the renderer uses it
     * as the map key.
     */
    @Override
    public LatLng getPosition() {
        return latlng;
    }

    public void setPosition(LatLng latlng) {
        this.latlng = latlng;
    }

    public int getMissionsCount() {
        return 0;
    }

    public void setMissionsCount(int missionsCount) {
        this.missionsCount = missionsCount;
    }

    public ArrayList<Mission> getMissions() {
        return missions;
    }

    public void setMissions(ArrayList<Mission> missions) {
        this.missions = missions;
    }


}
