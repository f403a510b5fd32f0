/*
 * The launcher activity is resolved through the package manager rather than named, so whichever
 * activity the manifest marks as launcher is the one drawn.
 */
package top.qualador.presensi;

import android.content.Intent;
import android.graphics.*;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

// Starts the launcher activity as Android would, nothing granted, and writes a screenshot of its
// window to target/start.png. Not in the default test run: mvn test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("top.qualador.presensi");
        // The class is loaded by name from the launch intent's component, and asSubclass throws if
        // it is not an Activity.
        View window = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class),
                launch).setup().get().getWindow().getDecorView();
        // The decor view has a size only once setup has laid it out; a zero width or height makes
        // createBitmap throw.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // The path is relative to the working directory, so the target folder must already exist
        // there or the stream cannot be opened.
        screenshot.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/start.png"));
    }
}
