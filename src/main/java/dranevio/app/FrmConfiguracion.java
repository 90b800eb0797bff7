/*
 * Settings screen that edits the company, delegación, web-service host, port, path, licence and
 * scanner flag. These are stored in the "parametros" shared preferences, which FrmCamiones reads
 * to build its web-service URL. onCreate loads the stored values into fields, copies them into the
 * widgets and wires the listeners. Aceptar writes every widget back and finishes with RESULT_OK.
 * Salir finishes without saving or setting a result.
 */
package dranevio.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

public class FrmConfiguracion extends AppCompatActivity {
    private Toolbar oToolbar;
    private EditText etEmpresa, etDE, etURLExterna, etPuertoWS, etNombreWS, etLicencia;

    private Button btnSalir, btnAceptar;
    private CheckBox chkEscaner;

    /**
     * Values are read once at start-up and used only to fill the widgets; saving reads the widgets
     * directly.
     */
    private String pcEmpresa, pcDE, pcURLExterna, pcPuertoWS, pcNombreWS, pcLicencia;
    private boolean plEscaner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_configurar);

        etEmpresa = findViewById(R.id.etEmpresa);
        etDE = findViewById(R.id.etDelegacion);
        etURLExterna = findViewById(R.id.etExterna);
        etPuertoWS = findViewById(R.id.etPuertoWS);
        etNombreWS = findViewById(R.id.etNombreWS);

        btnSalir = findViewById(R.id.btnSalir);
        btnAceptar= findViewById(R.id.btnAceptar);
        chkEscaner = findViewById(R.id.chkEscaner);

        etLicencia = findViewById(R.id.etLicencia);

        leeParamShared();
        CargaDatos();

        Eventos();
        cargaToolbar();
    }

    private void CargaDatos() {
        etEmpresa.setText(pcEmpresa);

        etDE.setText(pcDE);
        etURLExterna.setText(pcURLExterna);
        etPuertoWS.setText(pcPuertoWS);
        etNombreWS.setText(pcNombreWS);

        etLicencia.setText(pcLicencia);
        chkEscaner.setChecked(plEscaner);
    }

    public  void Eventos() {

        etEmpresa.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on focus gain and loss alike. Non-empty text is zero-padded to three
                // digits, so "7" becomes "007". Integer.parseInt throws on text that is not a
                // number.
                if (!etEmpresa.getText().toString().equals("")) {
                    String pcEmpresa = String.format(Locale.getDefault(), "%03d", Integer.parseInt(etEmpresa.getText().toString()));
                    etEmpresa.setText(pcEmpresa);
                }
                // Selecting everything on focus lets new typing replace the padded value.
                if (hasFocus) etEmpresa.selectAll();
            }
        });

        etDE.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!etDE.getText().toString().equals("")) {
                    // Pads to two digits, so "3" becomes "03"; "123" stays as it is, because %02d
                    // only pads and never truncates.
                    String pcDelegacion = String.format(Locale.getDefault(), "%02d", Integer.parseInt(etDE.getText().toString()));
                    etDE.setText(pcDelegacion);
                }

                if (hasFocus) etDE.selectAll();
            }
        });

        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FrmConfiguracion.this.finish();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves before setResult and finish, so the caller sees the new values as soon as
                // it gets RESULT_OK.
                grabaParamShared();

                Intent i = new Intent();
                FrmConfiguracion.this.setResult(RESULT_OK, i);
                FrmConfiguracion.this.finish();
            }
        });

        // Chains the keyboard's next-field order from empresa through delegación and host to the
        // port.
        etEmpresa.setNextFocusDownId(R.id.etDelegacion);
        etDE.setNextFocusDownId(R.id.etExterna);
        etURLExterna.setNextFocusDownId(R.id.etPuertoWS);
    }


    private void grabaParamShared() {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        // commit writes synchronously before the screen closes. The licence is upper-cased with
        // Locale.ROOT so the result does not depend on device language, e.g. "abc1" becomes
        // "ABC1".
        prefe.edit()
                .putString("empresa", etEmpresa.getText().toString())
                .putString("delegacion", etDE.getText().toString())
                .putString("urlExterna", etURLExterna.getText().toString())
                .putString("puertoWS", etPuertoWS.getText().toString())
                .putString("nombreWS", etNombreWS.getText().toString())
                .putBoolean("escaner", chkEscaner.isChecked())
                .putString("licencia", etLicencia.getText().toString().toUpperCase(Locale.ROOT))
                .commit();
    }

    private void leeParamShared() {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcEmpresa = prefe.getString("empresa", "");
        pcDE = prefe.getString("delegacion", "");
        pcURLExterna = prefe.getString("urlExterna", "");
        // The port defaults to "0" here, while FrmCamiones falls back to an empty string; the path
        // default "/wsa/wsa1" is the same in both places.
        pcPuertoWS = prefe.getString("puertoWS", "0");
        pcLicencia = prefe.getString("licencia", "");
        pcNombreWS = prefe.getString("nombreWS", "/wsa/wsa1");
        plEscaner = prefe.getBoolean("escaner", false);
    }

    private void cargaToolbar() {
        oToolbar = findViewById(R.id.toolbar);
        oToolbar.setTitle("Configuración");
        oToolbar.setLogo(R.drawable.ic_logo_tera_peque);
    }
}
