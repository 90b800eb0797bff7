/*
 * Shows the expenses of a delivery and lets the driver record a liquidation incidence for it
 * through a web service. onCreate reads the expenses, incidences, delivery date, truck and driver
 * from the launching intent. CargaDatos keeps only the type-L incidences and fills the list,
 * leeParametros builds the service URL and company keys from the "parametros" preferences, and
 * Eventos wires the buttons. The incidence button opens DialogoInci, and its validated input goes
 * to GrabarIncidencia, which shows a progress dialog and starts WSLogGrabaInci with this activity
 * as the response target. The callbacks close that progress dialog, and Aviso ends the activity
 * with RESULT_OK only on the success message.
 */
package dranevio.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import dranevio.WebService.WSLogGrabaInci;
import dranevio.adapters.GastosAdapter;
import dranevio.adapters.InciAdapter;
import dranevio.beans.Gasto;
import dranevio.beans.Incidencia;
import dranevio.uti.ServicioGPS;

/**
 * The save result comes back through this response interface, to FinalCorrectoGrabaInc on a
 * returned code and to FinalErrorGrabaInc on failure.
 */
public class FrmIncidenciasLiq extends AppCompatActivity implements WSLogGrabaInci.AsyncResponse {

    private Toolbar oToolbar;
    private ListView lvGastos;
    private Button btnCancelar ;

    private ArrayList<Gasto> listaGastos;
    /**
     * CargaDatos replaces this list with its type-L subset, and every later spinner position
     * indexes into that subset.
     */
    private ArrayList<Incidencia> listaIncidencias;

