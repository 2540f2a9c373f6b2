package models;

import com.google.gson.annotations.SerializedName;

/**
 * The err_params object of a reply: how to show the error (type toast or input) and its texts,
 * the social account type to sign in with, and whether to ask for an e-mail.
 */
public class ErrorParams {
    private String type;
    private String title;
    private String message;
    private String text;
    private String toast;
    @SerializedName("confirm_message")
    private String confirmMessage;
    @SerializedName("account_type")
    private String accountType;
    @SerializedName("get_email")
    private boolean getEmail;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getText() {
        return text;
    }

    public String getToast() {
        return toast;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    public String getAccountType() {
        return accountType;
    }

    public boolean isGetEmail() {
        return getEmail;
    }
}
