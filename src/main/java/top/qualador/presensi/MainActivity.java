/*
 * Scans a QR code with the camera, attaches the device's last known location, and then takes one
 * of two paths. It either hands both to LivePreviewActivity through shared preferences, or sends
 * them with stored account values to a server whose base URL is decrypted from preferences.
 * onCreate wires the scanner, its decode callback and the permission requests, and the decode
 * callback chooses the path by the "ngupa_pahu" flag. The server reply is split into a message and
 * a status, which choose a sound and a toast style. cameraFacing is the camera index shared by
 * every startPreview/setCamera pair: after each server outcome, in onResume, on a scanner-view tap
 * and in cepe_kamera.
 */
package top.qualador.presensi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import attendance.CancelClickListener;
import attendance.OpenLocationSettingsListener;
import attendance.ScanService;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.Response;

import com.google.zxing.Result;

import io.github.muddz.styleabletoast.StyleableToast;

public class MainActivity extends AppCompatActivity {

    public static final int DEFAULT_MODE = 0;

    /**
     * Server base URL, decrypted in onCreate from the "_key_app" preference; it stays null if
     * decryption throws, because the failure is only logged.
     */
    public String baseUrl;
    public SharedPreferences preferences;
    /**
     * Set only when camera permission is already granted during creation, or in the grant callback
     * just before recreate(); it gates the decode wiring and the release in onPause.
     */
    public boolean cameraReady = false;

    public CodeScanner codeScanner;
    public TextView latitudeView, longitudeView;
    /**
     * Last resolved coordinates, stored as String.valueOf of the location's degrees.
     */
    public String latitude, longitude;
    public LocationManager locationManager;
    public Animation myAnimation;
    public View tempat_animasi;
    public ImageView imgCapture;

    /**
     * Passphrase that decrypt hashes into the AES key for baseUrl.
     */
    public String secretKey = "YOUR_SECRET_KEY";
    /**
     * Camera index passed to every setCamera call; onCreate sets it from "kam_scan" (true gives 0,
     * false gives 1), and cepe_kamera toggles it.
     */
    public int cameraFacing = 1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // One private preferences store holds the settings and account values read here and the
        // scan values written for LivePreviewActivity.
        preferences = getSharedPreferences("datake", Context.MODE_PRIVATE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            // A failure here is only printed, so creation continues with baseUrl left null.
            baseUrl = decrypt(preferences.getString("_key_app", null), secretKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The current time in milliseconds is appended, so the URL differs on each creation. The
        // scan's client removes "isi_scan.php" but keeps the "?time=" suffix.
        final String alamat_web = baseUrl+"?time="+System.currentTimeMillis();
        // Android takes one request at a time: without the camera, both are asked for below.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        }

        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        // The scanner is bound to its view before any permission is known, because onResume and
        // cepe_kamera use codeScanner on every path.
        codeScanner = new CodeScanner(this, scannerView);

        latitudeView = findViewById(R.id.txt_lati);
        longitudeView = findViewById(R.id.txt_longi);
        tempat_animasi = findViewById(R.id.tempat_animasi);
        imgCapture = findViewById(R.id.imgCapture);
        if (preferences.getBoolean("kam_scan", false)) {
            cameraFacing = 0;
        } else {
            cameraFacing = 1;
        }

        // The runtime camera check runs only above Lollipop; on older releases cameraReady stays
        // false and no decode callback is set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 routes the answer to the camera branch of
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                codeScanner.startPreview();
                codeScanner.setCamera(cameraFacing);
                cameraReady = true;
            }
        }

