/*
 * Stand-in for AndroidX Core's ActivityCompat: the members the app calls, over the activity's own.
 */
package androidx.core.app;

import android.app.Activity;

public final class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Calls Activity.requestPermissions, which exists from API 23 only. On older devices
        // AndroidX instead reports the current grants to onRequestPermissionsResult.
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
