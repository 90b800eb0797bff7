package dranevio.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import dranevio.app.R;

/**
 * Info window of the map's marker: the client (title) and the address (snippet).
 */
public class PopupAdapterMapa implements GoogleMap.InfoWindowAdapter {
    private final LayoutInflater inflater;

    public PopupAdapterMapa(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // null: the map's own frame around getInfoContents
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View popup = inflater.inflate(R.layout.item_popupmapa, null);
        ((TextView) popup.findViewById(R.id.title)).setText(marker.getTitle());
        ((TextView) popup.findViewById(R.id.snippet)).setText(marker.getSnippet());
        return popup;
    }
}
