/*
 * Minimal screen built in code: one Scan QR button fills the content view and starts MainActivity.
 */
package top.qualador.presensi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that Back on the scanner opens. Its button opens the scanner again.
 */
public class dashboard extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button scan = new Button(this);
        scan.setText("Scan QR");
        // Each tap starts a new MainActivity. This screen is not finished and stays beneath it.
        scan.setOnClickListener(v -> startActivity(new Intent(this, MainActivity.class)));
        setContentView(scan);
    }
}
