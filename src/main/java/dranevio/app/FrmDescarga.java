/*
 * Shows, read-only, the unload sheet that a web service returns for the truck number and date
 * passed in the intent. onCreate reads the extras, styles the toolbar and starts leeDescarga. That
 * method reads the "parametros" preferences, shows a blocking progress dialog and launches
 * WSLogHojaDescarga. The service answers through FinalCorrectoConsultaDescarga, which turns each
 * returned record into a LinDescarga row for DescargaAdapter, or through
 * FinalErrorConsultaDescarga. Both an empty result and an error show a notice whose button closes
 * the activity.
 */
package dranevio.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

import dranevio.WebService.WSLogHojaDescarga;
import dranevio.adapters.DescargaAdapter;
import dranevio.beans.LinDescarga;

public class FrmDescarga extends FragmentActivity implements WSLogHojaDescarga.AsyncResponse{

    //region 1 Variables
    private Toolbar oToolbar;
    private ProgressDialog progress;
    private ListView lvDescarga;
    private Button btnSalir;

    /**
     * Rebuilt from scratch on each successful answer, so it is non-null once
     * FinalCorrectoConsultaDescarga has run.
     */
    private ArrayList<LinDescarga> listaDescarga;

    private int piCam;
    private String pcFeaRep, pcShURL, pcShEmpresa, pcShDelegacion;

    private ArrayAdapter<String> EstadoAdapter;
    private ArrayList<String> ArrEstado=new ArrayList<>();


    private String[] Estado={"Todos","Activos","Inactivos"};
    private boolean plFinaliza=false;
    //endregion

    //region 2 onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_descarga);

        oToolbar = findViewById(R.id.toolbar);

        lvDescarga = findViewById(R.id.lvart);
        btnSalir=findViewById(R.id.btnSalir);

        Bundle iBundle = getIntent().getExtras();
        // Missing extras default to truck 0 and an empty date, and these are sent to the service
        // unchanged. getExtras itself must not be null.
        piCam=iBundle.getInt("camion",0);
        pcFeaRep=iBundle.getString("fechaRep","");

        Eventos();
        cargaToolbar();

