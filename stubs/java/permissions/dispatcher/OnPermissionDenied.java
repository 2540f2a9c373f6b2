// Stand-in for permissions.dispatcher.OnPermissionDenied (PermissionsDispatcher library). It marks
// the method called when the user denies the permissions; the *PermissionsDispatcher classes call
// that method.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnPermissionDenied {
    String[] value();
}
