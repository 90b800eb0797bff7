package dranevio.uti;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Device position for the records sent to the server: the last known location from GPS, or else
 * from the network. Longitude and latitude are 0 when there is none or location is not permitted.
 */
public class ServicioGPS {
    private double pdLatitud = 0;
    private double pdLongitud = 0;

    public ServicioGPS(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc == null) loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (loc != null) {
                pdLatitud = loc.getLatitude();
                pdLongitud = loc.getLongitude();
            }
        } catch (SecurityException | IllegalArgumentException ex) {
            System.out.println(ex.getMessage());
        }
    }

    public double getLatitude() {
        return pdLatitud;
    }

    public double getLongitude() {
        return pdLongitud;
    }
}
