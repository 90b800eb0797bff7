/*
 * Shows the lines of one delivery document read from a SOAP web service, in one of two modes
 * chosen by the "envases" extra: sales lines, or container lines that can be edited and that carry
 * a running amount. onCreate reads the extras and the stored connection parameters, shows a
 * progress dialog and starts WSLeeDoc. FinalCorrectoLeeDoc turns each returned row into a LineaVta
 * or LineaEnv bean and binds a list adapter. Aceptar sends either the container lines to
 * WSLogGrabaEnvases or tmpLinVtaRec to WSGeneraRectificativa. A success callback sets plFin, so
 * the notice from Aviso returns RESULT_OK and closes the screen; document, list view and line
 * lists are static so the static reload methods can rebuild the adapter.
 */
package dranevio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

import dranevio.WebService.WSGeneraRectificativa;
import dranevio.WebService.WSLeeDoc;
import dranevio.WebService.WSLogGrabaEnvases;
import dranevio.adapters.EnvPedListAdapter;
import dranevio.adapters.LinPedListAdapter;
import dranevio.beans.Documento;
import dranevio.beans.LineaEnv;
import dranevio.beans.LineaVta;
import dranevio.beans.MdShared;
import dranevio.uti.DialogoEnvase;

/**
 * Implements all three callback interfaces, and each task is pointed back here through its
 * respuestaWS field before execute, so results arrive on this activity.
 */
public class FrmLineas extends AppCompatActivity implements WSLeeDoc.AsyncResponse, WSLogGrabaEnvases.AsyncResponse, WSGeneraRectificativa.AsyncResponse {

    /**
     * These context values are static so cargaAnulacion and cargaLineasAnuladas can build adapters
     * without an instance; each onCreate overwrites them with the new extras.
     */
    private static Documento poDoc;
    private static String pcFechaRep;
    private static int piCamion;
    private static int piRepartidor;
    private static boolean plEnvases;
    /**
     * Starts false on each new instance and becomes true only in FinalCorrectoGrabaEnv or
     * FinalCorrectoGrabaRec.
     */
    private boolean plFin = false;

