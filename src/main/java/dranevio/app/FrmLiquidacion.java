/*
 * Shows the end-of-delivery settlement screen. It totals the collections in the documents and
 * stand-alone receipts passed in the Intent, by payment type, and adjusts them by the signed
 * expenses. It then displays those figures and the amount to hand over. onCreate reads the extras
 * and the stored preferences, then CargaDatos computes the totals into fields that the click
 * handlers and FinalizaReparto reuse later. Finishing goes through a blocking yes/no dialog and
 * then an asynchronous WSFinReparto call. Its callbacks end in Aviso, which puts a "finaliza" flag
 * in the result Intent and closes the screen.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import dranevio.WebService.WSFinReparto;
import dranevio.beans.Documento;
import dranevio.beans.Gasto;
import dranevio.beans.Incidencia;
import dranevio.beans.MdShared;

/**
 * The outcome of the finish call arrives through the two AsyncResponse methods,
 * FinalCorrectoFinReparto and FinalErrorFinReparto, and both route to Aviso.
 */
public class FrmLiquidacion extends FragmentActivity implements
        WSFinReparto.AsyncResponse { // AsyncResponse vuelve de finreparto web
    // service
    private Button btnSalir;
    private Button btnFinaliza;
    private Button btnDescarga;
    private Toolbar oToolbar;
    private LinearLayout lyDesglose;
    private LinearLayout lyEntregar;
    private LinearLayout lyOtros;
    private LinearLayout lyTalon;
    private LinearLayout lyPicos;
    private LinearLayout lyTrans;
    private ImageView btnRecuento;
    private ImageView btnDesglose;
    private ImageView btnDesglose2;
    private Button btnConsuEfe;
    private Button btnConsuTar;
    private Button btnConsuApp;
    private Button btnConsuTal;
    private Button btnConsuPag;
    private Button btnConsuTra;
    private Button btnConsuPic;
    private Button btnConsuOtr;
    private EditText etTotalEntregar;
    private TextView btnIncidencias;
    private TextView tvSaldoAnterior;
    private TextView tvTotalCobros;
    private TextView tvTotalEfectivo;
    private TextView tvTotalTarjeta;
    private TextView tvTotalTalon;
    private TextView tvTotalApp;
    private TextView tvTotalPagare;
    private TextView tvTotalTransferencia;
    private TextView tvTotalPicos;
    private TextView tvTotalOtros;
    private TextView tvTotalEntregado;
    private TextView tvTotalEntregar;
    private TextView tvTotalGastos;
    private TextView tvSaldoPendiente;
    /**
     * Any value other than "0" makes the first Finalizar press reveal the amount-entry row instead
     * of asking for confirmation.
     */
    private String pcCobroRep;
    private String pcUsuario;
    /**
     * Previous balance from the Intent; it is shown as is and added into the amount to hand over.
     */
    private float pdSaldo;
    private String pcFechaReparto;
    private int piCamion;
    private int piRepartidor;
    /**
     * When false, the incidents link is made invisible, so the expenses screen cannot be opened
     * from here.
     */
    private boolean plHayGastos;
    /**
     * Gates the Finalizar button; when false, the button only shows a notice and no web call is
     * made.
     */
    private boolean plFinReparto;
    private ArrayList<Documento> listaDocumentos; // Documentos
    private ArrayList<Gasto> listaGastos;
    private ArrayList<Incidencia> listaIncidencias;
    /**
     * Receipts with no document; CargaDatos sums them with the same exclusion filter as
     * listaDocumentos.
     */
    private ArrayList<Documento> listaCobros;
    /**
     * The four fields below are filled by leeParametros from the "parametros" preferences and are
     * used for the web service call and for hiding rows.
     */
    private String pcShURL;
    private String pcShEmpresa;
    private String pcShDelegacion;
    private String pcLicencia;
    // Variables numericas
    private float pdTotalCobros;
    private float pdEfe;
    private float pdTar;
    private float pdApp;
    private float pdTal;
    private float pdPag;
    private float pdTra;
    private float pdPic;
    private float pdOtr;
    /**
     * Stays 0 unless the amount-entry row is visible when FinalizaReparto runs.
     */
    private float pdEntregado = 0;
    /**
     * Signed sum of the expense amounts, accumulated in CargaDatos.
     */
    private float pdTotalGastos = 0;
    /**
     * Created and shown in FinalizaReparto and dismissed by either web service callback, so both
     * callbacks rely on it existing.
     */
    private ProgressDialog progress;
    // para mostrar los mensajes
    private Dialog customDialog;
    /**
     * Rebuilt by each yes/no DialogoAviso; its callback throws to break out of the nested message
     * loop started there.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_liquidacion);
        btnSalir = findViewById(R.id.btnSalir);
        btnFinaliza = findViewById(R.id.btnFinaliza);
        btnDescarga = findViewById(R.id.btnDescarga);
        // The unloading button starts hidden, and no code in this class makes it visible again.
        btnDescarga.setVisibility(View.GONE);
        // Leemos los datos pasados en el Intent
        Bundle bundle = this.getIntent().getExtras();
        // CargaDatos iterates the documentos, cobros and gastos lists with no null check, so the
        // caller must supply all three.
        listaDocumentos = bundle.getParcelableArrayList("documentos");
        listaCobros = bundle.getParcelableArrayList("cobros");
        pcCobroRep = bundle.getString("cobroRep");
        pcUsuario = bundle.getString("usuario");
        pcFechaReparto = bundle.getString("fechaReparto");
        pdSaldo = bundle.getFloat("saldoAnterior");
        piCamion = bundle.getInt("camion");
        piRepartidor = bundle.getInt("repartidor");
        plHayGastos = bundle.getBoolean("hayGastos", false);
        listaGastos = bundle.getParcelableArrayList("gastos");
        listaIncidencias = bundle.getParcelableArrayList("incidencias");
        plFinReparto = bundle.getBoolean("finReparto", false);
        tvSaldoAnterior = findViewById(R.id.tvSaldoAnterior);
        tvTotalCobros = findViewById(R.id.tvTotalCobros);
        tvTotalEfectivo = findViewById(R.id.tvTotalEfectivo);
        tvTotalTarjeta = findViewById(R.id.tvTotalTarjeta);
        tvTotalTalon = findViewById(R.id.tvTotalTalon);
        tvTotalApp = findViewById(R.id.tvTotalApp);
        tvTotalPagare = findViewById(R.id.tvTotalPagare);
        tvTotalTransferencia = findViewById(R.id.tvTotalTransferencia);
        tvTotalPicos = findViewById(R.id.tvTotalPicos);
        tvTotalOtros = findViewById(R.id.tvTotalOtros);
        tvTotalEntregar = findViewById(R.id.tvTotalEntregar);
        tvTotalGastos = findViewById(R.id.tvTotalGastos);
        lyEntregar = findViewById(R.id.lyEntregar);
        etTotalEntregar = findViewById(R.id.etTotalEntregar);
        btnIncidencias = findViewById(R.id.btnIncidencia);
        btnDesglose = findViewById(R.id.btnDesglose);
        btnDesglose2 = findViewById(R.id.btnDesglose2);
        lyDesglose = findViewById(R.id.lyDesglose);
        btnRecuento = findViewById(R.id.btnRecuento);
        btnConsuEfe = findViewById(R.id.btnConsuEfe);
        btnConsuTar = findViewById(R.id.btnConsuTar);
        btnConsuApp = findViewById(R.id.btnConsuApp);
        btnConsuTal = findViewById(R.id.btnConsuTal);
        btnConsuPag = findViewById(R.id.btnConsuPag);
        btnConsuTra = findViewById(R.id.btnConsuTra);
        btnConsuPic = findViewById(R.id.btnConsuPic);
        btnConsuOtr = findViewById(R.id.btnConsuOtr);
        lyOtros = findViewById(R.id.lyOtros);
        lyTalon = findViewById(R.id.lyTalon);
        lyTrans = findViewById(R.id.lyTrans);
        lyPicos = findViewById(R.id.lyPicos);
        // Without expenses, the incidents link stays in the layout but is invisible and cannot be
        // tapped.
        if (!plHayGastos) {
            btnIncidencias.setVisibility(View.INVISIBLE);
        }// if
        // leeParametros must run before cargaToolbar, which reads pcLicencia, and CargaDatos needs
        // the views looked up above.
        leeParametros();
        CargaDatos();
        Eventos();
        cargaToolbar();
    }// onCreate

    /**
     * Recomputes the per-type totals from the three lists, writes them to the views and shows only
     * the consult buttons whose total is non-zero.
     */
    private void CargaDatos() {
        // Carga Saldo Anterior
        pdTotalCobros = 0;
        pdEfe = 0;
        pdTar = 0;
        pdApp = 0;
        pdTal = 0;
        pdPag = 0;
        pdTra = 0;
        pdPic = 0;
        pdOtr = 0;
        tvSaldoAnterior.setText(MdShared.fFormataVer(pdSaldo, 2));
        for (Documento doc : listaDocumentos) {//Sumamos los cobros de las fras.
            // A document for which isPlQuitado, isPlBloqueado or isPlBorrado is true is skipped
            // entirely; each remaining document adds its amount to every per-type sum.
            if (!doc.isPlQuitado() && !doc.isPlBloqueado() && !doc.isPlBorrado()) {
                pdTotalCobros += doc.getPdCob();
                pdEfe += doc.getPdEfe();
                pdTar += doc.getPdTar();
                pdPag += doc.getPdPag();
                pdTal += doc.getPdTal();
                pdTra += doc.getPdTra();
                pdOtr += doc.getPdOtr();
                pdPic += doc.getPdPic();
                pdApp += doc.getPdApp();
            }// if
        }// for
        for (Documento doc : listaCobros) {// Sumamos los cobros sin documento
            if (!doc.isPlQuitado() && !doc.isPlBloqueado() && !doc.isPlBorrado()) {
                pdTotalCobros += doc.getPdCob();
                pdEfe += doc.getPdEfe();
                pdTar += doc.getPdTar();
                pdPag += doc.getPdPag();
                pdTal += doc.getPdTal();
                pdTra += doc.getPdTra();
                pdOtr += doc.getPdOtr();
                pdPic += doc.getPdPic();
                pdApp += doc.getPdApp();
            }// if
        }// for
        // An expense whose sign is "1" adds its amount to pdTotalGastos and its cash part to
        // pdEfe; any other sign subtracts both. Example: one "1" expense of 10 (10 in cash) and
        // one other of 4 (4 in cash) give pdTotalGastos 6 and raise pdEfe by 6.
        for (Gasto oGasto : listaGastos) {
            if (oGasto.getPcIncSigno().equals("1")) {
                pdTotalGastos += oGasto.getPdCobrado();
                pdEfe += oGasto.getPdCobEfec();
            } else {
                pdTotalGastos -= oGasto.getPdCobrado();
                pdEfe -= oGasto.getPdCobEfec();
            }// if
        }// for
        tvTotalEfectivo.setText(MdShared.fFormataVer(pdEfe, 2));
        tvTotalTarjeta.setText(MdShared.fFormataVer(pdTar, 2));
        tvTotalPagare.setText(MdShared.fFormataVer(pdPag, 2));
        tvTotalTalon.setText(MdShared.fFormataVer(pdTal, 2));
        tvTotalTransferencia.setText(MdShared.fFormataVer(pdTra, 2));
        tvTotalOtros.setText(MdShared.fFormataVer(pdOtr, 2));
        tvTotalPicos.setText(MdShared.fFormataVer(pdPic, 2));
        tvTotalApp.setText(MdShared.fFormataVer(pdApp, 2));
        tvTotalGastos.setText(MdShared.fFormataVer(pdTotalGastos, 2));
        tvTotalCobros.setText(MdShared.fFormataVer(pdTotalCobros, 2));
        // Amount to hand over = cobros + previous balance + expenses; for example, cobros 150,
        // saldo 20 and expenses 6 show 176.
        tvTotalEntregar.setText(MdShared.fFormataVer(pdTotalCobros + pdSaldo + pdTotalGastos, 2));
        // Only a cash total of exactly zero hides the recount icon; a negative cash total, which
        // expenses can produce, keeps it visible.
        if (pdEfe==0) {
            btnRecuento.setVisibility(View.GONE);
        }// fin si
        // Each consult button is made visible only when its type's total is non-zero; for a zero
        // total, the button keeps whatever visibility the layout gives it.
        if(pdEfe!=0) {
            btnConsuEfe.setVisibility(View.VISIBLE);
        }
        if(pdTar!=0) {
            btnConsuTar.setVisibility(View.VISIBLE);
        }
        if(pdApp!=0) {
            btnConsuApp.setVisibility(View.VISIBLE);
        }
        if(pdTal!=0) {
            btnConsuTal.setVisibility(View.VISIBLE);
        }
        if(pdPag!=0) {
            btnConsuPag.setVisibility(View.VISIBLE);
        }
        if(pdTra!=0) {
            btnConsuTra.setVisibility(View.VISIBLE);
        }
        if(pdPic!=0) {
            btnConsuPic.setVisibility(View.VISIBLE);
        }
        if(pdOtr!=0) {
            btnConsuOtr.setVisibility(View.VISIBLE);
        }
    }// CargaDatos

    /**
     * Registers every click listener; the handlers read the totals and Intent fields already set
     * by onCreate and CargaDatos.
     */
    private void Eventos() {
        btnFinaliza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two-press flow when pcCobroRep is not "0": the first press reveals the entry row
                // and returns, and the next press (row now visible) asks for confirmation.
                if (plFinReparto) {
                    // Primera pulsación: se muestra el importe a entregar
                    if (!pcCobroRep.equals("0")
                            && lyEntregar.getVisibility() != View.VISIBLE) {
                        lyEntregar.setVisibility(View.VISIBLE);
                        return;
                    }// fin si
                    // With lYesNo and lParada true, this call blocks in a nested loop until Sí or
                    // No is pressed; only Sí goes on to FinalizaReparto.
                    DialogoAviso("Teradelivery (Nortesoft)", "¿Quiere finalizar el reparto?",
                            "",true,true,false);
                } else {
                    // Aviso matches this exact text so that accepting it leaves the screen open.
                    Aviso("AVISO", "Finalización de reparto no parametrada.");
                }// fin si
            }// onclick
        });
        btnDescarga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),
                        FrmDescarga.class);
                Bundle bundle = new Bundle();
                bundle.putInt("camion", piCamion);
                bundle.putString("fechaRep", pcFechaReparto);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving with RESULT_CANCELED sends no extras and no "finaliza" flag.
                Intent data = new Intent();
                setResult(Activity.RESULT_CANCELED, data);
                finish();
            }// onclick
        });
        btnIncidencias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Incidencias.
                Intent i = new Intent(getApplicationContext(),
                        FrmIncidenciasLiq.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("gastos", listaGastos);
                bundle.putParcelableArrayList("incidencias", listaIncidencias);
                bundle.putString("fechaReparto", pcFechaReparto);
                bundle.putInt("camion", piCamion);
                bundle.putInt("repartidor", piRepartidor);
                i.putExtras(bundle);
                // Request code 5 is the value onActivityResult checks; an OK result from this
                // screen also closes the current one.
                startActivityForResult(i, 5);
            }// fin onclick
        });
        // The two breakdown icons swap so that exactly one is visible, matching whether the
        // breakdown panel is shown.
        btnDesglose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lyDesglose.setVisibility(View.VISIBLE);
                btnDesglose.setVisibility(View.GONE);
                btnDesglose2.setVisibility(View.VISIBLE);
            }// fin onclick
        });
        btnDesglose2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lyDesglose.setVisibility(View.GONE);
                btnDesglose.setVisibility(View.VISIBLE);
                btnDesglose2.setVisibility(View.GONE);
            }// fin onclick
        });
        btnRecuento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(), FrmRecuento.class);
                Bundle bundle=new Bundle();
                // Only the cash total is passed, rounded to two decimals by MdShared.Redondea.
                bundle.putFloat("totalAentregar", MdShared.Redondea(pdEfe,2));
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        // The eight consult buttons differ only in the "tipo" value they pass, 1 to 8. Each one
        // sends the complete documentos and cobros lists, not a filtered subset.
        btnConsuEfe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),
                        FrmListaDocs.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tipo", 1);
                bundle.putInt("camion", piCamion);
                bundle.putString("fecha", pcFechaReparto);
                bundle.putParcelableArrayList("documentos", listaDocumentos);
                bundle.putParcelableArrayList("cobros",
                        listaCobros);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        btnConsuTar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),
                        FrmListaDocs.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tipo", 2);
                bundle.putInt("camion", piCamion);
                bundle.putString("fecha", pcFechaReparto);
                bundle.putParcelableArrayList("documentos", listaDocumentos);
                bundle.putParcelableArrayList("cobros",
                        listaCobros);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        btnConsuApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),
                        FrmListaDocs.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tipo", 3);
                bundle.putInt("camion", piCamion);
                bundle.putString("fecha", pcFechaReparto);
                bundle.putParcelableArrayList("documentos", listaDocumentos);
                bundle.putParcelableArrayList("cobros",
                        listaCobros);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        btnConsuTal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),
                        FrmListaDocs.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tipo", 4);
                bundle.putInt("camion", piCamion);
                bundle.putString("fecha", pcFechaReparto);
                bundle.putParcelableArrayList("documentos", listaDocumentos);
                bundle.putParcelableArrayList("cobros",
                        listaCobros);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        btnConsuPag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),
                        FrmListaDocs.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tipo", 5);
                bundle.putInt("camion", piCamion);
                bundle.putString("fecha", pcFechaReparto);
                bundle.putParcelableArrayList("documentos", listaDocumentos);
                bundle.putParcelableArrayList("cobros",
                        listaCobros);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        btnConsuTra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),
                        FrmListaDocs.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tipo", 6);
                bundle.putInt("camion", piCamion);
                bundle.putString("fecha", pcFechaReparto);
                bundle.putParcelableArrayList("documentos", listaDocumentos);
                bundle.putParcelableArrayList("cobros",
                        listaCobros);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        btnConsuPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),
                        FrmListaDocs.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tipo", 7);
                bundle.putInt("camion", piCamion);
                bundle.putString("fecha", pcFechaReparto);
                bundle.putParcelableArrayList("documentos", listaDocumentos);
                bundle.putParcelableArrayList("cobros",
                        listaCobros);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        btnConsuOtr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),
                        FrmListaDocs.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tipo", 8);
                bundle.putInt("camion", piCamion);
                bundle.putString("fecha", pcFechaReparto);
                bundle.putParcelableArrayList("documentos", listaDocumentos);
                bundle.putParcelableArrayList("cobros",
                        listaCobros);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
    }// Eventos
    /**
     * Sends the settlement totals to the server asynchronously; it is reached only from the Sí
     * button of the confirmation dialog.
     */
    private void FinalizaReparto() {
        if (lyEntregar.getVisibility() == View.VISIBLE) {
            // The typed amount is read only when the entry row is visible; otherwise pdEntregado
            // keeps its current value.
            pdEntregado = MdShared.StringToFloat(etTotalEntregar.getText()
                    .toString().trim());
        }// fin si
        progress = new ProgressDialog(this);
        progress.setTitle("Conectando Web Service");
        progress.setMessage("Por favor espere.......");
        // Not cancelable, so the user cannot act until one of the web service callbacks dismisses
        // it.
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();
        // Integer.parseInt throws NumberFormatException when the stored empresa or delegacion is
        // empty or not numeric, so both preferences must hold numbers. The argument order and the
        // fixed 0 must match the WSFinReparto constructor.
        WSFinReparto wsRD = new WSFinReparto(pcShURL, this, // parámetros del web service
                Integer.parseInt(pcShEmpresa), Integer.parseInt(pcShDelegacion), piCamion, piRepartidor, // reparto
                0,
                pcUsuario, pcFechaReparto, pdTotalCobros, pdEfe, pdTar,
                pdApp, pdTal, pdPag, pdTra, pdPic, pdOtr, pdEntregado);
        // The callback target is set before execute starts the task, so the result reaches
        // FinalCorrectoFinReparto or FinalErrorFinReparto.
        wsRD.respuestaWS = this;
        wsRD.execute();
    }// fin FinalizaReparto

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from request 5 ends this screen, and it reports "finaliza" as false;
        // other requests and results leave the screen open.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            Intent i = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("finaliza", false);
            i.putExtras(bundle);
            setResult(RESULT_OK, i);
            finish();
        }// fin si
    }// onActivityResult

    private void cargaToolbar() {
        // When the licence equals "CGM", the talón, transfer, picos and otros rows are hidden, but
        // their totals are still computed and sent to the server.
        if(pcLicencia.equals("CGM")) {
            lyTrans.setVisibility(View.GONE);
            lyTalon.setVisibility(View.GONE);
            lyPicos.setVisibility(View.GONE);
            lyOtros.setVisibility(View.GONE);
        }
        oToolbar = findViewById(R.id.toolbar);
        oToolbar.setTitle("Liquidación");
        oToolbar.setLogo(R.drawable.ic_logo_tera_peque);
    }// cargaToolbar

    @Override
    public void FinalCorrectoFinReparto() {
        // The success text must match the string Aviso tests; otherwise, accepting it would report
        // "finaliza" as false.
        progress.dismiss();
        Aviso("Teradelivery", "Reparto finalizado correctamente.");
    }

    @Override
    public void FinalErrorFinReparto(String cMEnsaje) {
        // Any server message goes to Aviso, whose Aceptar then returns "finaliza" false and
        // finishes the screen.
        progress.dismiss();
        Aviso("ERROR", cMEnsaje);
    }// FinalErrorFinReparto

    /**
     * Shows a non-cancelable message box. What happens on Aceptar depends on the exact message
     * text: the success text finishes with "finaliza" true, the not-configured notice only closes
     * the dialog, and any other text finishes with "finaliza" false.
     */
    public void Aviso(String cTitu, final String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FrmLiquidacion.this);
        // A blank or whitespace-only title falls back to a fixed default title.
        if (cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Nortesoft)");
        } else {
            builder.setTitle(cTitu);
        }// fin si
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int id) {
                // These comparisons use the literal texts passed by FinalCorrectoFinReparto and
                // the Finalizar handler, so editing those strings in one place changes this
                // branching.
                if (cMensaje.equals("Reparto finalizado correctamente.")) {
                    // Cerramos el Activity
                    Intent i = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("finaliza", true);
                    i.putExtras(bundle);
                    setResult(RESULT_OK, i);
                    finish();
                } else if (!cMensaje.equals("Finalización de reparto no parametrada.")) {
                    Intent i = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("finaliza", false);
                    i.putExtras(bundle);
                    setResult(RESULT_OK, i);
                    finish();
                }// if
                // Closes the dialog; in the two finishing branches, the activity is already
                // finishing.
                dialog.cancel();
                dialog.dismiss();
            }//onclick
        });// Button
        final AlertDialog dialog = builder.create();
        dialog.show();
    }// Aviso

    /**
     * On any exception, only a toast is shown and the remaining fields stay unset, which later
     * reads of pcLicencia or the empresa values depend on.
     */
    private void leeParametros() {
        try {
            SharedPreferences prefe = getSharedPreferences("parametros",
                    Context.MODE_PRIVATE);
            pcShEmpresa = prefe.getString("empresa", "");
            pcShDelegacion = prefe.getString("delegacion", "");
            pcShURL = "http://".concat(prefe.getString("urlExterna", ""))
                    .concat(":")
                    .concat(prefe.getString("puertoWS", ""))
                    .concat(prefe.getString("nombreWS", "/wsa/wsa1"));
            pcLicencia=prefe.getString("licencia","");
        } catch (Exception e) {
            Toast.makeText(this, "leeParametros() " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }// leeParametros
    /**
     * Shows the shared custom dialog either with Sí/No buttons or with a single Aceptar row. When
     * lParada is true, the method does not return until a button ends the nested message loop.
     * cMensaje2 fills the second text line; lSalida is not read.
     */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2,
                              boolean lYesNo, boolean lParada, boolean lSalida) {
        // Closing any previous dialog first keeps only one of them on screen.
        if (customDialog != null) {
            customDialog.dismiss();
        }//if
        if (lYesNo) {
            // The callback throws on the first message it gets, and that exception is the only way
            // out of the Looper.loop started below.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        customDialog = new Dialog(this,
                R.style.Theme_Dialog_Translucent);
        //quitamos el título
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back cannot close it; only a button press ends the dialog.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun); //el layout del diálogo
        TextView tvTitu = (TextView) customDialog
                .findViewById(R.id.tvTitulo); //obtenemos el control del layout
        tvTitu.setText(cTitu); //Lo asignamos al TextView con el método setText()
        TextView tvMensa = (TextView) customDialog
                .findViewById(R.id.tvMsj1); //obtenemos el control del layout
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = (TextView) customDialog
                .findViewById(R.id.tvMsj2); //obtenemos el control del layout
        tvMensa2.setText(cMensaje2);
        LinearLayout lybtYN = (LinearLayout) customDialog
                .findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout) customDialog
                .findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        Button btNo = customDialog.findViewById(R.id.btNo);
        Button btSi = customDialog.findViewById(R.id.btSi);
        Button btAceptar = customDialog.findViewById(R.id.btAceptar);
        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout linearLayout2 = (LinearLayout) customDialog
                .findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);
        // lYesNo selects which button row is visible; only the Sí and No buttons get listeners
        // here.
        if (!lYesNo) {
            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);
        } else {
            lybtYN.setVisibility(View.VISIBLE);
            lybtAcep.setVisibility(View.GONE);
        }//fin si
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sendMessage only queues the message; the throw happens after this click returns,
                // when the nested loop dispatches it.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FinalizaReparto runs inside this click, before the queued message is handled, so
                // the progress dialog and the web call start before the nested loop exits.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
                FinalizaReparto();
            }
        });
        customDialog.show();
        //El termine del dialogo lo maneja el botón pulsado.
        if (lParada) {
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
            }
        }//fin si
    }//FIN DialogoAviso
}// class
