package models;

import java.io.Serializable;

/**
 * An item with an id, a name and an icon.
 */
public class NameIconId implements Serializable {
    private String id;
    private String name;
    private String icon;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
