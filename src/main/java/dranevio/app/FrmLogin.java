/*
 * Login activity for the app. When the user taps the button it checks the user field is not blank
 * and reads the host address, company and branch from the "parametros" preferences. It then starts
 * WSLeeUsuario with the trimmed user and password and shows a progress dialog the user cannot
 * dismiss. The task reports back through FinalCorrectoInicioSesion or FinalErrorInicioSesion, and
 * each one dismisses that dialog. On success it forwards the repartidor, the balance and the
 * permission flags to FrmDocumentos and closes itself.
 */
package dranevio.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dranevio.WebService.WSLeeUsuario;

/**
 * Login screen. The server returns the user's data and password (WSLeeUsuario); the typed password
 * is compared with it and, when it matches, the day's documents open with the user's permissions.
 */
public class FrmLogin extends AppCompatActivity implements WSLeeUsuario.AsyncResponse {
    private Toolbar oToolbar;
    private EditText etUsuario, etPass;
    private Button btnIniciaSesion, btnSalir;

    /**
     * These three values are filled by leeParametros right before each login attempt.
     */
    private String pcShURL;
    private String pcShEmpresa;
    private String pcShDelegacion;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_login);
        etUsuario = findViewById(R.id.etUsuario);
        etPass = findViewById(R.id.etPass);
        btnIniciaSesion = findViewById(R.id.btnIniciaSesion);
        btnSalir = findViewById(R.id.btnSalir);
        Eventos();
        cargaToolbar();
    }

    private void Eventos() {
        btnIniciaSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a blank user is rejected before any network call; a blank password is still
                // sent.
                if (etUsuario.getText().toString().trim().equals(""))
                    Aviso("AVISO", "Introduzca el usuario");
                else
                    IniciaSesion();
            }
        });
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FrmLogin.this.finish();
            }
        });
    }

    private void cargaToolbar() {
        oToolbar = findViewById(R.id.toolbar);
        oToolbar.setTitle("Inicio de sesión");
        oToolbar.setLogo(R.drawable.ic_logo_tera_peque);
    }

    private void IniciaSesion() {
        leeParametros();
        // Both preferences must hold integers: leeParametros leaves "" when a key is missing, and
        // parseInt rejects that with a NumberFormatException.
        WSLeeUsuario wsRD = new WSLeeUsuario(pcShURL, this, Integer.parseInt(pcShEmpresa), Integer.parseInt(pcShDelegacion),
                etUsuario.getText().toString().trim(), etPass.getText().toString().trim());
        // The callback is set before execute so the results reach this activity.
        wsRD.respuestaWS = this;
        wsRD.execute();

        // Luego inialice el ProgressDialog.
        progress = new ProgressDialog(this);
        progress.setTitle("Conectando Web Service");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();
    }

    private void leeParametros() {
        try {
            SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
            pcShURL = "http://" + prefe.getString("urlExterna", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
            pcShEmpresa = prefe.getString("empresa", "");
            pcShDelegacion = prefe.getString("delegacion", "");
        } catch (Exception ex) {
            // On failure the fields keep their previous values, which are null on the first call.
            Toast.makeText(this, "leeParametros() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            System.out.println(ex.getMessage());
        }
    }

    @Override
    public void FinalCorrectoInicioSesion(String pcNomUsu, String pcPass, int piRepartidor, int piPerfil,
                                          String pcRepartidor, String pcCobroRep, float pdSaldo,
                                          boolean plQuitaDoc, boolean plFinReparto, boolean plModCanCob,
                                          boolean plSupTotal, boolean plModificaDoc, boolean plModificaEnv) {
        // Dismissed first so the result dialog or the next screen is not covered by the progress
        // dialog.
        progress.dismiss();
        // The server returns the password already trimmed, so the typed one is trimmed too.
        if (pcNomUsu.equals("") || !pcPass.equals(etPass.getText().toString().trim())) {
            Aviso("ERROR", "Usuario o contraseña incorrectos");
        } else if (piRepartidor == 0) {
            // Even a correct password is refused when the server reports repartidor 0.
            Aviso("ERROR", "El usuario no tiene repartidor asignado");
        } else {
            Intent i = new Intent(FrmLogin.this, FrmDocumentos.class);
            // Prepara el traslado de valores para el paso siguiente
            Bundle bundle = new Bundle();
            bundle.putInt("repartidor", piRepartidor);
            bundle.putString("repartidorN", pcRepartidor);
            bundle.putString("cobroRep", pcCobroRep);
            // Forwards the name typed on this screen, not pcNomUsu from the server.
            bundle.putString("usuario", etUsuario.getText().toString().trim());
            bundle.putFloat("saldoAnterior", pdSaldo);
            bundle.putBoolean("quitarDoc", plQuitaDoc);
            bundle.putBoolean("finReparto", plFinReparto);
            bundle.putBoolean("modificaCob", plModCanCob);
            bundle.putBoolean("superiorTot", plSupTotal);
            bundle.putBoolean("modificaDoc", plModificaDoc);
            bundle.putBoolean("modificaEnv", plModificaEnv);
            i.putExtras(bundle);
            startActivity(i);
            // Finishing removes the login screen from the back stack, so pressing back on the
            // documents screen does not return here.
            finish();
        }
    }

    @Override
    public void FinalErrorInicioSesion(String pcError) {
        progress.dismiss();
        Aviso("ERROR", pcError);
    }

    public void Aviso(String cTitu, String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A blank title falls back to the fixed application title.
        if (cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Ejemplo)");
        } else {
            builder.setTitle(cTitu);
        }
        builder.setMessage(cMensaje);
        // Since the dialog cannot be cancelled, the Aceptar button is the only way to close it.
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
