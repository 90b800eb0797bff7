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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

import dranevio.WebService.WSLogGrabaInci;
import dranevio.WebService.WSRepartoCamion;
import dranevio.adapters.DocAdapter;
import dranevio.beans.Documento;
import dranevio.beans.Gasto;
import dranevio.beans.Incidencia;
import dranevio.beans.MdShared;
import dranevio.uti.OrdenDocs;
import dranevio.uti.ServicioGPS;

/**
 * Implements both service callbacks: FinalCorrectoReparto and FinalErrorReparto end a reparto
 * load, and FinalCorrectoGrabaInc and FinalErrorGrabaInc end a delivery mark. Each of them
 * dismisses the shared progress field. Lists, totals and several widgets are static so that
 * filtrarCobros, QuitaDoc and RecargaMod can be called from other classes; as a result they are
 * shared by every instance of this activity and point at the views of the last one created.
 */
public class FrmDocumentos extends FragmentActivity implements WSRepartoCamion.AsyncResponse, WSLogGrabaInci.AsyncResponse {

    /**
     * Read from the "escaner" preference by leeParametros; when true, the text-entry row replaces
     * the camera scan button.
     */
    private boolean plEscaner;
    /**
     * Static so the static methods QuitaDoc and filtrarCobros can rebind the list.
     */
    private static ListView lvDocumentos;
    private static RadioButton rbtDocs;
    private static RadioButton rbtCobros;
    private static RadioButton rbtTodos;
    private static RadioButton rbtEntregados;
    private static RadioButton rbtSinEntregar;
    private static TextView tvMedioReparto;
    private static TextView tvRepartidor;
    private static TextView lblMedio;
    private static TextView tv1;
    private Button btnCancelar;
    private RadioGroup rgDocs;
    private RadioGroup rgFiltro;
    private Spinner spOrden;
    private ArrayAdapter<String> ordAdapter;
    private static TextView tvTotCob;
    private static TextView tvTotImp;
    /**
     * Running sums of cobrado and importe for the list on screen. Every listar method and
     * obtenerImportes sets them to zero before summing, so they only ever hold the totals of the
     * last list handled.
     */
    private static float pdTotCob;
    private static float pdTotImp;
    private ImageButton btnBuscar;
    /**
     * Snapshot of listaDocumentos or listaCobros that ordenarDocs sorts and then copies back into
     * the same list.
     */
    private Documento[] arrayDocs;
    private Activity activity;
    private ProgressDialog progress;
    /**
     * Cobros of the last load, tipo "P" in any case, without quitado, bloqueado or borrado ones.
     */
    public static ArrayList<Documento> listaCobros;
    /**
     * Cobros of the client passed to filtrarCobros; this list is on screen while Cobros is
     * selected and no filter button is checked.
     */
    private static ArrayList<Documento> listaCobrosF;
    /**
     * Subset built by listarEntregadosDocs or listarSinEntregarDocs from whichever source list is
     * active; row positions index into it while Entregados or Sin entregar is checked.
     */
    private static ArrayList<Documento> listaDocsFiltrados;
    private static ArrayList<Documento> listaDocumentos;
    /**
     * Incidencias of tipo "C", handed to every DocAdapter; listaIncidenciasG holds all other tipos
     * and goes to FrmLiquidacion.
     */
    private static ArrayList<Incidencia> listaIncidencias;
    private static ArrayList<Incidencia> listaIncidenciasG;
    private Dialog customDialog;
    private LinearLayout lyEscaner;
    /**
     * One-shot flag set by filtrarCobros and cleared by the rgDocs listener once listaCobrosF is
     * built.
     */
    private static boolean plFiltrarDocs;
    private static String pcCli;
    /**
     * Repartidor code from the launching intent; sent to both services and to every child screen.
     */
    private static int piRepartidor;
    private String pcRepartidor;
    private static String pcCobroRep;
    private static float pdSaldo;
    private static int piCamion;
    private String pcShURL;
    private String pcShEmpresa;
    private String pcShDelegacion;
    private String pcShHttp;
    private String pcShHttpEX;
    private DocAdapter oAdapter;
    public static boolean plModDoc;
    public static boolean plModEnv;
    public static boolean plResul;

    /**
     * One-based spinner position as a string: "1" Por Fechas, "2" Por Numero, "3" Por Cliente,
     * then the optional entries. "-1" means nothing chosen yet; only then is the order sent by the
     * service adopted, so a choice made in the spinner survives reloads.
     */
    private String pcOrden = "-1";
    /**
     * Entries of spOrden; each entry's index plus one is its pcOrden code. "Personalizado" is
     * added in onCreate when leeOrdenPersonal returns true, and "Por Ruta Reparto" after the first
     * load that has a routed document.
     */
    private final ArrayList<String> ArrOrdenDocs = new ArrayList<>();
    private static String pcFechaReparto;
    /**
     * Flags from the launching intent: plQuitaDoc goes to every DocAdapter, plModCanCob decides
     * whether an already collected document may be opened again, and plFinReparto and plSupTotal
     * are forwarded to FrmLiquidacion and FrmCobros.
     */
    private static boolean plQuitaDoc;
    private static boolean plModCanCob;
    private static boolean plFinReparto;
    private static boolean plSupTotal;
    private static String pcUsuario;
    /**
     * Row count computed by the listar methods; QuitaDoc shows its own value of it in tvNumDocs.
     */
    private static int piNumDocs = 0;
    private static boolean plPers;

    private ImageButton btnInfoLiqui;
    /**
     * Set by CargaDatos(true) after FrmLiquidacion returned without finalizing, and consumed once
     * in FinalCorrectoReparto.
     */
    private static boolean plEnlaceInci = false;
    /**
     * True when the last reply carried a tipo "C" incidencia; passed to every DocAdapter along
     * with listaIncidencias.
     */
    private static boolean plHayIncidencias = false;
    private Toolbar oToolbar;
    private ArrayList<Gasto> listaGastos;
    /**
     * True when the last reply carried any non-"C" incidencia or any gasto row; forwarded to
     * FrmLiquidacion.
     */
    private static boolean plHayGastos = false;
    private EditText etDocumento;

