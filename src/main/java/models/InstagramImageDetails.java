package models;

/**
 * One size of an Instagram image.
 */
public class InstagramImageDetails {
    private String url;

    public String getUrl() {
        return url;
    }
}
