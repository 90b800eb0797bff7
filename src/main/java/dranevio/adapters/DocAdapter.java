/*
 * Binds each document in listaDocs to a list row showing its closing and receiving days, time
 * slots, contact, phones, address and amounts, and turns the row's buttons into actions: dialling,
 * a map lookup, notes, incidences, removal, emailing the PDF, viewing, editing the client or the
 * document and moving it to another truck. getView wires every button for its row, and most
 * handlers first store the row index in piseleccionado, which later callbacks read back. The
 * incidence, removal and PDF calls take their connection data from leeParametros and show the
 * shared progress dialog. They report back through the AsyncResponse methods this class
 * implements, and each of those dismisses the dialog. Removal goes through the incidence dialog:
 * the delete button sets plBorraDoc and opens the incidence picker, and accepting the Aviso shown
 * after the incidence result starts BorrarDoc.
 */
package dranevio.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dranevio.WebService.WSLeeDocPDF;
import dranevio.WebService.WSLogGrabaInci;
import dranevio.WebService.WSLogQuitaDoc;
import dranevio.app.FrmCamiones;
import dranevio.app.FrmDocumentos;
import dranevio.app.FrmEnvioEmail;
import dranevio.app.FrmMapa;
import dranevio.app.FrmModiCli;
import dranevio.app.FrmVerDocumento;
import dranevio.app.R;
import dranevio.beans.Documento;
import dranevio.beans.Incidencia;
import dranevio.beans.MdShared;
import dranevio.uti.ServicioGPS;

/**
 * The adapter is the listener of the three web-service tasks, each of which is given this object
 * as respuestaWS. The success callbacks for removal and PDF look up their document through
 * piseleccionado, so it must still point at the row that started the call.
 */
public class DocAdapter extends BaseAdapter implements WSLogQuitaDoc.AsyncResponse, WSLogGrabaInci.AsyncResponse, WSLeeDocPDF.AsyncResponse {
    /**
     * Truck number given by the caller; sent to the removal and incidence services and to the
     * truck-selection screen.
     */
    private int piCamion;
    private ArrayList<Documento> listaDocs = new ArrayList<>();
    private Activity activity;
    /**
     * Index in listaDocs of the row whose button was tapped last; -1 until a button sets it. Hilo,
     * FinalCorrectoBorrarDoc and FinalCorrectoPDF read it when they run, so they act on whichever
     * row is current at that moment.
     */
    private int piseleccionado = -1;
    /**
     * Row waiting to be removed once the incidence step is accepted; -1 when no removal is
     * pending.
     */
    private int piDocSelecc = -1;
    /**
     * Set by CargaDireccion when the address needed for the map lacks a field. Hilo checks it to
     * skip the HTTP request, and onPostExecute checks it to show the missing-data message instead
     * of a lookup error.
     */
    private boolean plFaltanDatos = false;
    /**
     * Geocoding response, parsed in Hilo.doInBackground and read in onPostExecute; holds an empty
     * object when the body isn't valid JSON.
     */
    private JSONObject jsonObject;
    private boolean plDEN = false;
    private boolean plResult = true;
    /**
     * True from a tap on the delete button until the Aviso after the incidence is accepted;
     * cancelling the incidence dialog clears it.
     */
    private boolean plBorraDoc=false;
    /**
     * Single slot for the custom dialogs. DialogoObservaciones, DialogoAviso and DialogoInci
     * dismiss whatever it holds before replacing it; DialogoOpcion replaces it without dismissing.
     */
    private Dialog customDialog;
    /**
     * Progress dialog of the web-service call in flight. Each call creates a new one, and every
     * Final* callback dismisses whatever the field holds when it runs.
     */
    private ProgressDialog progress;
    // tvCambiaDir is the address toggle of the row whose map button was tapped last.
    private TextView tvCambiaDir, tvBorraDoc;;
    /**
     * Phone views of the row bound last; each getView call reassigns them. The click handlers read
     * the numbers from listaDocs, not from these fields.
     */
    private TextView tvTelefono1, tvTelefono2, tvTelefono3, tvTelefono4;
    private String pcFechaRep;
    private boolean plHayIncidencias;
    private ArrayList<Incidencia> listaIncidencias;
    /**
     * Rebuilt each time DialogoInci opens, from the entries of listaIncidencias whose tipo is "C",
     * in their original order.
     */
    private ArrayList<Incidencia> listaIncidenciasCab;
    private int piRepartidor;
    private String pcFechaReparto;
    /**
     * Enables the delete button; when false, a tap only shows a warning.
     */
    private boolean plQuitaDoc;
    private Handler handler;
    private RadioButton rb1, rb2, rb3, rb4, rbtCob;
    // Varibales de los parametros para acceso a WS
    private String pcShURL, pcShEmpresa, pcShDelegacion, pcLicencia;
    SharedPreferences prefe;
    private boolean plMod;
    /**
     * Option picked in DialogoOpcion: "1" or "2" from the radio buttons, "0" on exit; read by
     * OpcionDialogo.
     */
    private String pcOpci;
    /**
     * PDF written by FinalCorrectoPDF; its absolute path is handed to the email screen.
     */
    private File loFilePDF;

    SwipeLayout slPrueba;

    /**
     * Keeps the caller's list object rather than a copy, so the rows follow later changes to that
     * list. pcFechaRep goes to the removal service and dFechaRep to the incidence service.
     */
    public DocAdapter(Activity activity, ArrayList<Documento> listaDocs, String pcFechaRep, int camion, boolean plHayIncidencias, ArrayList<Incidencia> oIncis, int iRepartidor, String dFechaRep, boolean lQuitaDoc) {
        this.activity = activity;
        this.listaDocs = listaDocs;
        this.pcFechaRep = pcFechaRep;
        this.piCamion = camion;
        this.plHayIncidencias = plHayIncidencias;
        this.listaIncidencias = oIncis;
        this.piRepartidor = iRepartidor;
        this.pcFechaReparto = dFechaRep;
        this.plQuitaDoc = lQuitaDoc;
    }

    @Override
    public int getCount() {
        return listaDocs.size();
    }

