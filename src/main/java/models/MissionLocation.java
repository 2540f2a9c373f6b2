package models;

import java.io.Serializable;

/**
 * A place where a mission can be done. Coordinates are kept as the strings the server sends.
 */
public class MissionLocation implements Serializable, Cloneable {
    private String id;
    private String name;
    private String latitude;
    private String longitude;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * A shallow copy: the fields are strings and primitives, so the copy shares nothing mutable.
     */
    @Override
    public MissionLocation clone() throws CloneNotSupportedException {
        return (MissionLocation) super.clone();
    }
}
