package permission;

import android.Manifest;
import android.app.Activity;

/**
 * Asks the user for permissions.
 */
public final class PermissionRequester {

    public static void request(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    // Whether Android would explain the camera permission before asking again.
    public static boolean shouldShowRationale(Activity activity) {
        return activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
    }
}
