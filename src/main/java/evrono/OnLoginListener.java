/*
 * Adds callbacks for login success, with token and permission sets, and for cancellation.
 */
package evrono;

import java.util.Set;

public interface OnLoginListener extends OnErrorListener {
    void onLogin(String accessToken, Set<String> acceptedPermissions, Set<String> declinedPermissions);
    void onCancel();
}
