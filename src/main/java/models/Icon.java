package models;

import java.io.Serializable;

/**
 * An icon shown on a mission.
 */
public class Icon implements Serializable, Cloneable {
    private String src;

    public String getSrc() {
        return src;
    }

    /**
     * A shallow copy: the fields are strings and primitives, so the copy shares nothing mutable.
     */
    @Override
    public Icon clone() throws CloneNotSupportedException {
        return (Icon) super.clone();
    }
}