    /**
     * Holds the incidence dialog that is open, so a new one can dismiss the old one before it is
     * shown.
     */
    private Dialog customDialog;
    /**
     * Created only in GrabarIncidencia and dismissed by both callbacks, which therefore assume a
     * save was started.
     */
    private ProgressDialog progress;
    private TextView btnGastos;
    /**
     * Company and branch stay strings here and are parsed to int only when the save request is
     * built.
     */
    private String pcFechaReparto,pcShEmpresa, pcShDelegacion, pcShURL;
    private int piCamion, piRepartidor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_inciliq);

        // The extras must carry all of these keys, because they are read without a null check.
        Bundle bundle = this.getIntent().getExtras();
        listaGastos= bundle.getParcelableArrayList("gastos");
        listaIncidencias=bundle.getParcelableArrayList("incidencias");
        pcFechaReparto=bundle.getString("fechaReparto");
        piCamion =bundle.getInt("camion");
        piRepartidor=bundle.getInt("repartidor");

        btnGastos = findViewById(R.id.btnGastos);
        lvGastos = findViewById(R.id.lvGastos);
        btnCancelar = findViewById(R.id.btnCancelar);

        // CargaDatos needs only the intent lists and the views found above, while the preference
        // values are first needed when saving, so it can run before leeParametros.
        CargaDatos();
        leeParametros();
        cargaToolbar();
        Eventos();

    }


    private void leeParametros(){
        try{
            SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);

            pcShEmpresa = prefe.getString("empresa","");
            pcShDelegacion = prefe.getString("delegacion","");


            pcShURL ="http://"+prefe.getString("urlExterna","") +":"+ prefe.getString("puertoWS","") + prefe.getString("nombreWS","/wsa/wsa1");

        }catch (Exception e){
            // A failure here only shows a toast, and the fields it did not reach stay null.
            Toast oToast= Toast.makeText(this,"leeParametros() "+e.getMessage(), Toast.LENGTH_LONG);
            oToast.show();
        }

    }
    private void CargaDatos(){

        ArrayList<Incidencia> tmpIncidencias= new ArrayList<>();
        for (Incidencia oIncidencia : listaIncidencias) {
            // The trim lets padded codes such as "L " match.
            if (oIncidencia.getPcTipo().trim().equals("L")){
                    tmpIncidencias.add(oIncidencia);
            }
        }
        listaIncidencias=tmpIncidencias;





        // With no type-L incidence the button is disabled and greyed, so the dialog, whose spinner
        // is built from this list, cannot be opened with an empty list.
        if (tmpIncidencias.size()==0){
            btnGastos.setEnabled(false);
            btnGastos.setBackgroundResource(R.drawable.degradado_gris);
        }

        // Expenses are shown as received, with no filter.
        GastosAdapter adapGasto = new GastosAdapter(this, listaGastos);

        lvGastos.setAdapter(adapGasto);


    }
    private void cargaToolbar(){
        oToolbar = findViewById(R.id.toolbar);
        oToolbar.setTitle("Incidencias de liquidación");
        oToolbar.setLogo(R.drawable.ic_logo_tera_peque);
    }
    private void Eventos(){

        btnGastos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogoInci();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    public void DialogoInci() {

        if(customDialog != null){
            // Closing the previous instance keeps dialogs from stacking when the button is pressed
            // again.
            customDialog.dismiss();
        }

        customDialog = new Dialog(FrmIncidenciasLiq.this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only through its own buttons.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_busqueda);

        LinearLayout   layout=customDialog.findViewById(R.id.lyBtYN);
        LinearLayout   layout1=customDialog.findViewById(R.id.lyBtAcep);

        final Spinner spInci=customDialog.findViewById(R.id.spInci);
        final EditText etTexto=customDialog.findViewById(R.id.etTexto);
        final EditText etImporte=customDialog.findViewById(R.id.etImporte);
        final EditText etEfectivo=customDialog.findViewById(R.id.etImporteEfe);
        final View   lyImporte= customDialog.findViewById(R.id.lyImporte);


        lyImporte.setVisibility(View.VISIBLE);


        spInci.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // A manual incidence shows an editable text prefilled with its stored text. An
                // automatic one hides and clears the field, because GrabarIncidencia sends its
                // stored text instead.
                if (! listaIncidencias.get(i).isPlAutomatico()){
                    etTexto.setVisibility(View.VISIBLE);
                    etTexto.setText(listaIncidencias.get(i).getPcTexto());
                }else{
                    etTexto.setVisibility(View.GONE);
                    etTexto.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        Button btCancelar = customDialog.findViewById(R.id.btNo);
        Button btAceptar = customDialog.findViewById(R.id.btSi);

        // The spinner adapter is built from the same filtered list, so position i in the listener
        // and in the accept handler picks the matching Incidencia.
        InciAdapter adapInc = new InciAdapter(FrmIncidenciasLiq.this, listaIncidencias);
        spInci.setAdapter(adapInc);
        spInci.setSelection(0);

        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                customDialog.dismiss();
            }
        });
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Incidencia oInci= listaIncidencias.get(spInci.getSelectedItemPosition());

                // Checks run in order, and each failure only flags a field and keeps the dialog
                // open. Only the exact text "0" is rejected as a total, so "0.0" passes on; the
                // cash amount may be "0" but not empty. With a total of 10 and cash of 12 the
                // third check clears the cash field, while 10 and 4 pass.
                if (etImporte.getText().toString().trim().equals("") || etImporte.getText().toString().trim().equals("0")){
                    etImporte.setError("Debe de introducir un importe válido");
                }else if (etEfectivo.getText().toString().trim().equals("")){
                    etEfectivo.setError("Debe de introducir un importe válido");
                }else if (Float.parseFloat(etImporte.getText().toString().trim())<Float.parseFloat(etEfectivo.getText().toString().trim())){
                    etEfectivo.setText("");
                    etEfectivo.setError("El importe en efectivo no puede ser mayor al importe total");
                }else{
                    // An automatic incidence is saved only while its hidden text field is empty,
                    // and a manual one is saved with whatever text was typed, even none. The
                    // dialog is dismissed before the save, so only the progress dialog remains on
                    // screen.
                    if (oInci.isPlAutomatico() && etTexto.getText().toString().trim().equals("")) {
                        customDialog.dismiss();

                        GrabarIncidencia(oInci,etTexto.getText().toString().trim(),
                                                Float.parseFloat(etImporte.getText().toString().trim()),
                                               Float.parseFloat(etEfectivo.getText().toString().trim()));
                    }else  if (!oInci.isPlAutomatico() ) {
                        customDialog.dismiss();
                        GrabarIncidencia(oInci,etTexto.getText().toString().trim(),
                                Float.parseFloat(etImporte.getText().toString().trim()),
                                               Float.parseFloat(etEfectivo.getText().toString().trim()));
                    }else{
                        // The remaining case, an automatic incidence whose text field is not
                        // empty, clears the field and flags it instead of saving.
                        etTexto.setText("");
                        etTexto.setError("Debe de introducir una descripción");

                    }
                }
            }
        });

        customDialog.show();

    }
    private void GrabarIncidencia(Incidencia oInci,String cTexto ,float dImporte,float dCobrado) {

        // The position is read once, when the save starts, and is passed to the service as
        // longitude first, then latitude.
        ServicioGPS gps = new ServicioGPS(this);
        progress = new ProgressDialog(this);
        progress.setTitle("Conectando Web Service");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();

        if (oInci.isPlAutomatico()){
            // Automatic incidences always send their stored text, whatever the dialog held.
            cTexto=oInci.getPcTexto();
        }

        // Company and branch are parsed from the preference strings here, and the remaining
        // literal zeros and empty strings are passed unchanged on every save.
        WSLogGrabaInci wsRD = new WSLogGrabaInci(pcShURL,this, Integer.parseInt(pcShEmpresa), Integer.parseInt(pcShDelegacion),
                                                 piCamion, piRepartidor,
                                                 oInci.getPiCodigo(), 0, pcFechaReparto, cTexto, oInci.getPcTipo(),
                                                 oInci.getPcSigno(), "", dImporte,
                                                 dCobrado, gps.getLongitude(), gps.getLatitude(),
                                                 0, "", 0,
                                                 0, 0.0F, "");
        // The response target is set before execute(), so the result reaches this activity's
        // callbacks.
        wsRD.respuestaWS = this;
        wsRD.execute();

    }

    public void Aviso(String cTitu, final String cMensaje) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A blank title falls back to the fixed default title.
        if (cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Empresa Ejemplo)");
        } else {
            builder.setTitle(cTitu);
        }

        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Only the exact success text returns RESULT_OK, and any other text returns
                // RESULT_CANCELED, including the empty one left by an unknown code. Both paths
                // finish the activity.
                if (cMensaje.equals("Incidencia grabada correctamente")){
                    Intent data = new Intent();
                    setResult(RESULT_OK, data);
                    finish();
                }else{
                    Intent data = new Intent();
                    setResult(RESULT_CANCELED, data);
                    finish();
                }
                dialog.cancel();
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();


    }

    @Override
    public void FinalCorrectoGrabaInc(String pcRes) {
        progress.dismiss();
        String cRespuesta="";
        // Codes "0" to "3" are mapped to messages. Any other code leaves cRespuesta empty, so
        // Aviso shows a blank message and cancels.
        switch (pcRes){
            case  "0":{
                cRespuesta= "No se ha podido ejecutar la instrucción";
                break;
            }
            case  "1":{
                cRespuesta= "El medio de reparto indicado no existe.";
                break;
            }
            case  "2":{
                cRespuesta= "No se ha podido encontrar el documento";
                break;
            }
            case  "3":{
                cRespuesta= "Incidencia grabada correctamente";
                break;
            }
        }
        Aviso("Teradelivery",cRespuesta);

    }
    @Override
    public void FinalErrorGrabaInc(String cMEnsaje) {
        progress.dismiss();
        // Failures are shown under an ERROR title, and accepting that dialog ends the activity
        // with RESULT_CANCELED.
        Aviso( "ERROR",cMEnsaje);
    }
}
