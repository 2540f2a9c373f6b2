// Stand-in for permissions.dispatcher.GrantableRequest (PermissionsDispatcher library): a request
// that carries the call arguments and runs the call itself once the permissions are granted.
package permissions.dispatcher;

public interface GrantableRequest extends PermissionRequest {
    void grant();
}
