/*
 * Lets the user split the amount of one delivered document among eight payment fields, check the
 * split against the document total and send it to a web service. onCreate reads the document and
 * route data from the launching intent, fills the fields and wires the buttons. Leaving a field or
 * using an auto-fill button refreshes etSuma, which TotalSuma recomputes each time from all eight
 * fields. Accepting posts the split through WSLogCobraCob for type P documents or WSLogCobraDoc
 * for the rest, and the success callbacks lead to a final dialog that finishes with RESULT_OK. The
 * card button runs a separate asynchronous chain: DiveepLink checks, device id, token request,
 * then a charge or a refund of the card amount. All steps share the activity's fields, so the
 * parameters loaded by leeParametros must be in place before any web service call.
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
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.fenneria.diveeplink.api.DiveepLink;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;

import dranevio.WebService.WSLogCobraCob;
import dranevio.WebService.WSLogCobraDoc;
import dranevio.WebService.WSLogGrabaInci;
import dranevio.WebService.WSRecibeTokenFENNERIA;
import dranevio.beans.Documento;
import dranevio.beans.MdShared;
import dranevio.uti.ServicioGPS;

/**
 * Receives the results of four asynchronous web service tasks through their AsyncResponse
 * interfaces; each task is given this activity as respuestaWS before execute, and its Final*
 * methods below run as that task's completion callbacks.
 */
public class FrmCobros extends AppCompatActivity implements WSLogCobraCob.AsyncResponse, WSLogCobraDoc.AsyncResponse, WSLogGrabaInci.AsyncResponse, WSRecibeTokenFENNERIA.AsyncResponse {

