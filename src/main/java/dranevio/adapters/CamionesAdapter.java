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
import dranevio.beans.Camiones;

public class CamionesAdapter extends BaseAdapter
{

    //lista con todos los camiones...
    private ArrayList<Camiones> listaCamiones;

    //activity
    private Activity activity;

    public CamionesAdapter(Activity a,  ArrayList<Camiones> _listaCam)
    {
        activity = a;
        listaCamiones = _listaCam;
    }

    public int getCount() {
        return listaCamiones.size();
    }

    public Object getItem(int position) {
        return listaCamiones.get(position);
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
                // item_camion views (item_camion.xml) are used to display the row
                // It is an XML layout file to display an item in the list
                LayoutInflater vi1 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vi1.inflate(R.layout.item_camion, null);

                //ConvertView != null significa que el diseno de la lista puede ser reciclado...
            }

            Camiones oCam =listaCamiones.get(position);

            // update the view using the truck object in a particular position
            TextView tvCamion= vi.findViewById(R.id.tvCamion);
            TextView tvCodRep = vi.findViewById(R.id.tvRep);
            TextView tvNomRep= vi.findViewById(R.id.tvNomRep);
            //SETU LOS DATOS

            tvCamion.setText("Camion: " + String.format(Locale.getDefault(),"%03d",oCam.getPiCamion())+" / " + oCam.getPcCamion());
            tvCodRep.setText("Rep.: " + String.format(Locale.getDefault(),"%03d",oCam.getPiRepartidor()));
            tvNomRep.setText(oCam.getPcRepartidor());
        }
        catch (Exception qw)
        {
            Toast.makeText(activity,""+qw,Toast.LENGTH_SHORT).show();
        }
        return vi;
    }
}
