/*
 * Start screen that asks for runtime permissions, reads the saved connection settings and offers
 * three buttons: configuration, delivery login and exit. The delivery button stays disabled while
 * company, delegation, external URL or web-service port is empty in the "parametros" preferences.
 * Returning from the configuration screen with request code 1 rereads those settings and enables
 * or disables the button again. Exit calls DialogoAviso in blocking mode, which runs a nested
 * message loop until Sí or No is pressed, so plResul can be read right after the call returns.
 */
package dranevio.app;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

public class FrmStart extends AppCompatActivity {

    private ImageButton btnConfiguracion,btnReparto;
    private Button btnSalir;
    /**
     * These are requested together in onCreate with request code 1; the two Bluetooth entries are
     * part of the request but not of the check that decides whether to ask.
     */
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    };
    /**
     * Filled by leeParamShared, which in this class sets only pcEmpresa, pcDE, pcURLExterna and
     * pcPuertoWS; those four decide whether delivery is available.
     */
    private String pcEmpresa,pcDE,pcUsuario,pcURLExterna,pcPuertoExt,pcURLInterna,pcPuertoInt,pcPuertoWS,pcPsw;
    private Toolbar oToolbar;
    /**
     * Answer of the last Sí/No dialog, true for Sí and false for No; it is meaningful only after a
     * blocking DialogoAviso call has returned.
     */
    private boolean plResul;
    /**
     * Main-thread handler whose callback throws in order to break out of the nested Looper.loop()
     * in DialogoAviso.
     */
    private Handler handler;
    private Dialog customDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_start);
        // Only the first six permissions are checked; if any of them is missing, the whole array
        // is requested at once. The request is asynchronous, so the screen carries on without
        // waiting for the user's answer.
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) !=
                PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, permissions[1]) !=
                        PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, permissions[2]) !=
                        PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, permissions[3]) !=
                        PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, permissions[4]) !=
                        PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, permissions[5]) !=
                        PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
        // This must run before the availability check further down, which calls equals on the four
        // fields it sets.
        leeParamShared();

        btnConfiguracion=findViewById(R.id.btnConfiguracion);
        btnConfiguracion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(getApplicationContext(), FrmConfiguracion.class);
                // Request code 1 makes onActivityResult reread the settings when the configuration
                // screen closes.
                startActivityForResult(i,1);
            }
        });
        btnReparto=findViewById(R.id.btnReparto);
        btnReparto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(getApplicationContext(), FrmLogin.class);
                startActivity(i);
            }
        });
        btnSalir=findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This call blocks inside DialogoAviso until Sí or No is pressed, so plResul
                // already holds the answer on the next line.
                DialogoAviso("Teradelivery (Empresa Ejemplo)","¿Abandona Aplicación?","",true,true,false);
                if (plResul){
                    // Sends the user to the home screen and closes this activity.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
        // Any empty required setting disables delivery. The port defaults to "0", so it is empty
        // only when it was saved as an empty string.
        if (pcEmpresa.equals("")|| pcDE.equals("")||pcURLExterna.equals("")||pcPuertoWS.equals("")){
            btnReparto.setImageResource(R.drawable.reparto_press2);
            btnReparto.setEnabled(false);
        }
        cargaToolbar();
    }
    private void cargaToolbar(){
        // Find the toolbar view inside the activity layout.
        oToolbar = findViewById(R.id.toolbar);
        // TITULO.
        oToolbar.setTitle("Teradelivery");
        oToolbar.setLogo(R.drawable.ic_logo_tera_peque);

    }
    /**
     * Shows the shared custom dialog. lYesNo shows the Sí/No pair instead of a single Aceptar
     * button, lParada makes the call block until the nested loop is broken, and lSalida makes
     * Aceptar send the user home and finish. For example, the exit button passes (true, true,
     * false): two buttons, a blocking call, and no exit on Aceptar.
     */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada,boolean lSalida) {
        LinearLayout lybtYN, lybtAcep;
        Button btNo, btSi, btAceptar;
        // Only one dialog is kept at a time; any previous one is closed before it is replaced.
        if (customDialog != null) {
            customDialog.dismiss();
        }
        TextView tvTitu, tvMensa, tvMensa2;
        if (lYesNo) {
            // para que modalidad  Si o No
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        customDialog = new Dialog(FrmStart.this, R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog.setCancelable(false);
        //establecemos el contenido de nuestro dialog
        customDialog.setContentView(R.layout.dialogo_comun);
        tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        tvMensa = customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        lybtYN = customDialog.findViewById(R.id.lyBtYN);
        lybtAcep = customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);

        btNo = customDialog.findViewById(R.id.btNo);
        btSi = customDialog.findViewById(R.id.btSi);
        btAceptar = customDialog.findViewById(R.id.btAceptar);

        btNo.setBackgroundResource(R.drawable.degradado_azulbtn);
        btSi.setBackgroundResource(R.drawable.degradado_azulbtn);
        btAceptar.setBackgroundResource(R.drawable.degradado_azulbtn);
        LinearLayout tras =   customDialog.findViewById(R.id.linearLayout2);
        tras.setBackgroundResource(R.drawable.degradado_azul);

        // Exactly one button row is visible: Sí/No for questions, Aceptar for notices.
        if (!lYesNo) {

            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);
        } else {
            lybtYN.setVisibility(View.VISIBLE);
            lybtAcep.setVisibility(View.GONE);
        }
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The answer is stored before the message is posted, so it is already set when the
                // blocking call returns.
                plResul=false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();

            }
        });
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResul=true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();

            }
        });
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Aceptar posts no message. It only closes the dialog and, when lSalida is set,
                // also leaves to the home screen.
                customDialog.dismiss();
                if (lSalida){
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }

            }
        });

        customDialog.show();
        // Runs the main thread's message queue inside this call, so the UI keeps responding while
        // the caller waits.
        if (lParada) {
            // bucle modal: termina cuando el handler lanza la excepción
            try {
                Looper.loop();
            } catch (RuntimeException r) {
                ;
            }
        }
    }

        /**
         * Reads the four connection settings from the private preferences "parametros". Missing
         * keys become empty, except the port, which becomes "0".
         */
        private void leeParamShared(){
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcEmpresa = prefe.getString("empresa", "");
        pcDE = prefe.getString("delegacion", "");
        pcURLExterna=prefe.getString("urlExterna", "");
        pcPuertoWS=prefe.getString("puertoWS", "0");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 1, from the configuration screen, is handled. The result code is
        // ignored, so cancelling that screen also triggers a reread.
        switch (requestCode) {
            case 1:
                leeParamShared();
                // Same rule as in onCreate, but here the button is also re-enabled once all four
                // values are present.
                if (pcEmpresa.equals("")|| pcDE.equals("")||pcURLExterna.equals("")||pcPuertoWS.equals("")){
                    btnReparto.setImageResource(R.drawable.reparto_press);
                    btnReparto.setEnabled(false);
                } else {
                    btnReparto.setImageResource(R.drawable.efecto_reparto);
                    btnReparto.setEnabled(true);
                }
                break;
        }

    }
}
