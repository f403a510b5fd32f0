/*
 * Robolectric tests that drive MainActivity as a user would. They grant or refuse permissions, put
 * a QR code before the scanner's camera, and check what the MockWebServer receives, which toast or
 * dialog appears, and which activity or settings screen is started next. The static helpers are
 * shared with LivePreviewActivityTest: saveSettings and prefs fill the datake preferences, feed
 * and scan push NV21 frames through the shadow camera, and waitFor, toast, click and started read
 * the results. setUp gives every test a GPS fix and a server address before any activity is built.
 */
package top.qualador.presensi;

import static android.Manifest.permission.*;
import static android.content.DialogInterface.*;
import static android.location.LocationManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.security.MessageDigest;
import java.util.*;
import java.util.function.BooleanSupplier;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * The shadow of the application's LocationManager, through which tests set last known fixes
     * and enabled providers.
     */
    final ShadowLocationManager locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));

    @Before
    public void setUp() throws Exception {
        // The shadow MediaPlayer rejects a data source it has no media info for, and this provider
        // answers every source with empty info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Latitude -6.2 and longitude 106.8, the values the expected form bodies carry.
        locations.setLastKnownLocation(GPS_PROVIDER, location(-6.2));
        // The address is under /absen/, so the recorded path shows whether the base URL kept its
        // folder.
        saveSettings(server.url("/absen/isi_scan.php").toString());
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("datake", Context.MODE_PRIVATE);
    }

    // The larger app writes the settings, the address encrypted as MainActivity.decrypt expects.
    static void saveSettings(String address) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        // The SHA-256 digest of the key text is a 32-byte, 256-bit AES key. The cipher text is
        // stored as Base64 under _key_app, the form decrypt reads.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest("YOUR_SECRET_KEY".getBytes()), "AES"));
        // These account fields end every expected form body. commit writes synchronously, so an
        // activity built next reads them.
        prefs().edit().putString("_key_app", Base64.getEncoder().encodeToString(cipher.doFinal(address.getBytes())))
                .putString("id_ntauna", "2026").putString("id_nisn", "0051").putString("password", "rahasia").commit();
    }

    static Location location(double latitude) {
        // The provider name is left empty, since only the coordinates are read.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(106.8);
        return location;
    }

    static void feed(Camera camera, int width, int height, byte[] nv21) {
        Camera.Parameters parameters = camera.getParameters();
        // The preview size tells the receiving callback how to read the bytes, so it is set before
        // the frame is delivered.
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
        // Calls the camera's current preview callback directly, on this thread.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    // A tap on the scanner, which scans again, then a QR code before the camera.
    static void scan(MainActivity activity) throws Exception {
        activity.findViewById(R.id.scanner_view).performClick();
        BitMatrix code = new QRCodeWriter().encode("KELAS-7A", BarcodeFormat.QR_CODE, 240, 240);
        // 240 * 360 bytes is the NV21 size for 240x240: a 57600-byte Y plane plus 28800 chroma
        // bytes left at zero. Only Y is read by the QR decoder.
        byte[] nv21 = new byte[240 * 360];
        for (int i = 0; i < 240 * 240; i++) {
            // Dark modules become Y 0 and light ones Y 255, which the cast stores as -1. Pixel i
            // sits at column i % 240 and row i / 240.
            nv21[i] = (byte) (code.get(i % 240, i / 240) ? 0 : 255);
        }
        feed(camera(activity), 240, 240, nv21);
    }

    static Camera camera(MainActivity activity) {
        // The scanner keeps its camera private, so reflection reads it. It is null while released.
        return ReflectionHelpers.getField(activity.codeScanner, "camera");
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds. Each round idles the main looper so
        // posted callbacks run, and the final assert fails if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    // The text and background colour of the latest toast, or of a text in a style.
    static String toast(Object... textAndStyle) {
        // Relies on toast views being TextViews with a ColorDrawable background, as the
        // StyleableToast stub makes them.
        TextView view = textAndStyle.length == 0 ? (TextView) ShadowToast.getLatestToast().getView()
                : new TextView(RuntimeEnvironment.getApplication(), null, 0, (Integer) textAndStyle[1]);
        // Text, a space, then the background colour as a signed int; the expected and actual
        // values are built the same way.
        return (textAndStyle.length == 0 ? view.getText() : textAndStyle[0]) + " " + ((ColorDrawable) view.getBackground()).getColor();
    }

    static AlertDialog click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idles the main looper after the click, so whatever the listener posts has run before the
        // test goes on.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static String started(Activity activity) {
        // Each call consumes the next started intent, so repeated calls walk through them in
        // order. An explicit intent gives its short class name, an implicit one its action and
        // data.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() == null ? intent.getAction() + " " + intent.getData() : intent.getComponent().getShortClassName();
    }

    ActivityController<MainActivity> start(String... granted) {
        // Permissions are granted before the activity is built, so its onCreate already sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void startsFullScreenAsksPermissionsAndScansOnChosenCamera() {
        // With nothing granted, the first request is for the camera.
        assertEquals(CAMERA, shadowOf(start().get()).getLastRequestedPermission().requestedPermissions[0]);
        // With kam_scan set, the scanner is expected to open camera 0.
        prefs().edit().putBoolean("kam_scan", true).commit();
        MainActivity activity = start(CAMERA).get();
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Once the camera is granted, location is the next permission asked for.
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(activity)).isPreviewing());
    }

    @Test
    public void scanIsSentAndEachReplyShown() throws Exception {
        MainActivity activity = start(CAMERA, ACCESS_FINE_LOCATION).get();
        // Each reply body is paired with the toast it should leave: the four known statuses in
        // their styles, an unknown status or a body without separator with no toast, and an HTTP
        // 500 as its code in the Berhasil style. The empty entry is for a server already shut down
        // and should give the connection-failure toast.
        Object[][] replies = {
                {"Tercatatpesan_pisah_sbBerhasil", toast("Tercatat", R.style.toastberhasil)},
                {"Salahpesan_pisah_sbError", toast("Salah", R.style.toasterror)},
                {"Kosongpesan_pisah_sbWarning", toast("Kosong", R.style.toastwarning)},
                {"Sudahpesan_pisah_sbInfo", toast("Sudah", R.style.toastinfo)},
                {"Apapesan_pisah_sbLain", null},
                {"Halaman galat", null},
                {null, toast("500", R.style.toastberhasil)},
                {"", toast("Gagal koneksi ke server, cek link anda", R.style.toastlinkerror)}};
        for (Object[] reply : replies) {
            ShadowToast.reset();
            // Both sides are the same interned literal, so == matches only the last entry.
            // Shutting the server down makes that scan fail to connect.
            if (reply[0] == "") {
                server.shutdown();
            }
            server.enqueue(reply[0] == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody((String) reply[0]));
            scan(activity);
            // The animation holder shows while a reply is awaited and goes back to GONE once the
            // reply is handled.
            assertEquals(View.VISIBLE, activity.tempat_animasi.getVisibility());
            if (reply == replies[0]) {
                RecordedRequest request = server.takeRequest();
                // Only the first request is checked: foto is empty outside photo mode, and the
                // account fields come from saveSettings.
                assertEquals("/absen/isi_scan.php qr_code=KELAS-7A&latitude=-6.2&longitude=106.8&id_ntauna=2026&id_nisn=0051&foto=&password=rahasia",
                        request.getPath() + " " + request.getBody().readUtf8());
            }
            waitFor(() -> activity.tempat_animasi.getVisibility() == View.GONE);
            // For the no-toast cases the latest toast must be null, which works because
            // ShadowToast is reset at the top of each round.
            assertEquals(reply[1], reply[1] == null ? ShadowToast.getLatestToast() : toast());
            // After every reply, failure included, the scanner is previewing again.
            assertTrue(shadowOf(camera(activity)).isPreviewing());
        }
    }

    @Test
    public void scanInPhotoModeIsSavedAndHandedOnAndATapScansAgain() throws Exception {
        // ngupa_pahu turns on photo mode.
        prefs().edit().putBoolean("ngupa_pahu", true).commit();
        MainActivity activity = start(CAMERA, ACCESS_FINE_LOCATION).get();
        scan(activity);
        // In photo mode the code and location are saved for LivePreviewActivity rather than sent.
        assertEquals("KELAS-7A", prefs().getString("qr_codena", ""));
        assertEquals("-6.2106.8", prefs().getString("latitude_client", "") + prefs().getString("longitude_client", ""));
        assertEquals(".LivePreviewActivity", started(activity));
        // The scan leaves the scanner stopped, and a tap on its view starts it again.
        assertFalse(shadowOf(camera(activity)).isPreviewing());
        activity.findViewById(R.id.scanner_view).performClick();
        assertTrue(shadowOf(camera(activity)).isPreviewing());
    }

    @Test
    public void scanTakesTheLocationFirst() throws Exception {
        prefs().edit().putBoolean("ngupa_pahu", true).commit();
        // Only the camera is granted, so the first scan has to ask for location.
        MainActivity activity = start(CAMERA).get();
        Object onCreate = shadowOf(activity).getLastRequestedPermission();
        scan(activity);
        // A new request object shows the scan asked again rather than using a fix.
        assertNotSame(onCreate, shadowOf(activity).getLastRequestedPermission());

        // With coarse location granted and only a network fix, the latitude 1.5 on screen shows
        // that the network provider is used when GPS has nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION);
        locations.setLastKnownLocation(GPS_PROVIDER, null);
        locations.setLastKnownLocation(NETWORK_PROVIDER, location(1.5));
        scan(activity);
        assertEquals("1.5", activity.latitudeView.getText().toString());
        // With no last known fix anywhere, a toast reports that no location could be had.
        locations.setLastKnownLocation(NETWORK_PROVIDER, null);
        scan(activity);
        assertTrue(toast().startsWith("Tidak bisa mendapatkan lokasi"));

        // With GPS disabled, the scan shows the Aktifkan lokasi dulu dialog, whose positive button
        // opens the location settings.
        locations.setProviderEnabled(GPS_PROVIDER, false);
        scan(activity);
        assertEquals("Aktifkan lokasi dulu", shadowOf(click(BUTTON_POSITIVE)).getMessage());
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS null", started(activity));
        // Only the scan with a location was handed on.
        assertEquals(".LivePreviewActivity", started(activity));
        assertNotEquals(".LivePreviewActivity", started(activity));
    }

    @Test
    public void permissionAnswers() throws Exception {
        // Built with nothing granted. The camera grant is added afterwards and the answer to
        // request code 1 is delivered by hand.
        ActivityController<MainActivity> controller = start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        controller.get().onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        scan(activity);
        var location = shadowOf(activity).getLastRequestedPermission();
        // Refusing location with -1, PERMISSION_DENIED, shows no dialog.
        activity.onRequestPermissionsResult(location.requestCode, location.requestedPermissions, new int[]{-1});
        assertNull(ShadowDialog.getLatestDialog());

        // With the rationale flag set, an empty answer to request 1 shows the Ijin Aplikasi
        // dialog, whose positive button asks again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        Object before = shadowOf(activity).getLastRequestedPermission();
        assertEquals("Ijin Aplikasi", shadowOf(click(BUTTON_POSITIVE)).getTitle());
        assertNotSame(before, shadowOf(activity).getLastRequestedPermission());

        // Without a rationale, a refused camera leads through the dialog to this package's app
        // details settings, and the scanner finishes.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        activity.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{-1});
        click(BUTTON_POSITIVE);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:top.qualador.presensi", started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOpensDashboardWhoseButtonOpensTheScanner() {
        MainActivity activity = start(CAMERA).get();
        // Back finishes the scanner and starts dashboard, which is then built from that same
        // intent.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Activity board = Robolectric.buildActivity(dashboard.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((ViewGroup) board.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(".MainActivity", started(board));
    }

    @Test
    public void switchCameraAndPauseReleaseAndRestartTheScanner() {
        // Tapping the fourth child of the latitude view's parent switches cameras. The scanner is
        // expected to end previewing on camera 0.
        ActivityController<MainActivity> controller = start(CAMERA);
        ((ViewGroup) controller.get().latitudeView.getParent()).getChildAt(3).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera camera = camera(controller.get());
        assertTrue(shadowOf(camera).isPreviewing());
        // Pausing releases the camera, and resuming opens a new one that previews.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        assertTrue(shadowOf(camera(controller.get())).isPreviewing());
    }
}
