/*
 * Binds each route document to a swipeable list row and wires that row's buttons to dialogs, other
 * screens, the phone dialer and background work. The row shows closing and delivery day stripes,
 * time windows, phone numbers and a toggle between the delivery and fiscal address. Row buttons
 * store the tapped position in piseleccionado before any asynchronous step, because the later
 * callbacks read the document back through that field. The map button runs Hilo, which geocodes
 * the address and opens FrmMapa; the email button starts WSLeeDocPDF, whose FinalCorrectoPDF
 * callback saves the returned bytes as a file and opens FrmEnvioEmail. leeParametros reads
 * connection and licence settings from the "parametros" shared preferences and must run before a
 * web-service request is built; text fields treat both "" and the literal "anyType{}" as empty.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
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

/***
 * ADAPTADOR DE LA LISTA DE DOCS. DE LA RUTA (VERSION SIMPLE)
 * **/
public class DocAdapterS extends BaseAdapter implements WSLeeDocPDF.AsyncResponse {

    /**
     * Host activity, used to inflate rows, build dialogs, read preferences and start other
     * screens, including FrmCamiones for result with request code 500.
     */
    private Activity activity;
    /**
     * The constructor replaces this with the caller's list reference, so every position passed to
     * getView, the click handlers and the callbacks indexes into that shared list.
     */
    private ArrayList<Documento> listaDocs =new ArrayList<>();

    SharedPreferences prefe;
    SwipeLayout slPrueba;

    private String pcShURL;
    private String pcShEmpresa;
    private String pcShDelegacion;
    private String pcLicencia;

    private Handler handler;

    private ListView lvDocs;
    /**
     * Position of the last row whose map, email, PDF, modify or change button was tapped. Hilo and
     * FinalCorrectoPDF read it when they finish, so a tap on another row before they finish makes
     * them use that other row.
     */
    private int piseleccionado =-1;
    /**
     * Reset to -1 together with plBorraDoc when the Aviso dialog is accepted.
     */
    private int piDocSelecc =-1;

    /**
     * Single dialog slot shared by DialogoObservaciones and DialogoOpcion; opening one replaces
     * the reference to the other.
     */
    private Dialog customDialog;
    /**
     * Option code chosen in DialogoOpcion: "1" to "4" from the checked radio button, or "0" when
     * the dialog is left with the exit button.
     */
    private String pcOpci;
    private RadioButton rb1,rb2,rb3,rb4;

    private String pcFechaRep;

    /**
     * Geocoding response written by Hilo.doInBackground and read by Hilo.onPostExecute on the UI
     * thread.
     */
    private JSONObject jsonObject;


    /**
     * Truck number handed to FrmCamiones as "camion" when a document is moved.
     */
    private int piCamion;

    /**
     * Set by CargaDireccion when the chosen address lacks a required part; Hilo then skips the
     * HTTP request and reports missing data instead.
     */
    private boolean plFaltanDatos =false;

    private boolean plDEN=false;

    /**
     * Created and shown by EnviarEmail, then dismissed by FinalCorrectoPDF or FinalErrorPDF, so
     * those callbacks expect EnviarEmail to have started the request.
     */
    private ProgressDialog progress;

    /**
     * File written by FinalCorrectoPDF and passed to FrmEnvioEmail as an absolute path.
     */
    private File loFilePDF;

    private ArrayList<Incidencia> listaIncidenciasCab;

    private boolean plResult=true;
    /**
     * Modification permission, recomputed by leeParametros on each modify tap and forced to true
     * there for documents of type "N".
     */
    private boolean plMod;
    /**
     * When true, accepting Aviso clears it and resets piDocSelecc.
     */
    private boolean plBorraDoc =false;
    private String pcFechaReparto;

    /**
     * Overwritten on every getView call, so these point at the views of the row bound most
     * recently.
     */
    private TextView tvTelefono1,tvTelefono2,tvTelefono3,tvTelefono4;
    // The address toggle of the row whose map button was tapped last.
    private TextView tvCambiaDir;
    private TextView tvBorraDoc;


    /**
     * Keeps the list by reference along with the delivery date string and the truck number used
     * when a document is moved.
     */
    public DocAdapterS(Activity c, ArrayList<Documento> d , String cFecha, int iCamion) {
        activity = c;
        listaDocs = d;
        pcFechaRep = cFecha;
        piCamion = iCamion;
    }


    @Override
    public int getCount() {
        // Row count follows the shared list, so the list view reflects changes to it once it is
        // notified.
        return listaDocs.size();
    }

