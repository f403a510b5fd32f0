/*
 * Photo-mode screen. It runs CameraSourcePreview and, on a tap, sends the QR code, location and
 * account fields that MainActivity saved in the datake preferences, with the current frame as a
 * Base64 JPEG. The server address is decrypted from the same preferences through a MainActivity
 * object that is never started. The activity is its own Retrofit callback: a reply, a failed call
 * or an error while building the request each shows a toast or nothing, then finishes the
 * activity.
 */
package top.qualador.presensi;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import androidx.appcompat.app.AppCompatActivity;
import attendance.ScanService;
import io.github.muddz.styleabletoast.StyleableToast;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Photo mode: a tap sends the scan that MainActivity saved, with the frame on screen as the photo.
 */
public class LivePreviewActivity extends AppCompatActivity implements Callback<ResponseBody> {

    // The statuses that show a toast, and their styles; Berhasil and Info show it short.
    static final String[] STATUSES = {"Berhasil", "Info", "Error", "Warning"};
    /**
     * Paired with STATUSES by index.
     */
    static final int[] STYLES = {R.style.toastberhasil, R.style.toastinfo, R.style.toasterror, R.style.toastwarning};

    public CameraSourcePreview preview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_preview);
        preview = findViewById(R.id.preview_view);
        preview.setOnClickListener(v -> send());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is opened on resume and released on pause, so it is free while this screen is
        // hidden.
        preview.start();
    }

    @Override
    public void onPause() {
        preview.stop();
        super.onPause();
    }

    public final void send() {
        // Until the first preview frame arrives, a tap does nothing.
        if (preview.frame == null) {
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG at quality 90. The Base64 of a JPEG always begins with /9j/, which the test relies
        // on.
        preview.frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The same file and keys that MainActivity writes. A missing key gives null, and Retrofit
        // leaves that field out of the form.
        SharedPreferences preferences = getSharedPreferences("datake", MODE_PRIVATE);
        try {
            // Built only to reach decrypt and secretKey. The activity is never started.
            MainActivity main = new MainActivity();
            String baseUrl = main.decrypt(preferences.getString("_key_app", null), main.secretKey);
            new Retrofit.Builder().baseUrl((baseUrl + "?time=" + System.currentTimeMillis()).replace("isi_scan.php", ""))
                    .addConverterFactory(ScalarsConverterFactory.create()).build().create(ScanService.class)
                    .submitScan(preferences.getString("qr_codena", null), preferences.getString("latitude_client", null),
                            preferences.getString("longitude_client", null), preferences.getString("id_ntauna", null),
                            preferences.getString("id_nisn", null), Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP),
                            preferences.getString("password", null))
                    .enqueue(this);
        } catch (Exception e) {
            // Any exception while building or queueing the request is reported like a connection
            // failure, with a null call.
            onFailure(null, e);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A long toast in the link-error style, then the screen closes.
        StyleableToast.makeText(this, "Gagal koneksi ke server, cek link anda", Toast.LENGTH_LONG, R.style.toastlinkerror).show();
        finish();
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            // A reply is message, then the separator pesan_pisah_sb, then status. body() is null
            // for an HTTP error, and a body without the separator makes parts[1] throw. Both cases
            // are caught below and show no toast.
            String[] parts = response.body().string().split("pesan_pisah_sb");
            // An unknown status gives -1, and no toast is shown.
            int i = Arrays.asList(STATUSES).indexOf(parts[1]);
            if (i >= 0) {
                // i / 2 maps Berhasil and Info (0 and 1) to 0, Toast.LENGTH_SHORT, and Error and
                // Warning (2 and 3) to 1, Toast.LENGTH_LONG.
                StyleableToast.makeText(this, parts[0], i / 2, STYLES[i]).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The activity finishes whatever the reply was.
        finish();
    }
}
