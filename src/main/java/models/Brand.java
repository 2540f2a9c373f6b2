package models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A reward brand and its reward cards.
 */
public class Brand implements Serializable {
    private String id;
    private String name;
    private String icon;
    private ArrayList<Card> cards;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public ArrayList<Card> getCards() {
        return cards;
    }
}
