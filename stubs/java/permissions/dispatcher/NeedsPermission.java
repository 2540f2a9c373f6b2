// Stand-in for permissions.dispatcher.NeedsPermission (PermissionsDispatcher library). It marks
// the method that runs once the permissions are held; the *PermissionsDispatcher classes call that
// method.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    String[] value();
}
