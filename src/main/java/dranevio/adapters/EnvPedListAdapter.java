/*
 * Shows the envase lines of one Documento as green-backed item_lineasenv rows. It also acts as the
 * listener for two SOAP tasks. AnulaLinea shows a progress dialog, reads connection settings from
 * the "parametros" preferences and starts WSActuDoc for one line. When WSActuDoc returns "0", the
 * adapter starts WSLogGrabaInci to log the removal and shows a confirmation. The progress dialog
 * closes when that log call reports back. The progress field, lcArt and the connection fields are
 * shared state across these steps.
 */
package dranevio.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import dranevio.WebService.WSActuDoc;
import dranevio.WebService.WSLogGrabaInci;
import dranevio.app.FrmDocumentos;
import dranevio.app.R;
import dranevio.beans.Documento;
import dranevio.beans.LineaEnv;
import dranevio.beans.LineaVta;
import dranevio.beans.MdShared;
import dranevio.uti.ServicioGPS;

public class EnvPedListAdapter extends BaseAdapter implements WSActuDoc.AsyncResponse, WSLogGrabaInci.AsyncResponse
{

    //lista con todos los articulos...
    private ArrayList<LineaEnv> tmpLinEnv;
    private ArrayList<LineaVta> tmpLinVta;
    /**
     * The document whose keys are sent both to the update call and to the incident log.
     */
    private Documento loDoc;
    //activity
    private Activity activity;
    private int piSel;
    private String lcArt;
    private String pcShURL;
    private ProgressDialog progress;
    private String pcShEmpresa;
    private String pcShDelegacion;
    /**
     * Together with piCamion and piRepartidor, these values are used only when building the
     * incident log call.
     */
    private String pcFechaReparto;
    private int piCamion;
    private int piRepartidor;


    /**
     * The envase list is kept by reference and drives getCount and getView.
     */
    public EnvPedListAdapter(Documento oDoc,ArrayList<LineaEnv> _linEnv, Activity a,String _pcFechaReparto, int piCam, int piRep)
    {
        this.loDoc = oDoc;
        this.tmpLinEnv = _linEnv;
        this.activity = a;
        this.pcFechaReparto = _pcFechaReparto;
        this.piCamion = piCam;
        this.piRepartidor = piRep;
    }

    public int getCount() {
        return tmpLinEnv.size();
    }

    public Object getItem(int position) {
        return tmpLinEnv.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi=convertView;
        // convertView es el objeto View reciclado del que puede hacer use para mostrar el contenido
        try
        {
            if (convertView == null)
            {
                // item_lineasenv views (item_lineasenv.xml) are used to display the row
                // It is an XML layout file to display an item in the list
                LayoutInflater vi1 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vi1.inflate(R.layout.item_lineasenv, null);

                //ConvertView != null significa que el diseno de la lista puede ser reciclado...
            }

            LineaEnv tmpEnvase =tmpLinEnv.get(position);

                                // update the view using the customer object in a particular position
                            TextView tvDes = vi.findViewById(R.id.tvDescripcion);
                            TextView tvcantidad = vi.findViewById(R.id.tvCantidad);
                            TextView tvprecio = vi.findViewById(R.id.tvPrecio);
                            TextView tvcodigo = vi.findViewById(R.id.tvCodigo);
                            TextView tvprese = vi.findViewById(R.id.tvpres);
                            TextView lbCod = vi.findViewById(R.id.textView3);
                            TextView lbPres = vi.findViewById(R.id.textView4);
                            TextView lbCan = vi.findViewById(R.id.textView1);
                            TextView lbPre = vi.findViewById(R.id.textView2);


                            // Set on every bind so recycled rows also get the green gradient.
                            vi.setBackgroundResource(R.drawable.degradado_verdeclaro);


                            //SETU LOS DATOS
                            tvDes.setText(tmpEnvase.getcEnv());
                            lbCod.setVisibility(View.VISIBLE);
                            lbPres.setVisibility(View.VISIBLE);
                            lbCan.setVisibility(View.VISIBLE);
                            lbPre.setVisibility(View.VISIBLE);


                            tvDes.setTextColor(Color.parseColor("#000000"));
                            tvcodigo.setText(tmpEnvase.getcArt().trim());
                            tvprese.setText(String.format(Locale.getDefault(),"%d",tmpEnvase.getiPrs()));
                            tvcantidad.setText(MdShared.fFormataVer(tmpEnvase.getdEnt(),2));
                            tvprecio.setText(MdShared.fFormataVer(tmpEnvase.getdFia(),2));

                        }

                        catch (Exception e)
                        {// Error in creating row
                            // Errors are printed and the row is still returned, filled in only as
                            // far as binding got.
                            System.err.println("Error occured: " + e.getMessage());
                            e.printStackTrace();
                        }
                        return vi;
                    }

