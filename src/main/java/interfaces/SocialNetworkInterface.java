/*
 * Callbacks for social-network actions: login yields a User, publish yields a message, success
 * takes varargs, and failure arrives as a String, a Throwable or declined permissions.
 */
package interfaces;

import models.User;

public interface SocialNetworkInterface {

	public void onLogin(User user);

	public void onPublish(String message);

	public void onNotAcceptingPermissions();

	public void onFail(String error);

	public void onException(Throwable throwable);

    public void onSuccess(Object... data);

}
