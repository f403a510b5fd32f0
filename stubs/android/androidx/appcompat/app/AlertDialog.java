/*
 * Stand-in for AndroidX AppCompat's AlertDialog: its Builder is android.app.AlertDialog's.
 */
package androidx.appcompat.app;

import android.content.Context;

public final class AlertDialog {

    /**
     * create() here yields an android.app.AlertDialog, unlike AppCompat, whose Builder makes its
     * own AlertDialog class.
     */
    public static final class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
