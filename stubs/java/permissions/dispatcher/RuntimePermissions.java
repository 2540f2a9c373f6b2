// Stand-in for permissions.dispatcher.RuntimePermissions (PermissionsDispatcher library). It marks
// an Activity or Fragment whose *PermissionsDispatcher class is kept in the source tree.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
