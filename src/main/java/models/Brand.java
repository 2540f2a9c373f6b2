package models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A reward brand and its reward cards.
 */
public class Brand extends NameIconId implements Serializable {
    private ArrayList<Card> cards;

    public ArrayList<Card> getCards() {
        return cards;
    }
}