    SharedPreferences prefe;
    private ProgressDialog progress;
    private Toolbar oToolbar;
    private Button btnSalir;
    private Button btnAceptar;
    private Button btnEnv;
    private Button btnPlus;
    private TextView tvImp;
    private TextView tvImpTot;
    private String pcShEmpresa;
    private String pcShDelegacion;
    private String pcShURL;
    /**
     * Static so the static reload methods can swap its adapter; it refers to the view of the most
     * recently created instance.
     */
    private static ListView lvLineas;
    /**
     * Filled by FinalCorrectoLeeDoc in sales mode only; stays null until a read returns a non-null
     * sales block, and cargaAnulacion removes entries from it in place.
     */
    public static ArrayList<LineaVta> tmpLineasVta;
    private static ArrayList<LineaEnv> tmpLineasEnv;
    /**
     * List sent by GrabaRectificativa and shown when the second list view is on; onCreate replaces
     * it with an empty list, and being public static it can be reached from other classes.
     */
    public static ArrayList<LineaVta> tmpLinVtaRec = new ArrayList<>();
    private Dialog customDialog = null;
    /**
     * Starts true, so the first press of btnPlus switches to the tmpLinVtaRec list and the second
     * press returns to tmpLineasVta.
     */
    private boolean plResum = true;
    private DialogoEnvase dialogoEnvase;
    public DialogoEnvase.setOnSubmitListener myListener;
    /**
     * Tells FinDialogEnvases whether the dialog result belongs to the row at piSel (false) or to a
     * new line picked in FrmConsuArt (true).
     */
    private boolean plNuevo;
    private int piSel;
    /**
     * pdImp is the current container amount shown in tvImpTot; pdImpIni keeps the amount as
     * loaded, and GrabaEnvases compares the two for invoices.
     */
    private float pdImp;
    private float pdImpIni;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_lineas);

        // The dialog is not cancelable, so it stays until FinalCorrectoLeeDoc or FinalErrorLeeDoc
        // dismisses it.
        progress = new ProgressDialog(this);
        progress.setTitle("Conectando Web Service");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();

        Bundle bundle = getIntent().getExtras();
        // The extras are read without checks, so the caller must supply "documento",
        // "fechaReparto", "repartidor", "camion" and "envases".
        poDoc = bundle.getParcelable("documento");
        pcFechaRep = bundle.getString("fechaReparto");
        piRepartidor = bundle.getInt("repartidor");
        piCamion = bundle.getInt("camion");
        plEnvases = bundle.getBoolean("envases");

        btnSalir = findViewById(R.id.btnSalir);
        btnEnv = findViewById(R.id.btnEnv);
        btnAceptar = findViewById(R.id.btnAceptar);
        btnPlus = findViewById(R.id.btnPlus);
        lvLineas = findViewById(R.id.lvLineas);
        tvImp = findViewById(R.id.lblImp);
        tvImpTot = findViewById(R.id.tvImpTotal);

        // Cleared on every creation so rectification lines from a previous document are not
        // carried over through the static field.
        tmpLinVtaRec = new ArrayList<>();

        // leeParametros must run before the request below because it sets pcShURL, pcShEmpresa and
        // pcShDelegacion; with the "" defaults, Integer.parseInt would throw a
        // NumberFormatException.
        leeParametros();
        cargaToolbar();
        cargaEventos();

        // The document is identified to the service by its exercise, series, centre, terminal,
        // number and type taken from poDoc.
        WSLeeDoc wsRD = new WSLeeDoc(pcShURL, this, Integer.parseInt(pcShEmpresa), Integer.parseInt(pcShDelegacion), poDoc.getPiEje(), poDoc.getPcSer(), poDoc.getPiCen(), poDoc.getPiTer(), poDoc.getPdNum(), poDoc.getPcTip());
        wsRD.respuestaWS = this;
        wsRD.execute();

        //Solo mostrar el boton aceptar en facturas o en envases
        if (!poDoc.getPcTip().equals("F") && !plEnvases) {
            btnAceptar.setVisibility(View.GONE);
        }
    }

    /**
     * Flips plResum and the button background, then passes the negated flag, so plResum false
     * means the tmpLinVtaRec list is shown.
     */
    private void Plus() {
        //Var de resumen -> < lineas
        if (!plResum) {
            plResum = true;
            btnPlus.setBackground(getResources().getDrawable(R.drawable.efecto_desglosar));
        } else {
            plResum = false;
            btnPlus.setBackground(getResources().getDrawable(R.drawable.efecto_agrupar));
        }

        cargaLineasAnuladas(FrmLineas.this, !plResum);
    }

    /**
     * Any exception here is only reported as a toast, leaving the fields unset for the later
     * request.
     */
    private void leeParametros() {
        try {
            prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
            pcShEmpresa = prefe.getString("empresa", "");
            pcShDelegacion = prefe.getString("delegacion", "");
            // URL de conexión
            pcShURL = "http://" + prefe.getString("urlExterna", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
        } catch (Exception e) {
            Toast.makeText(FrmLineas.this, "leeParametros() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void cargaToolbar() {
        oToolbar = this.findViewById(R.id.toolbar);
        oToolbar.setTitle("Líneas documento");
        oToolbar.setLogo(R.drawable.ic_logo_tera_peque);
    }

    /**
     * Wires the four buttons for both modes; the list item handlers and the amount views are only
     * set up in container mode.
     */
    private void cargaEventos() {
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnEnv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsultaEnvases();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button saves containers in container mode and a rectification
                // otherwise; onCreate hides it in sales mode for any type but "F".
                if (plEnvases) {
                    GrabaEnvases();
                } else {
                    //Grabar recti
                    GrabaRectificativa();
                }
            }
        });

        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Plus();
            }
        });

        if (plEnvases) {
            tvImp.setVisibility(View.VISIBLE);
            btnPlus.setVisibility(View.GONE);
            tvImpTot.setVisibility(View.VISIBLE);
            btnEnv.setVisibility(View.VISIBLE);
            // The listener is handed to every DialogoEnvase and forwards its result fields to
            // FinDialogEnvases unchanged.
            myListener = new DialogoEnvase.setOnSubmitListener() {
                @Override
                public void finDialogo(String cRes, String cArti, int iPres, float dResEnt, float dResRec, float dResDep, float dResVen, float dResPre, float dResFia, LineaEnv lEnv) {
                    FinDialogEnvases(cRes, cArti, iPres, dResEnt, dResRec, dResDep, dResVen, dResPre, dResFia, lEnv);
                }
            };

            lvLineas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    plNuevo = false;
                    // piSel is the adapter position and is used as an index into tmpLineasEnv,
                    // which holds because MuestraEnvases rebinds the adapter after each change.
                    piSel = position;
                    DialogoEnvase(tmpLineasEnv.get(position), false);
                }
            });

            lvLineas.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int iSel, long l) {
                    DialogoAnu(iSel);
                    // Returning true consumes the long press so the normal click handler does not
                    // also open the edit dialog.
                    return true;
                }

            });
        }
    }

    /**
     * The dialog can only be closed with its buttons; the line is removed only when btSi is
     * pressed.
     */
    public void DialogoAnu(final int iSel) {
        customDialog = new Dialog(FrmLineas.this, R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);
        TextView titu = customDialog.findViewById(R.id.textView6);
        titu.setText("¿Anulamos linea?");
        Button cerrarDialogo = customDialog.findViewById(R.id.btNo);
        cerrarDialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        Button aceptar = customDialog.findViewById(R.id.btSi);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // iSel is the position captured when the long press happened, so it must still
                // match tmpLineasEnv when confirmed.
                Anula(iSel);
                customDialog.dismiss();
            }
        });


        customDialog.show();
    }

    /**
     * The line is removed by list position, then the total and the list are shown again.
     */
    private void Anula(int iSel) {
        tmpLineasEnv.remove(iSel);
        MuestraEnvases();
    }

    /**
     * A blank or whitespace-only title is replaced by the default title because the check trims
     * first.
     */
    public void Aviso(final String cTitu, final String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Distribuidora Ejemplo)");
        } else {
            builder.setTitle(cTitu);
        }
        builder.setMessage(cMensaje);
        builder.setCancelable(false);

        // Agregar los botones
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Matched against this exact text, so only that message closes the screen without
                // setting a result.
                if (cMensaje.equals("No hay ningun reparto iniciado para este repartidor.")) {
                    FrmLineas.this.finish();
                }
                // plFin is set only by a successful save, so only its notice returns RESULT_OK and
                // finishes the activity; after an error the user stays to retry or leave.
                if (plFin) {
                    // Indicamos a la actividad llamante que ha finalizado correctamente
                    Intent intent = new Intent();

                    setResult(RESULT_OK, intent);
                    //Finalizamos la activity
                    FrmLineas.this.finish();
                }
                dialog.cancel();
                dialog.dismiss();
            }

        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void FinalCorrectoLeeDoc(SoapObject tmpLinVta, SoapObject tmpLVTRZ, SoapObject tmpLinEnv) {

        SoapObject regis;

        if (!plEnvases) {

            // When the sales block is null the list is not rebuilt, so the adapter receives
            // whatever tmpLineasVta already held, which is null on a first load.
            if (tmpLinVta != null) {
                tmpLineasVta = new ArrayList<>();
                for (int i = 0; i < tmpLinVta.getPropertyCount(); i++) {
                    regis = (SoapObject) tmpLinVta.getProperty(i);
                    LineaVta oLinVta = new LineaVta();

                    oLinVta.setPiLin(Integer.parseInt(regis.getProperty("tmpiLin").toString().trim()));
                    oLinVta.setPiSubL(Integer.parseInt(regis.getProperty("tmpiSul").toString().trim()));
                    oLinVta.setPcArt(regis.getProperty("tmpcArt").toString().trim());
                    oLinVta.setPiPrs(Integer.parseInt(regis.getProperty("tmpiPrs").toString().trim()));
                    oLinVta.setPcDes(regis.getProperty("tmpcDes").toString().trim());
                    oLinVta.setPcDes1(regis.getProperty("tmpcDes1").toString().trim());
                    oLinVta.setPcTip(regis.getProperty("tmpcTip").toString().trim());
                    oLinVta.setPcRecu(regis.getProperty("tmpcRecu").toString().trim());
                    oLinVta.setPdLog(Float.parseFloat(regis.getProperty("tmpdLog").toString().trim()));
                    oLinVta.setPdCan(Float.parseFloat(regis.getProperty("tmpdCan").toString().trim()));
                    oLinVta.setPiUni(Integer.parseInt(regis.getProperty("tmpiUni").toString().trim()));
                    oLinVta.setPdPre(Float.parseFloat(regis.getProperty("tmpdPre").toString().trim()));
                    oLinVta.setPdDto(Float.parseFloat(regis.getProperty("tmpdDto").toString().trim()));
                    oLinVta.setPcTipDto(regis.getProperty("tmpcTipDto").toString().trim());
                    oLinVta.setPcClaveLP(regis.getProperty("tmpcClaveLP").toString().trim());
                    oLinVta.setPiProm(Integer.parseInt(regis.getProperty("tmpiProm").toString().trim()));
                    oLinVta.setPiOfeTip(Integer.parseInt(regis.getProperty("tmpiOfeTip").toString().trim()));
                    oLinVta.setPiPrETip(Integer.parseInt(regis.getProperty("tmpiPrETip").toString().trim()));
                    oLinVta.setPiCoeTip(Integer.parseInt(regis.getProperty("tmpiCoeTip").toString().trim()));
                    oLinVta.setPlTrz(Boolean.parseBoolean(regis.getProperty("tmplTrz").toString().trim()));
                    oLinVta.setPdMulT(Float.parseFloat(regis.getProperty("tmpdMulT").toString().trim()));
                    oLinVta.setPdUCom(Float.parseFloat(regis.getProperty("tmpdUCom").toString().trim()));
                    oLinVta.setPdULog(Float.parseFloat(regis.getProperty("tmpdULog").toString().trim()));
                    oLinVta.setPdULoB(Float.parseFloat(regis.getProperty("tmpdULoB").toString().trim()));
                    oLinVta.setPdCAlB(Float.parseFloat(regis.getProperty("tmpdCAlB").toString().trim()));
                    oLinVta.setPdUAlm(Float.parseFloat(regis.getProperty("tmpdUALm").toString().trim()));
                    oLinVta.setPcOfeCla(regis.getProperty("tmpcOfeCla").toString().trim());
                    oLinVta.setPcPrECla(regis.getProperty("tmpcPrECla").toString().trim());
                    oLinVta.setPcClasesArt(regis.getProperty("tmpcClasesArt").toString().trim());
                    oLinVta.setPcClaveAP(regis.getProperty("tmpcClaveAP").toString().trim());
                    oLinVta.setPdPrEEXterna(Float.parseFloat(regis.getProperty("tmpdPrEExterna").toString().trim()));
                    oLinVta.setPcPrERefeEsta(regis.getProperty("tmpcPrERefeEsta").toString().trim());
                    oLinVta.setPlReserva(Boolean.parseBoolean(regis.getProperty("tmplReserva").toString().trim()));
                    oLinVta.setPcProvision(regis.getProperty("tmpcProvision").toString().trim());
                    oLinVta.setPcDepoExc(regis.getProperty("tmpcDepoExc").toString().trim());
                    oLinVta.setPdPrEVal(Float.parseFloat(regis.getProperty("tmpdPrEVal").toString().trim()));
                    tmpLineasVta.add(oLinVta);
                }
            }

            progress.dismiss();

            // The final false marks the normal line list, in contrast to the true used for
            // tmpLinVtaRec in cargaLineasAnuladas.
            LinPedListAdapter adapter = new LinPedListAdapter(poDoc, tmpLineasVta, FrmLineas.this, pcFechaRep, piCamion, piRepartidor, false);
            lvLineas.setAdapter(adapter);
        } else {
            // Always replaced, so a null container block leaves an empty list and an amount of 0.
            tmpLineasEnv = new ArrayList<LineaEnv>();
            if (tmpLinEnv != null) {
                for (int i = 0; i < tmpLinEnv.getPropertyCount(); i++) {
                    regis = (SoapObject) tmpLinEnv.getProperty(i);
                    LineaEnv oLinEnv = new LineaEnv();
                    oLinEnv.setcAlb(regis.getProperty("tmpcAlb").toString().trim());
                    oLinEnv.setlEEn(Boolean.parseBoolean(regis.getProperty("tmplEEn").toString().trim()));
                    oLinEnv.setiAlm(Integer.parseInt(regis.getProperty("tmpiAlm").toString().trim()));
                    oLinEnv.setcArt(regis.getProperty("tmpcArt").toString().trim());
                    oLinEnv.setiPrs(Integer.parseInt(regis.getProperty("tmpiPrs").toString().trim()));
                    oLinEnv.setcEnv(regis.getProperty("tmpcEnv").toString().trim());
                    oLinEnv.setiTiV(Integer.parseInt(regis.getProperty("tmpiTiV").toString().trim()));
                    oLinEnv.setlDto(Boolean.parseBoolean(regis.getProperty("tmplDto").toString().trim()));
                    oLinEnv.setlDep(Boolean.parseBoolean(regis.getProperty("tmplDep").toString().trim()));
                    oLinEnv.setdEnt(Float.parseFloat(regis.getProperty("tmpdEnt").toString().trim()));
                    oLinEnv.setcEnt(regis.getProperty("tmpcEnt").toString().trim());
                    oLinEnv.setdRec(Float.parseFloat(regis.getProperty("tmpdRec").toString().trim()));
                    oLinEnv.setdDep(Float.parseFloat(regis.getProperty("tmpdDep").toString().trim()));
                    oLinEnv.setdVen(Float.parseFloat(regis.getProperty("tmpdVen").toString().trim()));
                    oLinEnv.setdPre(Float.parseFloat(regis.getProperty("tmpdPre").toString().trim()));
                    oLinEnv.setdFia(Float.parseFloat(regis.getProperty("tmpdFia").toString().trim()));
                    oLinEnv.setlImpo(Boolean.parseBoolean(regis.getProperty("tmplImpo").toString().trim()));
                    oLinEnv.setdImpo(Float.parseFloat(regis.getProperty("tmpdImpo").toString().trim()));
                    oLinEnv.setdTarD(Float.parseFloat(regis.getProperty("tmpdTarD").toString().trim()));
                    oLinEnv.setdTarV(Float.parseFloat(regis.getProperty("tmpdTarV").toString().trim()));
                    oLinEnv.setlRet(Boolean.parseBoolean(regis.getProperty("tmplRet").toString().trim()));

                    // Line amount is deposit count times deposit price plus sold count times sale
                    // price; for example dDep 2, dFia 3.5, dVen 1, dPre 10 gives 7 + 10 = 17. Both
                    // totals start at 0 on a new instance and are only added to here.
                    pdImp += (oLinEnv.getdDep() * oLinEnv.getdFia()) + (oLinEnv.getdVen() * oLinEnv.getdPre());
                    pdImpIni += (oLinEnv.getdDep() * oLinEnv.getdFia()) + (oLinEnv.getdVen() * oLinEnv.getdPre());

                    tmpLineasEnv.add(oLinEnv);

                }
            }

            progress.dismiss();

            // Shown through Redondea with 2 decimals, the same form GrabaEnvases reads back to
            // compare with pdImpIni.
            tvImpTot.setText(String.valueOf(MdShared.Redondea(pdImp, 2)));

            EnvPedListAdapter adapter = new EnvPedListAdapter(poDoc, tmpLineasEnv, FrmLineas.this, pcFechaRep, piCamion, piRepartidor);
            lvLineas.setAdapter(adapter);
        }
    }

    @Override
    public void FinalErrorLeeDoc(String cMEnsaje) {
        progress.dismiss();
        Aviso("ERROR", cMEnsaje);
    }

    /**
     * Removes every line sharing the selected line's piLin, so its sub-lines go too; the number is
     * read before the loop because removals shift positions. With piLin values 1,2,2,3 and iSel 1,
     * i-- revisits the slot after each removal, leaving 1,3.
     */
    public static void cargaAnulacion(int iSel, final Activity activity) {

        int iLinSel = tmpLineasVta.get(iSel).getPiLin();
        for (int i = 0; i < tmpLineasVta.size(); i++) {
            int iLin = tmpLineasVta.get(i).getPiLin();
            if (iLin == iLinSel) {
                tmpLineasVta.remove(i--);
            }
        }

        LinPedListAdapter adapter = new LinPedListAdapter(poDoc, tmpLineasVta, activity, pcFechaRep, piCamion, piRepartidor, false);
        lvLineas.setAdapter(adapter);
    }

    /**
     * lDel true shows tmpLinVtaRec with the adapter flag true; false shows tmpLineasVta as the
     * normal list.
     */
    public static void cargaLineasAnuladas(final Activity activity, boolean lDel) {

        LinPedListAdapter adapter;
        if (lDel) {
            adapter = new LinPedListAdapter(poDoc, tmpLinVtaRec, activity, pcFechaRep, piCamion, piRepartidor, true);
        } else {
            adapter = new LinPedListAdapter(poDoc, tmpLineasVta, activity, pcFechaRep, piCamion, piRepartidor, false);
        }
        lvLineas.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            plNuevo = true;
            LineaEnv lEnv = data.getExtras().getParcelable("envase");
            DialogoEnvase(lEnv, true);
        } else {
            plNuevo = false;
        }
    }

    /**
     * Copies the line's values into the dialog's public fields before show, with 2 decimals for
     * quantities and prices, and hands over the same LineaEnv object so a new line can be filled
     * and appended on accept.
     */
    private void DialogoEnvase(LineaEnv oEnv, boolean lNuevo) {

        dialogoEnvase = new DialogoEnvase(this, myListener);
        dialogoEnvase.setCanceledOnTouchOutside(false);
        dialogoEnvase.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogoEnvase.pcArti = oEnv.getcArt();
        dialogoEnvase.piPres = oEnv.getiPrs();
        dialogoEnvase.pcDes = oEnv.getcEnv();
        dialogoEnvase.pdCanEnt = oEnv.getdEnt();
        dialogoEnvase.pdCanDep = oEnv.getdDep();
        dialogoEnvase.pdCanVen = oEnv.getdVen();
        dialogoEnvase.pdCanRec = oEnv.getdRec();
        dialogoEnvase.pdPreVen = oEnv.getdPre();
        dialogoEnvase.pdPreFia = oEnv.getdFia();
        dialogoEnvase.pcGesCAM = "";
        dialogoEnvase.pcSwDepo = "";
        dialogoEnvase.piDeciCan = 2;
        dialogoEnvase.piDeciPre = 2;
        dialogoEnvase.plNuevo = lNuevo;
        dialogoEnvase.lEnv = oEnv;

        dialogoEnvase.show();
    }

    /**
     * "Cancelar" changes nothing and skips the refresh; "Aceptar" applies the values; any other
     * result only refreshes the list and amount. In every case the dialog is dismissed.
     */
    private void FinDialogEnvases(String cRes, String cArti, int iPres, float dResEnt, float dResRec, float dResDep, float dResVen, float dResPre, float dResFia, LineaEnv lEnv) {

        if (!cRes.equals("Cancelar")) {
            if (cRes.equals("Aceptar")) {
                if (!plNuevo) {
                    // An existing line keeps its dEnt; only deposit, returned, sold, sale price
                    // and deposit price are replaced.
                    tmpLineasEnv.get(piSel).setdDep(dResDep);
                    tmpLineasEnv.get(piSel).setdRec(dResRec);
                    tmpLineasEnv.get(piSel).setdVen(dResVen);
                    tmpLineasEnv.get(piSel).setdPre(dResPre);
                    tmpLineasEnv.get(piSel).setdFia(dResFia);
                } else {
                    lEnv.setdEnt(dResEnt);
                    lEnv.setdDep(dResDep);
                    lEnv.setdRec(dResRec);
                    lEnv.setdVen(dResVen);
                    lEnv.setdPre(dResPre);
                    lEnv.setdFia(dResFia);

                    // Appended at the end, so after the refresh the new line sits at position size
                    // minus one.
                    tmpLineasEnv.add(lEnv);
                }
            }

            MuestraEnvases();
        }

        dialogoEnvase.dismiss();
    }

    /**
     * The total is recomputed from every line rather than adjusted, so edits, appends and
     * cancellations stay consistent with the per-line formula used at load time. The adapter is
     * rebuilt so positions match tmpLineasEnv again.
     */
    private void MuestraEnvases() {
        pdImp = 0;
        for (int i = 0; i < tmpLineasEnv.size(); i++) {
            pdImp += (tmpLineasEnv.get(i).getdDep() * tmpLineasEnv.get(i).getdFia()) + (tmpLineasEnv.get(i).getdVen() * tmpLineasEnv.get(i).getdPre());
        }

        tvImpTot.setText(String.valueOf(MdShared.Redondea(pdImp, 2)));

        EnvPedListAdapter adapter = new EnvPedListAdapter(poDoc, tmpLineasEnv, FrmLineas.this, pcFechaRep, piCamion, piRepartidor);
        lvLineas.setAdapter(adapter);
    }

    /**
     * Uses request code 1 so onActivityResult can recognise the picked container; the document is
     * passed so the picker works on the same document.
     */
    private void ConsultaEnvases() {
        Intent i = new Intent(this, FrmConsuArt.class);
        i.putExtra("", "");
        Bundle bundle = new Bundle();
        bundle.putParcelable("documento", poDoc);
        i.putExtras(bundle);
        startActivityForResult(i, 1);
    }

    private void GrabaEnvases() {

        // For invoices (type "F") saving is refused when the shown total, read back from the text
        // field after rounding to 2 decimals, differs from the total loaded from the server, rounded
        // the same way. Other document types may change the amount.
        if (MdShared.Redondea(pdImpIni, 2) != MdShared.StringToFloat(tvImpTot.getText().toString()) && poDoc.getPcTip().equals("F")) {
            Aviso("AVISO", "No se puede grabar envases, ya que modifica el importe de la factura.");
        } else {
            // A new progress dialog replaces the field, which is the one the save callbacks
            // dismiss.
            progress = new ProgressDialog(this);
            progress.setTitle("Conectando Web Service");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();

            // Sends the current tmpLineasEnv, including edits, appended lines and removals made on
            // this screen.
            WSLogGrabaEnvases wsRD = new WSLogGrabaEnvases(pcShURL, this, Integer.parseInt(pcShEmpresa), Integer.parseInt(pcShDelegacion), poDoc, tmpLineasEnv);
            wsRD.respuestaWS = this;
            wsRD.execute();
        }
    }

    /**
     * Sends whatever tmpLinVtaRec holds, which starts empty on each creation.
     */
    private void GrabaRectificativa() {
        progress = new ProgressDialog(this);
        progress.setTitle("Conectando Web Service");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();

        WSGeneraRectificativa wsRD = new WSGeneraRectificativa(pcShURL, this, Integer.parseInt(pcShEmpresa), Integer.parseInt(pcShDelegacion), poDoc, tmpLinVtaRec);
        wsRD.respuestaWS = this;
        wsRD.execute();
    }

    @Override
    public void FinalCorrectoGrabaEnv() {
        progress.dismiss();
        plFin = true;
        FrmDocumentos.plResul = true;
        Aviso("Grabar envases", "Proceso ejecutado correctamente");
    }

    @Override
    public void FinalErrorGrabaEnv(String cMEnsaje) {
        progress.dismiss();
        Aviso("Grabar envases", cMEnsaje);
    }

    @Override
    public void FinalCorrectoGrabaRec() {
        progress.dismiss();
        plFin = true;
        FrmDocumentos.plResul = true;
        Aviso("Grabar recitificativa", "Proceso ejecutado correctamente");
    }

    @Override
    public void FinalErrorGrabaRec(String cMEnsaje) {
        progress.dismiss();
        Aviso("Grabar recitificativa", cMEnsaje);
    }
}
