package models;

import java.io.Serializable;

/**
 * One option of a Holder list; checked marks it as selected on screen.
 */
public class HolderItem implements Serializable {
    private String id;
    private String value;
    private boolean checked;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
