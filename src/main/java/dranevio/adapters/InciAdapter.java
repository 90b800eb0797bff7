/*
 * Supplies a list view with one spcombo_list_grande row per Incidencia in the list given to the
 * constructor, showing only each item's getPcTexto text in tvIncidencia.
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

import dranevio.app.R;
import dranevio.beans.Incidencia;

public class InciAdapter extends BaseAdapter{
private Activity activity;
private ArrayList<Incidencia> listaIncidencias;
public InciAdapter(Activity activity, ArrayList<Incidencia> listaIncidencias) {
        this.activity = activity;
        this.listaIncidencias = listaIncidencias;
        }

@Override
public int getCount() {
        return listaIncidencias.size();
        }

@Override
public Object getItem(int position) {
        return listaIncidencias.get(position);
        }

@Override
public long getItemId(int position) {
        // All rows report id 0, so position is the only identifier.
        return 0;
        }

@Override
public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            // A row is inflated only when the list view has none to reuse; a reused row just gets
            // new text.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.spcombo_list_grande, null);
            }

            TextView tvIncidencia = vi.findViewById(R.id.tvIncidencia);
            tvIncidencia.setText(listaIncidencias.get(position).getPcTexto());

        } catch (Exception ex) {
            // Errors appear as a short toast of the exception, and the view is returned anyway,
            // which is null if the inflation itself failed.
            Toast.makeText(activity, ""+ex, Toast.LENGTH_SHORT).show();
        }
        return vi;
        }
        }
