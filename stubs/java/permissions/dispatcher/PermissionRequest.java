// Stand-in for permissions.dispatcher.PermissionRequest (PermissionsDispatcher library): handed to
// an @OnShowRationale method so it can go on with the request or drop it.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
