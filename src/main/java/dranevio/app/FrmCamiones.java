/*
 * Lets the user move a document from the current truck to another truck that has a delivery round
 * under way. onCreate takes the source truck, a selection index and the document from the intent
 * extras. It then reads the connection settings from shared preferences and starts
 * WSLogLeeCamiones behind a progress dialog that cannot be cancelled. The success callback builds
 * the truck list and binds it to the ListView. Tapping a truck asks for confirmation, and a yes
 * starts WSCambiaDocLog. Its callback reports the outcome through Aviso, which closes the screen
 * once the message is accepted.
 */
package dranevio.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

import dranevio.WebService.WSCambiaDocLog;
import dranevio.WebService.WSLogLeeCamiones;
import dranevio.adapters.CamionesAdapter;
import dranevio.beans.Camiones;
import dranevio.beans.Documento;

/**
 * Acts as the response target for both web-service tasks, so each task's success and error
 * callbacks land on this activity.
 */
public class FrmCamiones extends FragmentActivity implements WSLogLeeCamiones.AsyncResponse, WSCambiaDocLog.AsyncResponse {
    private Toolbar oToolbar;
    private ListView lvCamiones;
    private Button btnSalir;

    /**
     * Filled by leeParametros before each web call; they stay null if reading the preferences
     * throws.
     */
    private String pcShURL;
    private String pcShEmpresa;
    private String pcShDelegacion;

