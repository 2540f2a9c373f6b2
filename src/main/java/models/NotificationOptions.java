package models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The options of a question, built by NotificationOptionsDeserializer from an id-to-value object.
 */
public class NotificationOptions implements Serializable {
    private ArrayList<Option> options;

    public ArrayList<Option> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<Option> options) {
        this.options = options;
    }
}
