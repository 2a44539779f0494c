// Stand-in for EasyPermissions 1.x (pub.devrel:easypermissions; only the AndroidX 3.x is served): marks a method to run again once the permissions of its request code are all granted.
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