    private ArrayList<Camiones> listaCamiones;
    private ProgressDialog progress;
    private Dialog customDialog;
    private Documento poDoc;
    /**
     * Truck picked in the list; CambiarDoc reads its number as the destination, so a row must be
     * tapped before a change can start.
     */
    private Camiones poCamSel;
    private boolean plFinaliza = false;
    /**
     * Source truck taken from the "camion" extra; it is 0 when the extra is absent.
     */
    private int piCamion;
    private int piSel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_camiones);
        oToolbar = findViewById(R.id.toolbar);
        lvCamiones = findViewById(R.id.lvCamiones);
        btnSalir = findViewById(R.id.btnSalir);

        Bundle bundle =  getIntent().getExtras();
        piCamion = bundle.getInt("camion", 0);
        piSel = bundle.getInt("seleccion", 0);
        poDoc = bundle.getParcelable("documento");
        Eventos();
        cargaToolbar();
        cargaCamiones();
    }



    private void Eventos() {
        lvCamiones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                poCamSel = listaCamiones.get(i);
                // Pads numbers to three digits, so truck 7 named "ABC" with driver 12 reads
                // "007/ABC" and "Rep. 012 …".
                AvisoSale("Intercambiar documento", "Confirma añadir el documento " + poDoc.getPcNum() + " al camión " + String.format(Locale.getDefault(), "%03d", listaCamiones.get(i).getPiCamion()) + "/" + listaCamiones.get(i).getPcCamion(), "Rep. " + String.format(Locale.getDefault(), "%03d", listaCamiones.get(i).getPiRepartidor()) + " " + listaCamiones.get(i).getPcRepartidor());
            }
        });

        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FrmCamiones.this.finish();
            }
        });

    }

    private void cargaToolbar() {
        try {
            oToolbar = findViewById(R.id.toolbar);
            oToolbar.setTitle("Intercambio de documentos");
            oToolbar.setBackgroundColor(getResources().getColor(R.color.gris_toolbar));
            oToolbar.setLogo(R.drawable.ic_logo_tera_peque);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "1", Toast.LENGTH_LONG).show();
        }
    }

    private void cargaCamiones() {
        leeParametros();
        // Empresa and delegación must hold integer text; Integer.parseInt throws
        // NumberFormatException on the empty default from leeParametros.
        WSLogLeeCamiones wsRD = new WSLogLeeCamiones(pcShURL, this, Integer.parseInt(pcShEmpresa), Integer.parseInt(pcShDelegacion), piCamion);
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
            Toast.makeText(this, "leeParametros() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            System.out.println(ex.getMessage());
        }
    }

    @Override
    public void FinalCorrectoLeeCamiones(SoapObject soCamiones) {
        progress.dismiss();
        listaCamiones = new ArrayList<>();

        // Each child is one record; the four named properties are trimmed, and the numeric ones go
        // through Integer.parseInt, which throws on non-numeric text.
        for (int i = 0; i < soCamiones.getPropertyCount(); i++) {
            SoapObject regis = (SoapObject) soCamiones.getProperty(i);
            Camiones cam = new Camiones();
            cam.setPcCamion(regis.getProperty("tmpcCam").toString().trim());
            cam.setPcRepartidor(regis.getProperty("tmpcRep").toString().trim());
            cam.setPiCamion(Integer.parseInt(regis.getProperty("tmpiCam").toString().trim()));
            cam.setPiRepartidor(Integer.parseInt(regis.getProperty("tmpiRep").toString().trim()));
            listaCamiones.add(cam);
        }

        // An empty result binds no adapter and shows a notice that closes the screen when
        // accepted.
        if (listaCamiones.size() != 0) {
            CamionesAdapter camAdapter = new CamionesAdapter(this, listaCamiones);
            lvCamiones.setAdapter(camAdapter);
        } else {
            Aviso("AVISO", "No hay camiones con reparto iniciado para intercambiar documentos." );
        }

    }

    @Override
    public void FinalErrorLeeCamiones(String cMensaje) {
        progress.dismiss();
        Aviso("ERROR", cMensaje);
    }

    /**
     * A blank title falls back to a fixed default. The only button finishes the activity, so every
     * message shown here ends this screen.
     */
    public  void Aviso(String cTitu, String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Ejemplo)");
        } else {
            builder.setTitle(cTitu);
        }
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                FrmCamiones.this.finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void AvisoSale(String cTitu, String cMensaje, String cMensaje2) {
        // Any message sent to this handler throws. That exception is what ends the nested
        // Looper.loop below, so AvisoSale returns only after the user answers.
        final Handler handler = new Handler(msg -> { throw new RuntimeException(); });
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        TextView tvMensa = customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);

        TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtYN = customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);

        // Shows the yes/no button row and hides the single-accept row of the shared dialog layout.
        lybtYN.setVisibility(View.VISIBLE);
        lybtAcep.setVisibility(View.GONE);

        Button btSi = customDialog.findViewById(R.id.btSi);

        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is only queued here. CambiarDoc therefore runs inside this click,
                // and the nested loop ends afterwards, when the queued message is dispatched.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
                CambiarDoc();
            }
        });
        Button btNo = customDialog.findViewById(R.id.btNo);

        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        customDialog.show();
        // The empty catch absorbs the handler's exception so execution continues normally after
        // the dialog is answered.
        try {
            Looper.loop(); // Runs a nested message loop until the answer's message makes the handler throw
        } catch (RuntimeException e2) {
        }
    }

    private void CambiarDoc() {
        // Sends the source truck, the chosen destination truck and the whole document in a single
        // request.
        WSCambiaDocLog wsRD = new WSCambiaDocLog(pcShURL, this, Integer.parseInt(pcShEmpresa), Integer.parseInt(pcShDelegacion), piCamion, poCamSel.getPiCamion(), poDoc);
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


    @Override
    public void FinalCorrectoCambiaDoc(String pcRes) {
        // An empty response, or "anyType{}" as ksoap2 prints an empty element, counts as success.
        // Any other text is shown to the user as the server's message.
        if (pcRes.equals("") || pcRes.equals("anyType{}")) {
            plFinaliza = true;
            // Passes the moved document to FrmDocumentos.QuitaDoc before showing the confirmation.
            FrmDocumentos.QuitaDoc(poDoc, this);
            Aviso("AVISO", "Documento cambiado de camion correctamente.");
        } else {
            Aviso("AVISO", pcRes);
        }
        // The progress dialog is dismissed after Aviso has already queued its dialog, so both
        // calls run in the same pass on this thread.
        progress.dismiss();
    }

    @Override
    public void FinalErrorCambiaDoc(String MEnsaje) {
        Aviso("ERROR", MEnsaje);
        progress.dismiss();
    }
}
