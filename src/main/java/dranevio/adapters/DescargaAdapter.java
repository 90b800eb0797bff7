/*
 * Feeds a list of LinDescarga lines to a ListView, one item_lineasenv row per line. The row shows
 * description, article code, presentation number and quantity. getView reuses the recycled row
 * when Android passes one and inflates a new one otherwise. Aviso shows a modal message. When the
 * message is exactly "Documento modificado correctamente", it sets the static
 * FrmDocumentos.plResul flag.
 */
package dranevio.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import dranevio.app.FrmDocumentos;
import dranevio.app.R;
import dranevio.beans.LinDescarga;
import dranevio.beans.MdShared;

public class DescargaAdapter extends BaseAdapter
{

    //lista con todos los articulos...
    private ArrayList<LinDescarga> tmpDescarga;
    //activity
    private Activity activity;
    private int piSel;
    private String lcArt;
    private String pcShURL;
    private ProgressDialog progress;
    private String pcShEmpresa;
    private String pcShDelegacion;


    /**
     * The caller's list is kept by reference, not copied, so count and rows follow whatever that
     * list holds.
     */
    public DescargaAdapter(ArrayList<LinDescarga> _lineadesc, Activity a)
    {
        this.tmpDescarga = _lineadesc;
        this.activity = a;
    }

    public int getCount() {
        return tmpDescarga.size();
    }

    public Object getItem(int position) {
        return tmpDescarga.get(position);
    }

    /**
     * Every position reports id 0, so rows can only be told apart by position.
     */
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
            // A new row is inflated only when there is no recycled view to fill.
            if (convertView == null)
            {
                // item_lineasenv views (item_lineasenv.xml) are used to display the row
                // It is an XML layout file to display an item in the list
                LayoutInflater vi1 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vi1.inflate(R.layout.item_lineasenv, null);

                //ConvertView != null significa que el diseno de la lista puede ser reciclado...
            }

            LinDescarga oLin =tmpDescarga.get(position);

            // update the view using the customer object in a particular position
            TextView tvDes = vi.findViewById(R.id.tvDescripcion);
            TextView tvCantidad = vi.findViewById(R.id.tvCantidad);
            TextView lblCantidad = vi.findViewById(R.id.textView1);
            TextView tvcodigo = vi.findViewById(R.id.tvCodigo);
            TextView tvprese = vi.findViewById(R.id.tvpres);
            TextView lbCod = vi.findViewById(R.id.textView3);
            TextView lbPres = vi.findViewById(R.id.textView4);
            TextView lbCan = vi.findViewById(R.id.textView1);
            LinearLayout layout = vi.findViewById(R.id.fondo);

            //SETU LOS DATOS
            tvDes.setText(oLin.getPcDes());
            // Labels are made visible on every bind, because a recycled row keeps whatever state
            // it had before.
            lbCod.setVisibility(View.VISIBLE);
            lbPres.setVisibility(View.VISIBLE);
            lbCan.setVisibility(View.VISIBLE);

            tvDes.setTextColor(Color.parseColor("#000000"));
            tvcodigo.setText(oLin.getPcArt().trim());
            // The presentation number is formatted with the device locale, so the digits follow
            // that locale.
            tvprese.setText(String.format(Locale.getDefault(),"%d",oLin.getPiPrs()));


            tvCantidad.setText(MdShared.fFormataVer(oLin.getPdCan(),2));
            lblCantidad.setText("Cant.: ");

        }

        catch (Exception e)
        {// Error in creating row
            // A failure is only printed; the row is still returned, filled in up to the step that
            // failed.
            System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();
        }
        return vi;
    }

    public void Aviso(String cTitu,final String cMensaje)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A blank or whitespace-only title is replaced by the fixed default title.
        if (cTitu.trim().equals(""))
            builder.setTitle("Teradroid (Empresa Ejemplo)");
        else
            builder.setTitle(cTitu);
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog , int id){
                dialog.cancel();

                // Only this exact text sets the flag; any other message, even one differing in
                // case, leaves FrmDocumentos.plResul unchanged.
                if (cMensaje.equals("Documento modificado correctamente"))
                {
                    FrmDocumentos.plResul = true;

                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }



}
