/*
 * Robolectric test of photo mode from start to end. It saves settings as MainActivity would,
 * registers a back and a front camera, and feeds a 2x2 NV21 frame. It then renders the overlay to
 * a bitmap to check the mirroring, taps to send, and checks both the form the MockWebServer
 * receives and the toast shown. Native graphics mode makes drawing and JPEG compression produce
 * real pixels and bytes.
 */
package top.qualador.presensi;

import static org.junit.Assert.*;

import android.graphics.*;
import android.hardware.Camera;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePreviewActivityTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void frameShownMirroredAndATapSendsTheSavedScanWithIt() throws Exception {
        // The status Info should give a short toast in the toastinfo style.
        server.enqueue(new MockResponse().setBody("Sudahpesan_pisah_sbInfo"));
        // The address sits at the server root, so removing isi_scan.php leaves the bare host as
        // the base URL.
        MainActivityTest.saveSettings(server.url("/isi_scan.php").toString());
        MainActivityTest.prefs().edit().putString("qr_codena", "KELAS-7A").putString("latitude_client", "-6.2")
                .putString("longitude_client", "106.8").commit();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces back and camera 1 faces front, so the preview must open id 1.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        LivePreviewActivity activity = Robolectric.buildActivity(LivePreviewActivity.class).setup().get();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The preview keeps its camera private, so reflection reads it.
        Camera camera = ReflectionHelpers.getField(activity.preview, "camera");
        // A 2x2 frame, black on the left and white on the right, shows mirrored.
        MainActivityTest.feed(camera, 2, 2, new byte[]{0, -1, 0, -1, -128, -128});
        android.view.View overlay = activity.findViewById(R.id.graphic_overlay);
        // A 40x20 view with a 2x2 image gives scale 20. The image covers 40x40 and is shifted up
        // by 10, so row y 10 is inside the visible band.
        overlay.layout(0, 0, 40, 20);
        Bitmap drawn = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(drawn));
        // Unmirrored, the white column would cover x 20..40. Flipped about x 20 it covers 0..20,
        // so x 5 is white and x 35 is black.
        assertEquals(Color.WHITE, drawn.getPixel(5, 10));
        assertEquals(Color.BLACK, drawn.getPixel(35, 10));

        activity.preview.performClick();
        // The photo is a JPEG in Base64, which begins "/9j/".
        assertEquals("qr_code=KELAS-7A&latitude=-6.2&longitude=106.8&id_ntauna=2026&id_nisn=0051&foto=%2F9j%2F&password=rahasia",
                server.takeRequest().getBody().readUtf8().replaceAll("foto=%2F9j%2F[^&]+", "foto=%2F9j%2F"));
        // The reply comes back asynchronously. waitFor polls and idles the main looper until the
        // activity has finished.
        MainActivityTest.waitFor(activity::isFinishing);
        // Both sides are text plus background colour; the expected side is a TextView built in the
        // toastinfo style.
        assertEquals(MainActivityTest.toast("Sudah", R.style.toastinfo), MainActivityTest.toast());
    }
}