    @Override
    public Object getItem(int i) {
        return listaDocs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    /**
     * Binds a recycled or new row. The shared fields tvTelefono1..4 and tvBorraDoc are
     * overwritten on every call, so after binding they point at the last row bound.
     */
    @Override
    public View getView(int position, View view, ViewGroup parents) {

        View vi = view;
        LayoutInflater inflater;
        try {
            // A recycled row keeps the views and listeners of whatever row it last showed, so
            // every visibility, text and background below is set in both branches to overwrite the
            // previous row's state.
            if (view == null) {
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                vi = inflater.inflate(R.layout.item_lvdocu, null);
            }




            TextView tvDoc = vi.findViewById(R.id.tvDoc);
            TextView tvImp = vi.findViewById(R.id.tvImp);
            TextView tvCodCli = vi.findViewById(R.id.tvCod);
            TextView tvNomF = vi.findViewById(R.id.tvNomF);
            TextView tvNomC = vi.findViewById(R.id.tvNomC);

            TextView tvDireccion1 =vi.findViewById(R.id.tvDireccion1);
            TextView tvDireccion2 =vi.findViewById(R.id.tvDireccion2);
            TextView tvDireccion3 =vi.findViewById(R.id.tvDireccion3);

            TextView btnMapa =vi.findViewById(R.id.btnMapa);
            TextView btnObs =vi.findViewById(R.id.btnObs);
            TextView btnCobrar =vi.findViewById(R.id.btnCobrar);
            TextView btnIncidencia =vi.findViewById(R.id.btnIncidencia);
            TextView btnEmail =vi.findViewById(R.id.btnEmail);
            TextView btnPDF =vi.findViewById(R.id.btnPDF);
            TextView btnModCli =vi.findViewById(R.id.btnModCli);
            TextView btnModificar =vi.findViewById(R.id.btnModificar);
            TextView btnCambiaDoc =vi.findViewById(R.id.btnCambiaDoc);

            // The incidence button is hidden on every row of this simple version of the list.
            btnIncidencia.setVisibility(View.GONE);

            tvTelefono1 = vi.findViewById(R.id.tvTelefono1);
            tvTelefono2 = vi.findViewById(R.id.tvTelefono2);
            tvTelefono3 = vi.findViewById(R.id.tvTelefono3);
            tvTelefono4 = vi.findViewById(R.id.tvTelefono4);

            LinearLayout lyTelefono1 =vi.findViewById(R.id.lyTelefono1);
            LinearLayout lyTelefono2 =vi.findViewById(R.id.lyTelefono2);
            LinearLayout lyTelefono3 =vi.findViewById(R.id.lyTelefono3);
            LinearLayout lyTelefono4 =vi.findViewById(R.id.lyTelefono4);

            final TextView tvCambiaDir =vi.findViewById(R.id.tvCambiaDir);
            tvBorraDoc = vi.findViewById(R.id.btnBorraDoc);

            TextView tvContacto =vi.findViewById(R.id.tvNomContacto);

            TextView tvL =vi.findViewById(R.id.tvL);
            TextView tvM =vi.findViewById(R.id.tvM);
            TextView tvX =vi.findViewById(R.id.tvX);
            TextView tvJ =vi.findViewById(R.id.tvJ);
            TextView tvV =vi.findViewById(R.id.tvV);
            TextView tvS =vi.findViewById(R.id.tvS);
            TextView tvD =vi.findViewById(R.id.tvD);

            TextView tvL2 =vi.findViewById(R.id.tvL2);
            TextView tvM2 =vi.findViewById(R.id.tvM2);
            TextView tvX2 =vi.findViewById(R.id.tvX2);
            TextView tvJ2 =vi.findViewById(R.id.tvJ2);
            TextView tvV2 =vi.findViewById(R.id.tvV2);
            TextView tvS2 =vi.findViewById(R.id.tvS2);
            TextView tvD2 =vi.findViewById(R.id.tvD2);

            TextView tvManIni =vi.findViewById(R.id.tvManIni);
            TextView tvManFin =vi.findViewById(R.id.tvManFin);

            TextView tvTarIni =vi.findViewById(R.id.tvTarIni);
            TextView tvTarFin =vi.findViewById(R.id.tvTarFin);

            // Both strings are read one character per position 0 to 6, mapped in order to tvL,
            // tvM, tvX, tvJ, tvV, tvS and tvD (and their "2" versions). A string shorter than
            // seven characters throws from substring and ends binding in the catch at the bottom.
            String cDiasCierre=listaDocs.get(position).getPcDiasC();
            String cDiasReparto= listaDocs.get(position).getPcDiasR();

                // Closing days: a "1" paints the stripe red and any other character green, so
                // "0000011" gives five green and two red stripes.
                if (!cDiasCierre.substring(0,1).equals("1")) {
                    tvL.setBackgroundResource(R.drawable.degradado_verde);
                } else {tvL.setBackgroundResource(R.drawable.degradado_rojo);}

                if (!cDiasCierre.substring(1,2).equals("1")) {
                    tvM.setBackgroundResource(R.drawable.degradado_verde);
                } else {tvM.setBackgroundResource(R.drawable.degradado_rojo);}

                if (!cDiasCierre.substring(2,3).equals("1")) {
                    tvX.setBackgroundResource(R.drawable.degradado_verde);
                } else {tvX.setBackgroundResource(R.drawable.degradado_rojo);}

                if (!cDiasCierre.substring(3,4).equals("1")) {
                    tvJ.setBackgroundResource(R.drawable.degradado_verde);
                } else {tvJ.setBackgroundResource(R.drawable.degradado_rojo);}

                if (!cDiasCierre.substring(4,5).equals("1")) {
                    tvV.setBackgroundResource(R.drawable.degradado_verde);
                } else {tvV.setBackgroundResource(R.drawable.degradado_rojo);}

                if (!cDiasCierre.substring(5,6).equals("1")) {
                    tvS.setBackgroundResource(R.drawable.degradado_verde);
                } else {tvS.setBackgroundResource(R.drawable.degradado_rojo);}

                if (!cDiasCierre.substring(6,7).equals("1")) {
                    tvD.setBackgroundResource(R.drawable.degradado_verde);
                } else {tvD.setBackgroundResource(R.drawable.degradado_rojo);}



                // Delivery days use the opposite test: a "0" paints red and any other character
                // green, so "1111100" gives five green and two red stripes.
                if (!cDiasReparto.substring(0,1).equals("0")) {
                    tvL2.setBackgroundResource(R.drawable.degradado_verde);
                } else {tvL2.setBackgroundResource(R.drawable.degradado_rojo);}

                if (!cDiasReparto.substring(1,2).equals("0")) {
                    tvM2.setBackgroundResource(R.drawable.degradado_verde);
                } else {tvM2.setBackgroundResource(R.drawable.degradado_rojo);}

                if (!cDiasReparto.substring(2,3).equals("0")) {
                    tvX2.setBackgroundResource(R.drawable.degradado_verde);
                } else {tvX2.setBackgroundResource(R.drawable.degradado_rojo);}

                if (!cDiasReparto.substring(3,4).equals("0")) {
                    tvJ2.setBackgroundResource(R.drawable.degradado_verde);
                } else {tvJ2.setBackgroundResource(R.drawable.degradado_rojo);}

                if (!cDiasReparto.substring(4,5).equals("0")) {
                    tvV2.setBackgroundResource(R.drawable.degradado_verde);
                } else {tvV2.setBackgroundResource(R.drawable.degradado_rojo);}

                if (!cDiasReparto.substring(5,6).equals("0")) {
                    tvS2.setBackgroundResource(R.drawable.degradado_verde);
                } else {tvS2.setBackgroundResource(R.drawable.degradado_rojo);}

                if (!cDiasReparto.substring(6,7).equals("0")) {
                    tvD2.setBackgroundResource(R.drawable.degradado_verde);
                } else {tvD2.setBackgroundResource(R.drawable.degradado_rojo);}

            // Times are stored as four HHMM digits; "0830" after trim is shown as "Mñ: 08:30". A
            // non-empty value shorter than four characters throws and falls into the catch.
            if (!listaDocs.get(position).getPcManIN().trim().equals("")){
                tvManIni.setText("Mñ: "+listaDocs.get(position).getPcManIN().trim().substring(0,2)+":"+listaDocs.get(position).getPcManIN().trim().substring(2,4));
            } else {tvManIni.setText("");}

            if (!listaDocs.get(position).getPcManFI().trim().equals("")){
                // End times carry no prefix, so a morning window reads like "Mñ: 08:30" followed
                // by "13:00".
                tvManFin.setText(listaDocs.get(position).getPcManFI().trim().substring(0,2)+":"+listaDocs.get(position).getPcManFI().trim().substring(2,4));
            } else {tvManFin.setText("");}

            if (!listaDocs.get(position).getPcTarIN().trim().equals("")){
                tvTarIni.setText("Td: "+listaDocs.get(position).getPcTarIN().trim().substring(0,2)+":"+listaDocs.get(position).getPcTarIN().trim().substring(2,4));
            } else {tvTarIni.setText("");}

            if (!listaDocs.get(position).getPcTarFI().trim().equals("")){
                tvTarFin.setText(listaDocs.get(position).getPcTarFI().trim().substring(0,2)+":"+listaDocs.get(position).getPcTarFI().substring(2,4));
            } else {tvTarFin.setText("");}

            // A null, empty or "anyType{}" contact is shown as "(No vinculado)".
            if (listaDocs.get(position).getPcContacto()==null || listaDocs.get(position).getPcContacto().equals("") || listaDocs.get(position).getPcContacto().equals("anyType{}")) {
                tvContacto.setText("(No vinculado)");
            } else {tvContacto.setText(listaDocs.get(position).getPcContacto());}

            // The first phone row stays visible and reads "Sin telefono" when there is no number,
            // while phones 2 to 4 hide their whole row in that case.
            if (listaDocs.get(position).getPcTelf1()==null || listaDocs.get(position).getPcTelf1().equals("") || listaDocs.get(position).getPcTelf1().trim().equals("anyType{}")) {
                tvTelefono1.setText("Sin telefono");
            } else {
                tvTelefono1.setText(listaDocs.get(position).getPcTelf1());
            }

            if (listaDocs.get(position).getPcTelf2()==null || listaDocs.get(position).getPcTelf2().equals("") || listaDocs.get(position).getPcTelf2().trim().equals("anyType{}")) {
                tvTelefono2.setText("Sin telefono");
                lyTelefono2.setVisibility(View.GONE);
            } else {
                tvTelefono2.setText(listaDocs.get(position).getPcTelf2());
                lyTelefono2.setVisibility(View.VISIBLE);
            }

            if (listaDocs.get(position).getPcTelfE1()==null || listaDocs.get(position).getPcTelfE1().equals("") || listaDocs.get(position).getPcTelfE1().trim().equals("anyType{}")) {
                tvTelefono3.setText("Sin telefono");
                lyTelefono3.setVisibility(View.GONE);
            } else {
                tvTelefono3.setText(listaDocs.get(position).getPcTelfE1());
                lyTelefono3.setVisibility(View.VISIBLE);
            }

            if (listaDocs.get(position).getPcTelfE2()==null || listaDocs.get(position).getPcTelfE2().equals("") || listaDocs.get(position).getPcTelfE2().trim().equals("anyType{}")) {
                tvTelefono4.setText("Sin telefono");
                lyTelefono4.setVisibility(View.GONE);
            } else {
                tvTelefono4.setText(listaDocs.get(position).getPcTelfE2());
                lyTelefono4.setVisibility(View.VISIBLE);
            }

            // The tag records which address is on screen, "DE" for delivery and "DF" for fiscal;
            // the listener below reads it to decide which one to switch to, and the block further
            // down overwrites it with the real starting state.
            tvCambiaDir.setTag("DE");

            // Alterna entre la dirección de entrega (DE) y la fiscal (DF)
            tvCambiaDir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Switching to the delivery address while the fiscal one is shown. The
                    // background always shows the efecto_ drawable of the address the next tap
                    // would switch to: efecto_df while delivery is shown, efecto_de while fiscal
                    // is shown.
                    if (tvCambiaDir.getTag().equals("DF")) {
                        tvCambiaDir.setTag("DE");
                        view.setBackgroundResource(R.drawable.efecto_df);


                        // Address lines read "Sig/ Dom, Num", then "Cod - Pob", then "Pro"; with
                        // sample parts CL, Mayor, 5, 28001, Madrid and Madrid this gives "CL/
                        // Mayor, 5", "28001 - Madrid" and "Madrid".
                        tvDireccion1.setText(listaDocs.get(position).getPcDENSig()+"/ "+listaDocs.get(position).getPcDENDom()+", "+listaDocs.get(position).getPcDENNum());
                        tvDireccion2.setText(listaDocs.get(position).getPcDENCod()+" - "+listaDocs.get(position).getPcDENPob());
                        tvDireccion3.setText(listaDocs.get(position).getPcDENPro());

                    } else {
                        tvCambiaDir.setTag("DF");
                        view.setBackgroundResource(R.drawable.efecto_de);

                        tvDireccion1.setText(listaDocs.get(position).getPcDIFSig()+"/ "+listaDocs.get(position).getPcDIFDom()+", "+listaDocs.get(position).getPcDIFNum());
                        tvDireccion2.setText(listaDocs.get(position).getPcDIFCod()+" - "+listaDocs.get(position).getPcDIFPob());
                        tvDireccion3.setText(listaDocs.get(position).getPcDIFPro());

                    }
                }
            });



