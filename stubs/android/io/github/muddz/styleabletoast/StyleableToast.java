/*
 * Stand-in for the StyleableToast library: a toast whose text takes a style, its background, text
 * colour and padding.
 */
package io.github.muddz.styleabletoast;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public final class StyleableToast {

    /**
     * Returns a plain Toast whose TextView takes the style as its default style, unlike the
     * library, which returns a StyleableToast that reads its own attributes from the style.
     */
    public static Toast makeText(Context context, String text, int length, int style) {
        TextView view = new TextView(context, null, 0, style);
        view.setText(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(length);
        return toast;
    }
}
