package permissioncheck;

import android.content.Context;

/**
 * Tells whether a permission is granted.
 */
public final class PermissionCheck {

    public static int check(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
