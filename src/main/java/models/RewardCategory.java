package models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A reward category and its brands.
 */
public class RewardCategory extends NameIconId implements Serializable {
    private ArrayList<Brand> brands;

    public ArrayList<Brand> getBrands() {
        return brands;
    }
}
