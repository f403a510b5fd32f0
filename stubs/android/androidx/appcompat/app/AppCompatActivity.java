/*
 * Stand-in for AndroidX AppCompat's activity: the base class of the app's activities.
 */
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Extends Activity directly, unlike AppCompat's, which extends FragmentActivity and requires an
 * AppCompat theme.
 */
public class AppCompatActivity extends Activity {
}
