package top.qualador.presensi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import activity.CompatActivity;

/**
 * The screen that Back on the scanner opens. Its button opens the scanner again.
 */
public class dashboard extends CompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button scan = new Button(this);
        scan.setText("Scan QR");
        scan.setOnClickListener(v -> startActivity(new Intent(this, MainActivity.class)));
        setContentView(scan);
    }
}