            // The delivery address is shown only when all six of its parts, including the number,
            // are present; if any is empty or "anyType{}", the fiscal address is shown and the
            // toggle is tagged "DF" instead.
            if (listaDocs.get(position).getPcDENSig().equals("") || listaDocs.get(position).getPcDENSig().equals("anyType{}") || listaDocs.get(position).getPcDENDom().equals("") || listaDocs.get(position).getPcDENDom().equals("anyType{}") || listaDocs.get(position).getPcDENNum().equals("") || listaDocs.get(position).getPcDENNum().equals("anyType{}")
                    || listaDocs.get(position).getPcDENPob().equals("") || listaDocs.get(position).getPcDENPob().equals("anyType{}") || listaDocs.get(position).getPcDENPro().equals("") || listaDocs.get(position).getPcDENPro().equals("anyType{}")
                    || listaDocs.get(position).getPcDENCod().equals("") || listaDocs.get(position).getPcDENCod().equals("anyType{}")){

                tvDireccion1.setText(listaDocs.get(position).getPcDIFSig()+"/ "+listaDocs.get(position).getPcDIFDom()+", "+listaDocs.get(position).getPcDIFNum());
                tvDireccion2.setText(listaDocs.get(position).getPcDIFCod()+" - "+listaDocs.get(position).getPcDIFPob());
                tvDireccion3.setText(listaDocs.get(position).getPcDIFPro());

                tvCambiaDir.setTag("DF");
                tvCambiaDir.setBackgroundResource(R.drawable.efecto_de);

            } else {

                tvDireccion1.setText(listaDocs.get(position).getPcDENSig()+"/ "+listaDocs.get(position).getPcDENDom()+", "+listaDocs.get(position).getPcDENNum());
                tvDireccion2.setText(listaDocs.get(position).getPcDENCod()+" - "+listaDocs.get(position).getPcDENPob());
                tvDireccion3.setText(listaDocs.get(position).getPcDENPro());

                tvCambiaDir.setTag("DE");
                tvCambiaDir.setBackgroundResource(R.drawable.efecto_df);
            }

