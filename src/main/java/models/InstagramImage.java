/*
 * Gson model for the image variants of an Instagram item: thumbnail, standard resolution and low
 * resolution. Each variant is an InstagramImageDetails mapped from its own key.
 */
package models;

import com.google.gson.annotations.SerializedName;

public class InstagramImage {
    /**
     * Any variant missing from the JSON stays null, so callers must check it before use.
     */
    @SerializedName("thumbnail")
    private InstagramImageDetails thumbnail;
    /**
     * The annotation is needed here because the JSON key standard_resolution differs from the
     * field name.
     */
    @SerializedName("standard_resolution")
    private InstagramImageDetails standardResolution;
    @SerializedName("low_resolution")
    private InstagramImageDetails lowResolution;

    public InstagramImageDetails getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(InstagramImageDetails thumbnail) {
        this.thumbnail = thumbnail;
    }


    public InstagramImageDetails getStandardResolution() {
        return standardResolution;
    }

    public void setStandardResolution(InstagramImageDetails standardResolution) {
        this.standardResolution = standardResolution;
    }

    public InstagramImageDetails getLowResolution() {
        return lowResolution;
    }

    public void setLowResolution(InstagramImageDetails lowResolution) {
        this.lowResolution = lowResolution;
    }
}
