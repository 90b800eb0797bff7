/*
 * Feeds a list view with one item_lineasenv row per LineaEnv in the list given to the constructor.
 * Each row shows the item's description, code, getiPrs number and two formatted amounts, and is
 * tinted by its getiSit value. getView runs for each visible row and reuses the row view the list
 * hands back. Aviso, separately, shows a modal message dialog on the same activity and can set
 * FrmDocumentos.plResul.
 */
package dranevio.adapters;

import android.app.Activity;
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
import dranevio.beans.LineaEnv;
import dranevio.beans.LineaVta;
import dranevio.beans.MdShared;

public class EnvasesAdapter extends BaseAdapter{
    private Activity activity;
    private ArrayList<LineaVta> 	tmpLinVta;
    private ArrayList<LineaEnv> tmpLinEnv;
    private int           piSel;
    private String        lcArt;
    private ProgressDialog progress;
    private              String            pcShURL, pcShEmpresa, pcShDelegacion;
    public EnvasesAdapter(ArrayList<LineaEnv> data, Activity a) {
        // The list is held by reference, not copied, so later changes to it show up the next time
        // the list view asks for rows.
        tmpLinEnv=data;
        activity = a;
    }

    @Override
    public int getCount() {
        return tmpLinEnv.size();
    }

    @Override
    public Object getItem(int position) {
        return tmpLinEnv.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so position is the only way to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            // A reused row already holds the inflated layout, so inflation happens only when the
            // list view has no row to recycle.
            if (convertView== null ) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.item_lineasenv, null);
            }
            LineaEnv tmpEnvase;
            tmpEnvase = tmpLinEnv.get(position);
            TextView tvDes=vi.findViewById(R.id.tvDescripcion);
            TextView tvCantidad=vi.findViewById(R.id.tvCantidad);
            TextView lblCantidad = vi.findViewById(R.id.textView1);
            TextView tvprecio=vi.findViewById(R.id.tvPrecio);
            TextView tvcodigo=vi.findViewById(R.id.tvCodigo);
            TextView tvprese=vi.findViewById(R.id.tvpres);
            TextView lbCod=vi.findViewById(R.id.textView3);
            TextView lbPres=vi.findViewById(R.id.textView4);
            TextView lbCan=vi.findViewById(R.id.textView1);
            TextView lblFia=vi.findViewById(R.id.textView2);
            LinearLayout fondo=vi.findViewById(R.id.fondo);
             tvDes.setText(tmpEnvase.getcEnv());
             // Visibility is set on every call because a reused row keeps whatever state its
             // previous item left on it.
             lbCod.setVisibility(View.VISIBLE);
             lbPres.setVisibility(View.VISIBLE);
             lbCan.setVisibility(View.VISIBLE);
             lblFia.setVisibility(View.VISIBLE);
             tvDes.setTextColor(Color.parseColor("#000000"));
              // Values 1, 0 and 2 pick the degradado_verdeclaro, degradado_amarilloclaro and
              // degradado_rojoclaro drawables; any other value sets no background, so a reused row
              // keeps the one from its previous item.
              if(tmpEnvase.getiSit()==1)
                vi.setBackgroundResource(R.drawable.degradado_verdeclaro);
              if(tmpEnvase.getiSit()==0)
                  vi.setBackgroundResource(R.drawable.degradado_amarilloclaro);
               if(tmpEnvase.getiSit()==2)
                   vi.setBackgroundResource(R.drawable.degradado_rojoclaro);
               tvcodigo.setText(tmpEnvase.getcArt().trim());
               // The %d format needs an integer value; anything else throws and ends in the catch
               // below.
               tvprese.setText(String.format(Locale.getDefault(),"%d",tmpEnvase.getiPrs())) ;
               // tvCantidad shows getdPre and tvprecio shows getdFia, both passed through
               // MdShared.fFormataVer with 2 as its second argument.
               tvCantidad.setText(MdShared.fFormataVer(tmpEnvase.getdPre(), 2));
               tvprecio.setText(MdShared.fFormataVer(tmpEnvase.getdFia(), 2));
               // lblCantidad and lbCan both refer to textView1, so the label beside tvCantidad
               // reads "Precio: ".
               lblCantidad.setText("Precio: ");

         }
        catch (Exception e) {
                // A failure while filling the row is only printed to stderr, and the possibly
                // half-filled row is still returned so the list keeps drawing.
                System.err.println("Error occured: "+e.getMessage());
                e.printStackTrace();
            }
        return vi;
        }
        /**
         * Shows a dialog with a single Aceptar button on the adapter's activity. A cTitu that is
         * empty or only whitespace falls back to a fixed default title.
         */
        public void Aviso(String cTitu, String cMensaje) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            if (cTitu.trim().equals("")) {
                builder.setTitle("Teradroid (Demosoft)");
            } else {
                builder.setTitle(cTitu);
            }
            builder.setMessage(cMensaje);
            // Back presses and outside taps cannot dismiss the dialog, so the button is the only
            // way to close it.
            builder.setCancelable(false);

            builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // Only this exact message text sets FrmDocumentos.plResul, so callers must
                    // pass the string verbatim for the flag to change.
                    if(cMensaje.equals("Documento modificado correctamente") ){
                        FrmDocumentos.plResul=true;
                    }

                }
            });
            android.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        }
