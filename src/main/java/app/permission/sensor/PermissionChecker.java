/*
 * Checks a single runtime permission through the support library. A null activity or permission
 * yields false without asking the system.
 */
package app.permission.sensor;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {

    public static boolean hasPermission(Activity activity, String permission) {
        return activity != null && permission != null
                && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
