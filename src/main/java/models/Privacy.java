package models;

/**
 * Reply with the privacy policy text.
 */
public class Privacy extends ErrorResponse {
    private String privacy;

    public String getPrivacy() {
        return privacy;
    }
}