    private TextView tvDoc,tvCodCli,tvNomFis,tvNomCom;
    private EditText etTotal,etEfectivo,etTarjeta,etAppM,etPagare,etSuma,etTalon,etTransferencia,etPicos,etOtros;
    private Button btnSalir,btnAceptar,btnMenos,btnTarjeta,btnPagare,btnAutoEfe,btnAutoTar,btnAutoApp,btnAutoTal,btnAutoPag,btnAutoTra,btnAutoPic,btnAutoOtr;
    /**
     * Document being collected: read from the intent extra "documento", given promissory note data
     * in onActivityResult, and forwarded to FrmPagare and to every web service call.
     */
    private Documento poDoc;
    /**
     * Route date and connection parameters. pcEmpresa and pcDelegacion must hold numeric text
     * because CobrarDoc and GrabarIncidencia parse them with Integer.parseInt, and pcLicencia
     * equal to "CGM" enables the card button and hides four payment rows.
     */
    private String pcFechaReparto,pcEmpresa,pcDelegacion,pcLicencia,pcURL;
    private int piRepartidor,piCamion;
    /**
     * When true, btnAceptar accepts a split whose sum exceeds etTotal; when false such a split is
     * rejected with an error dialog.
     */
    private boolean plSupTotal;
    private ProgressDialog progress;
    /**
     * customDialog holds the yes/no prompt of AvisoSale and dialogoDev the refund prompt of
     * AvisoDevolucion; both are fields so their button handlers can dismiss them.
     */
    private Dialog customDialog,dialogoDev;
    private Toolbar oToolbar;
    private LinearLayout lyTalon,lyTrans,lyPicos,lyOtros;
    private final String TAG = "AVISO";
    /**
     * pcTokenD is the token returned by WSRecibeTokenFENNERIA and passed to every DiveepLink
     * charge or refund; pcIDFenneria is the device id from getDeviceId that obtenerToken sends to
     * obtain it; fcFea keeps the timestamp of the last charge or refund.
     */
    private String pcTokenD,pcIDFenneria,pcNumDoc="",fcFea;
    /**
     * Card amount read when the token arrives; its sign chooses between a charge and a refund.
     */
    private float pdCobrado;
    private boolean plFenneria = true;
    private boolean plPermiteFinalizar=true;//permite salir sin guardar tras realizar un cobro con Fenneria

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.pantalla_desglosecob);

            //      Controles de la pantalla
            btnSalir =       findViewById(R.id.btnSalir);
            btnMenos =       findViewById(R.id.btnMenos);
            btnAceptar =     findViewById(R.id.btnAceptar);
            btnPagare =      findViewById(R.id.btnPagare);
            etEfectivo =     findViewById(R.id.etEfectivo);
            etTarjeta =      findViewById(R.id.etTarjeta);
            etAppM =         findViewById(R.id.etAppM);
            etTalon =        findViewById(R.id.etTalon);
            etPagare =       findViewById(R.id.etPagare);
            etTransferencia = findViewById(R.id.etTransferencia);
            etPicos =        findViewById(R.id.etPicos);
            etOtros =        findViewById(R.id.etOtros);
            etTotal =        findViewById(R.id.etTotal);
            etSuma =         findViewById(R.id.etsuma);
            tvCodCli =       findViewById(R.id.tvCodCli);
            tvNomFis =       findViewById(R.id.tvNomFis);
            tvNomCom =       findViewById(R.id.tvNomCom);
            tvDoc =          findViewById(R.id.tvDoc);
            btnTarjeta =     findViewById(R.id.btnTarjeta);
            lyOtros =        findViewById(R.id.lyOtros);
            lyTalon =        findViewById(R.id.lyTalon);
            lyTrans =        findViewById(R.id.lyTrans);
            lyPicos =        findViewById(R.id.lyPicos);
            // Botones de cuadre automatico del cobro
            btnAutoEfe = findViewById(R.id.btnAutoEfe);
            btnAutoTar = findViewById(R.id.btnAutoTar);
            btnAutoApp = findViewById(R.id.btnAutoApp);
            btnAutoTal = findViewById(R.id.btnAutoTal);
            btnAutoPag = findViewById(R.id.btnAutoPag);
            btnAutoTra = findViewById(R.id.btnAutoTra);
            btnAutoPic = findViewById(R.id.btnAutoPic);
            btnAutoOtr = findViewById(R.id.btnAutoOtr);

            //Valores de la anterior Activity
            Bundle bundle = this.getIntent().getExtras();
            // The caller must pass these extras, since getExtras returns null without any and the
            // reads would then fail; plSupTotal falls back to false when its extra is absent.
            poDoc =               bundle.getParcelable("documento");
            pcFechaReparto =    bundle.getString("fechaRep");
            piRepartidor =      bundle.getInt("repartidor");
            piCamion =          bundle.getInt("camion");
            plSupTotal =        bundle.getBoolean("superiorTot", false);

            // Must run before cargaToolbar, which reads pcLicencia, and before any web service
            // call, which needs pcURL and the company codes.
            leeParametros();        //para el web service
            CargaDatos();


            Eventos();

        cargaToolbar();
    }

    /**
     * Copies the document's total and per-type amounts into the fields and shows their sum. The
     * client label joins getPcCli and getPiDev padded to three digits, so client "4512" with 5
     * shows "4512/005".
     */
    private void CargaDatos(){
        etTotal.setText(String.valueOf(poDoc.getPdImp()));
        etEfectivo.setText(String.valueOf(poDoc.getPdEfe()));
        etPagare.setText(String.valueOf(poDoc.getPdPag()));
        etTarjeta.setText(String.valueOf(poDoc.getPdTar()));
        etAppM.setText(String.valueOf(poDoc.getPdApp()));
        etPicos.setText(String.valueOf(poDoc.getPdPic()));
        etOtros.setText(String.valueOf(poDoc.getPdOtr()));
        etTransferencia.setText(String.valueOf(poDoc.getPdTra()));
        etTalon.setText(String.valueOf(poDoc.getPdTal()));
        etSuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
        tvCodCli.setText(poDoc.getPcCli() + "/" + String.format(Locale.getDefault(), "%03d", poDoc.getPiDev()));
        tvNomFis.setText(poDoc.getPcNoF());
        tvNomCom.setText(poDoc.getPcNoC());
        tvDoc.setText(poDoc.getPcNum());
    }

    /**
     * Wires every listener. The eight focus listeners share one pattern and so do the eight
     * auto-fill buttons, so a change to one of them usually needs the same change in the others.
     */
    private void Eventos() {
        //  Actualiza  el campo Suma de todos los importes al cambiar de campo

        etEfectivo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss the field is rewritten with two decimals and etSuma is recomputed
                // from all fields, so the shown sum reflects a typed amount only once the user
                // leaves that field.
                if (!hasFocus) { //Cuando sale del campo
                    etEfectivo.setText(MdShared.fFormataVer(MdShared.StringToFloat(etEfectivo.getText().toString()), 2));
                    etSuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
                }
            }
        });

        etTarjeta.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { //Cuando sale del campo
                    etTarjeta.setText(MdShared.fFormataVer(MdShared.StringToFloat(etTarjeta.getText().toString()), 2));
                    etSuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
                }
            }
        });

        etAppM.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { //Cuando sale del campo
                    etAppM.setText(MdShared.fFormataVer(MdShared.StringToFloat(etAppM.getText().toString()), 2));
                    etSuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
                }
            }
        });

        etTalon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { //Cuando sale del campo
                    etTalon.setText(MdShared.fFormataVer(MdShared.StringToFloat(etTalon.getText().toString()), 2));
                    etSuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
                }
            }
        });

        etPagare.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { //Cuando sale del campo
                    etPagare.setText(MdShared.fFormataVer(MdShared.StringToFloat(etPagare.getText().toString()), 2));
                    etSuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
                }
            }
        });

        etTransferencia.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { //Cuando sale del campo
                    etTransferencia.setText(MdShared.fFormataVer(MdShared.StringToFloat(etTransferencia.getText().toString()), 2));
                    etSuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
                }
            }
        });

        etPicos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { //Cuando sale del campo
                    etPicos.setText(MdShared.fFormataVer(MdShared.StringToFloat(etPicos.getText().toString()), 2));
                    etSuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
                }
            }
        });

        etOtros.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { //Cuando sale del campo
                    etOtros.setText(MdShared.fFormataVer(MdShared.StringToFloat(etOtros.getText().toString()), 2));
                    etSuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
                }
            }
        });
        //Finaliza la activity
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // plPermiteFinalizar is cleared after a successful card charge; from then on
                // leaving without saving is refused because the card has already been charged.
                if(plPermiteFinalizar){
                    //  Se devuelve al form Desglose de cobro la informacion
                    Intent data = new Intent();
                    // RESULT_CANCELED tells the caller that nothing was saved.
                    setResult(RESULT_CANCELED, data);
                    finish();
                }else
                    Aviso("AVISO","Ha realizado un cobro con Fenneria y el pago ya se ha realizado. No puede salir sin guardar los cambios.");
            }
        });

        // Only an excess is blocked: with etTotal 50,00, a sum of 60,00 and plSupTotal false an
        // error is shown, while a sum of 40,00 goes straight to CobrarDoc, so partial collections
        // are accepted.
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //El cobrado es superior al importe
                if (MdShared.StringToFloat(etTotal.getText().toString()) < TotalSuma() && !plSupTotal) //si no se permite que sea superior a lo que debe
                    Aviso("ERROR", "El total pagado es superior al importe");
                else
                    CobrarDoc();
            }
        });

        btnPagare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The amount is formatted before the check, so any text that StringToFloat reads
                // as zero compares equal to "0,00". A non-zero amount opens FrmPagare with request
                // code 5, whose reply onActivityResult handles.
                String cDato=MdShared.fFormataVer(MdShared.StringToFloat(etPagare.getText().toString()), 2);
                if(cDato.equals("0,00"))
                    Aviso("AVISO","El importe pagado debe de ser diferente de 0");
                else{
                    Intent i = new Intent(FrmCobros.this, FrmPagare.class);
                    // Prepara el traslado de valores para el paso siguiente
                    Bundle bundle = new Bundle ();
                    bundle.putParcelable("documento", poDoc);
                    bundle.putString("fechaRep", pcFechaReparto);
                    bundle.putInt("repartidor", piRepartidor);
                    bundle.putInt("camion", piCamion);
                    bundle.putBoolean("superiorTot", plSupTotal);
                    // The note amount travels as the formatted text rather than as a float.
                    bundle.putString("importePagare",MdShared.fFormataVer(MdShared.StringToFloat(etPagare.getText().toString()), 2)  );
                    i.putExtras(bundle);
                    startActivityForResult(i, 5);
                }
            }
        });


        //Cambia el signo del valor del editText seleccionado
        btnMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the field that has focus is negated, and only if isNumerico accepts its
                // text with two decimals, so 12,50 becomes -12,50. etSuma is not recomputed here;
                // the field's focus listener does it when the user leaves the field.
                float dDato;
                if (etEfectivo.hasFocus() && MdShared.isNumerico(etEfectivo.getText().toString().trim(), 2)) {
                    dDato = MdShared.StringToFloat(etEfectivo.getText().toString());
                    etEfectivo.setText(MdShared.fFormataVer(0 - dDato, 2));
                }
                if (etTarjeta.hasFocus() && MdShared.isNumerico(etTarjeta.getText().toString().trim(), 2)) {
                    dDato = MdShared.StringToFloat(etTarjeta.getText().toString());
                    etTarjeta.setText(MdShared.fFormataVer(0 - dDato, 2));
                }
                if (etTalon.hasFocus() && MdShared.isNumerico(etTalon.getText().toString().trim(), 2)) {
                    dDato = MdShared.StringToFloat(etTalon.getText().toString());
                    etTalon.setText(MdShared.fFormataVer(0 - dDato, 2));
                }
                if (etAppM.hasFocus() && MdShared.isNumerico(etAppM.getText().toString().trim(), 2)) {
                    dDato = MdShared.StringToFloat(etAppM.getText().toString());
                    etAppM.setText(MdShared.fFormataVer(0 - dDato, 2));
                }
                if (etPagare.hasFocus() && MdShared.isNumerico(etPagare.getText().toString().trim(), 2)) {
                    dDato = MdShared.StringToFloat(etPagare.getText().toString());
                    etPagare.setText(MdShared.fFormataVer(0 - dDato, 2));
                }
                if (etTransferencia.hasFocus() && MdShared.isNumerico(etTransferencia.getText().toString().trim(), 2)) {
                    dDato = MdShared.StringToFloat(etTransferencia.getText().toString());
                    etTransferencia.setText(MdShared.fFormataVer(0 - dDato, 2));
                }
                if (etPicos.hasFocus() && MdShared.isNumerico(etPicos.getText().toString().trim(), 2)) {
                    dDato = MdShared.StringToFloat(etPicos.getText().toString());
                    etPicos.setText(MdShared.fFormataVer(0 - dDato, 2));
                }
                if (etOtros.hasFocus() && MdShared.isNumerico(etOtros.getText().toString().trim(), 2)) {
                    dDato = MdShared.StringToFloat(etOtros.getText().toString());
                    etOtros.setText(MdShared.fFormataVer(0 - dDato, 2));
                }
            }
        });

        btnTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card chain runs only if TestVersion passes and the licence is "CGM"; with
                // any other licence the button does nothing.
                if(MdShared.TestVersion(getApplicationContext())){
                    if(pcLicencia.equals("CGM")){
                        try {
                            // A zero card amount stops here; a positive amount later leads to a
                            // charge and a negative one to a refund, as chosen in
                            // FinalCorrectoTokenFenneria.
                            if ( MdShared.StringToFloat(etTarjeta.getText().toString())==0)
                                Aviso("AVISO", "El importe debe de ser diferente de 0");
                            else{
                                final DiveepLink diveepLink = new DiveepLink(getApplicationContext());
                                // isCompatible answers asynchronously: on success permiteCobrar
                                // continues the chain, on error FrmMensaje shows the code and
                                // message and the chain ends.
                                diveepLink.isCompatible(
                                        /*onSuccess()*/ () -> {
                                            permiteCobrar();
                                            return Unit.INSTANCE;
                                        }, /*onError(errorCode, messageError)*/ (errorCode, messageError) -> {
                                            AvisoMensaje("La libreria no es compatible con Fenneria debido a:",errorCode+" "+messageError,"","Rojo");
                                            return Unit.INSTANCE;
                                        }
                                );


                            }
                        }catch(Exception e){Aviso("ERROR 1",e.getMessage());}

                    }
                }else
                    Aviso("AVISO","Proceso incompatible con versión Progress 10.2.\nPongase en contacto con Nordalia.");
            }
        });

        //Cuadre automatico
        btnAutoEfe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Auto-fill writes into this field whatever balances the split: importe minus
                // current sum plus the field's own value. With importe 100, efectivo 30 and
                // tarjeta 50 the sum is 80, so efectivo becomes 100 - 80 + 30 = 50 and the sum
                // becomes 100. Empty text counts as 0.
                float dEfe = 0;
                if (!etEfectivo.getText().toString().trim().equals("")){
                    dEfe = MdShared.StringToFloat(etEfectivo.getText().toString());}
                // The balance uses poDoc.getPdImp(), not the etTotal text, and nothing changes
                // when the sum already equals it exactly.
                if (poDoc.getPdImp() != TotalSuma()) {
                    etEfectivo.setText(MdShared.fFormataVer(poDoc.getPdImp() - TotalSuma() + dEfe,2));
                    etSuma.setText(MdShared.fFormataVer(TotalSuma(),2));
                }
            }
        });

        // Same balancing rule on etTarjeta; when the other fields already exceed the importe the
        // card amount turns negative, e.g. importe 100 with efectivo 120 gives -20, which later
        // makes the card button take the refund path.
        btnAutoTar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float dTar = 0;
                if (!etTarjeta.getText().toString().trim().equals("")){
                    dTar = MdShared.StringToFloat(etTarjeta.getText().toString());}
                if (poDoc.getPdImp() != TotalSuma()) {
                    etTarjeta.setText(MdShared.fFormataVer(poDoc.getPdImp() - TotalSuma() + dTar ,2));
                    etSuma.setText(MdShared.fFormataVer(TotalSuma(),2));
                }
            }
        });

        btnAutoApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float dApp = 0;
                if (!etAppM.getText().toString().trim().equals("")){
                    dApp = MdShared.StringToFloat(etAppM.getText().toString());}
                if (poDoc.getPdImp() != TotalSuma()) {
                    etAppM.setText(MdShared.fFormataVer(poDoc.getPdImp() - TotalSuma() + dApp ,2));
                    etSuma.setText(MdShared.fFormataVer(TotalSuma(),2));
                }
            }
        });

        btnAutoTal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float dTal = 0;
                if (!etTalon.getText().toString().trim().equals("")){
                    dTal = MdShared.StringToFloat(etTalon.getText().toString());}
                if (poDoc.getPdImp() != TotalSuma()) {
                    etTalon.setText(MdShared.fFormataVer(poDoc.getPdImp() - TotalSuma() + dTal ,2));
                    etSuma.setText(MdShared.fFormataVer(TotalSuma(),2));
                }
            }
        });

        btnAutoPag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float dPag = 0;
                if (!etPagare.getText().toString().trim().equals("")){
                    dPag = MdShared.StringToFloat(etPagare.getText().toString());}
                if (poDoc.getPdImp() != TotalSuma()) {
                    etPagare.setText(MdShared.fFormataVer(poDoc.getPdImp() - TotalSuma() + dPag ,2));
                    etSuma.setText(MdShared.fFormataVer(TotalSuma(),2));
                }
            }
        });

        btnAutoTra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float dTra = 0;
                if (!etTransferencia.getText().toString().trim().equals("")){
                    dTra = MdShared.StringToFloat(etTransferencia.getText().toString());}
                if (poDoc.getPdImp() != TotalSuma()) {
                    etTransferencia.setText(MdShared.fFormataVer(poDoc.getPdImp() - TotalSuma() + dTra ,2));
                    etSuma.setText(MdShared.fFormataVer(TotalSuma(),2));
                }
            }
        });

        btnAutoPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float dPic = 0;
                if (!etPicos.getText().toString().trim().equals("")){
                    dPic = MdShared.StringToFloat(etPicos.getText().toString());}
                if (poDoc.getPdImp() != TotalSuma()) {
                    etPicos.setText(MdShared.fFormataVer(poDoc.getPdImp() - TotalSuma() + dPic ,2));
                    etSuma.setText(MdShared.fFormataVer(TotalSuma(),2));
                }
            }
        });

        btnAutoOtr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float dOtr = 0;
                if (!etOtros.getText().toString().trim().equals("")){
                    dOtr = MdShared.StringToFloat(etOtros.getText().toString());}
                if (poDoc.getPdImp() != TotalSuma()) {
                    etOtros.setText(MdShared.fFormataVer(poDoc.getPdImp() - TotalSuma() + dOtr ,2));
                    etSuma.setText(MdShared.fFormataVer(TotalSuma(),2));
                }
            }
        });
    }

    /*  Graba las informacion del desglose del documento seleccionado con el repartidor y fecha adecuados
    * */
    private void CobrarDoc(){
        //CONECTA CON EL WEB SERVICE
        progress = new ProgressDialog(this);
        // The progress dialog cannot be cancelled and stays up until a later step dismisses it:
        // any FinalError* method, FinalCorrectoCobraCob, FinalCorrectoGrabaInc or the No button of
        // AvisoSale.
        progress.setTitle("Conectando Web Service");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();

        //Protocolo GPS
        ServicioGPS gps = new ServicioGPS(this);
        // The document type chooses the service: "P" in any case goes to WSLogCobraCob, every
        // other type to WSLogCobraDoc. Both re-read each amount from the fields, so they send what
        // is on screen, plus TotalSuma and the note number and due date stored by
        // onActivityResult.
        if(poDoc.getPcTip().equalsIgnoreCase("P")){      //Se trata de un presupuesto
            WSLogCobraCob wsRD = new  WSLogCobraCob(pcURL,this, Integer.parseInt(pcEmpresa),Integer.parseInt(pcDelegacion),
                    piCamion,piRepartidor,poDoc.getPiDin(),poDoc.getPiEje(),poDoc.getPiCen(),poDoc.getPiTer(),
                    poDoc.getPiVto(),poDoc.getPiDev(),pcFechaReparto,poDoc.getPcCli(),poDoc.getPcSer(),poDoc.getPcNum(),
                    poDoc.getPcCobroRPNum(),poDoc.getPdNum(),TotalSuma(),MdShared.StringToFloat(etEfectivo.getText().toString()),
                    MdShared.StringToFloat(etTarjeta.getText().toString()),MdShared.StringToFloat(etAppM.getText().toString()),
                    MdShared.StringToFloat(etTalon.getText().toString()),
                    MdShared.StringToFloat(etPagare.getText().toString()),MdShared.StringToFloat(etTransferencia.getText().toString()),
                    MdShared.StringToFloat(etPicos.getText().toString()),MdShared.StringToFloat(etOtros.getText().toString()),
                    gps.getLongitude(),gps.getLatitude(),poDoc.isPlObs(),false,poDoc.getPcCobroRPVto());
            // respuestaWS must be set before execute so the task can call FinalCorrectoCobraCob or
            // FinalErrorCobraCob.
            wsRD.respuestaWS = FrmCobros.this;
            wsRD.execute();
        }else{

            // Same data as the P path except that getPiVto, getPiDev and getPcNum are not sent;
            // results arrive in FinalCorrectoCobraDoc or FinalErrorCobraDoc.
            WSLogCobraDoc wsRD = new  WSLogCobraDoc(pcURL,this, Integer.parseInt(pcEmpresa),Integer.parseInt(pcDelegacion),
                    piCamion,piRepartidor,poDoc.getPiDin(),poDoc.getPiEje(),poDoc.getPiCen(),poDoc.getPiTer(),pcFechaReparto,poDoc.getPcCli(),
                    poDoc.getPcSer(),poDoc.getPcCobroRPNum(),poDoc.getPdNum(), TotalSuma(),MdShared.StringToFloat(etEfectivo.getText().toString()),
                    MdShared.StringToFloat(etTarjeta.getText().toString()),MdShared.StringToFloat(etAppM.getText().toString()),
                    MdShared.StringToFloat(etTalon.getText().toString()),
                    MdShared.StringToFloat(etPagare.getText().toString()),MdShared.StringToFloat(etTransferencia.getText().toString()),
                    MdShared.StringToFloat(etPicos.getText().toString()),MdShared.StringToFloat(etOtros.getText().toString()),
                    gps.getLongitude(),gps.getLatitude(),poDoc.isPlObs(),false,poDoc.getPcCobroRPVto()
                    );
            wsRD.respuestaWS = FrmCobros.this;
            wsRD.execute();
        }
    }

    private void leeParametros() {
        SharedPreferences prefe;
        try {
            prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
            pcEmpresa =       prefe.getString("empresa", "");
            pcDelegacion =    prefe.getString("delegacion", "");
            pcLicencia =      prefe.getString("licencia", "");
            pcURL =           "http://" + prefe.getString("urlExterna", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
            pcLicencia =      prefe.getString("licencia", "");
        } catch (Exception e) {
            Toast.makeText(this, "leeParametros() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows a blocking alert with one Aceptar button; a blank title is replaced by a default one.
     * The button finishes the activity with RESULT_OK only when the message is exactly "Cobro
     * realizado correctamente.". The local success paths pass that text, while
     * FinalCorrectoCobraCob passes the server's message, so that path closes the screen only if
     * the server returns the same text.
     */
    public void Aviso(String cTitu, String cMensaje) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (cTitu.trim().equals(""))
            builder.setTitle("Teradroid (Nordalia)");
        else
            builder.setTitle(cTitu);
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if(cMensaje.equals("Cobro realizado correctamente.")){
                    Intent data = new Intent();
                    setResult(RESULT_OK, data);
                    finish();
                }
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Adds the eight fields pairwise through bSuma and rounds to two decimals, so 30,00 + 50,25 +
     * 19,75 gives 100,00. Callers compare the result with the importe, with etTotal or with zero,
     * so a new payment field has to be added here too.
     */
    private float TotalSuma() {
        float dTarjeta = MdShared.StringToFloat(etTarjeta.getText().toString());
        float dTalon = MdShared.StringToFloat(etTalon.getText().toString());
        float dPagare = MdShared.StringToFloat(etPagare.getText().toString());
        float dTransferencia = MdShared.StringToFloat(etTransferencia.getText().toString());
        float dPicos = MdShared.StringToFloat(etPicos.getText().toString());
        float dOtros = MdShared.StringToFloat(etOtros.getText().toString());
        float dAppMovil = MdShared.StringToFloat(etAppM.getText().toString());
        float dEfectivo = MdShared.StringToFloat(etEfectivo.getText().toString());


        return MdShared.Redondea(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(dEfectivo, dTarjeta),dTalon), dPagare), dTransferencia), dPicos), dOtros), dAppMovil), 2);

    }


   /**
    * Hiding a row with GONE does not clear its field, so amounts loaded from the document into
    * hidden fields still count in TotalSuma and are still sent by CobrarDoc.
    */
   private  void cargaToolbar(){

       // Se personaliza la visualizacion de la activity en cuanto a datos de cobro
       // segun la licencia.
       if(pcLicencia.equals("CGM")){
           lyTrans.setVisibility(View.GONE);
           lyTalon.setVisibility(View.GONE);
           lyPicos.setVisibility(View.GONE);
           lyOtros.setVisibility(View.GONE);
       }


        oToolbar = findViewById(R.id.toolbar);
       oToolbar.setTitle("Recogida de cobro");
       oToolbar.setLogo(R.drawable.ic_logo_tera_peque);


    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5 is the one btnPagare uses for FrmPagare, and only a RESULT_OK reply is
        // read. Both extras are expected, since trim is called on them directly.
        if(requestCode==5) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                //Lee vencimiento y numero del pagare de la anterior actividad
                String pcvtoPag = bundle.getString("vtoPag").trim();
                String pcnumPag = bundle.getString("numPag").trim();

                // Stored on poDoc so that the next CobrarDoc sends them as getPcCobroRPVto and
                // getPcCobroRPNum.
                poDoc.setPcCobroRPVto(pcvtoPag);
                poDoc.setPcCobroRPNum(pcnumPag);

            }
        }
    }

    /**
     * Records on the server that the document was delivered, with the text "DOCUMENTO <number>
     * ENTREGADO", the document keys, fresh GPS coordinates and reloaded parameters. The reply goes
     * to FinalCorrectoGrabaInc, which shows the closing success dialog, or to FinalErrorGrabaInc.
     */
    private void GrabarIncidencia(Documento oDoc){
        //Protocolo GPS
        ServicioGPS gps =new ServicioGPS(this);
        leeParametros();
        WSLogGrabaInci wsRD = new  WSLogGrabaInci(pcURL,this, Integer.parseInt(pcEmpresa),Integer.parseInt(pcDelegacion),
                piCamion,piRepartidor,999,oDoc.getPiDev(),pcFechaReparto,"DOCUMENTO "+oDoc.getPcNum()+" ENTREGADO",
                "C","1",oDoc.getPcCli(),0,0,gps.getLongitude(),gps.getLatitude(),oDoc.getPiEje(),oDoc.getPcSer(),oDoc.getPiCen()
                ,oDoc.getPiTer(),oDoc.getPdNum(),oDoc.getPcNum());
        wsRD.respuestaWS=FrmCobros.this;
        wsRD.execute();
    }

    @Override
    public void FinalErrorCobraCob(String cMEnsaje) {
        // Closes the progress dialog and shows the server error; the activity stays open so the
        // user can correct the split and accept again.
        progress.dismiss();
        Aviso("ERROR", cMEnsaje);
    }

    /**
     * Only the non-P path reaches here. With a zero sum the user is asked whether to mark the
     * document as delivered; otherwise the delivery incidence is recorded at once. The progress
     * dialog stays up in both cases.
     */
    @Override
    public void FinalCorrectoCobraDoc(String cMEnsaje) {
        if(TotalSuma()==0)
            AvisoSale("Aviso","El importe cobrado del documento es 0.","¿Marcamos documento como entregado?",poDoc);
        else
            GrabarIncidencia(poDoc);
    }

    /**
     * Shows a yes/no dialog and returns only after a button is pressed. The handler throws on its
     * first message, and Looper.loop runs a nested message loop so the screen keeps responding. A
     * button's sendMessage makes that loop throw, and the catch absorbs it so the method returns.
     * Yes records the incidence; No closes the progress dialog and shows the success message that
     * finishes the activity.
     */
    public void AvisoSale(String cTitu,String cMensaje,String cMensaje2,Documento oDoc){
        final Handler handler = new Handler(msg -> { throw new RuntimeException(); });
        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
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

        //Configuración
        lybtYN.setVisibility(View.VISIBLE);
        lybtAcep.setVisibility(View.GONE);

        Button btSi = customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
                GrabarIncidencia(oDoc);
            }
        });

        Button btNo = customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();

                progress.dismiss();
                FrmCobros.this.Aviso("Teradelivery","Cobro realizado correctamente.");
            }
        });

        customDialog.show();

        // The nested loop ends only when a RuntimeException escapes it, normally the one thrown by
        // the handler after a button press.
        try { Looper.loop();
        }
        catch(RuntimeException e2)
        {
        }
    }

    @Override
    public void FinalCorrectoCobraCob(String cMEnsaje) {
        // The P path records no delivery incidence; it closes the progress dialog and shows the
        // server's message directly.
        progress.dismiss();
        Aviso("Teradelivery", cMEnsaje);
    }

    @Override
    public void FinalErrorCobraDoc(String cMEnsaje) {
        // Same handling as FinalErrorCobraCob for the non-P path.
        progress.dismiss();
        Aviso("ERROR", cMEnsaje);
    }

    @Override
    public void FinalCorrectoGrabaInc(String pcRes) {
        // Last step of the non-P path; the fixed text makes Aviso finish the activity with
        // RESULT_OK.
        progress.dismiss();
        FrmCobros.this.Aviso("Teradelivery","Cobro realizado correctamente.");
    }

    @Override
    public void FinalErrorGrabaInc(String cMEnsaje) {
        // The payment was already posted by WSLogCobraDoc when this runs; only the delivery
        // incidence failed, and the activity stays open.
        progress.dismiss();
        Aviso("ERROR", cMEnsaje);
    }

    /**
     * Second link of the card chain: asks DiveepLink whether card charging is available and, if
     * so, goes on to obtenerID. pcEmpresa must be numeric text, because Integer.valueOf runs
     * before the try.
     */
    private  void permiteCobrar(){
        final String cUsu=String.format("%03d", Integer.valueOf(pcEmpresa))+pcDelegacion+"R"+String.format("%03d", piRepartidor)+pcLicencia;
        try {
            final DiveepLink diveepLink = new DiveepLink(getApplicationContext());
            diveepLink.isChargeByCardCompatible(
                    /*onSuccess()*/ () -> {
                        obtenerID();
                        return Unit.INSTANCE;
                    }, (errorCode, errorMessage) -> {
                        AvisoMensaje("La aplicacion de Fenneria no permite cobrar con Tarjeta debido a:",errorCode+" "+errorMessage,"","Rojo");
                        return Unit.INSTANCE;
                    }
            );
        }catch (Exception e){  Aviso("ERROR 2",e.getMessage());}

    }

    /**
     * Obtiene identificador del dispositivo con Fenneria.
     */
    private void obtenerID(){
        try {
            // The device id is stored in pcIDFenneria before obtenerToken runs, since the token
            // request sends it to the server.
            DiveepLink diveepLink = new DiveepLink(getApplicationContext());
            diveepLink.getDeviceId(
                    result -> {
                        pcIDFenneria=result;
                        obtenerToken();
                        return Unit.INSTANCE;
                    },
                    (errorCode, errorMessage) -> {
                        AvisoMensaje("No se puede obtener el identificador del dispositivo debido a:",errorCode+" "+errorMessage,"","Rojo");
                        return Unit.INSTANCE;
                    }

            );
        }catch (Exception e){;Aviso("ERROR 3",e.getMessage());}
    }

    /**
     * Charges the card amount in cents: the float is multiplied by 100, formatted with no
     * decimals, and only the part before any "." is parsed as a long, so 25,50 becomes 2550. The
     * current timestamp and the document number go with the charge.
     */
    private void cobrarConFenneria() {
        final String cFea=obtenerFecha("");
        fcFea=cFea;
        // quita los decimales al importe.
        final String[] cImp = MdShared.FloatToString(MdShared.StringToFloat(etTarjeta.getText().toString())*100,0).split("\\.");
        final String cVal = cImp[0];
        try {
            final DiveepLink diveepLink = new DiveepLink(getApplicationContext());
            diveepLink.chargeByCard(pcTokenD, Long.parseLong(cVal),"978", cFea,poDoc.getPcNum(),null,
                    /*onSuccess()*/ (result) -> {
                        AvisoMensaje("Transacción realizada correctamente","","","Verde");
                        Log.d(TAG,"Transacción realizada correctamente");
                        // After a successful charge etTarjeta is locked and plPermiteFinalizar is
                        // cleared, so the charged amount can't be edited and btnSalir refuses to
                        // leave without saving.
                        etTarjeta.setEnabled(false);
                        plPermiteFinalizar=false;
                        return Unit.INSTANCE;
                    }, /*onError(errorCode, messageError)*/ (errorCode, messageError) -> {
                        // Error 408 is answered by requesting a new token;
                        // FinalCorrectoTokenFenneria then starts this charge again, and each
                        // further 408 repeats that cycle.
                        if (errorCode==408){
                            obtenerToken();
                        }
                        else
                            AvisoMensaje("No se pudo realizar el cobro debido a:",errorCode+" "+messageError,"","Rojo");
                        return Unit.INSTANCE;
                    }
            );
        }catch (Exception e){  Aviso("ERROR 4",e.getMessage());}
    }

    /**
     * Refunds the absolute card amount in cents, so -25,50 becomes 2550, against the invoice
     * number typed in the refund dialog. The typed invoice date is rewritten by obtenerFecha as
     * yyyy-MM-dd. Results only open FrmMensaje; unlike a charge, etTarjeta and plPermiteFinalizar
     * are left as they were.
     */
    private void devolucionConFenneria(String cFac, String cFeaFac) {
        final String cFea=obtenerFecha("");
        fcFea=cFea;
        float dVal=Math.abs(MdShared.StringToFloat(etTarjeta.getText().toString()))*100;
        final String cFeaFac1=obtenerFecha(cFeaFac);
        // quita los decimales al importe.
        final String[] cImp = MdShared.FloatToString(dVal,0).split("\\.");
        final String cVal = cImp[0];
        try
        {
            final DiveepLink diveepLink = new DiveepLink(getApplicationContext());
            diveepLink.refundByReference(pcTokenD,Long.parseLong(cVal),"978",cFea,cFac,null,
                    cFac,cFeaFac1, /*onSuccess()*/ (refund) -> {
                        AvisoMensaje("Devolución realizada correctamente","","","Verde");
                        Log.d(TAG,"Devolución realizada correctamente");
                        return Unit.INSTANCE;
                    }, /*onError(errorCode, messageError)*/ (errorCode, messageError) -> {
                        AvisoMensaje("No se pudo realizar la devolucion debido a:",errorCode+" "+messageError,"","Rojo");
                        Log.d(TAG,"La devolución no se ha podido realizar por el siguiente");
                        return Unit.INSTANCE;
                    });
        }catch (Exception e){  Aviso("ERROR 4",e.getMessage());}
    }

    /**
     * Shows a Yes/No alert whose buttons only close it; the refund dialog's No button uses it to
     * report that no refund was made.
     */
    public  void AvisoYN(String title, String message, Context context){
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                throw new RuntimeException();
            }
        });
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    // CUADRO DE DIALOGO DE DEVOLUCION. Introduce el numero de factura y su fecha para realizarla
    public void AvisoDevolucion(Context context){

        // Builds the refund prompt: editText1 takes the invoice number and editText2 its date in
        // the yyyy-MM-dd form obtenerFecha parses, while editText3 is hidden. Si starts the refund
        // and leaves the dialog open; No closes it and reports that no refund was made.
        dialogoDev = new Dialog(context, R.style.Theme_Dialog_Translucent);
        dialogoDev.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogoDev.setCancelable(false);
        dialogoDev.setContentView(R.layout.dialogo_devoluciondivilo);

        ((TextView)dialogoDev.findViewById(R.id.tvTitu)).setText("DEVOLUCION CON TARJETA");
        ((TextView)dialogoDev.findViewById(R.id.tvTitu2)).setText("NUM. DE FACTURA");
        final EditText etFac=dialogoDev.findViewById(R.id.editText1);
        final EditText etFea=dialogoDev.findViewById(R.id.editText2);
        dialogoDev.findViewById(R.id.editText3).setVisibility(View.GONE);
        LinearLayout lydatos=dialogoDev.findViewById(R.id.lydatos);
        lydatos.setVisibility(View.VISIBLE);
        etFac.requestFocus();



        Button btNo=dialogoDev.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogoDev.dismiss();
                AvisoYN("AVISO","No se pudo realizar la devolucion",context);
            }
        });

        Button btSi = dialogoDev.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String cFac=etFac.getText().toString();
                final String cFeaFac=etFea.getText().toString();
                devolucionConFenneria(cFac,cFeaFac);
            }
        });
        dialogoDev.show();

    }
    //  Devuelve la fecha actual con hora si no se indica ninguna; si no, la fecha indicada en formato yyyy-MM-dd
    private String obtenerFecha(String cFea) {
        // With empty input returns the current time as yyyy-MM-dd'T'HH:mm:ss; otherwise parses the
        // text as yyyy-MM-dd and formats it again in that pattern. When parsing fails the
        // exception is swallowed and objDate keeps its initial value, so today's date comes back
        // in yyyy-MM-dd.
        SimpleDateFormat objSDF=null;
        Date objDate=new Date();
        try {
            String strDateFormat;
            if (cFea.equals("")) {
                strDateFormat = "yyyy-MM-dd'T'HH:mm:ss";
                objSDF = new SimpleDateFormat(strDateFormat);
            } else {
                strDateFormat = "yyyy-MM-dd";
                objSDF = new SimpleDateFormat(strDateFormat);
                objDate=objSDF.parse(cFea);
            }
        }catch (Exception e){ }
        return objSDF.format(objDate);
    }

    /**
     * Builds the user key from the company padded to three digits, the delegation, "R", the driver
     * padded to three digits and the licence; company 1, delegation "02", driver 7 and licence
     * "CGM" give "00102R007CGM". The reply arrives in FinalCorrectoTokenFenneria or
     * FinalErrorTokenFenneria.
     */
    private void obtenerToken(){
        final String cUsu=String.format("%03d", Integer.valueOf(pcEmpresa))+pcDelegacion+"R"+String.format("%03d", piRepartidor)+pcLicencia;
        WSRecibeTokenFENNERIA wsRD = new  WSRecibeTokenFENNERIA(pcURL, FrmCobros.this, "FENNERIA_CLIENT_ID", pcIDFenneria, cUsu);
        wsRD.respuestaWS = FrmCobros.this;
        wsRD.execute();
    }



    /**
     * Saves the token synchronously with commit under "token" in the same preferences, then picks
     * the operation from the card amount. A positive amount is charged; any other, which after the
     * zero check in btnTarjeta means a negative one, opens FrmMensaje and the refund prompt.
     */
    @Override
    public void FinalCorrectoTokenFenneria(String pcToken) {
        pcTokenD=pcToken;
        // Guarda el token en los parametros
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefe.edit().putString("token", pcTokenD).commit();

        if((pdCobrado=MdShared.StringToFloat(etTarjeta.getText().toString()))>0){
            cobrarConFenneria();
        }else{
            AvisoMensaje("Realizar devolución con Tarjeta","Debe de introducir el número de factura y la fecha de la transacción","","Verde");
            AvisoDevolucion(FrmCobros.this);
        }
    }

    @Override
    public void FinalErrorTokenFenneria (String cMEnsaje){
        // Shows the error and leaves btnTarjeta enabled so the whole card chain can be started
        // again.
        Aviso("ERROR", cMEnsaje);
        btnTarjeta.setEnabled(true);
    }

    //Muestra el mensaje en la actividad FrmMensaje
    private  void AvisoMensaje(String cTit1,String cTit2,String ctit3,String cAviso) {
        Intent i = new Intent(FrmCobros.this, FrmMensaje.class);
        i.putExtra("titulo", "AVISO");
        i.putExtra("tv1", cTit1);
        i.putExtra("tv2", cTit2);
        i.putExtra("tv3",ctit3);
        i.putExtra("Aviso",cAviso);
        startActivity(i);
    }




}
