package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One answer option of a task or question; isChecked is the user's choice.
 */
public class Option implements Serializable, Cloneable {
    private String id;
    private String value;
    @SerializedName("is_checked")
    private boolean isChecked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * A shallow copy: the fields are strings and primitives, so the copy shares nothing mutable.
     */
    @Override
    public Option clone() throws CloneNotSupportedException {
        return (Option) super.clone();
    }
}
