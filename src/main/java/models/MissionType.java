package models;

import java.io.Serializable;

/**
 * The type of a mission, read by MissionTypeDeserializer (a bare string is the icon).
 */
public class MissionType implements Serializable, Cloneable {
    private String name;
    private String icon;

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * A shallow copy: the fields are strings and primitives, so the copy shares nothing mutable.
     */
    @Override
    public MissionType clone() throws CloneNotSupportedException {
        return (MissionType) super.clone();
    }
}
