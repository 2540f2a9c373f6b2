package models;

/**
 * Request parameters for the club calls; code is the club's join code.
 */
public class ClubsParams extends RequestParams {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
