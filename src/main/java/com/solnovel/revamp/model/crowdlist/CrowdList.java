/*
 * Gson fills this wrapper from a JSON object with two arrays, mycrowd and allcrowd, each turned
 * into a list of its own element type. Callers pick whichever list they need through the getters.
 */
package com.solnovel.revamp.model.crowdlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CrowdList {

    /**
     * The Java field name differs from the JSON key; the annotation alone binds them. It stays
     * null when the key is absent.
     */
    @SerializedName("mycrowd")
    @Expose
    private List<MyCrowd> myCrowd = null;
    @SerializedName("allcrowd")
    @Expose
    private List<AllCrowd> allCrowd = null;

    public List<MyCrowd> getMyCrowd() {
        return myCrowd;
    }

    public void setMyCrowd(List<MyCrowd> myCrowd) {
        this.myCrowd = myCrowd;
    }

    public List<AllCrowd> getAllCrowd() {
        return allCrowd;
    }

    public void setAllCrowd(List<AllCrowd> allCrowd) {
        this.allCrowd = allCrowd;
    }

}
