package models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to sign-in, sign-up and the password and e-mail calls: the user's data, a deep link to
 * open (redirect) and which screen comes next.
 */
public class LoginResponse extends ErrorResponse {
    @SerializedName("user_id")
    private String userId;
    private String name;
    private String email;
    private String phone;
    private String picture;
    private String redirect;
    @SerializedName("confirm_email")
    private boolean confirmEmail;
    @SerializedName("auth_facebook")
    private boolean authFacebook;
    private boolean showtokenscreen;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPicture() {
        return picture;
    }

    public String getRedirect() {
        return redirect;
    }

    public boolean isConfirmEmail() {
        return confirmEmail;
    }

    public boolean isAuthFacebook() {
        return authFacebook;
    }

    public boolean isShowtokenscreen() {
        return showtokenscreen;
    }
}