        // This is checked once, during creation. A camera grant later recreates the activity.
        if (cameraReady) {
            scannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    codeScanner.startPreview();
                    codeScanner.setCamera(cameraFacing);
                }
            });

            codeScanner.setDecodeCallback(new DecodeCallback() {
                @Override
                public final void onDecoded(Result result) {
                    runOnUiThread(() -> {
                        // The location service is fetched again on every decode.
                        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        // With GPS off, the decoded code is dropped and nothing is sent; the
                        // dialog's positive button gets an OpenLocationSettingsListener.
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setMessage("Aktifkan lokasi dulu");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ya", new OpenLocationSettingsListener(MainActivity.this));
                            builder.setNegativeButton("Tidak", new CancelClickListener());
                            builder.create().show();
                            return;
                        } else if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                            return;
                        } else {
                            // lokasi terakhir: gps, lalu network, lalu passive
                            Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            Location passiveLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                            // The first non-null fix wins: for example, with GPS null and a
                            // network fix present, the network values are used and the passive fix
                            // is ignored.
                            if (gpsLocation != null) {
                                latitude = String.valueOf(gpsLocation.getLatitude());
                                longitude = String.valueOf(gpsLocation.getLongitude());
                                latitudeView.setText(latitude);
                                longitudeView.setText(longitude);
                            } else if (networkLocation != null) {
                                latitude = String.valueOf(networkLocation.getLatitude());
                                longitude = String.valueOf(networkLocation.getLongitude());
                                latitudeView.setText(latitude);
                                longitudeView.setText(longitude);
                            } else if (passiveLocation == null) {
                                StyleableToast.makeText(MainActivity.this,
                                        "Tidak bisa mendapatkan lokasi anda saat ini, Silahkan coba lagi nanti.",
                                        Toast.LENGTH_LONG, R.style.toastlinkerror).show();
                                // These early returns skip the preview restarts that follow the
                                // server call; a tap on the scanner view restarts the preview.
                                return;
                            } else {
                                latitude = String.valueOf(passiveLocation.getLatitude());
                                longitude = String.valueOf(passiveLocation.getLongitude());
                                latitudeView.setText(latitude);
                                longitudeView.setText(longitude);
                            }
                        }

                        // This runs once a location is known. It reads coordinates from the text
                        // views, not from the latitude and longitude fields.
                        if (preferences.getBoolean("ngupa_pahu", false)) {
                            // apply() updates the in-memory store at once, so the three values are
                            // already in this store when LivePreviewActivity starts.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("latitude_client", latitudeView.getText().toString());
                            editor.putString("longitude_client", longitudeView.getText().toString());
                            editor.putString("qr_codena", result.getText());
                            editor.apply();
                            Intent intent = new Intent(MainActivity.this, LivePreviewActivity.class);
                            startActivity(intent);
                        } else {
                            // The loading overlay stays visible until one of the callbacks below
                            // hides it.
                            tempat_animasi.setVisibility(View.VISIBLE);
                            myAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.loading);
                            imgCapture.startAnimation(myAnimation);
                            Retrofit.Builder clientBuilder = new Retrofit.Builder();
                            clientBuilder.baseUrl(alamat_web.replace("isi_scan.php", ""));
                            clientBuilder.addConverterFactory(ScalarsConverterFactory.create());
                            // submitScan gets the decoded text, the shown coordinates, the stored
                            // "id_ntauna", "id_nisn" and "password" values, and an empty string as
                            // its sixth argument; enqueue sends it asynchronously.
                            clientBuilder.build().create(ScanService.class)
                                    .submitScan(result.getText(), latitudeView.getText().toString(),
                                            longitudeView.getText().toString(),
                                            preferences.getString("id_ntauna", null),
                                            preferences.getString("id_nisn", null), "",
                                            preferences.getString("password", null))
                                    .enqueue(new Callback<ResponseBody>() {
                                        // Retrofit on Android delivers these callbacks on the main
                                        // thread, so the views, toasts and scanner can be used
                                        // directly.
                                        @Override
                                        public final void onFailure(Call<ResponseBody> call, Throwable t) {
                                            tempat_animasi.setVisibility(View.GONE);
                                            playErrorSound();
                                            StyleableToast.makeText(MainActivity.this, "Gagal koneksi ke server, cek link anda", Toast.LENGTH_LONG,
                                                    R.style.toastlinkerror).show();
                                            // The same startPreview()/setCamera(cameraFacing)
                                            // pair as in onResume runs after every outcome.
                                            codeScanner.startPreview();
                                            codeScanner.setCamera(cameraFacing);
                                        }

                                        @Override
                                        public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            // Only 2xx responses are parsed; any other status
                                            // shows its numeric code, for example 404, as a long
                                            // toast in the toastberhasil style.
                                            if (response.isSuccessful()) {
                                                try {
                                                    // respon server: pesan dan status dipisah dengan "pesan_pisah_sb"
                                                    String[] parts = response.body().string().split("pesan_pisah_sb");
                                                    // For example, "Saved pesan_pisah_sbBerhasil" splits
                                                    // into "Saved " and "Berhasil". A body without the
                                                    // separator gives one part, so parts[1] throws; that
                                                    // is caught below and no toast appears.
                                                    String message = parts[0];
                                                    String status = parts[1];
                                                    // The status must match exactly, so a value such as
                                                    // "Berhasil" followed by a newline falls through
                                                    // every branch with no sound or toast.
                                                    if (status.contentEquals("Error")) {
                                                        playErrorSound();
                                                        StyleableToast.makeText(MainActivity.this, message, Toast.LENGTH_LONG,
                                                                R.style.toasterror).show();
                                                    } else if (status.contentEquals("Berhasil")) {
                                                        // Berhasil and Info play the same sound and differ
                                                        // only in toast style.
                                                        MediaPlayer.create(MainActivity.this, R.raw.berhasil).start();
                                                        StyleableToast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT,
                                                                R.style.toastberhasil).show();
                                                    } else if (status.contentEquals("Info")) {
                                                        MediaPlayer.create(MainActivity.this, R.raw.berhasil).start();
                                                        StyleableToast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT,
                                                                R.style.toastinfo).show();
                                                    } else if (status.contentEquals("Warning")) {
                                                        playErrorSound();
                                                        StyleableToast.makeText(MainActivity.this, message, Toast.LENGTH_LONG,
                                                                R.style.toastwarning).show();
                                                    }
                                                } catch (IOException | ArrayIndexOutOfBoundsException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                StyleableToast.makeText(MainActivity.this, String.valueOf(response.code()), Toast.LENGTH_LONG,
                                                        R.style.toastberhasil).show();
                                            }
                                            // Runs after the parse, whether or not a status
                                            // matched, and after a non-2xx code, so the overlay is
                                            // hidden and scanning resumes.
                                            tempat_animasi.setVisibility(View.GONE);
                                            codeScanner.startPreview();
                                            codeScanner.setCamera(cameraFacing);
                                        }
                                    });
                        }
                    });
                }
            });
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The camera request uses code 1 and the location one 2. Only grantResults[0] is checked.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                codeScanner.startPreview();
                codeScanner.setCamera(cameraFacing);
                cameraReady = true;
                // recreate() reruns onCreate, which now finds the camera granted. It sets
                // cameraReady, wires the click and decode callbacks, and also issues the code 2
                // location request.
                recreate();
            } else {
                // True after an ordinary denial. False when the user has chosen not to be asked
                // again, which leads to the settings dialog instead.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Ijin Aplikasi");
                    builder.setMessage("Silahkan ijinkan aplikasi untuk mengakses kamera agar bisa digunakan sepenuhnya.");
                    // Asks again for the camera alone with code 1, so the answer comes back
                    // through this same branch.
                    builder.setPositiveButton("Ijinkan", (dialogInterface, i) -> {
                        // memunculkan popup ijin permission
                        ActivityCompat.requestPermissions(
                                this,
                                new String[]{Manifest.permission.CAMERA},
                                1
                        );
                    });
                    builder.setNegativeButton("Batal", new DismissClickListener());
                    builder.create().show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Ijin Aplikasi");
                    builder.setMessage("Anda telah menolak aplikasi untuk mengakses kamera. Izinkan aplikasi akses kamera di [Pengaturan] > [Ijin Aplikasi]");
                    builder.setPositiveButton("Pengaturan", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        // Opens this app's system details page in a new task, then finishes this
                        // activity.
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();

                    });
                    builder.setNegativeButton("Tidak, keluar dari aplikasi", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        finish();
                    });
                    builder.create().show();
                }
            }
        }

        // Code 2 and any other code reach only this superclass call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // dekripsi AES (Base64), kunci dari hash SHA-256 secretKey
    public final String decrypt(String encrypted, String secretKey) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key is the 32-byte SHA-256 digest of the UTF-8 passphrase, so AES runs with a
        // 256-bit key whatever the passphrase length.
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] key = secretKey.getBytes("UTF-8");
        sha.update(key,0,key.length);
        SecretKeySpec secretKeySpec = new SecretKeySpec(sha.digest(), "AES");
        // The transformation "AES" alone leaves the mode and padding to the provider's default and
        // supplies no IV, so the encrypting side must use the same settings.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        // Base64.DEFAULT accepts input containing line breaks; a wrong key or truncated data ends
        // in one of the declared exceptions thrown to the caller.
        byte[] plainText = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
        // new String decodes with the platform default charset, which is UTF-8 on Android.
        return new String(plainText);
    }

    public void cepe_kamera(View view) {
        // Flips between camera indices 1 and 0, then restarts the preview on the chosen camera;
        // for example, 1 becomes 0, and any other value becomes 1.
        if (cameraFacing == 1) {
            cameraFacing = 0;
        } else {
            cameraFacing = 1;
        }

        codeScanner.startPreview();
        codeScanner.setCamera(cameraFacing);
    }

    @Override
    public final void onBackPressed() {
        // Back opens dashboard and finishes this activity rather than returning to the previous
        // screen.
        Intent intent = new Intent(MainActivity.this, dashboard.class);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onPause() {
        // Guarded by cameraReady, whereas onResume calls startPreview() and setCamera() without
        // that guard.
        if (cameraReady) {
            codeScanner.releaseResources();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, including right after onCreate, so the preview starts even when
        // onCreate's permission branch did not start it.
        codeScanner.startPreview();
        codeScanner.setCamera(cameraFacing);
    }

    public final void playErrorSound() {
        // Each call creates a new player and releases it when playback completes.
        MediaPlayer mp = MediaPlayer.create(this, R.raw.error);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }
}