    private static TextView tvNumDocs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_documentos);
        // Must come first: it calls leeParametros, which sets the plEscaner value tested below,
        // and starts the service whose reply fills the views looked up after it.
        CargaDatos(false);

        btnCancelar = findViewById(R.id.btnSalir);
        tvMedioReparto = findViewById(R.id.tvMedioReparto);
        tvRepartidor = findViewById(R.id.tvRepartidor);
        tvNumDocs = findViewById(R.id.tvNumDoc);
        lvDocumentos = findViewById(R.id.lvDocumentos);
        rbtDocs = findViewById(R.id.rbtDocs);
        rbtCobros = findViewById(R.id.rbtCobros);
        rbtTodos = findViewById(R.id.rbtTodos);
        rbtEntregados = findViewById(R.id.rbtEntregados);
        rbtSinEntregar = findViewById(R.id.rbtSinEntregar);
        rgDocs = findViewById(R.id.rgDocs);
        rgFiltro = findViewById(R.id.rgFiltro);
        tvTotCob = findViewById(R.id.tvCobTotal);
        tvTotImp = findViewById(R.id.tvImpTotal);
        btnBuscar = findViewById(R.id.btnbuscar);
        btnInfoLiqui = findViewById(R.id.btnInfoLiq);
        spOrden = findViewById(R.id.spOrden);
        lyEscaner = findViewById(R.id.lyEscaner);
        etDocumento = findViewById(R.id.etDocumento);
        // With the scanner option the field takes focus, so text typed into it ending with Enter
        // reaches etDocumento's key listener.
        if (plEscaner) {
            lyEscaner.setVisibility(View.VISIBLE);
            btnBuscar.setVisibility(View.GONE);
            etDocumento.requestFocus();
        } else {
            lyEscaner.setVisibility(View.GONE);
            btnBuscar.setVisibility(View.VISIBLE);
        }
        // The order of these entries fixes the codes: position 0 gives "1", position 1 gives "2",
        // position 2 gives "3"; ordenarDocs groups by series only for "2".
        ArrOrdenDocs.add("Por Fechas");
        ArrOrdenDocs.add("Por Numero");
        ArrOrdenDocs.add("Por Cliente");
        plPers = leeOrdenPersonal();
        if (plPers) {
            ArrOrdenDocs.add("Personalizado");
        }

        lblMedio = findViewById(R.id.textView);
        lblMedio.setText("Medio:");

        // Listeners are attached only after every view is found, since each of them reads these
        // fields.
        Eventos();

        cargaToolbar();
    }

    /**
     * Shows a non-cancelable progress dialog that FinalCorrectoReparto or FinalErrorReparto later
     * dismisses. The extras are read again on every call, so the permission flags always come from
     * the intent that started the activity. lCargaInci becomes plEnlaceInci, which reopens the
     * liquidation screen once this load finishes.
     */
    private void CargaDatos(boolean lCargaInci) {
        progress = new ProgressDialog(this);
        progress.setTitle("Conectando Web Service");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();

        activity = this;
        leeParametros();
        Bundle bundle = getIntent().getExtras();
        piRepartidor = bundle.getInt("repartidor");
        pcRepartidor = bundle.getString("repartidorN");
        pcCobroRep = bundle.getString("cobroRep");
        pcUsuario = bundle.getString("usuario");
        pdSaldo = bundle.getFloat("saldoAnterior");
        plQuitaDoc = bundle.getBoolean("quitarDoc", false);
        plFinReparto = bundle.getBoolean("finReparto", false);
        plModCanCob = bundle.getBoolean("modificaCob", false);
        plModDoc = bundle.getBoolean("modificaDoc", false);
        plModEnv = bundle.getBoolean("modificaEnv", false);
        plSupTotal = bundle.getBoolean("superiorTot", false);
        plEnlaceInci = lCargaInci;
        // Empresa and delegación are parsed as ints; with the preference unset its default ""
        // makes parseInt throw NumberFormatException before any call is made.
        WSRepartoCamion wsRD = new WSRepartoCamion(pcShURL, this, Integer.parseInt(pcShEmpresa), Integer.parseInt(pcShDelegacion), piRepartidor);
        // Routes the reply to this instance's FinalCorrectoReparto or FinalErrorReparto.
        wsRD.respuestaWS = this;
        wsRD.execute();
    }

    private void Eventos() {

        rgDocs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                int iCont = 0;
                pdTotImp = 0;
                pdTotCob = 0;

                // Switching to Documentos: sort listaDocumentos, then force Sin entregar. Checking
                // a radio that is already checked fires no change event, so listarSinEntregarDocs
                // is also called directly; when the check did change, rgFiltro's listener lists as
                // well.
                if (rbtDocs.isChecked()) {
                    rbtEntregados.setText("Entregados");
                    rbtSinEntregar.setText("Sin entregar");
                    arrayDocs = new Documento[listaDocumentos.size()];
                    arrayDocs = listaDocumentos.toArray(arrayDocs);
                    ordenarDocs(true);
                    for (int x = 0; x < listaDocumentos.size(); x++) {
                        iCont++;
                        pdTotCob += listaDocumentos.get(x).getPdCob();
                        pdTotImp += listaDocumentos.get(x).getPdImp();
                    }
                    rbtSinEntregar.setChecked(true);
                    listarSinEntregarDocs();
                } else {
                    rbtEntregados.setText("Cobrados");
                    rbtSinEntregar.setText("No cobrados");
                    // Client view requested through filtrarCobros: only cobros whose trimmed
                    // client code equals pcCli exactly go into listaCobrosF, so a cobro with
                    // client "C01 " matches pcCli "C01". Unchecking all three filter buttons is
                    // what marks this view for the row lookups.
                    if (plFiltrarDocs) {
                        listaCobrosF = new ArrayList();
                        arrayDocs = new Documento[listaCobros.size()];
                        arrayDocs = listaCobros.toArray(arrayDocs);
                        ordenarDocs(false);
                        for (int x = 0; x < arrayDocs.length; x++) {
                            if (arrayDocs[x].getPcCli().trim().equals(pcCli)) {
                                iCont++;
                                listaCobrosF.add(arrayDocs[x]);
                            }
                        }
                        // Cleared so that the next switch to Cobros shows every cobro again.
                        plFiltrarDocs = false;
                        rbtSinEntregar.setChecked(false);
                        rbtEntregados.setChecked(false);
                        rbtTodos.setChecked(false);
                        DocAdapter adapter = new DocAdapter(activity, listaCobrosF, pcFechaReparto, piCamion, plHayIncidencias, listaIncidencias, piRepartidor, pcFechaReparto, plQuitaDoc);// setting the adapter for the list view
                        lvDocumentos.setAdapter(adapter);
                        // The totals are taken from listaCobrosF only now: unchecking a filter above
                        // runs rgFiltro's listener, which leaves the totals of its own list.
                        obtenerImportes(listaCobrosF);
                        tvTotImp.setText(String.valueOf(MdShared.Redondea(pdTotImp, 2)));
                        tvTotCob.setText(String.valueOf(MdShared.Redondea(pdTotCob, 2)));
                        tvNumDocs.setText("(" + String.valueOf(iCont) + ")");
                    } else {
                        // Plain switch to Cobros: sort listaCobros and force No cobrados, as the
                        // Documentos branch does.
                        arrayDocs = new Documento[listaCobros.size()];
                        arrayDocs = listaCobros.toArray(arrayDocs);
                        ordenarDocs(false);
                        for (int x = 0; x < arrayDocs.length; x++) {
                            iCont++;
                            pdTotCob += listaCobros.get(x).getPdCob();
                            pdTotImp += listaCobros.get(x).getPdImp();
                        }
                        rbtSinEntregar.setChecked(true);
                        listarSinEntregarDocs();
                    }
                }
            }
        });

        // Dispatches on the checked filter; with none checked the last branch runs and lists the
        // Sin entregar or No cobrados set.
        rgFiltro.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                pdTotImp = 0;
                pdTotCob = 0;
                if (rbtTodos.isChecked()) {
                    listarTodosDocs();
                } else if (rbtEntregados.isChecked()) {
                    listarEntregadosDocs();
                } else {
                    listarSinEntregarDocs();
                }
            }
        });

        // With a filter checked the activity closes. With none checked, as in the client-filtered
        // cobros view, it goes back to Documentos and ends on Sin entregar instead.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rbtEntregados.isChecked() || rbtSinEntregar.isChecked() || rbtTodos.isChecked()) {
                    finish();
                } else {
                    rbtDocs.setChecked(true);
                    rbtDocs.performClick();
                    rbtEntregados.setChecked(true);
                    rbtEntregados.performClick();
                    rbtSinEntregar.setChecked(true);
                    rbtSinEntregar.performClick();
                }
            }
        });

        // Starts the ZXing IntentIntegrator scan for every barcode format on camera 0; the read
        // text comes back through onActivityResult.
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator integrador = new IntentIntegrator(FrmDocumentos.this);
                integrador.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                //mensaje de escaneo
                integrador.setPrompt("Lector");
                integrador.setCameraId(0);
                //Sonido
                integrador.setBeepEnabled(true);
                //Guardar imagen al leer
                integrador.setBarcodeImageEnabled(true);
                integrador.initiateScan();
            }
        });

        lvDocumentos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Documento oDoc;
                if (rbtDocs.isChecked()) {
                    if (rbtTodos.isChecked()) {
                        oDoc = listaDocumentos.get(position);
                    } else {
                        oDoc = listaDocsFiltrados.get(position);
                    }
                } else {
                    if (rbtTodos.isChecked()) {
                        oDoc = listaCobros.get(position);
                    } else if (rbtEntregados.isChecked() || rbtSinEntregar.isChecked()) {
                        oDoc = listaDocsFiltrados.get(position);
                    } else {
                        oDoc = listaCobrosF.get(position);
                    }
                }
                // Cobros ("P") are never offered to be marked as delivered.
                // AvisoSale runs a nested loop until it is answered, so it starts after the press is consumed:
                // the finger's lift, handled in that loop, must not tap the row.
                if (!oDoc.getPcTip().equalsIgnoreCase("P")) {
                    lvDocumentos.post(() -> AvisoSale("Entregar doc. " + oDoc.getPcNum(), "¿Confirma marcar documento como entregado?", "", oDoc));
                    return true;
                }
                // For cobros the press is not consumed, so the list handles it as an ordinary
                // press.
                return false;
            }
        });

        // Uses the same position-to-list mapping as the long-press handler.
        lvDocumentos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(activity, FrmCobros.class);
                    Bundle bundle = new Bundle();
                    Documento oDoc;
                    if (rbtDocs.isChecked()) {
                        if (rbtTodos.isChecked()) {
                            oDoc = listaDocumentos.get(position);
                        } else {
                            oDoc = listaDocsFiltrados.get(position);
                        }
                    } else {
                        if (rbtTodos.isChecked()) {
                            oDoc = listaCobros.get(position);
                        } else if (rbtEntregados.isChecked() || rbtSinEntregar.isChecked()) {
                            oDoc = listaDocsFiltrados.get(position);
                        } else {
                            oDoc = listaCobrosF.get(position);
                        }
                    }
                    // The checks run in order: albarán "A" without plCobAlb, then any document
                    // already collected (pdCob not zero) without plModCanCob, then nota "N"
                    // without plCobAlb; the first match shows its notice. An "A" with plCobAlb
                    // true and pdCob 12.5 is refused only when plModCanCob is false.
                    if ((oDoc.getPcTip().equals("A")) && !oDoc.isPlCobAlb()) {
                        Aviso("AVISO", "Cobro de albaranes no está parametrado.");
                    } else if (oDoc.getPdCob() != 0 && !plModCanCob) {
                        Aviso("AVISO", "Modificación de cobro no parametrada.");
                    } else if (oDoc.getPcTip().equals("N") && !oDoc.isPlCobAlb()) {
                        Aviso("AVISO", "No se puede realizar el cobro de una Nota de Entrega.");
                    } else {
                        bundle.putParcelable("documento", oDoc);
                        bundle.putString("fechaRep", pcFechaReparto);
                        bundle.putInt("repartidor", piRepartidor);
                        bundle.putInt("camion", piCamion);
                        bundle.putBoolean("superiorTot", plSupTotal);
                        intent.putExtras(bundle);
                        // Request 999: onActivityResult reloads the reparto when FrmCobros returns
                        // RESULT_OK.
                        startActivityForResult(intent, 999);
                    }
                } catch (Exception ex) {
                    Toast.makeText(view.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

        });

        btnInfoLiqui.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Passes the full lists, the reparto keys and the
                                                // gastos data; onActivityResult handles request 500,
                                                // closing this screen when FrmLiquidacion reports
                                                // "finaliza" and otherwise reloading and reopening
                                                // it.
                                                Intent i = new Intent(FrmDocumentos.this, FrmLiquidacion.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putParcelableArrayList("documentos", listaDocumentos);
                                                bundle.putParcelableArrayList("cobros", listaCobros);
                                                bundle.putString("cobroRep", pcCobroRep);
                                                bundle.putString("usuario", pcUsuario);
                                                bundle.putString("fechaReparto", pcFechaReparto);
                                                bundle.putFloat("saldoAnterior", pdSaldo);
                                                bundle.putInt("camion", piCamion);
                                                bundle.putInt("repartidor", piRepartidor);
                                                bundle.putBoolean("hayGastos", plHayGastos);
                                                bundle.putParcelableArrayList("incidencias", listaIncidenciasG);
                                                bundle.putParcelableArrayList("gastos", listaGastos);
                                                bundle.putBoolean("finReparto", plFinReparto);
                                                i.putExtras(bundle);
                                                FrmDocumentos.this.startActivityForResult(i, 500);
                                            }
                                        }
        );

        spOrden.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position to code: choosing "Por Cliente" at position 2 gives "3". Each
                // listar method picks its source list from rbtDocs itself, so both branches below
                // call the same method for the same filter.
                pcOrden = String.valueOf((position + 1));
                if (rbtDocs.isChecked()) {
                    if (rbtTodos.isChecked()) {
                        listarTodosDocs();
                    } else if (rbtEntregados.isChecked()) {
                        listarEntregadosDocs();
                    } else {
                        listarSinEntregarDocs();
                    }
                } else {
                    if (rbtTodos.isChecked()) {
                        listarTodosDocs();
                    } else if (rbtEntregados.isChecked()) {
                        listarEntregadosDocs();
                    } else {
                        listarSinEntregarDocs();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        etDocumento.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                try {
                    // Only the Enter key-down acts, so the key-up of the same press does nothing.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (!etDocumento.getText().toString().trim().equals("")) {
                            // Only the text before the first line break, trimmed, is used as the
                            // document number, and it is looked up only in the list on screen,
                            // through ObtenerDocumento.
                            String[] cDatos = etDocumento.getText().toString().split("\n");
                            Documento doc = ObtenerDocumento(cDatos[0].trim());
                            if (doc != null) {
                                Intent intent = new Intent(activity, FrmCobros.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("documento", doc);
                                bundle.putString("fechaRep", pcFechaReparto);
                                bundle.putInt("repartidor", piRepartidor);
                                bundle.putInt("camion", piCamion);
                                bundle.putBoolean("superiorTot", plSupTotal);
                                intent.putExtras(bundle);
                                // Request 1 matches none of the reload branches in
                                // onActivityResult, so returning from this FrmCobros does not
                                // reload.
                                startActivityForResult(intent, 1);
                            } else {
                                Aviso("ERROR", cDatos[0] + " no encontrado en el reparto");
                            }
                        }
                        // Clears the field once the number has been handled.
                        etDocumento.setText("");
                    }
                } catch (Exception e) {
                    Toast.makeText(v.getContext(), "etDocumento " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Returning false leaves the key event to the field's own handling as well.
                return false;
            }
        });
    }

    /**
     * Records a delivery through WSLogGrabaInci with the reparto keys, the document's getPiDev,
     * getPiEje, getPcSer, getPiCen, getPiTer, getPdNum and getPcNum values, its client and the
     * current GPS position. The reply reaches FinalCorrectoGrabaInc or FinalErrorGrabaInc, both of
     * which dismiss the progress dialog created here.
     */
    private void GrabarIncidencia(Documento oDoc) {
        ServicioGPS gps = new ServicioGPS(activity);
        progress = new ProgressDialog(activity);
        progress.setTitle("Conectando Web Service");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();
        // Reads the preferences again so that the URL and codes used for this call are current.
        leeParametros();

        // Longitude and latitude are read once, at the moment this call is built.
        WSLogGrabaInci wsRD = new WSLogGrabaInci(pcShURL, activity, Integer.parseInt(pcShEmpresa), Integer.parseInt(pcShDelegacion), piCamion,
                piRepartidor, 999, oDoc.getPiDev(), pcFechaReparto, "DOCUMENTO " + oDoc.getPcNum() + " ENTREGADO",
                "C", "1", oDoc.getPcCli(), 0, 0, gps.getLongitude(), gps.getLatitude(),
                oDoc.getPiEje(), oDoc.getPcSer(), oDoc.getPiCen(), oDoc.getPiTer(), oDoc.getPdNum(), oDoc.getPcNum());
        wsRD.respuestaWS = this;
        wsRD.execute();
    }

    private void cargaToolbar() {

        try {
            oToolbar = findViewById(R.id.toolbar);
            oToolbar.setTitle("Documentos");
            oToolbar.setBackgroundColor(getResources().getColor(R.color.gris_toolbar));
            oToolbar.setLogo(R.drawable.ic_logo_tera_peque);
        } catch (Exception ex) {
            // Any failure while styling the toolbar only shows a short toast and leaves the screen
            // usable.
            Toast.makeText(getApplicationContext(), "1", Toast.LENGTH_LONG).show();
        }

    }

    private void leeParametros() {
        try {
            SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
            pcShEmpresa = prefe.getString("empresa", "");
            pcShDelegacion = prefe.getString("delegacion", "");
            pcShHttpEX = prefe.getString("urlExterna", "");
            pcShURL = "http://" + prefe.getString("urlExterna", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
            plEscaner = prefe.getBoolean("escaner", false);
        } catch (Exception ex) {
            Toast.makeText(this, "leeParametros() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null tmpRegis means the repartidor has no reparto started; its notice closes the activity
     * on Aceptar. Otherwise every list is created anew, so a reload replaces the previous contents
     * instead of adding to them.
     */
    @Override
    public void FinalCorrectoReparto(int piWSCamion, int piWSNumRepartos,
                                     float pdWSTotCobEFE, float pdWSTotCobPAG,
                                     float pdWSTotCobTAR, SoapObject tmpRegis, String pcFecReparto, String cOrden,
                                     SoapObject tmpGastos, SoapObject tmpInci) {
        SoapObject regis;
        if (tmpRegis != null) {
            tvRepartidor.setText("/ " + pcRepartidor);
            // Pads the camión code to three digits: camión 7 shows as "007".
            tvMedioReparto.setText(String.format(Locale.getDefault(), "%03d", piWSCamion));
            piCamion = piWSCamion;
            // The order sent by the service applies only while no order has been chosen yet.
            if (pcOrden.equals("-1")) {
                pcOrden = cOrden;
            }

            listaDocumentos = new ArrayList<Documento>();
            listaCobros = new ArrayList<Documento>();
            listaIncidencias = new ArrayList<Incidencia>();
            listaIncidenciasG = new ArrayList<Incidencia>();
            listaGastos = new ArrayList<Gasto>();
            pcFechaReparto = pcFecReparto;

            pdTotImp = 0;
            pdTotCob = 0;

            // Each property of tmpRegis is one document record. Numeric fields go through parseInt
            // and parseFloat, so a malformed value throws out of this callback before the progress
            // dialog is dismissed.
            for (int i = 0; i < tmpRegis.getPropertyCount(); i++) {
                regis = (SoapObject) tmpRegis.getProperty(i);
                Documento doc = new Documento();
                doc.setPcTip(regis.getProperty("tmpcTip").toString().trim());
                doc.setPiEje(Integer.parseInt(regis.getProperty("tmpiEje").toString().trim()));
                doc.setPcSer(regis.getProperty("tmpcSer").toString().trim());
                doc.setPiCen(Integer.parseInt(regis.getProperty("tmpiCen").toString().trim()));
                doc.setPiTer(Integer.parseInt(regis.getProperty("tmpiTer").toString().trim()));
                doc.setPdNum(Float.parseFloat(regis.getProperty("tmpdNum").toString().trim()));
                doc.setPcNum(regis.getProperty("tmpcNum").toString().trim());
                doc.setPiVto(Integer.parseInt(regis.getProperty("tmpiVto").toString().trim()));
                doc.setPiDev(Integer.parseInt(regis.getProperty("tmpiDev").toString().trim()));
                doc.setPlObs(Boolean.parseBoolean(regis.getProperty("tmplDOS").toString().trim()));
                doc.setPcCli(regis.getProperty("tmpcCli").toString().trim());
                doc.setPiDin(Integer.parseInt(regis.getProperty("tmpiDin").toString().trim()));
                doc.setPcNoF(regis.getProperty("tmpcNoF").toString().trim());
                doc.setPcNoC(regis.getProperty("tmpcNoC").toString().trim());
                doc.setPcCobroRPNum(regis.getProperty("tmpcRPNum").toString().trim());
                doc.setPcCobroRPVto(regis.getProperty("tmpfRPVto").toString().trim());
                doc.setPdImp(Float.parseFloat(regis.getProperty("tmpdImp").toString().trim()));
                doc.setPdUIC(Float.parseFloat(regis.getProperty("tmpdUIC").toString().trim()));
                doc.setPdCob(Float.parseFloat(regis.getProperty("tmpdCob").toString().trim()));
                doc.setPdEfe(Float.parseFloat(regis.getProperty("tmpdEfe").toString().trim()));
                doc.setPdPag(Float.parseFloat(regis.getProperty("tmpdPag").toString().trim()));
                doc.setPdTar(Float.parseFloat(regis.getProperty("tmpdTar").toString().trim()));
                doc.setPdApp(Float.parseFloat(regis.getProperty("tmpdMov").toString().trim()));
                doc.setPdTal(Float.parseFloat(regis.getProperty("tmpdTal").toString().trim()));
                doc.setPdTra(Float.parseFloat(regis.getProperty("tmpdTra").toString().trim()));
                doc.setPdPic(Float.parseFloat(regis.getProperty("tmpdPic").toString().trim()));
                doc.setPdOtr(Float.parseFloat(regis.getProperty("tmpdOtr").toString().trim()));
                doc.setPlRPd(Boolean.parseBoolean(regis.getProperty("tmplRPd").toString().trim()));
                doc.setPlAlb(Boolean.parseBoolean(regis.getProperty("tmplAlb").toString().trim()));
                doc.setPlEntregado(Boolean.parseBoolean(regis.getProperty("tmplEntregado").toString().trim()));
                doc.setPlCobradoEfe(Boolean.parseBoolean(regis.getProperty("tmplCobradoEfe").toString().trim()));
                doc.setPlCobradoPag(Boolean.parseBoolean(regis.getProperty("tmplCobradoPag").toString().trim()));
                doc.setPlCobradoTar(Boolean.parseBoolean(regis.getProperty("tmplCobradoTar").toString().trim()));
                doc.setPiPos(Integer.parseInt(regis.getProperty("tmpiPos").toString().trim()));
                doc.setPiRut(Integer.parseInt(regis.getProperty("tmpiRut").toString().trim()));
                doc.setPiOrd(Integer.parseInt(regis.getProperty("tmpiOrd").toString().trim()));
                // ksoap2 renders an empty element as "anyType{}"; these address fields turn that
                // into an empty string.
                doc.setPcDENSig(!regis.getProperty("tmpcDENSig").toString().trim().equalsIgnoreCase("anyType{}") ? regis.getProperty("tmpcDENSig").toString().trim() : "");
                doc.setPcDENDom(!regis.getProperty("tmpcDENDom").toString().trim().equalsIgnoreCase("anyType{}") ? regis.getProperty("tmpcDENDom").toString().trim() : "");
                doc.setPcDENNum(!regis.getProperty("tmpcDENNum").toString().trim().equalsIgnoreCase("anyType{}") ? regis.getProperty("tmpcDENNum").toString().trim() : "");
                doc.setPcDENCod(!regis.getProperty("tmpcDENCod").toString().trim().equalsIgnoreCase("anyType{}") ? regis.getProperty("tmpcDENCod").toString().trim() : "");
                doc.setPcDENPob(!regis.getProperty("tmpcDENPob").toString().trim().equalsIgnoreCase("anyType{}") ? regis.getProperty("tmpcDENPob").toString().trim() : "");
                doc.setPcDENPed(!regis.getProperty("tmpcDENPed").toString().trim().equalsIgnoreCase("anyType{}") ? regis.getProperty("tmpcDENPed").toString().trim() : "");
                doc.setPcDENPro(!regis.getProperty("tmpcDENPro").toString().trim().equalsIgnoreCase("anyType{}") ? regis.getProperty("tmpcDENPro").toString().trim() : "");
                doc.setPcDENPai(!regis.getProperty("tmpcDENPai").toString().trim().equalsIgnoreCase("anyType{}") ? regis.getProperty("tmpcDENPai").toString().trim() : "");
                doc.setPcDIFSig(!regis.getProperty("tmpcDIFSig").toString().trim().equalsIgnoreCase("anyType{}") ? regis.getProperty("tmpcDIFSig").toString().trim() : "");
                doc.setPcDIFDom(!regis.getProperty("tmpcDIFDom").toString().trim().equalsIgnoreCase("anyType{}") ? regis.getProperty("tmpcDIFDom").toString().trim() : "");
                doc.setPcDIFNum(!regis.getProperty("tmpcDIFNum").toString().trim().equalsIgnoreCase("anyType{}") ? regis.getProperty("tmpcDIFNum").toString().trim() : "");
                doc.setPcDIFCod(!regis.getProperty("tmpcDIFCod").toString().trim().equalsIgnoreCase("anyType{}") ? regis.getProperty("tmpcDIFCod").toString().trim() : "");
                doc.setPcDIFPob(!regis.getProperty("tmpcDIFPob").toString().trim().equalsIgnoreCase("anyType{}") ? regis.getProperty("tmpcDIFPob").toString().trim() : "");
                doc.setPcDIFPed(!regis.getProperty("tmpcDIFPed").toString().trim().equalsIgnoreCase("anyType{}") ? regis.getProperty("tmpcDIFPed").toString().trim() : "");
                doc.setPcDIFPro(!regis.getProperty("tmpcDIFPro").toString().trim().equalsIgnoreCase("anyType{}") ? regis.getProperty("tmpcDIFPro").toString().trim() : "");
                doc.setPcTelf1(regis.getProperty("tmpcTelf1").toString().trim());
                doc.setPcTelf2(regis.getProperty("tmpcTelf2").toString().trim());
                doc.setPcTelfE1(regis.getProperty("tmpcTelfE1").toString().trim());
                doc.setPcTelfE2(regis.getProperty("tmpcTelfE2").toString().trim());
                doc.setPcContacto(regis.getProperty("tmpcContacto").toString().trim());
                doc.setPcMail(regis.getProperty("tmpcMail").toString().trim());
                doc.setPcDiasC(regis.getProperty("tmpcDiasC").toString().trim());
                doc.setPcDiasR(regis.getProperty("tmpcDiasR").toString().trim());
                doc.setPcManIN(regis.getProperty("tmpcManIN").toString().trim());
                doc.setPcTarIN(regis.getProperty("tmpcTarIN").toString().trim());
                doc.setPcManFI(regis.getProperty("tmpcManFI").toString().trim());
                doc.setPcTarFI(regis.getProperty("tmpcTarFI").toString().trim());
                doc.setPcForPago(regis.getProperty("tmpcForPago").toString().trim());
                doc.setPiLins(Integer.parseInt(regis.getProperty("tmpiLins").toString().trim()));
                doc.setPcFechaDoc(regis.getProperty("tmpcFecDoc").toString().trim());
                doc.setPlQuitado(Boolean.parseBoolean(regis.getProperty("tmplQuitado").toString().trim()));
                doc.setPlBorrado(Boolean.parseBoolean(regis.getProperty("tmplBorrado").toString().trim()));
                doc.setPlBloqueado(Boolean.parseBoolean(regis.getProperty("tmplBloqueado").toString().trim()));
                doc.setPcObservacion1(regis.getProperty("tmpcObservacion1").toString().trim());
                doc.setPcObservacion2(regis.getProperty("tmpcObservacion2").toString().trim());
                doc.setPcObservacion3(regis.getProperty("tmpcObservacion3").toString().trim());
                // Starts false; CompruebaDocs sets it once every row has been read.
                doc.setPlTieneCob(false);
                doc.setPlCobAlb(Boolean.parseBoolean(regis.getProperty("tmplCobAlb").toString().trim()));
                doc.setPiAge(Integer.parseInt(regis.getProperty("tmpiAge").toString().trim()));
                doc.setPlVisitado(Boolean.parseBoolean(regis.getProperty("tmplVisitado").toString().trim()));
                doc.setPiOrdPrs(0);

                // Quitado, bloqueado or borrado documents join neither list, so they are never
                // shown or counted, yet their route still sets plRutaRep below. Tipo "P" in any
                // case goes to listaCobros; only the other tipos add to the totals here, and the
                // listar methods recompute the totals anyway.
                if (!doc.isPlQuitado() && !doc.isPlBloqueado() && !doc.isPlBorrado()) {
                    if (doc.getPcTip().equalsIgnoreCase("P")) {
                        listaCobros.add(doc);
                    } else {
                        pdTotCob += doc.getPdCob();
                        pdTotImp += doc.getPdImp();
                        listaDocumentos.add(doc);
                    }
                }
                if (doc.getPiRut() != 0) {
                    plRutaRep = true;
                }
            }

            // Reset for each load. Tipo "C" incidencias go to listaIncidencias for the adapters;
            // every other tipo goes to listaIncidenciasG and sets plHayGastos.
            plHayIncidencias = false;
            plHayGastos = false;
            if (tmpInci != null) {
                for (int i = 0; i < tmpInci.getPropertyCount(); i++) {
                    regis = (SoapObject) tmpInci.getProperty(i);
                    Incidencia oInci = new Incidencia();
                    oInci.setPiCodigo(Integer.parseInt(regis.getProperty("tmpiCod").toString().trim()));
                    oInci.setPcTexto(regis.getProperty("tmpcTex").toString().trim());
                    oInci.setPcTipo(regis.getProperty("tmpcTip").toString().trim());
                    oInci.setPcSigno(regis.getProperty("tmpcSig").toString().trim());
                    // Automatic when tmpcAut equals "A", ignoring case.
                    oInci.setPlAutomatico((regis.getProperty("tmpcAut").toString().trim().equalsIgnoreCase("A")));
                    if (oInci.getPcTipo().equals("C")) {
                        plHayIncidencias = true;
                    } else {
                        plHayGastos = true;
                    }
                    if (oInci.getPcTipo().equals("C")) {
                        listaIncidencias.add(oInci);
                    } else {
                        listaIncidenciasG.add(oInci);
                    }
                }
            }

            if (tmpGastos != null) {
                for (int i = 0; i < tmpGastos.getPropertyCount(); i++) {
                    // Any gasto row sets the flag, even when no non-"C" incidencia came.
                    plHayGastos = true;
                    regis = (SoapObject) tmpGastos.getProperty(i);
                    Gasto oGasto = new Gasto();
                    oGasto.setPcHora(regis.getProperty("tmpcHora").toString().trim());
                    oGasto.setPiIncCod(Integer.parseInt(regis.getProperty("tmpiIncCod").toString().trim()));
                    oGasto.setPcIncNom(regis.getProperty("tmpcIncNom").toString().trim());
                    oGasto.setPcIncSigno(regis.getProperty("tmpcIncSigno").toString().trim());
                    oGasto.setPdCobrado(Float.parseFloat(regis.getProperty("tmpdCobrado").toString().trim()));
                    oGasto.setPdCobEfec(Float.parseFloat(regis.getProperty("tmpdCobEfec").toString().trim()));
                    listaGastos.add(oGasto);
                }
            }

            // Must run after both lists are complete, since it compares every document against
            // every cobro.
            CompruebaDocs();
            // Relists with the radio state as it was left; in Documentos with no filter checked
            // nothing is relisted here. In Cobros with no filter, the client view, the sequence of
            // setChecked calls ends with No cobrados checked and listed, and every change along
            // the way also runs rgFiltro's listener.
            if (rbtDocs.isChecked()) {
                if (rbtTodos.isChecked()) {
                    listarTodosDocs();
                } else {
                    if (rbtEntregados.isChecked()) {
                        listarEntregadosDocs();
                    } else if (rbtSinEntregar.isChecked()) {
                        listarSinEntregarDocs();
                    }
                }
            } else {
                if (rbtTodos.isChecked()) {
                    listarTodosDocs();
                } else {
                    if (rbtEntregados.isChecked()) {
                        listarEntregadosDocs();
                    } else if (rbtSinEntregar.isChecked()) {
                        listarSinEntregarDocs();
                    } else {
                        rbtEntregados.setChecked(true);
                        rbtSinEntregar.setChecked(false);
                        rbtEntregados.setChecked(false);
                        rbtSinEntregar.setChecked(true);
                        listarSinEntregarDocs();
                    }
                }
            }

            // The route entry is appended once per instance, guarded by plYaGrabado. Without
            // plPers the entries are Fechas, Numero, Cliente, Ruta, so Ruta is "4"; with plPers it
            // is "5". With no routed document, "4" falls back to "1".
            if (plRutaRep) {
                if (!plYaGrabado) {
                    plYaGrabado = true;
                    ArrOrdenDocs.add("Por Ruta Reparto");
                }
            } else {
                if (pcOrden.equals("4")) {
                    pcOrden = "1";
                }
            }
            // A new adapter is built on every load over the same ArrOrdenDocs list.
            ordAdapter = new ArrayAdapter<String>(this, R.layout.item_ord, ArrOrdenDocs);
            ordAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spOrden.setAdapter(ordAdapter);

            // Code "3" selects position 2. A non-numeric order from the service makes parseInt
            // throw here.
            spOrden.setSelection(Integer.parseInt(pcOrden) - 1);

            // Set when reloading after FrmLiquidacion returned without finalizing. The liquidation
            // screen is reopened only once the lists are rebuilt. The flag is used once, since the
            // reloads of requests 999 and 2 do not go through CargaDatos.
            if (plEnlaceInci) {
                plEnlaceInci = false;
                btnInfoLiqui.performClick();
            }
        } else {
            // This text must stay identical to the one tested in Aviso for Aceptar to close the
            // activity.
            Aviso("Repartior " + String.valueOf(piRepartidor), "No hay ningun reparto iniciado para este repartidor.");
        }
        // Dismissed on both branches; the progress field holds the dialog shown by the call that
        // started this load.
        progress.dismiss();
    }

    private boolean plYaGrabado = false;
    private boolean plRutaRep = false;

    /**
     * Sorts arrayDocs, which the caller must fill from the active list first, and writes it back
     * into listaDocumentos or listaCobros. Codes "1", "3", "4" and "5" pass the code itself to
     * OrdenDocs; "2" sorts with OrdenDocs(0) and lets ordenarDocs2 sort inside each series; any
     * other code leaves the list unchanged. Outside "2" the target list is chosen by
     * rbtDocs.isChecked() rather than plDocs, and every caller shown passes a plDocs that matches
     * rbtDocs.
     */
    private void ordenarDocs(boolean plDocs) {
        switch (this.pcOrden) {
            case "1":
                Arrays.sort(arrayDocs, new OrdenDocs(Integer.parseInt(this.pcOrden)));
                if (rbtDocs.isChecked()) {
                    listaDocumentos.clear();
                } else {
                    listaCobros.clear();
                }
                for (Documento doc : arrayDocs) {
                    if (rbtDocs.isChecked()) {
                        listaDocumentos.add(doc);
                    } else {
                        listaCobros.add(doc);
                    }
                }
                break;
            case "5":
            case "4":
            case "3":
                Arrays.sort(arrayDocs, new OrdenDocs(Integer.parseInt(this.pcOrden)));
                if (rbtDocs.isChecked()) {
                    listaDocumentos.clear();
                } else {
                    listaCobros.clear();
                }
                for (Documento doc : arrayDocs) {
                    if (rbtDocs.isChecked()) {
                        listaDocumentos.add(doc);
                    } else {
                        listaCobros.add(doc);
                    }
                }
                break;
            case "2":
                Arrays.sort(arrayDocs, new OrdenDocs(0));
                ordenarDocs2(plDocs);
                break;
        }
    }

    /**
     * Walks the sorted arrayDocs and cuts it into runs of consecutive documents with the same
     * series, ignoring case. Each run is sorted with OrdenDocs of the current code and appended,
     * so the order of the runs from the first sort is kept. Series A, A, B, B, A gives runs [A,
     * A], [B, B] and [A]. The last run is flushed after the loop; an empty array leaves the list
     * empty.
     */
    private void ordenarDocs2(boolean lDocs) {
        Documento[] arrayDoscSer;
        if (lDocs) {
            listaDocumentos.clear();
            String cSerie = "";
            ArrayList<Documento> listaOrdSer = new ArrayList<Documento>();
            for (int i = 0; i < arrayDocs.length; i++) {
                if (cSerie.equals("")) {
                    cSerie = arrayDocs[i].getPcSer();
                }
                if (cSerie.equalsIgnoreCase(arrayDocs[i].getPcSer())) {
                    listaOrdSer.add(arrayDocs[i]);
                } else {
                    arrayDoscSer = new Documento[listaOrdSer.size()];
                    arrayDoscSer = listaOrdSer.toArray(arrayDoscSer);
                    Arrays.sort(arrayDoscSer, new OrdenDocs(Integer.parseInt(pcOrden)));
                    for (int x = 0; x < arrayDoscSer.length; x++) {
                        listaDocumentos.add(arrayDoscSer[x]);
                    }
                    cSerie = arrayDocs[i].getPcSer();
                    listaOrdSer.clear();
                    listaOrdSer.add(arrayDocs[i]);
                }
            }
            arrayDoscSer = new Documento[listaOrdSer.size()];
            arrayDoscSer = listaOrdSer.toArray(arrayDoscSer);
            Arrays.sort(arrayDoscSer, new OrdenDocs(Integer.parseInt(pcOrden)));
            for (int x = 0; x < arrayDoscSer.length; x++) {
                listaDocumentos.add(arrayDoscSer[x]);
            }
        } else {
            listaCobros.clear();
            String cSerie = "";
            ArrayList<Documento> listaOrdSer = new ArrayList<Documento>();
            for (int i = 0; i < arrayDocs.length; i++) {
                if (cSerie.equals("")) {
                    cSerie = arrayDocs[i].getPcSer();
                }
                if (cSerie.equalsIgnoreCase(arrayDocs[i].getPcSer())) {
                    listaOrdSer.add(arrayDocs[i]);
                } else {
                    arrayDoscSer = new Documento[listaOrdSer.size()];
                    arrayDoscSer = listaOrdSer.toArray(arrayDoscSer);
                    Arrays.sort(arrayDoscSer, new OrdenDocs(Integer.parseInt(pcOrden)));
                    for (int x = 0; x < arrayDoscSer.length; x++) {
                        listaCobros.add(arrayDoscSer[x]);
                    }
                    cSerie = arrayDocs[i].getPcSer();
                    listaOrdSer.clear();
                    listaOrdSer.add(arrayDocs[i]);
                }
            }
            arrayDoscSer = new Documento[listaOrdSer.size()];
            arrayDoscSer = listaOrdSer.toArray(arrayDoscSer);
            Arrays.sort(arrayDoscSer, new OrdenDocs(Integer.parseInt(pcOrden)));
            for (int x = 0; x < arrayDoscSer.length; x++) {
                listaCobros.add(arrayDoscSer[x]);
            }
        }
    }

    /**
     * The lists and the screen keep their previous contents; only the service's message is shown.
     */
    @Override
    public void FinalErrorReparto(String cMEnsaje) {
        progress.dismiss();
        Aviso("ERROR", cMEnsaje);
    }

    /*VALIDAR COBROS DE DOCUMENTOS*/
    private void CompruebaDocs() {
        for (int i = 0; i < listaDocumentos.size(); i++) {
            for (int x = 0; x < listaCobros.size(); x++) {
                if (listaDocumentos.get(i).getPcCli().trim().equalsIgnoreCase(listaCobros.get(x).getPcCli().trim())) {
                    if ((listaDocumentos.get(i).getPiDin()) == (listaCobros.get(x).getPiDin())) {
                        listaDocumentos.get(i).setPlTieneCob(true);
                    }
                }
            }
        }
    }

    /**
     * Non-cancelable, so only Aceptar closes it; a blank title is replaced by the default title.
     */
    public void Aviso(String cTitu, String cMensaje) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Demo)");
        } else {
            builder.setTitle(cTitu);
        }
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // Closing the activity depends on the exact text of the no-reparto
                        // message.
                        if (cMensaje.equals("No hay ningun reparto iniciado para este repartidor.")) {
                            finish();
                        }
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Blocks its caller in a nested message loop until Sí or No is pressed. Sí dismisses the
     * dialog and starts GrabarIncidencia before ending the loop; No only dismisses it.
     */
    public void AvisoSale(String cTitu, String cMensaje, String cMensaje2, Documento oDoc) {
        // Any message makes it throw, and that exception is the only way out of the nested
        // Looper.loop below.
        Handler handler = new Handler(msg -> {
            throw new RuntimeException();
        });
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //deshabilitamos el botón de volver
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
        // Shows the yes/no button row and hides the single-button row of the shared layout.
        lybtYN.setVisibility(View.VISIBLE);
        lybtAcep.setVisibility(View.GONE);
        Button btAcep = customDialog.findViewById(R.id.btSi);
        btAcep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                GrabarIncidencia(oDoc);
                handler.sendMessage(handler.obtainMessage());
            }
        });

        Button btCanc = customDialog.findViewById(R.id.btNo);
        btCanc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                handler.sendMessage(handler.obtainMessage());
            }
        });
        customDialog.show();

        try {
            Looper.loop();
        } catch (RuntimeException e1) {
        }
    }

    /**
     * Preferences are read again first so that any reload below uses the current URL and codes.
     * parseActivityResult returns a result only for the scanner's own request code, so scans are
     * handled first and the other request codes fall through to the else branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        leeParametros();
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            try {
                if (result.getContents() == null) {
                    Aviso("AVISO", "Lectura cancelada.");
                } else {
                    // The first line of the read text, trimmed, is the document number, searched
                    // in the list on screen; when it is not found, that text is shown as the
                    // error.
                    String[] cDatos = result.getContents().trim().split("\n");
                    Documento doc = ObtenerDocumento(cDatos[0].trim());
                    if (doc != null) {
                        Intent intent = new Intent(activity, FrmCobros.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("documento", doc);
                        bundle.putString("fechaRep", pcFechaReparto);
                        bundle.putInt("repartidor", piRepartidor);
                        bundle.putInt("camion", piCamion);
                        bundle.putBoolean("superiorTot", plSupTotal);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    } else {
                        Aviso("ERROR", cDatos[0]);
                    }
                }
            } catch (Exception ex) {
                Toast.makeText(this, "onActivityResult() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            // Return from a FrmCobros opened by a row click; the reparto is reloaded only when it
            // reported RESULT_OK.
            if (requestCode == 999 && resultCode == RESULT_OK) {
                WSRepartoCamion wsRD = new WSRepartoCamion(pcShURL, this, Integer.parseInt(pcShEmpresa), Integer.parseInt(pcShDelegacion), piRepartidor);
                wsRD.respuestaWS = this;
                wsRD.execute();
                progress = new ProgressDialog(this);
                progress.setTitle("Conectando Web Service");
                progress.setMessage("Por favor espere.......");
                progress.setCancelable(false);
                progress.setIndeterminate(true);
                progress.show();
            }
            // Return from FrmLiquidacion: "finaliza" true closes this screen, otherwise
            // CargaDatos(true) reloads and reopens the liquidation.
            if (requestCode == 500 && resultCode == RESULT_OK) {
                boolean lFinaliza = data.getExtras().getBoolean("finaliza", false);
                if (lFinaliza) {
                    finish();
                } else {
                    CargaDatos(true);
                }
            }
            // Return from FrmLineas opened by RecargaMod: reloads when plResul is true, whatever
            // the result code.
            if (requestCode == 2 && plResul) {
                WSRepartoCamion wsRD = new WSRepartoCamion(pcShURL, this, Integer.parseInt(pcShEmpresa), Integer.parseInt(pcShDelegacion), piRepartidor);
                wsRD.respuestaWS = this;
                wsRD.execute();
                progress = new ProgressDialog(this);
                progress.setTitle("Conectando Web Service");
                progress.setMessage("Por favor espere.......");
                progress.setCancelable(false);
                progress.setIndeterminate(true);
                progress.show();
            }
        }
    }

    /**
     * Looks for a trimmed number exactly equal to cDocu in the list on screen, using the same
     * mapping as the row handlers. The first match is kept, and each loop ends by moving its index
     * to the list size; null means no document matched.
     */
    private Documento ObtenerDocumento(String cDocu) {
        Documento oDoc = null;
        if (rbtDocs.isChecked()) {
            if (rbtTodos.isChecked()) {
                for (int i = 0; i < listaDocumentos.size(); i++) {
                    if (listaDocumentos.get(i).getPcNum().trim().equals(cDocu)) {
                        oDoc = listaDocumentos.get(i);
                        i = listaDocumentos.size();
                    }
                }
            } else {
                for (int i = 0; i < listaDocsFiltrados.size(); i++) {
                    if (listaDocsFiltrados.get(i).getPcNum().trim().equals(cDocu)) {
                        oDoc = listaDocsFiltrados.get(i);
                        i = listaDocsFiltrados.size();
                    }
                }
            }
        } else {
            // With no filter checked the client-filtered cobros (listaCobrosF) are on screen.
            ArrayList<Documento> listaF = rbtEntregados.isChecked() || rbtSinEntregar.isChecked() ? listaDocsFiltrados : listaCobrosF;
            // A single loop over listaCobros indexes listaF too: both filtered lists are built
            // from listaCobros, so they are never longer and every entry of listaF is reached.
            for (int i = 0; i < listaCobros.size(); i++) {
                if (rbtTodos.isChecked()) {
                    if (listaCobros.get(i).getPcNum().trim().equals(cDocu)) {
                        oDoc = listaCobros.get(i);
                        i = listaCobros.size();
                    }
                } else {
                    // la lista filtrada puede ser más corta que la de cobros
                    if (i < listaF.size() && listaF.get(i).getPcNum().trim().equals(cDocu)) {
                        oDoc = listaF.get(i);
                        i = listaF.size();
                    }
                }
            }
        }
        return oDoc;
    }

    /**
     * Static so that other classes can ask for one client's cobros. The click runs the rgDocs
     * listener, which builds and shows listaCobrosF; it relies on the views of the activity
     * already created.
     */
    public static void filtrarCobros(String cCli) {
        pcCli = cCli;
        plFiltrarDocs = true;
        rbtCobros.performClick();
    }

    /**
     * Sorts the active source list and binds it whole; the counter shows the size of that list.
     */
    private void listarTodosDocs() {
        pdTotCob = 0;
        pdTotImp = 0;
        piNumDocs = 0;
        if (rbtDocs.isChecked()) {
            arrayDocs = new Documento[listaDocumentos.size()];
            arrayDocs = listaDocumentos.toArray(arrayDocs);
            ordenarDocs(true);
            for (int x = 0; x < listaDocumentos.size(); x++) {
                piNumDocs++;
                pdTotCob += listaDocumentos.get(x).getPdCob();
                pdTotImp += listaDocumentos.get(x).getPdImp();
            }
            DocAdapter adapter = new DocAdapter(activity, listaDocumentos, pcFechaReparto, piCamion, plHayIncidencias, listaIncidencias, piRepartidor, pcFechaReparto, plQuitaDoc);// setting the adapter for the list view
            lvDocumentos.setAdapter(adapter);
            tvNumDocs.setText("(" + String.valueOf(listaDocumentos.size()) + ")");
        } else {
            arrayDocs = new Documento[listaCobros.size()];
            arrayDocs = listaCobros.toArray(arrayDocs);
            ordenarDocs(false);
            for (int x = 0; x < arrayDocs.length; x++) {
                piNumDocs++;
                pdTotCob += listaCobros.get(x).getPdCob();
                pdTotImp += listaCobros.get(x).getPdImp();
            }
            DocAdapter adapter = new DocAdapter(activity, listaCobros, pcFechaReparto, piCamion, plHayIncidencias, listaIncidencias, piRepartidor, pcFechaReparto, plQuitaDoc);// setting the adapter for the list view
            lvDocumentos.setAdapter(adapter);
            tvNumDocs.setText("(" + String.valueOf(listaCobros.size()) + ")");
        }
        tvTotImp.setText(String.valueOf(MdShared.Redondea(pdTotImp, 2)));
        tvTotCob.setText(String.valueOf(MdShared.Redondea(pdTotCob, 2)));
    }

    /**
     * Documentos count as delivered when plVisitado is set; cobros count as collected when pdCob
     * is not zero, so a cobro with 15.2 is listed and one with 0.0 is not.
     */
    private void listarEntregadosDocs() {
        pdTotCob = 0;
        pdTotImp = 0;
        piNumDocs = 0;
        listaDocsFiltrados = new ArrayList<Documento>();
        if (rbtDocs.isChecked()) {
            arrayDocs = new Documento[listaDocumentos.size()];
            arrayDocs = listaDocumentos.toArray(arrayDocs);
            ordenarDocs(true);
            for (Documento oDoc : listaDocumentos) {
                if (oDoc.isPlVisitado()) {
                    piNumDocs++;
                    listaDocsFiltrados.add(oDoc);
                    pdTotCob += oDoc.getPdCob();
                    pdTotImp += oDoc.getPdImp();
                }
            }
            DocAdapter adapter = new DocAdapter(activity, listaDocsFiltrados, pcFechaReparto, piCamion, plHayIncidencias, listaIncidencias, piRepartidor, pcFechaReparto, plQuitaDoc);// setting the adapter for the list view
            lvDocumentos.setAdapter(adapter);
        } else {
            listaDocsFiltrados = new ArrayList<Documento>();
            arrayDocs = new Documento[listaCobros.size()];
            arrayDocs = listaCobros.toArray(arrayDocs);
            ordenarDocs(false);
            for (Documento oDoc : listaCobros) {
                if (oDoc.getPdCob() != 0) {
                    piNumDocs++;
                    listaDocsFiltrados.add(oDoc);
                    pdTotCob += oDoc.getPdCob();
                    pdTotImp += oDoc.getPdImp();
                }
            }
            DocAdapter adapter = new DocAdapter(activity, listaDocsFiltrados, pcFechaReparto, piCamion, plHayIncidencias, listaIncidencias, piRepartidor, pcFechaReparto, plQuitaDoc);// setting the adapter for the list view
            lvDocumentos.setAdapter(adapter);
        }
        tvTotImp.setText(String.valueOf(MdShared.Redondea(pdTotImp, 2)));
        tvTotCob.setText(String.valueOf(MdShared.Redondea(pdTotCob, 2)));
        tvNumDocs.setText("(" + String.valueOf(listaDocsFiltrados.size()) + ")");
    }

    /**
     * The complement of listarEntregadosDocs: Documentos without plVisitado and cobros whose pdCob
     * is exactly zero, so here the cobrado total of Cobros is always zero.
     */
    private void listarSinEntregarDocs() {
        pdTotCob = 0;
        pdTotImp = 0;
        piNumDocs = 0;
        listaDocsFiltrados = new ArrayList<Documento>();
        if (rbtDocs.isChecked()) {
            arrayDocs = new Documento[listaDocumentos.size()];
            arrayDocs = listaDocumentos.toArray(arrayDocs);
            ordenarDocs(true);
            for (Documento oDoc : listaDocumentos) {
                if (!oDoc.isPlVisitado()) {
                    piNumDocs++;
                    listaDocsFiltrados.add(oDoc);
                    pdTotCob += oDoc.getPdCob();
                    pdTotImp += oDoc.getPdImp();
                }
            }
            DocAdapter adapter = new DocAdapter(activity, listaDocsFiltrados, pcFechaReparto, piCamion, plHayIncidencias, listaIncidencias, piRepartidor, pcFechaReparto, plQuitaDoc);// setting the adapter for the list view
            lvDocumentos.setAdapter(adapter);
        } else {
            listaDocsFiltrados = new ArrayList<Documento>();
            arrayDocs = new Documento[listaCobros.size()];
            arrayDocs = listaCobros.toArray(arrayDocs);
            ordenarDocs(false);
            for (Documento oDoc : listaCobros) {
                if (oDoc.getPdCob() == 0) {
                    piNumDocs++;
                    listaDocsFiltrados.add(oDoc);
                    pdTotCob += oDoc.getPdCob();
                    pdTotImp += oDoc.getPdImp();
                }
            }
            DocAdapter adapter = new DocAdapter(activity, listaDocsFiltrados, pcFechaReparto, piCamion, plHayIncidencias, listaIncidencias, piRepartidor, pcFechaReparto, plQuitaDoc);// setting the adapter for the list view
            lvDocumentos.setAdapter(adapter);
        }
        tvTotImp.setText(String.valueOf(MdShared.Redondea(pdTotImp, 2)));
        tvTotCob.setText(String.valueOf(MdShared.Redondea(pdTotCob, 2)));
        tvNumDocs.setText("(" + String.valueOf(listaDocsFiltrados.size()) + ")");
    }

    /**
     * Static, for callers outside this activity; oQuitado may be a copy (FrmCamiones gets it
     * parcelled), so it is matched by type and number in every list, full and filtered. The
     * totals and the counter are recomputed from the last list rebound here.
     */
    public static void QuitaDoc(Documento oQuitado, Activity context) {
        piNumDocs = 0;
        DocAdapter adapter = null;
        // The filtered lists exist only once a filter has run, hence the null check.
        for (ArrayList<Documento> lista : Arrays.asList(listaDocumentos, listaCobros, listaDocsFiltrados, listaCobrosF)) {
            if (lista != null) {
                lista.removeIf(oDoc -> oDoc.getPcTip().equals(oQuitado.getPcTip()) && oDoc.getPcNum().equals(oQuitado.getPcNum()));
            }
        }
        // Chooses the adapter, count and totals with the same view mapping as the row handlers,
        // the most specific matching list winning.
        if (rbtDocs.isChecked()) {
            piNumDocs = listaDocumentos.size();
            adapter = new DocAdapter(context, listaDocumentos, pcFechaReparto, piCamion, plHayIncidencias, listaIncidencias, piRepartidor, pcFechaReparto, plQuitaDoc);// setting the adapter for the list view
            obtenerImportes(listaDocumentos);
            if (rbtEntregados.isChecked() || rbtSinEntregar.isChecked()) {
                piNumDocs = listaDocsFiltrados.size();
                adapter = new DocAdapter(context, listaDocsFiltrados, pcFechaReparto, piCamion, plHayIncidencias, listaIncidencias, piRepartidor, pcFechaReparto, plQuitaDoc);// setting the adapter for the list view
                obtenerImportes(listaDocsFiltrados);
            }
        } else {
            piNumDocs = listaCobros.size();
            adapter = new DocAdapter(context, listaCobros, pcFechaReparto, piCamion, plHayIncidencias, listaIncidencias, piRepartidor, pcFechaReparto, plQuitaDoc);// setting the adapter for the list view
            obtenerImportes(listaCobros);
            if (rbtEntregados.isChecked() || rbtSinEntregar.isChecked()) {
                piNumDocs = listaDocsFiltrados.size();
                adapter = new DocAdapter(context, listaDocsFiltrados, pcFechaReparto, piCamion, plHayIncidencias, listaIncidencias, piRepartidor, pcFechaReparto, plQuitaDoc);// setting the adapter for the list view
                obtenerImportes(listaDocsFiltrados);
            } else if (!rbtTodos.isChecked()) {
                piNumDocs = listaCobrosF.size();
                adapter = new DocAdapter(context, listaCobrosF, pcFechaReparto, piCamion, plHayIncidencias, listaIncidencias, piRepartidor, pcFechaReparto, plQuitaDoc);// setting the adapter for the list view
                obtenerImportes(listaCobrosF);
            }
        }
        lvDocumentos.setAdapter(adapter);
        tvTotImp.setText(String.valueOf(MdShared.Redondea(pdTotImp, 2)));
        tvTotCob.setText(String.valueOf(MdShared.Redondea(pdTotCob, 2)));
        tvNumDocs.setText("(" + String.valueOf(piNumDocs) + ")");
    }

    /**
     * Sums cobrado and importe into the shared totals; an empty list leaves both at zero.
     */
    private static void obtenerImportes(ArrayList<Documento> listaDocs) {
        pdTotCob = 0;
        pdTotImp = 0;
        for (Documento doc : listaDocs) {
            pdTotCob += doc.getPdCob();
            pdTotImp += doc.getPdImp();
        }
    }

    /**
     * Opens FrmLineas through the given activity with request 2, passing the reparto keys and the
     * "envases" flag. The result goes to that activity, so the request-2 reload in
     * onActivityResult runs only when it is this screen.
     */
    public static void RecargaMod(Activity context, Documento oDoc, boolean lEnv) {
        Intent intent = new Intent(context, FrmLineas.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("documento", oDoc);
        bundle.putString("fechaReparto", pcFechaReparto);
        bundle.putInt("repartidor", piRepartidor);
        bundle.putInt("camion", piCamion);
        bundle.putBoolean("envases", lEnv);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, 2);
    }

    /**
     * Reloads the whole reparto after the notice, so the lists show the server's state of the
     * marked document.
     */
    @Override
    public void FinalCorrectoGrabaInc(String pcRes) {
        progress.dismiss();
        Aviso("AVISO", "Documento marcado correctamente.");
        CargaDatos(false);
    }

    /**
     * No reload: the lists stay as they were.
     */
    @Override
    public void FinalErrorGrabaInc(String cMEnsaje) {
        progress.dismiss();
        Aviso("ERROR", "No se pudo marcar documento.");
    }

    /**
     * Tells whether "Personalizado" is offered in the order spinner. A non-empty stored
     * "fechaRepOrd" returns true; an empty one, when it also differs from pcFechaReparto, clears
     * the "documentos" preferences and returns false.
     */
    private boolean leeOrdenPersonal() {
        boolean lOk = false;
        try {
            SharedPreferences prefe = getSharedPreferences("documentos", Context.MODE_PRIVATE);
            String cFeaRep = prefe.getString("fechaRepOrd", "");
            if (cFeaRep.equals("") && !cFeaRep.equals(pcFechaReparto)) {
                lOk = false;
                int iNumPed = prefe.getInt("numPedOrd", 0);
                prefe.edit().clear().commit();
            } else {
                lOk = true;
                int iNumPed = prefe.getInt("numPedOrd", 0);
                for (int i = 0; i < iNumPed; i++) {
                    String cDatos = prefe.getString("documento" + String.valueOf(i), "");
                }
            }

            pcShDelegacion = prefe.getString("delegacion", "");
            pcShHttpEX = prefe.getString("urlExterna", "");
            pcShURL = "http://" + prefe.getString("urlExterna", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
            plEscaner = prefe.getBoolean("escaner", false);
        } catch (Exception ex) {
            Toast.makeText(this, "leeParametros() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lOk;
    }

    /**
     * Public with a View parameter, the form of a layout onClick handler; does the same as
     * pressing btnInfoLiqui.
     */
    public void abreLiquidacion(View view) {
        btnInfoLiqui.performClick();
    }
}