    @Override
    public Object getItem(int i) {
        return listaDocs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0; this adapter addresses rows by position throughout.
        return 0;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        View v = contentView;
        try {
            // A recycled row keeps the visibility, backgrounds and listeners of the document it
            // showed before. That is why the later steps set each of these states explicitly
            // instead of only changing it in one branch.
            if (contentView == null) {
                LayoutInflater layoutInflater;
                layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = layoutInflater.inflate(R.layout.item_lvdocu, null);
            }

            LinearLayout lyTelefono1, lyTelefono2, lyTelefono3, lyTelefono4;
            TextView tvNomF;
            TextView tvNomC;
            TextView tvImp;
            TextView tvCodCli;
            final TextView tvDireccion1;
            final TextView tvDireccion2;
            final TextView tvDireccion3;
            TextView tvDoc;
            TextView btnObs;
            TextView btnEmail;
            TextView btnPdf;
            TextView btnModCli;
            TextView btnInci;
            TextView btnMod;
            TextView btnCambiaDoc;
            TextView btnMapa;
            TextView btnCobrar;

            //Instanciamos los layouts
            lyTelefono1 = v.findViewById(R.id.lyTelefono1);
            lyTelefono2 = v.findViewById(R.id.lyTelefono2);
            lyTelefono3 = v.findViewById(R.id.lyTelefono3);
            lyTelefono4 = v.findViewById(R.id.lyTelefono4);

            //INSTANCIAMOS LOS CONTROLES
            tvDoc = v.findViewById(R.id.tvDoc);
            tvImp = v.findViewById(R.id.tvImp);
            tvCodCli = v.findViewById(R.id.tvCod);
            tvNomF = v.findViewById(R.id.tvNomF);
            tvNomC = v.findViewById(R.id.tvNomC);
            tvDireccion1 = v.findViewById(R.id.tvDireccion1);
            tvDireccion2 = v.findViewById(R.id.tvDireccion2);
            tvDireccion3 = v.findViewById(R.id.tvDireccion3);
            btnMapa = v.findViewById(R.id.btnMapa);
            btnObs = v.findViewById(R.id.btnObs);
            btnCobrar = v.findViewById(R.id.btnCobrar);
            btnInci = v.findViewById(R.id.btnIncidencia);
            btnEmail = v.findViewById(R.id.btnEmail);
            btnPdf = v.findViewById(R.id.btnPDF);
            btnModCli = v.findViewById(R.id.btnModCli);
            btnMod = v.findViewById(R.id.btnModificar);
            btnCambiaDoc = v.findViewById(R.id.btnCambiaDoc);

            // The flag is fixed for the adapter's lifetime, so a button hidden here never has to
            // be shown again.
            if (!plHayIncidencias) {
                btnInci.setVisibility(View.GONE);
            }

            // Pintamos los días de cierre
            final TextView tvL;
            final TextView tvM;
            final TextView tvX;
            final TextView tvJ;
            final TextView tvV;
            final TextView tvS;
            final TextView tvD;
            final TextView tvL2;
            final TextView tvM2;
            final TextView tvX2;
            final TextView tvJ2;
            final TextView tvV2;
            final TextView tvS2;
            final TextView tvD2;

            // Pintamos las horas de mañana y tarde
            TextView tvManIni, tvManFin, tvTarIni, tvTarFin;
            TextView tvContacto;

            tvTelefono1 = v.findViewById(R.id.tvTelefono1);
            tvTelefono2 = v.findViewById(R.id.tvTelefono2);
            tvTelefono3 = v.findViewById(R.id.tvTelefono3);
            tvTelefono4 = v.findViewById(R.id.tvTelefono4);
            final TextView tvCambiaDir = v.findViewById(R.id.tvCambiaDir);
            tvBorraDoc = v.findViewById(R.id.btnBorraDoc);
            tvContacto = v.findViewById(R.id.tvNomContacto);

            tvL = v.findViewById(R.id.tvL);
            tvM = v.findViewById(R.id.tvM);
            tvX = v.findViewById(R.id.tvX);
            tvJ = v.findViewById(R.id.tvJ);
            tvV = v.findViewById(R.id.tvV);
            tvS = v.findViewById(R.id.tvS);
            tvD = v.findViewById(R.id.tvD);
            tvL2 = v.findViewById(R.id.tvL2);
            tvM2 = v.findViewById(R.id.tvM2);
            tvX2 = v.findViewById(R.id.tvX2);
            tvJ2 = v.findViewById(R.id.tvJ2);
            tvV2 = v.findViewById(R.id.tvV2);
            tvS2 = v.findViewById(R.id.tvS2);
            tvD2 = v.findViewById(R.id.tvD2);

            tvManIni = v.findViewById(R.id.tvManIni);
            tvManFin = v.findViewById(R.id.tvManFin);
            tvTarIni = v.findViewById(R.id.tvTarIni);
            tvTarFin = v.findViewById(R.id.tvTarFin);
            String cDiasC,cDiasR;
            // Each string carries one character per day: index 0 drives tvL or tvL2, and index 6
            // drives tvD or tvD2. Each needs at least seven characters; a shorter or null string
            // throws, and the outer catch ends the binding.
            cDiasC = listaDocs.get(position).getPcDiasC();
            cDiasR = listaDocs.get(position).getPcDiasR();

            // In cDiasC a "1" paints the day red and any other character green; for "0000011" only
            // tvS and tvD turn red.
            if (!cDiasC.substring(0, 1).equals("1")) tvL.setBackgroundResource(R.drawable.degradado_verde);
            else tvL.setBackgroundResource(R.drawable.degradado_rojo);

            if (!cDiasC.substring(1, 2).equals("1"))
                tvM.setBackgroundResource(R.drawable.degradado_verde);
            else tvM.setBackgroundResource(R.drawable.degradado_rojo);

            if (!cDiasC.substring(2, 3).equals("1"))
                tvX.setBackgroundResource(R.drawable.degradado_verde);
            else tvX.setBackgroundResource(R.drawable.degradado_rojo);

            if (!cDiasC.substring(3, 4).equals("1"))
                tvJ.setBackgroundResource(R.drawable.degradado_verde);
            else tvJ.setBackgroundResource(R.drawable.degradado_rojo);

            if (!cDiasC.substring(4, 5).equals("1"))
                tvV.setBackgroundResource(R.drawable.degradado_verde);
            else tvV.setBackgroundResource(R.drawable.degradado_rojo);

            if (!cDiasC.substring(5, 6).equals("1"))
                tvS.setBackgroundResource(R.drawable.degradado_verde);
            else tvS.setBackgroundResource(R.drawable.degradado_rojo);

            if (!cDiasC.substring(6, 7).equals("1"))
                tvD.setBackgroundResource(R.drawable.degradado_verde);
            else tvD.setBackgroundResource(R.drawable.degradado_rojo);

            // cDiasR is read the other way round: a "0" paints the day red and any other character
            // green, so "1111100" turns only tvS2 and tvD2 red.
            if (!cDiasR.substring(0, 1).equals("0"))
                tvL2.setBackgroundResource(R.drawable.degradado_verde);
            else tvL2.setBackgroundResource(R.drawable.degradado_rojo);

            if (!cDiasR.substring(1, 2).equals("0"))
                tvM2.setBackgroundResource(R.drawable.degradado_verde);
            else tvM2.setBackgroundResource(R.drawable.degradado_rojo);

            if (!cDiasR.substring(2, 3).equals("0"))
                tvX2.setBackgroundResource(R.drawable.degradado_verde);
            else tvX2.setBackgroundResource(R.drawable.degradado_rojo);

            if (!cDiasR.substring(3, 4).equals("0"))
                tvJ2.setBackgroundResource(R.drawable.degradado_verde);
            else tvJ2.setBackgroundResource(R.drawable.degradado_rojo);

            if (!cDiasR.substring(4, 5).equals("0"))
                tvV2.setBackgroundResource(R.drawable.degradado_verde);
            else tvV2.setBackgroundResource(R.drawable.degradado_rojo);

            if (!cDiasR.substring(5, 6).equals("0"))
                tvS2.setBackgroundResource(R.drawable.degradado_verde);
            else tvS2.setBackgroundResource(R.drawable.degradado_rojo);

            if (!cDiasR.substring(6, 7).equals("0"))
                tvD2.setBackgroundResource(R.drawable.degradado_verde);
            else tvD2.setBackgroundResource(R.drawable.degradado_rojo);

            // Failures from here on are caught by this inner block. A malformed field therefore
            // stops the rest of the binding, click handlers included, while the day colours
            // already set remain.
            try {
                // Times arrive as HHMM text, trimmed and split after two digits: "0830" shows as
                // "Mñ: 08:30". A blank value leaves the view empty; a non-blank value shorter than
                // four characters throws.
                if (!listaDocs.get(position).getPcManIN().trim().equals("")) {
                    tvManIni.setText("Mñ: " + listaDocs.get(position).getPcManIN().trim().substring(0, 2) + ":" +listaDocs.get(position).getPcManIN().trim().substring(2,4));}
                else tvManIni.setText("");

                if (!listaDocs.get(position).getPcManFI().trim().equals("")) {
                    tvManFin.setText(listaDocs.get(position).getPcManFI().trim().substring(0, 2) + ":" +listaDocs.get(position).getPcManFI().trim().substring(2,4));}
                else tvManFin.setText("");

                if (!listaDocs.get(position).getPcTarIN().trim().equals("")) {
                    tvTarIni.setText("Td: " + listaDocs.get(position).getPcTarIN().trim().substring(0, 2) + ":" +listaDocs.get(position).getPcTarIN().trim().substring(2,4));}
                else tvTarIni.setText("");

                if (!listaDocs.get(position).getPcTarFI().trim().equals("")) {
                    tvTarFin.setText(listaDocs.get(position).getPcTarFI().trim().substring(0, 2) + ":" +listaDocs.get(position).getPcTarFI().substring(2,4));}
                else tvTarFin.setText("");

                // "anyType{}" counts as an empty value here, as in the phone, address and
                // observation checks; such a contact shows the placeholder text.
                if (listaDocs.get(position).getPcContacto() != null && !listaDocs.get(position).getPcContacto().equals("") && !listaDocs.get(position).getPcContacto().equals("anyType{}")) {
                    tvContacto.setText(listaDocs.get(position).getPcContacto());
                } else {
                    tvContacto.setText("(No vinculado)");
                }

                // The first phone row stays visible even without a number. The other three are
                // hidden when their number is null, empty or "anyType{}".
                if (listaDocs.get(position).getPcTelf1() != null && !listaDocs.get(position).getPcTelf1().equals("") && !listaDocs.get(position).getPcTelf1().trim().equals("anyType{}")) {
                    tvTelefono1.setText(listaDocs.get(position).getPcTelf1());
                } else {
                    tvTelefono1.setText("Sin telefono");
                }

                if (listaDocs.get(position).getPcTelf2() != null && !listaDocs.get(position).getPcTelf2().equals("") && !listaDocs.get(position).getPcTelf2().trim().equals("anyType{}")) {
                    tvTelefono2.setText(listaDocs.get(position).getPcTelf2());
                    lyTelefono2.setVisibility(View.VISIBLE);
                } else {
                    tvTelefono2.setText("Sin telefono");
                    lyTelefono2.setVisibility(View.GONE);
                }

                if (listaDocs.get(position).getPcTelfE1() != null && !listaDocs.get(position).getPcTelfE1().equals("") && !listaDocs.get(position).getPcTelfE1().trim().equals("anyType{}")) {
                    tvTelefono3.setText(listaDocs.get(position).getPcTelfE1());
                    lyTelefono3.setVisibility(View.VISIBLE);
                } else {
                    tvTelefono3.setText("Sin telefono");
                    lyTelefono3.setVisibility(View.GONE);
                }

                if (listaDocs.get(position).getPcTelfE2() != null && !listaDocs.get(position).getPcTelfE2().equals("") && !listaDocs.get(position).getPcTelfE2().trim().equals("anyType{}")) {
                    tvTelefono4.setText(listaDocs.get(position).getPcTelfE2());
                    lyTelefono4.setVisibility(View.VISIBLE);
                } else {
                    tvTelefono4.setText("Sin telefono");
                    lyTelefono4.setVisibility(View.GONE);
                }


                /**
                 * Cambiar Dirección
                 */
                tvCambiaDir.setTag("DE");
                // Tag "DE" means the delivery address is on screen and "DF" the fiscal one. Each
                // tap swaps the three address lines and the tag, and CargaDireccion reads the tag
                // to decide which address the map looks up.
                tvCambiaDir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tvCambiaDir.getTag().equals("DF")) {
                            // cambiamos a DESTINO
                            tvCambiaDir.setTag("DE");
                            view.setBackgroundResource(R.drawable.efecto_df);
                            tvDireccion1.setText(listaDocs.get(position).getPcDENSig() + "/ " + listaDocs.get(position).getPcDENDom() + ", " + listaDocs.get(position).getPcDENNum());
                            tvDireccion2.setText(listaDocs.get(position).getPcDENCod() + " - " + listaDocs.get(position).getPcDENPob());
                            tvDireccion3.setText(listaDocs.get(position).getPcDENPro());
                        } else {
                            // cambiamos a FISCAL
                            tvCambiaDir.setTag("DF");
                            view.setBackgroundResource(R.drawable.efecto_de);
                            tvDireccion1.setText(listaDocs.get(position).getPcDIFSig() + "/ " + listaDocs.get(position).getPcDIFDom() + ", " + listaDocs.get(position).getPcDIFNum());
                            tvDireccion2.setText(listaDocs.get(position).getPcDIFCod() + " - " + listaDocs.get(position).getPcDIFPob());
                            tvDireccion3.setText(listaDocs.get(position).getPcDIFPro());
                        }
                    }
                });

                // IMPORTANTE: SI LOS DATOS DE LA DIRECCION DE ENTREGA VIENEN VACÍOS SE CARGA SOLO
                // LA INFORMACION DE LA FISCAL
                if (listaDocs.get(position).getPcDENSig().equals("") || listaDocs.get(position).getPcDENSig().equals("anyType{}") || listaDocs.get(position).getPcDENDom().equals("") || listaDocs.get(position).getPcDENDom().equals("anyType{}") || listaDocs.get(position).getPcDENNum().equals("") || listaDocs.get(position).getPcDENNum().equals("anyType{}") || listaDocs.get(position).getPcDENPob().equals("") || listaDocs.get(position).getPcDENPob().equals("anyType{}") || listaDocs.get(position).getPcDENPro().equals("") || listaDocs.get(position).getPcDENPro().equals("anyType{}") || listaDocs.get(position).getPcDENCod().equals("") || listaDocs.get(position).getPcDENCod().equals("anyType{}")){
                    tvDireccion1.setText(listaDocs.get(position).getPcDIFSig() + "/ " + listaDocs.get(position).getPcDIFDom() + ", " + listaDocs.get(position).getPcDIFNum());
                    tvDireccion2.setText(listaDocs.get(position).getPcDIFCod() + " - " + listaDocs.get(position).getPcDIFPob());
                    tvDireccion3.setText(listaDocs.get(position).getPcDIFPro());
                    // Both branches reset the tag and the background because a recycled toggle may
                    // still carry another document's state. Here the tag is DF, so the first tap
                    // switches to the delivery address even though it is incomplete.
                    tvCambiaDir.setTag("DF");
                    tvCambiaDir.setBackgroundResource(R.drawable.efecto_de);
                } else {
                    // Mostramos Dirección Destino
                    tvDireccion1.setText(listaDocs.get(position).getPcDENSig() + "/ " + listaDocs.get(position).getPcDENDom() + ", " + listaDocs.get(position).getPcDENNum());
                    tvDireccion2.setText(listaDocs.get(position).getPcDENCod() + " - " + listaDocs.get(position).getPcDENPob());
                    tvDireccion3.setText(listaDocs.get(position).getPcDENPro());
                    tvCambiaDir.setTag("DE");
                    tvCambiaDir.setBackgroundResource(R.drawable.efecto_df);
                }

                // Datos de Factura-Albaran
                if (listaDocs.get(position).getPcTip().equalsIgnoreCase("P")) {
                    tvDoc.setText(listaDocs.get(position).getPcNum());
                } else {
                    tvDoc.setText(listaDocs.get(position).getPcNum() + "  (" + listaDocs.get(position).getPiLins() + " Lins.)");
                }



                //Cliente Factura y Entrega
                tvNomF.setText(listaDocs.get(position).getPcNoC());
                tvNomC.setText("(" + listaDocs.get(position).getPcNoF() + ")");

                //importes factura
                tvImp.setText(String.valueOf(listaDocs.get(position).getPdImp()) + " €");

                //Codigos de cliente y el Nº de devolucion

                tvCodCli.setText(listaDocs.get(position).getPcCli() + "/" + String.format(Locale.getDefault(), "%03d", listaDocs.get(position).getPiDev()));

                //Botones

                btnCobrar.setVisibility(View.GONE);

                // Stores the row and its own address toggle in fields before starting Hilo. The
                // background task runs after this handler returns, and it reads both fields to
                // know which row and which address to look up.
                btnMapa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        piseleccionado = position;
                        DocAdapter.this.tvCambiaDir = tvCambiaDir;
                        new Hilo().execute();
                    }
                });

                // Opens the observations dialog for this document; the block below hides the
                // button when all three observations are empty.
                btnObs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogoObservaciones("Observaciones " + listaDocs.get(position).getPcNum(), listaDocs.get(position));
                    }
                });

                // Solo se ve el botón de observaciones si alguna viene informada
                if ((listaDocs.get(position).getPcObservacion1().equals("") || listaDocs.get(position).getPcObservacion1().equals("anyType{}")) && (listaDocs.get(position).getPcObservacion2().equals("") || listaDocs.get(position).getPcObservacion2().equals("anyType{}")) && (listaDocs.get(position).getPcObservacion3().equals("") || listaDocs.get(position).getPcObservacion3().equals("anyType{}"))) {
                    btnObs.setVisibility(View.GONE);
                } else {
                    btnObs.setVisibility(View.VISIBLE);
                }

                // Si tiene la misma dirección entrega y fiscal no se ve el boton de cambio dirección
                if (CompruebaDirecciones(listaDocs.get(position))) {
                    // All six delivery fields match their fiscal counterparts, ignoring case and
                    // surrounding spaces, so the toggle would show the same address twice.
                    tvCambiaDir.setVisibility(View.GONE);
                } else {
                    tvCambiaDir.setVisibility(View.VISIBLE);
                }

                // Dials only when a number is present. The check repeats the one used to fill the
                // view, because this layout stays visible and takes clicks even while it shows the
                // placeholder text.
                lyTelefono1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listaDocs.get(position).getPcTelf1() != null && !listaDocs.get(position).getPcTelf1().equals("") && !listaDocs.get(position).getPcTelf1().trim().equals("anyType{}")) {
                            llamar(listaDocs.get(position).getPcTelf1().trim());
                        }
                    }
                });

                lyTelefono2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listaDocs.get(position).getPcTelf2() != null && !listaDocs.get(position).getPcTelf2().equals("") && !listaDocs.get(position).getPcTelf2().trim().equals("anyType{}")) {
                            llamar(listaDocs.get(position).getPcTelf2().trim());
                        }
                    }
                });

                lyTelefono3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listaDocs.get(position).getPcTelfE1() != null && !listaDocs.get(position).getPcTelfE1().equals("") && !listaDocs.get(position).getPcTelfE1().trim().equals("anyType{}")) {
                            llamar(listaDocs.get(position).getPcTelfE1().trim());
                        }
                    }
                });

                lyTelefono4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listaDocs.get(position).getPcTelfE2() != null && !listaDocs.get(position).getPcTelfE2().equals("") && !listaDocs.get(position).getPcTelfE2().trim().equals("anyType{}")) {
                            llamar(listaDocs.get(position).getPcTelfE2().trim());
                        }
                    }
                });

                // Removal reuses the incidence flow. The row goes into piDocSelecc, plBorraDoc is
                // set and the incidence button's handler runs, which also sets piseleccionado to
                // this row for FinalCorrectoBorrarDoc. The removal request starts only when the
                // Aviso after the incidence result is accepted.
                tvBorraDoc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (plQuitaDoc) {
                            plBorraDoc = true;
                            piDocSelecc = position;
                            btnInci.performClick();
                        } else {
                            Aviso("AVISO", "Quitar documento de reparto no parametrado.");
                        }
                    }
                });

                // Records the row and opens the incidence picker for its document.
                btnInci.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        piseleccionado = position;
                        DialogoInci(listaDocs.get(position));
                    }
                });

                // Records the row so that FinalCorrectoPDF can name the file and attach the
                // document when the PDF arrives.
                btnEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        piseleccionado = position;
                        EnviarEmail(listaDocs.get(position));
                    }
                });

                // Opens the viewer screen directly with the document; no web-service call is made
                // here.
                btnPdf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        piseleccionado = position;
                        VerDocumento(listaDocs.get(position));
                    }
                });

                // Gated by MdShared.TestVersion; when that check fails, only a warning is shown.
                btnModCli.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MdShared.TestVersion(activity.getApplicationContext())) {
                            piseleccionado = position;
                            ModiCli(piseleccionado);
                        } else {
                            Aviso("AVISO", "Proceso incompatible con versión Progress 10.2.\nPongase en contacto con Soporte Ejemplo.");
                        }
                    }
                });

                // Starts the truck-selection screen for a result with request code 500, passing
                // the current truck, the row index and the document; the hosting activity receives
                // the outcome.
                btnCambiaDoc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        piseleccionado = position;
                        Intent intent = new Intent(activity, FrmCamiones.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("camion", piCamion);
                        bundle.putInt("seleccion", piseleccionado);
                        bundle.putParcelable("documento", listaDocs.get(position));
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, 500);
                    }
                });

                // leeParametros runs before the version check and the option dialog, so the
                // connection fields are current whatever option follows.
                btnMod.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        leeParametros();
                        if (MdShared.TestVersion(activity.getApplicationContext())) {
                            piseleccionado = position;
                            DialogoOpcion("Modificaciones Documento", "", listaDocs.get(piseleccionado));
                        } else {
                            Aviso("AVISO", "Proceso incompatible con versión Progress 10.2.\nPongase en contacto con Soporte Ejemplo.");
                        }
                    }
                });

                // Sets the background on every bind because the view may be recycled; type "P"
                // rows get one background and the rest another. The collect button shows only on
                // non-"P" rows whose document reports collections.
                if (listaDocs.get(position).getPcTip().equalsIgnoreCase("P")) {
                    v.setBackgroundResource(R.drawable.degradado_cob);
                } else {
                    if (listaDocs.get(position).isPlTieneCob()) {
                        btnCobrar.setVisibility(View.VISIBLE);
                        // Filters the screen's collection list by this document's trimmed client
                        // code.
                        btnCobrar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                FrmDocumentos.filtrarCobros(listaDocs.get(position).getPcCli().trim());
                            }
                        });
                    }
                    v.setBackgroundResource(R.drawable.degradado_docs);
                }

                // A "P" row with a non-zero collected amount, or a non-"P" row marked visited,
                // gets the collected background and shows both figures: amount 120.5 with 100.0
                // collected reads "120.5  (100.0)  €".
                if (listaDocs.get(position).getPcTip().equalsIgnoreCase("P")) {
                    if (listaDocs.get(position).getPdCob() != 0){
                        v.setBackgroundResource(R.drawable.degradado_cobrados);
                        tvImp.setText(String.valueOf(listaDocs.get(position).getPdImp()) +"  (" + String.valueOf(listaDocs.get(position).getPdCob()) +")  €");
                    }
                }else{
                    if (listaDocs.get(position).isPlVisitado()){
                        v.setBackgroundResource(R.drawable.degradado_cobrados);
                        tvImp.setText(String.valueOf(listaDocs.get(position).getPdImp()) +"  (" + String.valueOf(listaDocs.get(position).getPdCob()) +")  €");
                    }
                }

            } catch (Exception ex) {
                // Shows the exception text and returns the partly bound row rather than letting
                // the list fail.
                Toast.makeText(activity, ex+"", Toast.LENGTH_SHORT).show();
                System.out.println(ex.getMessage());
            }
        } catch (Exception e) {
            // Catches failures that happen before the inner block, such as short day strings, and
            // the view is still returned.
            Toast.makeText(activity, ""+e, Toast.LENGTH_SHORT).show();
            System.out.println(e.getMessage());
        }
        return v;
    }


    /**
     * Shows the three observation fields in one text box, one per line, skipping empty and
     * "anyType{}" ones; the dialog closes only through its accept button.
     */
    public void DialogoObservaciones(String cTitu, Documento oDoc) {
        if (customDialog != null) {
            customDialog.dismiss();
        }

        customDialog = new Dialog(activity, R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog.setCancelable(false);
        //establecemos el contenido de nuestro dialog
        customDialog.setContentView(R.layout.dialogo_observaciones);

        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        final Button btAceptar;
        btAceptar = customDialog.findViewById(R.id.btAceptar);

        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout linearLayout2;
        linearLayout2 = customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

        final EditText etObservaciones;
        etObservaciones = customDialog.findViewById(R.id.etObservaciones);

        // Each present field is appended to the box's current text, so with only the first and
        // third present the box reads "first\nthird".
        if (!oDoc.getPcObservacion1().equals("") && !oDoc.getPcObservacion1().equals("anyType{}")) etObservaciones.setText(oDoc.getPcObservacion1() + "\n");
        if (!oDoc.getPcObservacion2().equals("") && !oDoc.getPcObservacion2().equals("anyType{}")) etObservaciones.setText(etObservaciones.getText().toString() + oDoc.getPcObservacion2() + "\n");
        if (!oDoc.getPcObservacion3().equals("") && !oDoc.getPcObservacion3().equals("anyType{}")) etObservaciones.setText(etObservaciones.getText().toString() + oDoc.getPcObservacion3());

        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        //mostramos el customDialog
        customDialog.show();
    }

    /**
     * Generic notice dialog built on the dialogo_comun layout. With lYesNo it shows yes/no
     * buttons, and yes removes the document at index iDoc; otherwise it shows the accept button
     * group.
     */
    public void DialogoAviso(String cTitu, String cError, String cMensaje, final boolean lYesNo, boolean lParada, boolean lSalida, final int iDoc) {
        if (customDialog != null) {
            customDialog.dismiss();
        }

        // With lYesNo, a Handler is created whose only response to any message is to throw a
        // RuntimeException. An exception of that kind is what ends the nested loop started further
        // down when lParada is set.
        if (lYesNo) {
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(activity, R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog.setCancelable(false);
        //establecemos el contenido de nuestro dialog
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cError);
        TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje);
        LinearLayout llSiNO, llAceptar;
        llSiNO = customDialog.findViewById(R.id.lyBtYN);
        llAceptar = customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cError);

        Button btNo;
        Button btSi;
        Button btAceptar;
        LinearLayout linearLayout2;

        btNo = customDialog.findViewById(R.id.btNo);
        btSi = customDialog.findViewById(R.id.btSi);
        btAceptar = customDialog.findViewById(R.id.btAceptar);
        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);

        linearLayout2 = customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

        // Only one of the two button groups is visible at a time, chosen by lYesNo.
        if (lYesNo == false) {
            llSiNO.setVisibility(View.GONE);
            llAceptar.setVisibility(View.VISIBLE);
        } else {
            llSiNO.setVisibility(View.VISIBLE);
            llAceptar.setVisibility(View.GONE);
        }

        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResult = false;
                customDialog.dismiss();
            }
        });

        // Stores iDoc in piseleccionado before calling BorrarDoc, so FinalCorrectoBorrarDoc
        // removes the same document.
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                piseleccionado = iDoc;
                BorrarDoc(listaDocs.get(iDoc));
            }
        });
        //mostramos el customDialog
        customDialog.show();
        // Looper.loop runs the current thread's message queue inside this call. The method
        // therefore returns only once a RuntimeException escapes a handler, and that exception is
        // caught and ignored here.
        if (lParada) {
            try {
                Looper.loop(); //Loop in the message queue
            } catch (java.lang.RuntimeException e) {
            }
        }
    }

    /**
     * Lets the user pick an incidence for oDoc and records it through GrabarIncidencia; cancelling
     * also abandons a pending removal.
     */
    public void DialogoInci(final Documento oDoc) {
        if (customDialog != null) {
            customDialog.dismiss();
        }

        customDialog = new Dialog(activity, R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog.setCancelable(false);
        //establecemos el contenido de nuestro dialog
        customDialog.setContentView(R.layout.dialogo_busqueda);

        LinearLayout llSiNO = customDialog.findViewById(R.id.lyBtYN);
        LinearLayout llAceptar = customDialog.findViewById(R.id.lyBtAcep);

        final Spinner spInci;
        spInci = customDialog.findViewById(R.id.spInci);
        final EditText etTexto;
        etTexto = customDialog.findViewById(R.id.etTexto);

        // Picking an automatic incidence hides and clears the text box. Picking a manual one shows
        // the box, pre-filled with the text of the listaIncidenciasCab entry at the same position.
        spInci.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int ipos, long l) {
                if (listaIncidencias.get(ipos).isPlAutomatico()==false){
                    etTexto.setVisibility(View.VISIBLE);
                    etTexto.setText(listaIncidenciasCab.get(ipos).getPcTexto());
                } else {
                    etTexto.setVisibility(View.GONE);
                    etTexto.setText("");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        listaIncidenciasCab = new ArrayList<Incidencia>();
        for (int i=0; i<listaIncidencias.size(); i++){
            if (listaIncidencias.get(i).getPcTipo().equals("C")) listaIncidenciasCab.add(listaIncidencias.get(i));
        }

        Button btCancelar;
        Button btAceptar;
        btCancelar = customDialog.findViewById(R.id.btNo);
        btAceptar = customDialog.findViewById(R.id.btSi);
        // The spinner lists every incidence, so its selected position indexes listaIncidencias
        // directly when the user accepts.
        final InciAdapter adapInc = new InciAdapter(activity, listaIncidencias);
        spInci.setAdapter(adapInc);
        spInci.setSelection(0);

        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResult = false;
                plBorraDoc = false;
                customDialog.dismiss();
            }
        });

        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                Incidencia oInci = listaIncidencias.get(spInci.getSelectedItemPosition());
                // An automatic incidence is recorded only while the text box is empty, which its
                // selection leaves it. A manual one is recorded with whatever was typed, even
                // blank. An automatic one with text only gets an error mark on the box.
                if (oInci.isPlAutomatico() == true && etTexto.getText().toString().trim().equals("")) {
                    GrabarIncidencia(oDoc, oInci, etTexto.getText().toString().trim());
                } else
                    if (!oInci.isPlAutomatico()) {
                        GrabarIncidencia(oDoc, oInci, etTexto.getText().toString().trim());
                    } else {
                        etTexto.setError("Debe de introducir una descripción");
                    }
                }
        });
        //mostramos el customDialog
        customDialog.show();
    }

    /**
     * Sends the incidence for oDoc together with the truck, the driver, the delivery date and the
     * longitude and latitude from ServicioGPS. The remaining arguments are passed as zeros and
     * empty strings.
     */
    private void GrabarIncidencia(Documento oDoc, Incidencia oInci, String cTexto) {
        ServicioGPS oGPS=new ServicioGPS(activity);
        //Mensaje de sincronizando con central
        progress = new ProgressDialog(activity);
        progress.setTitle("Conectando Web Service");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();

        leeParametros();
        // Automatic incidences send their own configured text, replacing whatever the dialog
        // passed in.
        if (oInci.isPlAutomatico() == true) {
            cTexto=oInci.getPcTexto();
        }

        WSLogGrabaInci wsRD = new WSLogGrabaInci(pcShURL,activity,Integer.parseInt(pcShEmpresa),Integer.parseInt(pcShDelegacion),
                                piCamion,piRepartidor,oInci.getPiCodigo(),oDoc.getPiDev(),pcFechaReparto,
                                cTexto,oInci.getPcTipo(),oInci.getPcSigno(),oDoc.getPcCli(),
                                0,0,oGPS.getLongitude(),oGPS.getLatitude(),0,"",0,
                                0,0,"");
        //SOMOS DELEGADOS
        wsRD.respuestaWS = this;
        // The result arrives in FinalCorrectoGrabaInc or FinalErrorGrabaInc.
        wsRD.execute();
    }

    /**
     * Compares the six fields of the two addresses, trimmed and ignoring case, and returns true
     * only when all match. The non-short-circuit & evaluates every comparison, and because trim is
     * called on each getter, a null field throws.
     */
    private boolean CompruebaDirecciones(Documento oDoc) {
        boolean lMismaDir = false;
        // COMPROBAMOS QUE LOS DATOS SON IDENTICOS PARA NO VER EL BOTON CAMBIO DE DIRECCION
        if (oDoc.getPcDENSig().trim().equalsIgnoreCase(oDoc.getPcDIFSig().trim()) &
                oDoc.getPcDENDom().trim().equalsIgnoreCase(oDoc.getPcDIFDom().trim()) &
                oDoc.getPcDENNum().trim().equalsIgnoreCase(oDoc.getPcDIFNum().trim()) &
                oDoc.getPcDENPob().trim().equalsIgnoreCase(oDoc.getPcDIFPob().trim()) &
                oDoc.getPcDENPro().trim().equalsIgnoreCase(oDoc.getPcDIFPro().trim()) &
                oDoc.getPcDENCod().trim().equalsIgnoreCase(oDoc.getPcDIFCod().trim())) {
            lMismaDir = true;
        }
        return lMismaDir;
    }

    /**
     * Sends doc with its identifiers, the truck and pcFechaRep to the removal service, then shows
     * the progress dialog. The outcome comes back in FinalCorrectoBorrarDoc or
     * FinalErrorBorrarDoc.
     */
    private void BorrarDoc(Documento doc) {
        String cOperacion;
        String cTipo=doc.getPcTip().trim();
        // The operation code is "C" for type "P" documents and "D" for any other type, compared
        // after trimming.
        if (cTipo.equals("P")) cOperacion="C";
        else   cOperacion="D";
        leeParametros();
        WSLogQuitaDoc wsRD = new WSLogQuitaDoc(pcShURL,activity,Integer.parseInt(pcShEmpresa),Integer.parseInt(pcShDelegacion),
                piCamion,doc.getPiDin(),doc.getPiEje(),doc.getPiCen(),
                doc.getPiTer(),doc.getPiVto(),doc.getPiDev(),doc.getPiRut(),
                doc.getPiOrd(),cOperacion,doc.getPcTip(),doc.getPcCli(),
                doc.getPcSer(),doc.getPcNum(),pcFechaRep,doc.getPdNum());
        //SOMOS DELEGADOS
        wsRD.respuestaWS = this;
        // The task is started before the progress dialog is created; the callbacks dismiss
        // whatever progress holds when they run.
        wsRD.execute();

        //Mensaje de sincronizando con central
        progress = new ProgressDialog(activity);
        progress.setTitle("Conectando Web Service");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();
    }



    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     */
    private void llamar(String phoneNo) {
        String dial = "tel:" + phoneNo;
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(dial)));
    }

    /**
     * Reads the connection settings from the "parametros" preferences into fields. An error only
     * shows a toast and leaves the fields it had not reached yet unchanged.
     */
    private void leeParametros(){
        try {
            //Leemos los parametros de acceso a Internet almacenados en SharedPeferences
            SharedPreferences prefe = activity.getSharedPreferences("parametros", Context.MODE_PRIVATE);
            pcShURL = "http://" + prefe.getString("urlExterna", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
            pcShEmpresa = prefe.getString("empresa", "");
            pcShDelegacion = prefe.getString("delegacion", "");
            pcLicencia = prefe.getString("licencia", "");
            plMod = true;

            // plMod starts true on every read and is cleared only for the one host and port pair
            // compared here.
            if (prefe.getString("urlExterna", "").equals("203.0.113.22") && prefe.getString("puertoWS", "").equals("8840")) {
                plMod = false;
            }
        }catch (Exception ex) {
            Toast.makeText(activity, "leeParametros() "+ ex.getMessage(), Toast.LENGTH_LONG).show();
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Dismisses the progress dialog and hands the document at piseleccionado to
     * FrmDocumentos.QuitaDoc.
     */
    @Override
    public void FinalCorrectoBorrarDoc(String pcRes) {
        progress.dismiss();
        FrmDocumentos.QuitaDoc(listaDocs.get(piseleccionado), activity);
    }

    /**
     * Shows the service's error text in an Aviso.
     */
    @Override
    public void FinalErrorBorrarDoc(String cMEnsaje) {
        progress.dismiss();
        Aviso("ERROR", cMEnsaje);
    }

    /**
     * Maps the service's result code to a message: "3" means recorded, "0" to "2" describe
     * failures, and any other value gives an empty message. Accepting the Aviso shown here
     * continues a pending removal.
     */
    @Override
    public void FinalCorrectoGrabaInc(String pcRes) {
        progress.dismiss();
        String cRespuesta="";
        switch (pcRes) {
            case "0": cRespuesta="No se ha podido ejecutar la instrucción"; break;
            case "1": cRespuesta="El medio de reparto indicado no existe."; break;
            case "2": cRespuesta="No se ha podido encontrar el documento"; break;
            case "3": cRespuesta="Incidencia grabada correctamente"; break;
        }
        Aviso("Teradelivery",cRespuesta);
    }

    /**
     * Shows the service's error text; this Aviso takes part in the removal chain in the same way
     * as the success path.
     */
    @Override
    public void FinalErrorGrabaInc(String cMEnsaje) {
        progress.dismiss();
        Aviso("ERROR", cMEnsaje);
    }

    /**
     * Receives the document as Base64 text and writes the decoded bytes to a PDF named after the
     * document number, under the app's external files folder. It then opens the email screen with
     * that path, the document and "borrar" set to true.
     */
    @Override
    public void FinalCorrectoPDF(String pcWSPDF) {
        progress.dismiss();

        String html = "<!DOCTYPE html>" +
                "<html>" +
                "<body bgcolor=\"#b4b4b4\">";

        html = html + "<img src=\"data:image/png;base64," + pcWSPDF+"\"" + " hspace=10 vspace=10>"+"<br>";

        // Creates the folder tree on first use; mkdirs also builds any missing parent folders.
        File dir=new File(activity.getExternalFilesDir(null) + "/MiBaseDeDatos/PDF/");
        if (!dir.exists()) {
            System.out.println("creando directorio: " + "MiBaseDeDatos");
            dir.mkdirs();
        }

        //Punto de salida de PDF
        loFilePDF = new File(activity.getExternalFilesDir(null) + "/MiBaseDeDatos/PDF/" + listaDocs.get(piseleccionado).getPcNum() + ".pdf");
        // A decoding or write failure is only printed; the email screen is opened only if the file
        // exists afterwards.
        try (FileOutputStream fos = new FileOutputStream(loFilePDF)) {
            byte[] image = Base64.getDecoder().decode(pcWSPDF);
            fos.write(image);
            System.out.println("PDF File Saved");
        }  catch (Exception e) {
            e.printStackTrace();
        }

        if (loFilePDF.exists() == true) {
            Intent intent = new Intent(activity, FrmEnvioEmail.class);
            Bundle bundle = new Bundle();
            bundle.putString("PDF", loFilePDF.getAbsolutePath());
            bundle.putParcelable("Documento", listaDocs.get(piseleccionado));
            bundle.putBoolean("borrar", true);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }

    }

    /**
     * Only dismisses the progress dialog; no message is shown.
     */
    @Override
    public void FinalErrorPDF(String cMEnsaje) {
        progress.dismiss();
    }


    /**
     * Modal alert with a single button; an empty or blank title is replaced by a default one.
     * Besides showing messages, accepting it is the step that starts a pending removal.
     */
    public void Aviso(String cTitu, String cMensaje) {
        //  Creamos un objeto AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Configuramos el titulo del Alert Dialog
        if (cTitu.trim().equals("")) builder.setTitle("Teradroid (Soporte Ejemplo)");
        else builder.setTitle(cTitu);
        //Configuramos el mensaje del Alert Dialog
        builder.setMessage(cMensaje);
        //Indicamos si se puede cancelar la ventana de alert dialog.
        builder.setCancelable(false);
        //Configuramos el botón neutro y creamos un Listener para tratar el evento onClick
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                // Any Aviso accepted while plBorraDoc is set starts the deletion, whatever title
                // or message it showed, including the error results of the incidence call. The
                // flag and piDocSelecc are cleared here, after BorrarDoc has been started; the flag
                // also when the incidence dialog is cancelled.
                if (plBorraDoc) {
                    BorrarDoc(listaDocs.get(piDocSelecc));
                    plBorraDoc = false;
                    piDocSelecc = -1;
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the geocoding query text for the address the row's toggle shows: delivery for tag
     * "DE", fiscal otherwise. It sets plFaltanDatos and returns "" when the Sig, Dom, Cod, Pob or
     * Pro field is empty or "anyType{}"; the number is not checked.
     */
    private String CargaDireccion(Documento oDoc) {
        plFaltanDatos = false;
        String cDireccion="";
        if (tvCambiaDir.getTag().equals("DE")) {
            if (oDoc.getPcDENSig().equals("") || oDoc.getPcDENSig().equals("anyType{}") || oDoc.getPcDENDom().equals("") || oDoc.getPcDENDom().equals("anyType{}") || oDoc.getPcDENPob().equals("") || oDoc.getPcDENPob().equals("anyType{}") || oDoc.getPcDENPro().equals("") || oDoc.getPcDENPro().equals("anyType{}") || oDoc.getPcDENCod().equals("") || oDoc.getPcDENCod().equals("anyType{}")) {
                plFaltanDatos = true;
            } else {
                // Known two-letter codes, compared ignoring case, become a word prefix; an unknown
                // code adds nothing. CL, "Mayor", 5, 28001, Madrid, Madrid gives
                // "Calle_Mayor_5_28001,Madrid,Madrid".
                if (oDoc.getPcDENSig().equalsIgnoreCase("CL")) cDireccion += "Calle_";
                else if (oDoc.getPcDENSig().equalsIgnoreCase("PZ")) cDireccion += "Plaza_";
                else if (oDoc.getPcDENSig().equalsIgnoreCase("AV")) cDireccion += "Avenida_";
                else if (oDoc.getPcDENSig().equalsIgnoreCase("PG")) cDireccion += "Poligono_";
                else if (oDoc.getPcDENSig().equalsIgnoreCase("TR")) cDireccion += "Travesia_";
                else if (oDoc.getPcDENSig().equalsIgnoreCase("CR")) cDireccion += "Carretera_";
                else if (oDoc.getPcDENSig().equalsIgnoreCase("PS")) cDireccion += "Paseo_";
                else if (oDoc.getPcDENSig().equalsIgnoreCase("CM")) cDireccion += "Camino_";
                else if (oDoc.getPcDENSig().equalsIgnoreCase("AT")) cDireccion += "Autopista_";
                else if (oDoc.getPcDENSig().equalsIgnoreCase("GL")) cDireccion += "Glorieta_";
                 cDireccion += oDoc.getPcDENDom() + "_";
                 cDireccion += oDoc.getPcDENNum() + "_";
                 cDireccion += oDoc.getPcDENCod() + ",";
                 cDireccion += oDoc.getPcDENPob() + ",";
                 cDireccion += oDoc.getPcDENPro();
                 // Spaces become underscores so the text can be appended to the query string as
                 // is: "Gran Via" becomes "Gran_Via".
                 cDireccion = cDireccion.replace(" ", "_");
            }
        } else {
            if (oDoc.getPcDIFSig().equals("") || oDoc.getPcDIFSig().equals("anyType{}") || oDoc.getPcDIFDom().equals("") || oDoc.getPcDIFDom().equals("anyType{}") || oDoc.getPcDIFPob().equals("") || oDoc.getPcDIFPob().equals("anyType{}") || oDoc.getPcDIFPro().equals("") || oDoc.getPcDIFPro().equals("anyType{}") || oDoc.getPcDIFCod().equals("") || oDoc.getPcDIFCod().equals("anyType{}")) {
                plFaltanDatos = true;
            } else {
                if (oDoc.getPcDIFSig().equalsIgnoreCase("CL")) cDireccion += "Calle_";
                else if (oDoc.getPcDIFSig().equalsIgnoreCase("PZ")) cDireccion += "Plaza_";
                else if (oDoc.getPcDIFSig().equalsIgnoreCase("AV")) cDireccion += "Avenida_";
                else if (oDoc.getPcDIFSig().equalsIgnoreCase("PG")) cDireccion += "Poligono_";
                else if (oDoc.getPcDIFSig().equalsIgnoreCase("TR")) cDireccion += "Travesia_";
                else if (oDoc.getPcDIFSig().equalsIgnoreCase("CR")) cDireccion += "Carretera_";
                else if (oDoc.getPcDIFSig().equalsIgnoreCase("PS")) cDireccion += "Paseo_";
                else if (oDoc.getPcDIFSig().equalsIgnoreCase("CM")) cDireccion += "Camino_";
                else if (oDoc.getPcDIFSig().equalsIgnoreCase("AT")) cDireccion += "Autopista_";
                else if (oDoc.getPcDIFSig().equalsIgnoreCase("GL")) cDireccion += "Glorieta_";
                 cDireccion += oDoc.getPcDIFDom() + "_";
                 cDireccion += oDoc.getPcDIFNum() + "_";
                 cDireccion += oDoc.getPcDIFCod() + ",";
                 cDireccion += oDoc.getPcDIFPob() + ",";
                 cDireccion += oDoc.getPcDIFPro();
                 cDireccion = cDireccion.replace(" ", "_");
            }
        }
        // Strips any "anyType{}" left by the unchecked number field, so
        // "Calle_Mayor_anyType{}_28001" becomes "Calle_Mayor__28001".
        return cDireccion.replace("anyType{}", "");
    }

    /**
     * Opens the map screen at the given coordinates, with an address label and a caption of the
     * form "(client) name".
     */
    private void CargaUbicacion(double[] coordenadas, Documento oDoc) {
        Intent intent = new Intent(activity, FrmMapa.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("latitud", coordenadas[0]);
        bundle.putDouble("longitud", coordenadas[1]);
        String cDireccion = "";
        // The label uses the delivery address unless one of its six fields is missing, whichever
        // address the toggle showed during geocoding. Its parts are joined with spaces and commas,
        // with a fixed country name.
        if (oDoc.getPcDENSig().equals("") || oDoc.getPcDENSig().equals("anyType{}") || oDoc.getPcDENDom().equals("") || oDoc.getPcDENDom().equals("anyType{}") || oDoc.getPcDENNum().equals("") || oDoc.getPcDENNum().equals("anyType{}") || oDoc.getPcDENPob().equals("") || oDoc.getPcDENPob().equals("anyType{}") || oDoc.getPcDENPro().equals("") || oDoc.getPcDENPro().equals("anyType{}") || oDoc.getPcDENCod().equals("") || oDoc.getPcDENCod().equals("anyType{}")) {
            cDireccion = oDoc.getPcDIFSig() + " " + oDoc.getPcDIFDom() + " " + oDoc.getPcDIFNum() + "," + oDoc.getPcDIFPob() + ",España," + oDoc.getPcDIFCod();
        } else {
            cDireccion = oDoc.getPcDENSig() + " " + oDoc.getPcDENDom() + " " + oDoc.getPcDENNum() + "," + oDoc.getPcDENPob() + ",España," + oDoc.getPcDENCod();
        }
        bundle.putString("direccion",cDireccion);
        bundle.putString("cliente","("+oDoc.getPcCli().trim()+") "+oDoc.getPcNoF());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Takes the first result's geometry.location and returns an array with latitude at index 0 and
     * longitude at index 1. Returns null when "results" is absent or empty, or when the expected
     * objects are missing.
     */
    protected double[] getCoordenadas(JSONObject result) {
        double[] coordenadas = new double[2];
        if (result.has("results")) {
            try {
                JSONArray array = result.getJSONArray("results");
                if (array.length() > 0) {
                    JSONObject component = array.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
                    coordenadas[0] = component.getDouble("lat");
                    coordenadas[1] = component.getDouble("lng");
                    return coordenadas;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Geocodes the selected row off the UI thread: doInBackground fetches and parses the response,
     * and onPostExecute either opens the map or says why it can't.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... params) {
            String cDireccion = "";
            String apiKey = MdShared.API_GEOLOCALIZA;

            // CargaDireccion runs on the background thread here and reads the stored toggle's tag
            // and listaDocs from it.
            cDireccion = CargaDireccion(listaDocs.get(piseleccionado));
            // The key constant is inserted right after "?" exactly as stored, followed by the
            // address parameter built above.
            String apiRequest = "https://maps.googleapis.com/maps/api/geocode/json?" + apiKey + "&address=" + cDireccion;

            // No request is made when address data is missing; jsonObject then keeps what an
            // earlier lookup left, and onPostExecute doesn't read it in that case.
            if (!plFaltanDatos) {
                StringBuilder result = new StringBuilder();
                try {
                    HttpGet get = new HttpGet(apiRequest);
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse response = httpClient.execute(get);
                    HttpEntity entity = response.getEntity();
                    InputStream in = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    int read;
                    // Reads the body character by character; a network failure is ignored and
                    // leaves result empty or partial.
                    while ((read = reader.read()) != -1) {
                        result.append((char) read);
                    }
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                }
                // Starts from an empty object, so an unparsable body, such as an empty one after a
                // failure, makes getCoordenadas return null and the user sees the lookup error.
                jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(result.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread, where the dialogs and the activity can be used.
            if (!plFaltanDatos) {
                double[] coordenadas = getCoordenadas(jsonObject);
                if (coordenadas != null) CargaUbicacion(coordenadas, listaDocs.get(piseleccionado));
                else Aviso("ERROR", "No se ha podido localizar la dirección del cliente.");
            } else {
                Aviso("ERROR", "No se puede cargar la dirección del cliente debido a que faltan datos.");
            }
        }
    }

    /**
     * Only starts the viewer screen, with the document as a Parcelable extra.
     */
    private void VerDocumento(Documento oDoc) {
        Intent intent = new Intent(activity, FrmVerDocumento.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("documento",oDoc);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Passes the client code, the getPiDev number, both phones, both day strings and the four
     * times, so the edit screen starts from the values this row shows.
     */
    private void ModiCli(int position) {
        Intent intent = new Intent(activity, FrmModiCli.class);
        Bundle bundle = new Bundle();
        bundle.putString("pcCli", listaDocs.get(position).getPcCli());
        bundle.putInt("piDe", listaDocs.get(position).getPiDev());
        bundle.putString("tlf1", listaDocs.get(position).getPcTelf1());
        bundle.putString("tlf2", listaDocs.get(position).getPcTelf2());
        bundle.putString("diasC", listaDocs.get(position).getPcDiasC());
        bundle.putString("diasR", listaDocs.get(position).getPcDiasR());
        bundle.putString("manI", listaDocs.get(position).getPcManIN());
        bundle.putString("manF", listaDocs.get(position).getPcManFI());
        bundle.putString("tarI", listaDocs.get(position).getPcTarIN());
        bundle.putString("tarF", listaDocs.get(position).getPcTarFI());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Requests the document's PDF; the result arrives in FinalCorrectoPDF, which relies on
     * piseleccionado naming this row.
     */
    private void EnviarEmail(Documento oDoc){
        String cSer="", cSerAlb="";
        String cNum="";
        String cTipo="";
        int iCen=0,iCenAlb=0;
        int iTer=0,iTerAlb=0;
        int iEje=0,iEjeAlb=0;
        float dNum=0,dNumAlb=0;

        leeParametros();

        //Mensaje de sincronizando con central
        progress = new ProgressDialog(activity);
        progress.setTitle("Conectando Web Service");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();

        String cPro="F";

        // "A" fills only the second group of identifiers (the Alb variables) and "F" only the
        // first. "N" is sent like "F" but with cPro "N". The unused group is sent as zeros and
        // empty strings. Any other type leaves cTipo empty, cPro "F" and both groups zeroed.
        switch(oDoc.getPcTip()){
            case "A":
                cTipo="A";
                iCen=0;
                iTer=0;
                cSer="";
                iEje=0;
                dNum=0;
                iCenAlb=oDoc.getPiCen();
                iTerAlb=oDoc.getPiTer();
                iEjeAlb=oDoc.getPiEje();
                cSerAlb=oDoc.getPcSer();
                dNumAlb=oDoc.getPdNum();
                cNum=oDoc.getPcNum();
                break;
            case "F":
                cTipo="F";
                iCen=oDoc.getPiCen();
                iTer=oDoc.getPiTer();
                cSer=oDoc.getPcSer();
                iEje=oDoc.getPiEje();
                dNum=oDoc.getPdNum();
                iCenAlb=0;
                iTerAlb=0;
                iEjeAlb=0;
                cSerAlb="";
                dNumAlb=0;
                cNum=oDoc.getPcNum();
                break;
            case "N":
                cTipo="F";
                cPro = "N";
                iCen=oDoc.getPiCen();
                iTer=oDoc.getPiTer();
                cSer=oDoc.getPcSer();
                iEje=oDoc.getPiEje();
                dNum=oDoc.getPdNum();
                iCenAlb=0;
                iTerAlb=0;
                iEjeAlb=0;
                cSerAlb="";
                dNumAlb=0;
                cNum=oDoc.getPcNum();
                break;

        }

        // The company and delegation strings must parse as integers for this constructor call; the
        // result comes back through FinalCorrectoPDF or FinalErrorPDF.
        WSLeeDocPDF wsRD = new WSLeeDocPDF(pcShURL,activity,cTipo,cPro,Integer.parseInt(pcShEmpresa),Integer.parseInt(pcShDelegacion),oDoc.getPcCli(),
                oDoc.getPiDin(),oDoc.getPiAge(),oDoc.getPcFechaDoc(),iEje,cSer,iCen,iTer,dNum,iEjeAlb,
                cSerAlb,iCenAlb,iTerAlb,dNumAlb,cNum);
        //SOMOS DELEGADOS
        wsRD.respuestaWS = this;
        wsRD.execute();
    }

    /**
     * Offers the document actions as radio buttons, of which only the first two are shown. Accept
     * stores the checked option and runs OpcionDialogo with the document; exit stores "0" and
     * passes null, which OpcionDialogo ignores.
     */
    public void DialogoOpcion(String cTitu, String cMensaje, final Documento oDoc){
        customDialog=new Dialog(activity, R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog.setCancelable(false);
        //establecemos el contenido de nuestro dialog
        customDialog.setContentView(R.layout.dialogo_opcion);

        TextView tvTitu=customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        rb1=customDialog.findViewById(R.id.rb1);
        rb2=customDialog.findViewById(R.id.rb2);
        rb3=customDialog.findViewById(R.id.rb3);
        rb4=customDialog.findViewById(R.id.rb4);
        rb1.setText("Modificaciar documento");
        rb2.setText("Gestión de envases");
        rb3.setText("PAGADO documento");
        rb4.setText("");
        rb3.setVisibility(View.GONE);
        rb4.setVisibility(View.GONE);

        // Preselects rb1, or rb2 when rb1 is disabled, so that accept has an option to read.
        if (rb1.isEnabled()) rb1.setChecked(true);
        else if (rb2.isEnabled()) rb2.setChecked(true);

        LinearLayout lybtAcep;
        lybtAcep=customDialog.findViewById(R.id.lyBtAcep);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btAceptar=customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These are separate ifs: with one radio checked exactly one assignment runs, and
                // with none checked pcOpci keeps its previous value.
                if (rb1.isChecked()) pcOpci="1";
                if (rb2.isChecked()) pcOpci="2";
                if (rb3.isChecked()) pcOpci="3";
                if (rb4.isChecked()) pcOpci="4";
                customDialog.dismiss();
                OpcionDialogo(oDoc);
            }
        });

        Button btSalir=customDialog.findViewById(R.id.btSalir);
        btSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pcOpci = "0";
                customDialog.dismiss();
                OpcionDialogo(null);
            }
        });
        //mostramos el customDialog
        customDialog.show();
    }

    private void OpcionDialogo(Documento oDoc) {
        // 1 = MODIFICACION DE DOCUMENTO
        // 2 = GESTION DE ENVASES EN DOCUMENTO

        if (pcOpci.trim().equals("1")) {
            // FrmDocumentos flags decide whether each option is allowed; the third argument to
            // RecargaMod is false for document changes and true for envases handling.
            if (FrmDocumentos.plModDoc) FrmDocumentos.RecargaMod(activity, oDoc,false);
            else Aviso("AVISO", "MODIFICACION DE DOCUMENTO NO PARAMETRADA");
        }

        if (pcOpci.trim().equals("2")) {
            if (FrmDocumentos.plModEnv) FrmDocumentos.RecargaMod(activity, oDoc,true);
            else Aviso("AVISO", "GESTION DE ENVASES EN DOCUMENTO NO PARAMETRADA");
        }
    }

}
