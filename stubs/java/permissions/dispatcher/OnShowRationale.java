// Stand-in for permissions.dispatcher.OnShowRationale (PermissionsDispatcher library). It marks
// the method that explains why the permissions are needed; the *PermissionsDispatcher classes call
// that method.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnShowRationale {
    String[] value();
}