            // Documents of type "P" show only their number; other types add the line count, as in
            // "A123  (4 Lins.)".
            if (listaDocs.get(position).getPcTip().equalsIgnoreCase("P")) {
                tvDoc.setText(listaDocs.get(position).getPcNum());
            } else {
                tvDoc.setText(listaDocs.get(position).getPcNum()+"  ("+listaDocs.get(position).getPiLins()+" Lins.)");
            }

            tvNomF.setText(listaDocs.get(position).getPcNoC());
            tvNomC.setText("("+listaDocs.get(position).getPcNoF()+")");
            // The amount is printed with String.valueOf, so 12.5 shows as "12.5 €" with no fixed
            // decimals.
            tvImp.setText(String.valueOf(listaDocs.get(position).getPdImp())+" €");
            // Client code plus a three-digit zero-padded number: 7 becomes "C01/007", while values
            // above 999 print in full.
            tvCodCli.setText(listaDocs.get(position).getPcCli()+"/"+String.format(Locale.getDefault(),"%03d",(listaDocs.get(position).getPiDev())));


            // Hidden on every bind and shown again further down only for non-"P" documents that
            // have collections, so a recycled row does not keep the button.
            btnCobrar.setVisibility(View.GONE);

            btnMapa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the position and this row's address toggle are stored in fields before
                    // Hilo starts, because CargaDireccion, run in the background, reads the
                    // toggle's tag to choose between the delivery and fiscal address.
                    piseleccionado = position;
                    DocAdapterS.this.tvCambiaDir = tvCambiaDir;
                    // A fresh task is created on every tap, since an AsyncTask instance can be
                    // executed only once.
                    new Hilo().execute();
                }
            });


            btnObs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogoObservaciones("Observaciones "+listaDocs.get(position).getPcNum(),listaDocs.get(position));

                }
            });

            // The observations button shows when at least one of the three observation fields
            // holds real text, and is hidden only when all three are empty or "anyType{}".
            if (listaDocs.get(position).getPcObservacion1().equals("") || listaDocs.get(position).getPcObservacion1().equals("anyType{}")) {
                 if (listaDocs.get(position).getPcObservacion2().equals("") || listaDocs.get(position).getPcObservacion2().equals("anyType{}")) {
                     if (listaDocs.get(position).getPcObservacion3().equals("") || listaDocs.get(position).getPcObservacion3().equals("anyType{}")) {
                         btnObs.setVisibility(View.GONE);
                     } else {btnObs.setVisibility(View.VISIBLE);}
                 } else {  btnObs.setVisibility(View.VISIBLE); }
            } else {  btnObs.setVisibility(View.VISIBLE); }

            // The address toggle is pointless when both addresses match, so it is hidden in that
            // case.
            if (CompruebaDirecciones(listaDocs.get(position))) {
                tvCambiaDir.setVisibility(View.GONE);
            } else {tvCambiaDir.setVisibility(View.VISIBLE);}


            // Each phone row dials its own number, trimmed, and only when it is non-null,
            // non-empty and not "anyType{}"; otherwise a tap does nothing.
            lyTelefono1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listaDocs.get(position).getPcTelf1() != null) {
                        if (!listaDocs.get(position).getPcTelf1().equals("")) {
                            if (!listaDocs.get(position).getPcTelf1().trim().equals("anyType{}")) {
                                llamar(listaDocs.get(position).getPcTelf1().trim());
                            }
                        }
                    }
                }
            });

            lyTelefono2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listaDocs.get(position).getPcTelf2() != null) {
                        if (!listaDocs.get(position).getPcTelf2().equals("")) {
                            if (!listaDocs.get(position).getPcTelf2().trim().equals("anyType{}")) {
                                llamar(listaDocs.get(position).getPcTelf2().trim());
                            }
                        }
                    }
                }
            });

            lyTelefono3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listaDocs.get(position).getPcTelfE1() != null) {
                        if (!listaDocs.get(position).getPcTelfE1().equals("")) {
                            if (!listaDocs.get(position).getPcTelfE1().trim().equals("anyType{}")) {
                                llamar(listaDocs.get(position).getPcTelfE1().trim());
                            }
                        }
                    }
                }
            });

            lyTelefono4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listaDocs.get(position).getPcTelfE2() != null) {
                        if (!listaDocs.get(position).getPcTelfE2().equals("")) {
                            if (!listaDocs.get(position).getPcTelfE2().trim().equals("anyType{}")) {
                                llamar(listaDocs.get(position).getPcTelfE2().trim());
                            }
                        }
                    }
                }
            });





                btnEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        piseleccionado = position;
                        // EnviarEmail only starts the request; the file and email screen come
                        // later from FinalCorrectoPDF, which finds the document again through
                        // piseleccionado.
                        EnviarEmail(listaDocs.get(position));
                    }
                });

                btnPDF.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        piseleccionado = position;
                        VerDocumento(listaDocs.get(position));
                    }
                });


                btnModCli.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // MdShared.TestVersion decides whether client editing is allowed; when it
                        // returns false the user gets a warning and no screen opens.
                        if (MdShared.TestVersion(activity.getApplicationContext())) {
                            piseleccionado = position;
                            ModiCli(piseleccionado);
                        } else {
                            Aviso("AVISO","Proceso incompatible con versión Progress 10.2.\nPongase en contacto con Ejemplosoft.");
                        }
                    }
                });



                btnCambiaDoc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        piseleccionado = position;
                        // The truck screen receives the current truck, the row position and the
                        // document, and its result comes back to the host activity under request
                        // code 500, not to this adapter.
                        Intent intent = new Intent(activity, FrmCamiones.class);
                        Bundle bundle = new Bundle();

                        bundle.putInt("camion", piCamion);
                        bundle.putInt("seleccion", piseleccionado);
                        bundle.putParcelable("documento", listaDocs.get(position));

                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, 500);
                    }
                });

                btnModificar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Settings are reloaded first because this resets plMod and pcLicencia
                        // before the checks below.
                        leeParametros();

                        if (MdShared.TestVersion(activity.getApplicationContext())) {
                            piseleccionado = position;

                            // A type "N" document turns plMod on even on the server where
                            // leeParametros turned it off; for example type "N" there still
                            // reaches RecargaMod, while type "A" gets "Modificación no
                            // parametrada."
                            if (!plMod) {
                                if (listaDocs.get(position).getPcTip().equals("N")) {
                                    plMod=true;
                                }
                            }

                            // Invoices of type "F" can be modified only when the stored licence is
                            // "DSM" and plMod is true; every other type needs only plMod.
                            if (listaDocs.get(position).getPcTip().equals("F") ) {
                                if (!pcLicencia.equals("DSM")) {
                                    Aviso("AVISO","No se pueden modificar facturas.");
                                } else {
                                    if (plMod) {
                                        FrmDocumentos.RecargaMod(activity,listaDocs.get(position),false);

                                    }else {
                                        Aviso("AVISO","Modificación no parametrada.");
                                    }
                                }
                            } else {
                                if (plMod) {
                                    FrmDocumentos.RecargaMod(activity,listaDocs.get(position),false);
                                }else {
                                    Aviso("AVISO","Modificación no parametrada.");
                                }
                            }





                        } else {
                            Aviso("AVISO","Proceso incompatible con versión Progress 10.2.\nPongase en contacto con Ejemplosoft.");
                        }
                    }
                });


                // Type "P" documents get their own background and never show the collect button;
                // other types show it only when isPlTieneCob is true, and tapping it filters
                // FrmDocumentos by the trimmed client code.
                if (listaDocs.get(position).getPcTip().equalsIgnoreCase("P")) {
                    vi.setBackgroundResource(R.drawable.degradado_cob);
                } else {
                    if (listaDocs.get(position).isPlTieneCob()) {
                        btnCobrar.setVisibility(View.VISIBLE);
                        btnCobrar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                FrmDocumentos.filtrarCobros(listaDocs.get(position).getPcCli().trim());

                            }
                        });
                    }
                    vi.setBackgroundResource(R.drawable.degradado_docs);
                }

        } catch (Exception er) {
            // Any failure while binding, such as a short day string or a null field, shows the
            // exception text in a toast and returns the row as far as it had been bound.
            Toast.makeText(activity, er+"",Toast.LENGTH_SHORT).show();
            System.out.println(er.getMessage());
        }

        return vi;
    }

    public void DialogoObservaciones(String cTitu, Documento oDoc) {

        // The previous dialog held in the shared slot is closed first so two dialogs never stack
        // on screen.
        if (customDialog != null) {
            customDialog.dismiss();
        }

        customDialog = new Dialog(activity, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the accept button closes the dialog.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_observaciones);

        TextView tvTitu =customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        Button btAceptar = customDialog.findViewById(R.id.btAceptar);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout linearLayout2 = customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

        EditText etObservaciones = customDialog.findViewById(R.id.etObservaciones);

        // Up to three observations are joined in order, skipping empty or "anyType{}" ones; only
        // the third has no trailing newline, so "A", empty and "C" become "A\nC".
        if  (!oDoc.getPcObservacion1().equals("") && !oDoc.getPcObservacion1().equals("anyType{}")) {etObservaciones.setText(oDoc.getPcObservacion1()+"\n");}
        if  (!oDoc.getPcObservacion2().equals("") && !oDoc.getPcObservacion2().equals("anyType{}")) {etObservaciones.setText(etObservaciones.getText().toString()+oDoc.getPcObservacion2()+"\n");}
        if  (!oDoc.getPcObservacion3().equals("") && !oDoc.getPcObservacion3().equals("anyType{}")) {etObservaciones.setText(etObservaciones.getText().toString()+oDoc.getPcObservacion3());}


        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        customDialog.show();

    }

    // Indica si la dirección de entrega coincide con la fiscal
    private boolean CompruebaDirecciones(Documento oDoc) {
        // All six parts are compared after trimming and ignoring case, so "cl " equals "CL". The
        // single & evaluates every comparison, and a null part throws here.
        boolean lMismaDir=false;

        if (oDoc.getPcDENSig().trim().equalsIgnoreCase(oDoc.getPcDIFSig().trim()) & oDoc.getPcDENDom().trim().equalsIgnoreCase(oDoc.getPcDIFDom().trim()) &
            oDoc.getPcDENNum().trim().equalsIgnoreCase(oDoc.getPcDIFNum().trim()) & oDoc.getPcDENPob().trim().equalsIgnoreCase(oDoc.getPcDIFPob().trim()) &
            oDoc.getPcDENPro().trim().equalsIgnoreCase(oDoc.getPcDIFPro().trim()) & oDoc.getPcDENCod().trim().equalsIgnoreCase(oDoc.getPcDIFCod().trim())) {
            lMismaDir=true;
        }

        return lMismaDir;

    }

    private void llamar(String phoneNo) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        String dial = "tel:" + phoneNo;
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(dial)));
    }

    /**
     * Reads the web-service address, company, branch and licence from the "parametros" preferences
     * and decides whether document modification is allowed.
     */
    private void leeParametros() {
        try {
            SharedPreferences prefe = activity.getSharedPreferences("parametros", Context.MODE_PRIVATE);
            pcShURL= "http://"+ prefe.getString("urlExterna","")+":"+ prefe.getString("puertoWS","") + prefe.getString("nombreWS","/wsa/wsa1");
            pcShEmpresa = prefe.getString("empresa","");
            pcShDelegacion = prefe.getString("delegacion","");
            pcLicencia = prefe.getString("licencia","");
            // Modification is allowed by default and turned off only for the single host and port
            // pair checked below.
            plMod=true;
            // En este servidor no se permite modificar documentos
            if (prefe.getString("urlExterna","").equals("203.0.113.22") && prefe.getString("puertoWS","").equals("8840")) {
                plMod=false;
            }

        } catch (Exception er) {
            // On failure the message is shown in a toast and the fields keep whatever values they
            // already had.
            Toast.makeText(activity,"leeParametros() "+er.getMessage(),Toast.LENGTH_LONG).show();
            System.out.println(er.getMessage());
        }
    }

    @Override
    public void FinalCorrectoPDF(String pcWSPDF) {

        progress.dismiss();

        String html = "<!DOCTYPE html>"+
                "<html>"+
                "<body bgcolor=\"#b4b4b4\">"+
                "<img src=\"data:image/png;base64,"+pcWSPDF+"\" hspace=10 vspace=10>"+
                "<br>";

        File dir = new File(activity.getExternalFilesDir(null)+"/"+"MiBaseDeDatos/PDF/");
        if (!dir.exists()) {
            System.out.println("creando directorio: "+"MiBaseDeDatos");
            // mkdirs also creates the missing parent folders of the PDF directory.
            dir.mkdirs();
        }

        // The file name comes from the document at piseleccionado, so sending the same document
        // again overwrites the earlier file.
        loFilePDF = new File(activity.getExternalFilesDir(null)+"/"+"MiBaseDeDatos/PDF/"+listaDocs.get(piseleccionado).getPcNum()+".pdf");

        try (FileOutputStream fos = new FileOutputStream(loFilePDF)) {
            // The basic Base64 decoder rejects characters outside its alphabet, line breaks
            // included; any exception here is only printed.
            byte[] image = Base64.getDecoder().decode(pcWSPDF);
            fos.write(image);
            System.out.println("PDF File Saved");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (loFilePDF.exists()) {
            Intent intent = new Intent(activity, FrmEnvioEmail.class);
            Bundle bundle = new Bundle();

            bundle.putString("PDF",loFilePDF.getAbsolutePath());
            bundle.putParcelable("Documento", listaDocs.get(piseleccionado));
            // The email screen is told it may delete the file afterwards.
            bundle.putBoolean("borrar",true);

            intent.putExtras(bundle);

            activity.startActivity(intent);
        }

    }

    /**
     * Error callback from WSLeeDocPDF; it only closes the progress dialog and does not show the
     * message passed in.
     */
    @Override
    public void FinalErrorPDF(String cMEnsaje) {
        progress.dismiss();

    }

    /**
     * Shows a modal message with a single accept button; a blank title is replaced by a fixed
     * default title.
     */
    public void Aviso(String cTitu, String cMensaje){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Ejemplosoft)");
        } else {
            builder.setTitle(cTitu);
        }

        builder.setMessage(cMensaje);
        builder.setCancelable(false);

        builder.setNeutralButton(
                "Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();

                        // Accepting clears the pending delete flag and the selected document so
                        // the next action starts without them.
                        if (plBorraDoc) {
                            plBorraDoc = false;
                            piDocSelecc=-1;
                        }

                    }
                });


        AlertDialog dialog1 = builder.create();
        dialog1.show();
    }

    /**
     * Builds the address text for the geocoding query from the delivery or the fiscal parts,
     * chosen by the tag of the toggle stored by the map button. Missing parts set plFaltanDatos
     * and return an empty string.
     */
    private String CargaDireccion(Documento oDoc) {

        plFaltanDatos=false;

        String cDireccion="";

        if (tvCambiaDir.getTag().equals("DE")) {

            // Only type, street, town, province and postal code are required here; the street
            // number is not checked, so "anyType{}" in it is later stripped to nothing.
            if (!oDoc.getPcDENSig().equals("") && !oDoc.getPcDENSig().equals("anyType{}") && !oDoc.getPcDENDom().equals("") && !oDoc.getPcDENDom().equals("anyType{}") &&
                    !oDoc.getPcDENPob().equals("") && !oDoc.getPcDENPob().equals("anyType{}") && !oDoc.getPcDENPro().equals("") && !oDoc.getPcDENPro().equals("anyType{}") &&
                    !oDoc.getPcDENCod().equals("") && !oDoc.getPcDENCod().equals("anyType{}")) {

                // Ten two-letter street type codes become words; an unlisted code adds nothing and
                // the text starts directly with the street name.
                if (oDoc.getPcDENSig().equalsIgnoreCase("CL")) {
                    cDireccion = cDireccion +"Calle_";
                } else if (oDoc.getPcDENSig().equalsIgnoreCase("PZ")) {
                    cDireccion = cDireccion + "Plaza_";
                } else if (oDoc.getPcDENSig().equalsIgnoreCase("AV")) {
                    cDireccion = cDireccion + "Avenida_";
                } else if (oDoc.getPcDENSig().equalsIgnoreCase("PG")) {
                    cDireccion = cDireccion + "Poligono_";
                } else if (oDoc.getPcDENSig().equalsIgnoreCase("TR")) {
                    cDireccion = cDireccion + "Travesia_";
                } else if (oDoc.getPcDENSig().equalsIgnoreCase("CR")) {
                    cDireccion = cDireccion + "Carretera_";
                } else if (oDoc.getPcDENSig().equalsIgnoreCase("PS")) {
                    cDireccion = cDireccion + "Paseo_";
                } else if (oDoc.getPcDENSig().equalsIgnoreCase("CM")) {
                    cDireccion = cDireccion + "Camino_";
                } else if (oDoc.getPcDENSig().equalsIgnoreCase("AT")) {
                    cDireccion = cDireccion + "Autopista_";
                } else if (oDoc.getPcDENSig().equalsIgnoreCase("GL")) {
                    cDireccion = cDireccion + "Glorieta_";
                }

                cDireccion = cDireccion +oDoc.getPcDENDom()+"_";
                cDireccion = cDireccion +oDoc.getPcDENNum()+"_";
                cDireccion = cDireccion +oDoc.getPcDENCod()+",";
                cDireccion = cDireccion +oDoc.getPcDENPob()+",";
                cDireccion = cDireccion +oDoc.getPcDENPro();

                // Only spaces are replaced; with CL, "Gran Via", 12, 28013, Madrid and Madrid the
                // result is "Calle_Gran_Via_12_28013,Madrid,Madrid".
                cDireccion = cDireccion.replace(" ", "_");

            } else {
                plFaltanDatos = true;
            }

        } else {

            if (!oDoc.getPcDIFSig().equals("") && !oDoc.getPcDIFSig().equals("anyType{}") && !oDoc.getPcDIFDom().equals("") && !oDoc.getPcDIFDom().equals("anyType{}") &&
                    !oDoc.getPcDIFPob().equals("") && !oDoc.getPcDIFPob().equals("anyType{}") && !oDoc.getPcDIFPro().equals("") && !oDoc.getPcDIFPro().equals("anyType{}") &&
                    !oDoc.getPcDIFCod().equals("") && !oDoc.getPcDIFCod().equals("anyType{}")) {

                if (oDoc.getPcDIFSig().equalsIgnoreCase("CL")) {
                    cDireccion = cDireccion +"Calle_";
                } else if (oDoc.getPcDIFSig().equalsIgnoreCase("PZ")) {
                    cDireccion = cDireccion + "Plaza_";
                } else if (oDoc.getPcDIFSig().equalsIgnoreCase("AV")) {
                    cDireccion = cDireccion + "Avenida_";
                } else if (oDoc.getPcDIFSig().equalsIgnoreCase("PG")) {
                    cDireccion = cDireccion + "Poligono_";
                } else if (oDoc.getPcDIFSig().equalsIgnoreCase("TR")) {
                    cDireccion = cDireccion + "Travesia_";
                } else if (oDoc.getPcDIFSig().equalsIgnoreCase("CR")) {
                    cDireccion = cDireccion + "Carretera_";
                } else if (oDoc.getPcDIFSig().equalsIgnoreCase("PS")) {
                    cDireccion = cDireccion + "Paseo_";
                } else if (oDoc.getPcDIFSig().equalsIgnoreCase("CM")) {
                    cDireccion = cDireccion + "Camino_";
                } else if (oDoc.getPcDIFSig().equalsIgnoreCase("AT")) {
                    cDireccion = cDireccion + "Autopista_";
                } else if (oDoc.getPcDIFSig().equalsIgnoreCase("GL")) {
                    cDireccion = cDireccion + "Glorieta_";
                }

                cDireccion = cDireccion +oDoc.getPcDIFDom()+"_";
                cDireccion = cDireccion +oDoc.getPcDIFNum()+"_";
                cDireccion = cDireccion +oDoc.getPcDIFCod()+",";
                cDireccion = cDireccion +oDoc.getPcDIFPob()+",";
                cDireccion = cDireccion +oDoc.getPcDIFPro();

                cDireccion = cDireccion.replace(" ", "_");

            } else {
                plFaltanDatos = true;
            }

        }

        // Strips "anyType{}" left in the unchecked number, so a missing number turns
        // "…Via_anyType{}_28013" into "…Via__28013".
        cDireccion = cDireccion.replace("anyType{}","");

        return cDireccion;
    }


    /**
     * Opens FrmMapa with the coordinates, a readable address and a client label such as "(C01)
     * name".
     */
    private void CargaUbicacion(double []coordenadas, Documento oDoc) {

            Intent intent = new Intent(activity, FrmMapa.class);
            Bundle bundle = new Bundle();
            bundle.putDouble("latitud",coordenadas[0]);
            bundle.putDouble("longitud",coordenadas[1]);

            String cDireccion ="";

            // Unlike CargaDireccion, the readable address ignores the toggle: it uses the delivery
            // address when all six parts are present and the fiscal one otherwise, formatted as
            // "Sig Dom Num,Pob,España,Cod".
            if (oDoc.getPcDENSig().equals("") || oDoc.getPcDENSig().equals("anyType{}") || oDoc.getPcDENDom().equals("") || oDoc.getPcDENDom().equals("anyType{}") || oDoc.getPcDENNum().equals("") || oDoc.getPcDENNum().equals("anyType{}") ||
                    oDoc.getPcDENPob().equals("") || oDoc.getPcDENPob().equals("anyType{}") || oDoc.getPcDENPro().equals("") || oDoc.getPcDENPro().equals("anyType{}") ||
                    oDoc.getPcDENCod().equals("") || oDoc.getPcDENCod().equals("anyType{}")) {
                cDireccion= oDoc.getPcDIFSig()+" "+oDoc.getPcDIFDom()+" "+oDoc.getPcDIFNum()+","+oDoc.getPcDIFPob()+",España,"+oDoc.getPcDIFCod();
            } else {
                cDireccion= oDoc.getPcDENSig()+" "+oDoc.getPcDENDom()+" "+oDoc.getPcDENNum()+","+oDoc.getPcDENPob()+",España,"+oDoc.getPcDENCod();
            }

            bundle.putString("direccion",cDireccion);

            bundle.putString("cliente","("+oDoc.getPcCli().trim()+") "+oDoc.getPcNoF());
            intent.putExtras(bundle);
            activity.startActivity(intent);
    }


    /**
     * Returns latitude and longitude from results[0].geometry.location, so
     * {"results":[{"geometry":{"location":{"lat":40.4,"lng":-3.7}}}]} gives [40.4, -3.7]. A
     * missing "results" key, an empty array or a missing nested key returns null.
     */
    protected double[] getCoordenadas(JSONObject result) {

        double coordenadas[] = new double[2];

        if(result.has("results")) {
            try {
                JSONArray resultados = result.getJSONArray("results");
                if(resultados.length()>0) {
                    JSONObject localizacion = resultados.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
                    coordenadas[0] = localizacion.getDouble("lat");
                    coordenadas[1] = localizacion.getDouble("lng");
                    return coordenadas;
                } else return null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * Opens FrmVerDocumento with the document passed as a Parcelable.
     */
    private void VerDocumento(Documento oDoc) {
        Intent intent = new Intent(activity, FrmVerDocumento.class);
        Bundle bundle  = new Bundle();

        bundle.putParcelable("documento",oDoc);

        intent.putExtras(bundle);
        activity.startActivity(intent);

    }

    /**
     * Passes the client code, its number, the first two phones, both day strings and the four time
     * values to the client editing screen.
     */
    private void ModiCli(int position) {
        Intent intent = new Intent(activity, FrmModiCli.class);
        Bundle bundle  = new Bundle();

        bundle.putString("pcCli",listaDocs.get(position).getPcCli());
        bundle.putInt("piDe",listaDocs.get(position).getPiDev());
        bundle.putString("tlf1",listaDocs.get(position).getPcTelf1());
        bundle.putString("tlf2",listaDocs.get(position).getPcTelf2());
        bundle.putString("diasC",listaDocs.get(position).getPcDiasC());
        bundle.putString("diasR",listaDocs.get(position).getPcDiasR());
        bundle.putString("manI",listaDocs.get(position).getPcManIN());
        bundle.putString("manF",listaDocs.get(position).getPcManFI());
        bundle.putString("tarI",listaDocs.get(position).getPcTarIN());
        bundle.putString("tarF",listaDocs.get(position).getPcTarFI());
        intent.putExtras(bundle);
        activity.startActivity(intent);

    }

    private void EnviarEmail(Documento oDoc) {
        String cSer="";
        String cSerAlb="";
        String cNum ="";
        String cTipo="";

        int iCen=0,iCenAlb=0;
        int iTer=0,iTerAlb=0;
        int iEje=0,iEjeAlb=0;

        float dNum=0;
        float dNumAlb=0;

        // Settings must be loaded before building the request; empresa and delegacion go through
        // Integer.parseInt, so a non-numeric or empty value throws NumberFormatException after the
        // progress dialog is already shown.
        leeParametros();

        progress = new ProgressDialog(activity);
        progress.setTitle("Conectando Web Service");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();

        // cPro stays "F" except for type "N" documents.
        String cPro="F";

        // Type "A" fills the …Alb set of identifiers and zeroes the others; "F" fills the main set
        // and zeroes the …Alb set; "N" does the same as "F" but sends cPro "N". Any other type
        // sends every identifier as zero or empty.
        switch (oDoc.getPcTip()) {
            case "A":
                cTipo="A";

                iCen=0;
                iTer=0;
                iEje=0;
                dNum=0;
                cSer="";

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
                iEje=oDoc.getPiEje();
                cSer=oDoc.getPcSer();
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
                cPro="N";

                iCen=oDoc.getPiCen();
                iTer=oDoc.getPiTer();
                iEje=oDoc.getPiEje();
                cSer=oDoc.getPcSer();
                dNum=oDoc.getPdNum();

                iCenAlb=0;
                iTerAlb=0;
                iEjeAlb=0;
                cSerAlb="";
                dNumAlb=0;
                cNum=oDoc.getPcNum();

                break;
        }

        WSLeeDocPDF wsRD =new WSLeeDocPDF(pcShURL,activity,cTipo,cPro,
                Integer.parseInt(pcShEmpresa),Integer.parseInt(pcShDelegacion),
                oDoc.getPcCli(),
                oDoc.getPiDin(), oDoc.getPiAge(), oDoc.getPcFechaDoc(), iEje,cSer,iCen,iTer,dNum,
                iEjeAlb,cSerAlb,iCenAlb,iTerAlb, dNumAlb, cNum);

        // The callback must be registered before execute so that FinalCorrectoPDF or FinalErrorPDF
        // reaches this adapter.
        wsRD.respuestaWS = this;
        wsRD.execute();

    }



    /**
     * Shows an option dialog with two labelled radio buttons visible and the third and fourth
     * hidden. Accept turns the checked button into pcOpci and passes the document to
     * OpcionDialogo, while exit sets "0" and passes null.
     */
    public void DialogoOpcion(String cTitu, String cMensaje, Documento oDoc) {


        customDialog = new Dialog(activity, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_opcion);

        TextView tvTitu =customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        this.rb1 = customDialog.findViewById(R.id.rb1);
        this.rb2 = customDialog.findViewById(R.id.rb2);
        this.rb3 = customDialog.findViewById(R.id.rb3);
        this.rb4 = customDialog.findViewById(R.id.rb4);
        this.rb1.setText("Modificaciar documento");
        this.rb2.setText("Gestión de envases");
            this.rb3.setText("PAGADO documento");
            this.rb4.setText("");
            this.rb3.setVisibility(View.GONE);
            this.rb4.setVisibility(View.GONE);

        // The first enabled option is preselected so accepting right away picks a valid choice.
        if (rb1.isEnabled()) {
            rb1.setChecked(true);
        } else {
            if (rb2.isEnabled()) {
                rb2.setChecked(true);
            }
        }

        LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);
        lybtAcep.setVisibility(View.VISIBLE);



        Button btAceptar = customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If no button is checked, pcOpci keeps the value from the previous use of the
                // dialog.
                if (rb1.isChecked()) {
                    pcOpci ="1";
                }
                if (rb2.isChecked()) {
                    pcOpci ="2";
                }
                if (rb3.isChecked()) {
                    pcOpci ="3";
                }
                if (rb4.isChecked()) {
                    pcOpci ="4";
                }
                customDialog.dismiss();
                OpcionDialogo(oDoc);
            }
        });

        Button btSalir = customDialog.findViewById(R.id.btSalir);
        btSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pcOpci ="0";
                customDialog.dismiss();
                OpcionDialogo(null);
            }
        });

        customDialog.show();

    }

    private void OpcionDialogo(Documento oDoc) {
        // Options "1" and "2" both reload the document for modification through
        // FrmDocumentos.RecargaMod; "0", "3" and "4" do nothing.
        if (pcOpci.trim().equals("1")) { FrmDocumentos.RecargaMod(activity,oDoc,false); }
        if (pcOpci.trim().equals("2")) { FrmDocumentos.RecargaMod(activity,oDoc,false); }
    }

    /**
     * Geocodes the selected document's address. The HTTP request runs in doInBackground and the
     * result is handled in onPostExecute on the UI thread, which opens the map or shows an error.
     */
    private class Hilo extends AsyncTask<String,Integer,Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... params) {

            // Query to the Google geocoding service: the parameter string from MdShared comes
            // first, then the address built by CargaDireccion, which also sets plFaltanDatos.
            String apiRequest = "https://maps.googleapis.com/maps/api/geocode/json?" + MdShared.API_GEOLOCALIZA;
            apiRequest += "&address="+CargaDireccion(listaDocs.get(piseleccionado));

            // With an incomplete address no request is made, and onPostExecute reports missing
            // data.
            if (!plFaltanDatos) {

                StringBuilder stringBuilder = new StringBuilder();
                try {
                    HttpGet httpget = new HttpGet(apiRequest);
                    HttpClient client = new DefaultHttpClient();
                    HttpResponse response;

                    response = client.execute(httpget);
                    HttpEntity entity = response.getEntity();
                    InputStream stream = entity.getContent();
                    int b;
                    BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                    // The response is read one character at a time. On a network error the builder
                    // stays empty, parsing fails, jsonObject stays an empty object, and
                    // getCoordenadas returns null, so the user sees the "No se ha podido
                    // localizar" message.
                    while ((b = br.read()) != -1) {
                        stringBuilder.append((char) b);
                    }
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                }

                // Reset before parsing so a failed parse cannot leave the previous row's response
                // in place.
                jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(stringBuilder.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // The flag is checked again on the UI thread because a missing address never fills
            // jsonObject for this run.
            if (!plFaltanDatos) {
                double coordenadas[] = getCoordenadas(jsonObject);
                if (coordenadas != null) CargaUbicacion(coordenadas,listaDocs.get(piseleccionado));
                else Aviso("ERROR","No se ha podido localizar la dirección del cliente.");
            } else {
                Aviso("ERROR","No se puede cargar la dirección del cliente debido a que faltan datos.");
            }

        }

    }
}
