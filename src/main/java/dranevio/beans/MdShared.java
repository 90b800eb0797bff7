package dranevio.beans;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Shared constants of the SOAP calls and the number helpers of the screens: amounts are shown
 * with a decimal comma and read back with either separator.
 */
public class MdShared {
    public static final String NAMESPACE = "urn:Reparto";
    // The operation name is appended with no separator.
    public static final String SOAP_ACTION = "urn:Reparto/";
    // Query fragment put right after geocode/json?; the key is not part of this tree.
    public static final String API_GEOLOCALIZA = "key=";

    /** Left-pads with spaces to iLen characters (client codes go out with width 10). */
    public static String LPAD(String cValor, int iLen) {
        String c = cValor == null ? "" : cValor;
        StringBuilder sb = new StringBuilder();
        for (int i = c.length(); i < iLen; i++) sb.append(' ');
        return sb.append(c).toString();
    }

    private static BigDecimal dec(float dValor) {
        return new BigDecimal(Float.toString(dValor));
    }

    /** Rounds half-up to iDeci decimals. */
    public static float Redondea(float dValor, int iDeci) {
        return dec(dValor).setScale(iDeci, RoundingMode.HALF_UP).floatValue();
    }

    /** Decimal sum of two amounts, without float drift. */
    public static float bSuma(float d1, float d2) {
        return dec(d1).add(dec(d2)).floatValue();
    }

    /** For display: iDeci fixed decimals, decimal comma, no grouping (0 gives "0,00"). */
    public static String fFormataVer(float dValor, int iDeci) {
        return FloatToString(dValor, iDeci).replace('.', ',');
    }

    /** iDeci fixed decimals with a dot and no grouping. */
    public static String FloatToString(float dValor, int iDeci) {
        return dec(dValor).setScale(iDeci, RoundingMode.HALF_UP).toPlainString();
    }

    /** Reads text with a comma or dot decimal; empty or bad text gives 0. */
    public static float StringToFloat(String cValor) {
        try {
            return Float.parseFloat(cValor.trim().replace(',', '.'));
        } catch (Exception e) {
            return 0;
        }
    }

    /** True for a signed number with at most iDeci decimals, comma or dot. */
    public static boolean isNumerico(String cValor, int iDeci) {
        if (cValor == null) return false;
        String cDec = iDeci > 0 ? "([.,]\\d{1," + iDeci + "})?" : "";
        return cValor.trim().matches("[-+]?\\d+" + cDec);
    }

    /**
     * False only for the server that still runs Progress 10.2: the host and port pair that
     * DocAdapter.leeParametros also singles out.
     */
    public static boolean TestVersion(Context context) {
        SharedPreferences prefe = context.getSharedPreferences("parametros", Context.MODE_PRIVATE);
        return !(prefe.getString("urlExterna", "").equals("203.0.113.22") && prefe.getString("puertoWS", "").equals("8840"));
    }
}
