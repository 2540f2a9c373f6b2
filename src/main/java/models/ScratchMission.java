package models;

import com.google.gson.annotations.SerializedName;

/**
 * A scratch card: the image under the scratch layer and its texts.
 */
public class ScratchMission extends ErrorResponse {
    private String id;
    private String title;
    private String text;
    @SerializedName("hidden_image")
    private String hiddenImage;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getHiddenImage() {
        return hiddenImage;
    }
}
