package activity;

import android.app.Activity;

/**
 * The base class of the app's activities.
 */
public class CompatActivity extends Activity {
}
