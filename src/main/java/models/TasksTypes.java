package models;

import java.io.Serializable;

/**
 * One kind of task in a mission and how many of it there are.
 */
public class TasksTypes implements Serializable, Cloneable {
    private String text;
    private String icon;
    private int count;

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }

    public int getCount() {
        return count;
    }

    /**
     * A shallow copy: the fields are strings and primitives, so the copy shares nothing mutable.
     */
    @Override
    public TasksTypes clone() throws CloneNotSupportedException {
        return (TasksTypes) super.clone();
    }
}
