/*
 * Stand-in for AndroidX Core's ContextCompat: the member the app calls, over the context's own.
 */
package androidx.core.content;

import android.content.Context;

public final class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // Needs API 23 for Context.checkSelfPermission, whereas AndroidX calls checkPermission
        // with the process ids, which also works earlier.
        return context.checkSelfPermission(permission);
    }
}