    /**
     * Order matters here. The progress dialog must exist before any callback dismisses it.
     * leeParametros must run before the URL and ids are used. lcArt is saved for the success
     * callback.
     */
    private void AnulaLinea(int iLin,int iSubl, String cArt)
    {
        progress = new ProgressDialog(activity);
        progress.setTitle("Conectando Web Service");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();

        //LEO LOS PARAMETROS DE USUARIO
        leeParametros();

        // Example: type "A" gives cTip "A" and cProceso "F"; type "N" gives cTip "F" and cProceso
        // "N"; any other type gives "F" for both.
        String cTip = "F";
        if (loDoc.getPcTip().equals("A"))
           cTip = "A";

        String cProceso = "F";
        if (loDoc.getPcTip().equals("N") )
         cProceso = "N";

        // Kept in a field because the log text is built later, in FinalCorrectoActuDoc.
        lcArt = cArt;
        //proceso WS
        WSActuDoc wsRD = new WSActuDoc(pcShURL, activity, cProceso,cTip,Integer.parseInt(pcShEmpresa),Integer.parseInt(pcShDelegacion),
                loDoc.getPiEje(),loDoc.getPcSer(),loDoc.getPiCen(),loDoc.getPiTer(),loDoc.getPdNum(),
                iLin,iSubl,"A",0.0,0.0 );
        // Routes the update result back to FinalCorrectoActuDoc or FinalErrorActuDoc on this
        // adapter.
        wsRD.respuestaWS = EnvPedListAdapter.this;
        wsRD.execute();
    }

    private void leeParametros()
    {
        try
        {
            //PARA TRABAJAR CON LOS PARAMETROS
            SharedPreferences prefe = activity.getSharedPreferences("parametros", Context.MODE_PRIVATE);
            this.pcShURL = "http://" + prefe.getString("urlExterna", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
            this.pcShEmpresa = prefe.getString("empresa","");
            this.pcShDelegacion = prefe.getString("delegacion","");

        } catch (Exception h) {
            // On failure a toast is shown and the fields keep their previous values.
            Toast.makeText(activity, "leeParametros() " + h.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //EL WEBSERVICE ESTA DEVOLVIENDO LOS RESULTADOS
          @Override
            public void FinalCorrectoActuDoc(String pcRes)
            {

                        // "0" means the line was removed. Then the progress dialog stays open
                        // until the log call below reports back.
                        if (pcRes.equals("0"))
                        {

                                   // Coordinates are read from ServicioGPS when the log call is
                                   // built and are sent with the incident.
                                   ServicioGPS gps = new ServicioGPS(activity);

                                    WSLogGrabaInci wsRD = new WSLogGrabaInci(pcShURL, activity, Integer.parseInt(pcShEmpresa), Integer.parseInt(pcShDelegacion),
                                            piCamion,piRepartidor,998,loDoc.getPiDev(),pcFechaReparto,"ARTICULO " + lcArt.trim() + " ELIMINADO", "C", "1", loDoc.getPcCli(), 0, 0,gps.getLongitude(), gps.getLatitude(),
                                            loDoc.getPiEje(), loDoc.getPcSer(),loDoc.getPiCen(),loDoc.getPiTer(), loDoc.getPdNum(), loDoc.getPcNum());

                                    // The log result comes back to FinalCorrectoGrabaInc or
                                    // FinalErrorGrabaInc, and both close the progress dialog.
                                    wsRD.respuestaWS = EnvPedListAdapter.this;
                                    wsRD.execute();

                            // The confirmation is shown right away, without waiting for the log
                            // call to finish.
                            Aviso("Aviso", "Documento modificado correctamente");
                        }
                        else
                        {
                            // Any code other than "0" closes the progress dialog. Only "1" and "2"
                            // also show a message; other codes close it silently.
                            progress.dismiss();
                            if (pcRes.equals("1"))
                            {
                                Aviso("ERROR", "No se ha encontrado la factura");
                            }
                            if (pcRes.equals("2"))
                            {
                                Aviso("ERROR", "No se ha encontrado la linea");
                            }
                        }


            }

            @Override
            public void FinalErrorActuDoc(String cMEnsaje)
            {
                // A transport or SOAP failure closes the progress dialog and shows the error text
                // as received.
                progress.dismiss();
                Aviso("ERROR", cMEnsaje);
            }

            /**
             * The dialog is modal and not cancelable, so it closes only through its Aceptar
             * button.
             */
            public void Aviso(String cTitu,final String cMensaje)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                if (cTitu.trim().equals(""))
                    builder.setTitle("Teradroid (Empresa Ejemplo)");
                else
                    builder.setTitle(cTitu);
                builder.setMessage(cMensaje);
                builder.setCancelable(false);
                builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog , int id){
                        dialog.cancel();


                        // Only this exact message sets the static FrmDocumentos.plResul flag,
                        // which tells that form the document changed.
                        if (cMensaje.equals("Documento modificado correctamente"))
                        {
                            FrmDocumentos.plResul = true;

                        }
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }

    @Override
    public void FinalCorrectoGrabaInc(String pcRes)
    {
        // Closing the dialog here ends the removal chain whatever the log call returned.
        progress.dismiss();
    }

    @Override
    public void FinalErrorGrabaInc(String cMEnsaje)
    {
        // A failed log call only closes the dialog; nothing is shown to the user.
        progress.dismiss();
    }

}
