package models;

import java.io.Serializable;

/**
 * The bonus line shown on a mission.
 */
public class Bonus implements Serializable, Cloneable {
    private String text;

    public String getText() {
        return text;
    }

    /**
     * A shallow copy: the fields are strings and primitives, so the copy shares nothing mutable.
     */
    @Override
    public Bonus clone() throws CloneNotSupportedException {
        return (Bonus) super.clone();
    }
}
