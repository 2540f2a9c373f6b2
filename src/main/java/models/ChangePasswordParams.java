/*
 * Adds the old and new passwords to the base request parameters; the caller sets both, and nothing
 * here checks them.
 */
package models;

/**
 * Request parameters for a password change.
 */
public class ChangePasswordParams extends RequestParams {
    private String oldPassword;
    private String newPassword;

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
