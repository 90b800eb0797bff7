/*
 * Lists the packaging items (envases) that a web service returns for the document passed in the
 * launching intent, and hands the tapped item back to the caller as the activity result under
 * "envase". onCreate wires the widgets and starts a first query with an empty filter.
 * WSConsultaEnvases answers through FinalCorrectoConsulta or FinalErrorConsulta, which fill
 * listaEnvases and dismiss the progress dialog. The status spinner narrows the shown rows through
 * CargaEnvasesSitu, which keeps a separate filtered list. Connection settings are read from the
 * "parametros" preferences just before each query, so leeParametros must run before the service
 * object is built.
 */
package dranevio.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.ksoap2.serialization.SoapObject;

import dranevio.WebService.WSConsultaEnvases;
import dranevio.adapters.EnvasesAdapter;
import dranevio.beans.Documento;
import dranevio.beans.LineaEnv;

public class FrmConsuArt extends FragmentActivity implements WSConsultaEnvases.AsyncResponse{
    //region 1 Variables
    private Toolbar oToolbar;
    /**
     * Created anew by each cargaEnvases call and dismissed by whichever callback the service
     * invokes.
     */
    private ProgressDialog progress;
    private EditText etBus;
    private ListView lvEnv;
    private Button btnSalir,btnActualiza;

    private ArrayList<LineaEnv> listaEnvases,listaEnvasesFil;

    private String pcShURL, pcShEmpresa, pcShDelegacion;


    private Documento poDoc;
    private Spinner spEstado;
    private ArrayList<String> ArrEstado=new ArrayList<>();
    private ArrayAdapter<String> EstadoAdapter;


    /**
     * Spinner positions map to the CargaEnvasesSitu cases: 0 shows all rows, 1 shows rows with
     * iSit 1, and 2 shows rows with iSit 0.
     */
    private String[] Estado={"Todos","Activos","Inactivos"};
    private TextView tvTotArt;

    private boolean plFinaliza=false;
    //endregion

    //region 2 onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_consultart);

        oToolbar = findViewById(R.id.toolbar);

        lvEnv = findViewById(R.id.lvart);
        btnSalir=findViewById(R.id.btnSalir);
        btnActualiza=findViewById(R.id.btnActualiza);
        spEstado=findViewById(R.id.spEstado);
        tvTotArt=findViewById(R.id.tvTotArt);

        etBus=findViewById(R.id.etbusqueda);

        Bundle iBundle = getIntent().getExtras();
        // getExtras must not be null and "documento" must hold a Documento, because cargaEnvases
        // reads the customer and other query fields from poDoc.
        poDoc=iBundle.getParcelable("documento");
        ArrEstado.addAll(Arrays.asList(Estado));

