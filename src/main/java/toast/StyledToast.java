package toast;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast whose text takes a style: its background, text colour and padding.
 */
public final class StyledToast {

    public final Toast toast;

    public StyledToast(Context context, CharSequence text, int duration, int styleRes) {
        TextView view = new TextView(context, null, 0, styleRes);
        view.setText(text);
        toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
    }

    public final void show() {
        toast.show();
    }
}
