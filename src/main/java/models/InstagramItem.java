package models;

import com.google.gson.annotations.SerializedName;

/**
 * One post of the user's Instagram media list.
 */
public class InstagramItem {
    private String id;
    private String type;
    private String link;
    @SerializedName("images")
    private InstagramImage instagramImage;
    @SerializedName("caption")
    private Caption instagramImageCaption;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public InstagramImage getInstagramImage() {
        return instagramImage;
    }

    public Caption getInstagramImageCaption() {
        return instagramImageCaption;
    }

    /**
     * The post's caption object; only its text is read.
     */
    public static class Caption {
        private String text;

        public String getText() {
            return text;
        }
    }
}