        EstadoAdapter=new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,ArrEstado);
        EstadoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spEstado.setAdapter(EstadoAdapter);

        Eventos();
        cargaToolbar();

        cargaEnvases("");

    }//onCreate

    //endregion


    private void Eventos(){
        lvEnv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent data_ret=new Intent();
                LineaEnv lEnv;
                // Position i indexes the list the current adapter was built from: the filtered
                // list when a status filter is active, otherwise the full list.
                if(listaEnvasesFil!=null){
                    lEnv=listaEnvasesFil.get(i);
                }else{
                    lEnv=listaEnvases.get(i);
                }
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("envase", lEnv);
                data_ret.putExtras(mBundle);
                // The chosen row goes back to the caller and the activity closes right away.
                setResult(RESULT_OK, data_ret);
                finish();
            }
        });

        spEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Re-filters the rows already loaded; the service is not called again.
                int iSel=spEstado.getSelectedItemPosition();
                CargaEnvasesSitu(iSel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        etBus.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the search text empties both lists and shows an empty list with a
                // count of 0. Rows come back only when Actualiza reruns the query with the text as
                // its filter.
                listaEnvases.clear();
                if(listaEnvasesFil!=null) {
                    listaEnvasesFil.clear();
                }
                tvTotArt.setText(String.valueOf(listaEnvases.size()));
                EnvasesAdapter envAdapter=new EnvasesAdapter(listaEnvases,FrmConsuArt.this);
                lvEnv.setAdapter(envAdapter);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnActualiza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current search text is sent to the service as the filter.
                cargaEnvases(etBus.getText().toString());
            }
        });
    }
    //region 3 cargaToolbar
    private void cargaToolbar() {
        try {
            oToolbar = findViewById(R.id.toolbar);
            oToolbar.setTitle("Consulta de envases");
            oToolbar.setBackgroundColor(this.getResources().getColor(R.color.gris_toolbar));
            oToolbar.setLogo(R.drawable.ic_logo_tera_peque);
        } catch (Exception e) {
            // A failure while styling the toolbar only shows a short toast, and the screen keeps
            // working.
            Toast.makeText(getApplicationContext(), "1", Toast.LENGTH_LONG).show();

        }
    }
    //endregion

    //region 4 cargaEnvases()
    private void cargaEnvases(String cFil){
        leeParametros();
        // Empresa and delegacion are stored as strings and parsed here. An empty or non-numeric
        // value throws NumberFormatException before any request is made.
        WSConsultaEnvases wsRD = new WSConsultaEnvases(pcShURL, FrmConsuArt.this, Integer.parseInt(pcShEmpresa), Integer.parseInt(pcShDelegacion),poDoc.getPcCli(),poDoc.getPiDin(),cFil,poDoc);

        wsRD.respuestaWS = FrmConsuArt.this; // Coloca la respuesta en este activity.

        wsRD.execute();

        // The dialog is not cancelable, so the screen stays blocked until one of the callbacks
        // dismisses it.
        progress = new ProgressDialog(this);
        progress.setTitle("Conectando Web Service");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();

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
        // A blank or whitespace-only title falls back to the fixed application title.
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
                // Closing the notice also closes the activity, so an error ends the consultation
                // without a result.
                finish();

            }//onClick
        });


        AlertDialog dialog = builder.create();

        dialog.show();

    }//Aviso
    @Override
    public void FinalCorrectoConsulta(SoapObject tmpEnv) {
        // Each child property is one record whose named fields are trimmed and parsed. A
        // non-numeric number field throws and stops the load. Boolean.parseBoolean yields true
        // only for "true" in any letter case, so any other text becomes false. When tmpEnv is
        // null, the previous list is kept.
        if (tmpEnv != null) {
            listaEnvases = new ArrayList<>();
            for (int i = 0; i < tmpEnv.getPropertyCount(); i++) {

                SoapObject regis = (SoapObject) tmpEnv.getProperty(i);
                LineaEnv lEnv = new LineaEnv();
                lEnv.setcArt(regis.getProperty("tmpcArt").toString().trim());
                lEnv.setiPrs(Integer.parseInt(regis.getProperty("tmpiPrs").toString().trim()));
                lEnv.setcEnv(regis.getProperty("tmpcDes").toString().trim());
                lEnv.setiSit(Integer.parseInt(regis.getProperty("tmpiSit").toString().trim()));
                lEnv.setlDep(Boolean.parseBoolean(regis.getProperty("tmplDep").toString().trim()));
                lEnv.setdPre(Float.parseFloat(regis.getProperty("tmpdImpVta").toString().trim()));
                lEnv.setdFia(Float.parseFloat(regis.getProperty("tmpdImpFia").toString().trim()));
                listaEnvases.add(lEnv);
            }
        }
        if(spEstado.getSelectedItemPosition()==0) {
            tvTotArt.setText(String.valueOf(listaEnvases.size()));
            EnvasesAdapter envAdapter = new EnvasesAdapter(listaEnvases, FrmConsuArt.this);
            lvEnv.setAdapter(envAdapter);
            spEstado.setSelection(0);
        }else{
            CargaEnvasesSitu(spEstado.getSelectedItemPosition());
        }
        progress.dismiss();
    }

    @Override
    public void FinalErrorConsulta(String cMEnsaje) {
        Aviso("ERROR",cMEnsaje);
        progress.dismiss();
    }
    private void CargaEnvasesSitu(int iSel) {

        EnvasesAdapter envAdapter=null;
        // Cases 1 and 2 expect listaEnvases to be loaded. Case 0 accepts a null list, which leaves
        // the adapter null and the list view empty.
        switch (iSel) {
            case 0:
                listaEnvasesFil=null;
                if (listaEnvases != null) {
                    envAdapter = new EnvasesAdapter(listaEnvases, FrmConsuArt.this);
                    tvTotArt.setText(String.valueOf(listaEnvases.size()));
                }
                break;
            case 1:
                listaEnvasesFil=new ArrayList<>();
                for(int i=0;i<listaEnvases.size();i++){
                    if(listaEnvases.get(i).getiSit()==1)
                        listaEnvasesFil.add(listaEnvases.get(i));
                }
                tvTotArt.setText(String.valueOf(listaEnvasesFil.size()));
                envAdapter=new EnvasesAdapter(listaEnvasesFil,FrmConsuArt.this);
                break;
            case 2:
                listaEnvasesFil=new ArrayList<>();
                for(int i=0;i<listaEnvases.size();i++){
                    if(listaEnvases.get(i).getiSit()==0)
                        listaEnvasesFil.add(listaEnvases.get(i));
                }
                tvTotArt.setText(String.valueOf(listaEnvasesFil.size()));
                envAdapter=new EnvasesAdapter(listaEnvasesFil,FrmConsuArt.this);
                break;
            default:
                break;
        }
        // A null adapter, from an unknown position or nothing loaded yet, clears the list view.
        lvEnv.setAdapter(envAdapter);
    }

}
