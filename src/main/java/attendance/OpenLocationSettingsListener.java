/*
 * Dialog button listener that starts the system location settings screen from the given
 * MainActivity, so the user can switch location on and come back. Which button fired is ignored.
 */
package attendance;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import top.qualador.presensi.MainActivity;

/**
 * Opens the phone's location settings, so that the user can turn location on.
 */
public final class OpenLocationSettingsListener implements DialogInterface.OnClickListener {

    /**
     * Held only so that the settings screen can be started from it.
     */
    public final MainActivity activity;

    public OpenLocationSettingsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // An implicit intent with an action and no data, so a started-intent check sees the action
        // and a null data part.
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