        leeDescarga();

    }//onCreate

    //endregion


    private void Eventos(){


        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
    //region 3 cargaToolbar
    private void cargaToolbar() {
        try {
            oToolbar = findViewById(R.id.toolbar);
            oToolbar.setTitle("Hoja de descarga");
            oToolbar.setBackgroundColor(this.getResources().getColor(R.color.gris_toolbar));
            oToolbar.setLogo(R.drawable.ic_logo_tera_peque);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "1", Toast.LENGTH_LONG).show();

        }
    }
    //endregion

    //region 4 leeDescarga()
    private void leeDescarga(){
        leeParametros();

        // Shown before the request starts and dismissed by either callback. It is not cancelable,
        // so the user waits for the answer.
        progress = new ProgressDialog(this);
        progress.setTitle("Conectando Web Service");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();
        // Empresa and delegacion preferences are parsed as integers here. An empty or non-numeric
        // value throws NumberFormatException, and then no request is made.
        WSLogHojaDescarga wsRD = new WSLogHojaDescarga(pcShURL, FrmDescarga.this, Integer.parseInt(pcShEmpresa), Integer.parseInt(pcShDelegacion),piCam,pcFeaRep);

        wsRD.respuestaWS = FrmDescarga.this; // Coloca la respuesta en este activity.

        wsRD.execute();

    }
    //endregion
    //region 5 leeParametros()
    private void leeParametros() {
        try {
            SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
            this.pcShURL =  "http://" + prefe.getString("urlExterna", "") +
                    ":" + prefe.getString("puertoWS", "") +
                    prefe.getString("nombreWS", "/wsa/wsa1");
            this.pcShEmpresa =prefe.getString("empresa", "");
            this.pcShDelegacion =prefe.getString("delegacion", "");
        } catch (Exception ex) {
            Toast.makeText(this, "leeParametros() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            System.out.println(ex.getMessage());
        }
    }
    //endregion

    public void Aviso(String cTitu,String cMensaje){
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // A blank or whitespace-only title is replaced by the fixed application title.
        if(cTitu.trim().equals(""))
            builder.setTitle("Teradroid (Distribuidora Ejemplo)");
        else
            builder.setTitle(cTitu);

        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        /**
         * ....Si(Yes)-Aceptar
         */
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                // Closing the notice ends the activity, both for the empty-result notice and for
                // errors.
                finish();

            }//onClick
        });


        AlertDialog dialog = builder.create();

        dialog.show();

    }//Aviso

    @Override
    public void FinalCorrectoConsultaDescarga(SoapObject tmpDescarga ) {
        progress.dismiss();
        listaDescarga=new ArrayList<>();
        // A null answer leaves the list empty and so leads to the "No hay que descargar." notice.
        // Each record's fields are trimmed and parsed, and a non-numeric number field throws and
        // stops the load. Booleans become true only for the text "true" in any letter case.
        if (tmpDescarga != null) {

            for (int i = 0; i < tmpDescarga.getPropertyCount(); i++) {

                SoapObject regis = (SoapObject) tmpDescarga.getProperty(i);

                LinDescarga oLin = new LinDescarga();

                oLin.setPcArt(regis.getProperty("tmpcArt").toString().trim());
                oLin.setPiPrs(Integer.parseInt(regis.getProperty("tmpiPrs").toString().trim()));
                oLin.setPcDes(regis.getProperty("tmpcDes").toString().trim());
                oLin.setPcTip(regis.getProperty("tmpcTip").toString().trim());
                oLin.setPlGUn(Boolean.parseBoolean(regis.getProperty("tmplGUn").toString().trim()));
                oLin.setPlEnv(Boolean.parseBoolean(regis.getProperty("tmplEnv").toString().trim()));
                oLin.setPcNR(regis.getProperty("tmpcNR").toString().trim());

                // The start, end and plain groups each carry the same three measures: two floats
                // and an integer unit count. The recovered units and quantity follow them.
                oLin.setPdIniCsm(Float.parseFloat(regis.getProperty("tmpdINICsM").toString().trim()));
                oLin.setPdIniCan(Float.parseFloat(regis.getProperty("tmpdINICan").toString().trim()));
                oLin.setPiIniUni(Integer.parseInt(regis.getProperty("tmpiINIUni").toString().trim()));

                oLin.setPdFinCsm(Float.parseFloat(regis.getProperty("tmpdFINCsM").toString().trim()));
                oLin.setPdFinCan(Float.parseFloat(regis.getProperty("tmpdFINCan").toString().trim()));
                oLin.setPiFinUni(Integer.parseInt(regis.getProperty("tmpiFINUni").toString().trim()));

                oLin.setPdCsm(Float.parseFloat(regis.getProperty("tmpdCsM").toString().trim()));
                oLin.setPdCan(Float.parseFloat(regis.getProperty("tmpdCan").toString().trim()));
                oLin.setPiUni(Integer.parseInt(regis.getProperty("tmpiUni").toString().trim()));

                oLin.setPiRecuUni(Integer.parseInt(regis.getProperty("tmpiRecuUni").toString().trim()));
                oLin.setPdRecuCan(Float.parseFloat(regis.getProperty("tmpdRecuCan").toString().trim()));


                listaDescarga.add(oLin);
            }
        }
        // Zero rows show a notice that closes the screen instead of an empty list.
        if(listaDescarga.size()==0){
            Aviso("Aviso","No hay que descargar.");
        }else {
            DescargaAdapter adapter = new DescargaAdapter(listaDescarga, FrmDescarga.this);
            lvDescarga.setAdapter(adapter);
        }
    }



    @Override
    public void FinalErrorConsultaDescarga(String cMEnsaje) {
        Aviso("ERROR",cMEnsaje);
        progress.dismiss();

    }

}
