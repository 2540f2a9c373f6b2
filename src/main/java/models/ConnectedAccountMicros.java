package models;

import java.io.Serializable;

/**
 * The short text shown under each linkable social account.
 */
public class ConnectedAccountMicros implements Serializable {
    private String facebook;
    private String twitter;
    private String google;

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getGoogle() {
        return google;
    }
}
