package models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A reward category and its brands.
 */
public class RewardCategory implements Serializable {
    private String id;
    private String name;
    private String icon;
    private ArrayList<Brand> brands;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public ArrayList<Brand> getBrands() {
        return brands;
    }
}
