/*
 * Stand-in for AndroidX AppCompat's AlertDialog, which no registry here serves: the Builder members
 * that the app calls, under the names it calls them, over android.app.AlertDialog.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public final class AlertDialog {

    /** d the title, f the message, k whether Back cancels the dialog. */
    public static final class Params {
        public CharSequence d, f;
        public boolean k = true;
    }

    public static final class Builder {
        public final Params a = new Params();
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        // c the positive button, b the negative one, a() creates the dialog.
        public void c(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
        }

        public void b(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
        }

        public android.app.AlertDialog a() {
            return builder.setTitle(a.d).setMessage(a.f).setCancelable(a.k).create();
        }
    }
}
