package models;

import java.io.Serializable;

/**
 * What a mission pays: value and unit (e.g. points), with its text and icon.
 */
public class Reward implements Serializable, Cloneable {
    private String type;
    private String value;
    private String unit;
    private String text;
    private String icon;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * A shallow copy: the fields are strings and primitives, so the copy shares nothing mutable.
     */
    @Override
    public Reward clone() throws CloneNotSupportedException {
        return (Reward) super.clone();
    }
}
