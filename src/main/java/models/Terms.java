package models;

/**
 * Reply with the terms of use text.
 */
public class Terms extends ErrorResponse {
    private String terms;

    public String getTerms() {
        return terms;
    }
}
