/*
 * Supplies a list view with one item_lvgastos row per Gasto in the list given to the constructor,
 * showing its date, name, code and two amounts. getView reuses the row the list hands back and
 * reports any error as a short toast instead of failing.
 */
package dranevio.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import dranevio.app.R;
import dranevio.beans.Gasto;

public class GastosAdapter extends BaseAdapter{
private Activity activity;
private ArrayList<Gasto> listaGastos;
public GastosAdapter(Activity activity, ArrayList<Gasto> listaGastos) {
        this.activity = activity;
        this.listaGastos = listaGastos;
        }

@Override
public int getCount() {
        return listaGastos.size();
        }

@Override
public Object getItem(int position) {
        return listaGastos.get(position);
        }

@Override
public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
        }

@Override
public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.item_lvgastos, null);
            }
            Gasto oGasto = listaGastos.get(position);
            TextView tvFecha= vi.findViewById(R.id.tvFechaGasto);
            TextView tvNombre= vi.findViewById(R.id.tvNomGasto);
            TextView tvImporte= vi.findViewById(R.id.tvImporte);
            TextView tvEfectivo= vi.findViewById(R.id.tvImporteEfec);
            TextView tvCodigo= vi.findViewById(R.id.tvCodGasto);

            tvFecha.setText(oGasto.getPcFecha());
            tvNombre.setText(oGasto.getPcIncNom());
            // Each amount is its String.valueOf text followed by the euro sign, with no rounding
            // or fixed decimal count applied here.
            tvImporte.setText(String.valueOf(oGasto.getPdCobrado())+"\u20AC");
            tvEfectivo.setText(String.valueOf(oGasto.getPdCobEfec())+"\u20AC");
            // The code is zero-padded to three digits and followed by a separator; for example, 7
            // shows as "007 / ".
            tvCodigo.setText(String.format(Locale.getDefault(),"%03d",oGasto.getPiIncCod())+" / ");

        } catch (Exception ex) {
            // The toast shows the exception's toString, and the row is still returned, possibly
            // half filled.
            Toast.makeText(activity, ""+ex, Toast.LENGTH_SHORT).show();
        }
        return vi;
        }
        }
