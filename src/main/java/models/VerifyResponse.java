/*
 * Gson-mapped verification response that adds micro text and review alert text, read from
 * micro_text and review_alert_text, to the ErrorResponse fields; either is null when absent from
 * the JSON.
 */
package models;

import com.google.gson.annotations.SerializedName;

public class VerifyResponse extends ErrorResponse {
    @SerializedName("micro_text")
    private String microText;

    @SerializedName("review_alert_text")
    private String reviewAlertText;

    public String getMicroText() {
        return microText;
    }

    public void setMicroText(String microText) {
        this.microText = microText;
    }

    public String getReviewAlertText() {
        return reviewAlertText;
    }

    public void setReviewAlertText(String reviewAlertText) {
        this.reviewAlertText = reviewAlertText;
    }
}
