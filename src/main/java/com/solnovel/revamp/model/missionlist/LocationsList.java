package com.solnovel.revamp.model.missionlist;

import java.io.Serializable;

import models.MissionLocation;

/**
 * A mission location (the same object as models.MissionLocation) with its distance from the user.
 * MissionsList parcels the list as Serializable.
 */
public class LocationsList extends MissionLocation {
    private Distance distance;

    public Distance getDistance() {
        return distance;
    }

    /**
     * A distance and its unit, e.g. 2.5 km.
     */
    public static class Distance implements Serializable {
        private String value;
        private String unit;

        public String getValue() {
            return value;
        }

        public String getUnit() {
            return unit;
        }
    }
}
