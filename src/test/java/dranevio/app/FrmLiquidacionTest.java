package dranevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import dranevio.beans.Documento;
import standin.backend.ServidorReparto;

/** ANA's liquidation (truck 11: FA-1002 paid 30.00 in cash, fuel 45.00 paid in cash, saldo 25.50). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jornada.SinRed.class, instrumentedPackages = "org.apache.http.impl.client")
public class FrmLiquidacionTest {
    private ServidorReparto servidor;

    @Before
    public void arranca() throws Exception {
        servidor = Jornada.arranca();
    }

    @After
    public void para() {
        servidor.detener();
    }

    /** Restarts the back-end stand-in on a copy of its data file that cambio rewrites. */
    private void conDatos(UnaryOperator<String> cambio) throws Exception {
        servidor = Jornada.arrancaCon(servidor, cambio);
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the notice with this message and accepts it. */
    private static void acepta(String mensaje) throws InterruptedException {
        Jornada.espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && mensaje.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Hands the finished activity's result back to the one that started it, as Android would. */
    private static void devuelve(Activity hija, Activity madre) {
        assertTrue(hija.isFinishing());
        shadowOf(madre).receiveResult(hija.getIntent(), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
    }

    private static FrmLiquidacion abreLiquidacion(FrmDocumentos d) {
        d.findViewById(R.id.btnInfoLiq).performClick();
        return Jornada.abre(d, FrmLiquidacion.class);
    }

    /** Records a liquidation incidence (position among the "L" ones) through FrmIncidenciasLiq; efectivo null leaves that field as it is. */
    private static void grabaIncidencia(FrmLiquidacion l, int posicion, String importe, String efectivo) throws InterruptedException {
        l.findViewById(R.id.btnIncidencia).performClick();
        FrmIncidenciasLiq inc = Jornada.abre(l, FrmIncidenciasLiq.class);
        inc.findViewById(R.id.btnGastos).performClick();
        Dialog di = ShadowDialog.getLatestDialog();
        Jornada.seVeEntero(di, R.id.spInci, R.id.etTexto, R.id.etImporte, R.id.etImporteEfe, R.id.btNo, R.id.btSi);
        ((Spinner) di.findViewById(R.id.spInci)).setSelection(posicion);
        ((EditText) di.findViewById(R.id.etImporte)).setText(importe);
        if (efectivo != null) ((EditText) di.findViewById(R.id.etImporteEfe)).setText(efectivo);
        di.findViewById(R.id.btSi).performClick();
        acepta("Incidencia grabada correctamente");
        devuelve(inc, l);
    }

    @Test
    public void liquidaConSusListasIncidenciaYRecuento() throws Exception {
        FrmDocumentos d = Jornada.entra("ANA", "ana123");
        FrmLiquidacion l = abreLiquidacion(d);
        assertEquals("25,50", texto(l, R.id.tvSaldoAnterior));
        assertEquals("30,00", texto(l, R.id.tvTotalCobros));
        assertEquals("-15,00", texto(l, R.id.tvTotalEfectivo));
        assertEquals("-45,00", texto(l, R.id.tvTotalGastos));
        assertEquals("10,50", texto(l, R.id.tvTotalEntregar));

        l.findViewById(R.id.btnConsuEfe).performClick();
        ListAdapter docs = ((ListView) Jornada.abre(l, FrmListaDocs.class).findViewById(R.id.lvDocumentos)).getAdapter();
        assertEquals(1, docs.getCount());
        assertEquals("FA-1002", ((Documento) docs.getItem(0)).getPcNum());

        // A cash income of the day before: 100.00, all of it in cash
        grabaIncidencia(l, 3, "100", "100");
        devuelve(l, d);

        // FrmDocumentos reloads the route from the stand-in and reopens the liquidation
        Jornada.esperaWS();
        l = Jornada.abre(d, FrmLiquidacion.class);
        assertEquals("85,00", texto(l, R.id.tvTotalEfectivo));
        assertEquals("55,00", texto(l, R.id.tvTotalGastos));
        assertEquals("110,50", texto(l, R.id.tvTotalEntregar));

        l.findViewById(R.id.btnRecuento).performClick();
        FrmRecuento r = Jornada.abre(l, FrmRecuento.class);
        for (int b : new int[]{R.id.btn50Euro, R.id.btn20Euro, R.id.btn10Euro, R.id.btn10Euro}) r.findViewById(b).performClick();
        assertEquals("80.00", texto(r, R.id.txtArqueo));
        assertEquals("1", texto(r, R.id.edText10Euro));
        assertEquals("Arqueo superior a total efectivo", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj1)).getText().toString());
        r.findViewById(R.id.btnBanco).performClick();
        assertEquals("5.0", texto(r, R.id.edTextBanco));
        assertEquals("85.00", texto(r, R.id.txtArqueo));
    }

    /** The cash part left empty is asked for again instead of being read as a number. */
    @Test
    public void incidenciaSinEfectivoLoPide() throws Exception {
        FrmLiquidacion l = abreLiquidacion(Jornada.entra("ANA", "ana123"));
        l.findViewById(R.id.btnIncidencia).performClick();
        Jornada.abre(l, FrmIncidenciasLiq.class).findViewById(R.id.btnGastos).performClick();
        Dialog di = ShadowDialog.getLatestDialog();
        ((EditText) di.findViewById(R.id.etImporte)).setText("12.50");
        ((EditText) di.findViewById(R.id.etImporteEfe)).setText("");
        di.findViewById(R.id.btSi).performClick();
        assertTrue(di.isShowing());
        assertEquals("Debe de introducir un importe válido", String.valueOf(((EditText) di.findViewById(R.id.etImporteEfe)).getError()));
    }

    /** Counting coin by coin: a button adds one to the count already taken, whatever the field shows, up to a total with cents. */
    @Test
    public void recuentoMonedaAMoneda() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmRecuento.class).putExtra("totalAentregar", 30.70f);
        FrmRecuento r = Robolectric.buildActivity(FrmRecuento.class, i).setup().get();
        ((EditText) r.findViewById(R.id.edText10Euro)).setText("3");   // typed, not confirmed
        r.findViewById(R.id.btn10Euro).performClick();
        assertEquals("1", texto(r, R.id.edText10Euro));
        ((EditText) r.findViewById(R.id.edText20Euro)).setText("");
        r.findViewById(R.id.btn20Euro).performClick();
        assertEquals("1", texto(r, R.id.edText20Euro));
        for (int k = 0; k < 7; k++) r.findViewById(R.id.btn10Cent).performClick();
        assertEquals("30.70", texto(r, R.id.txtArqueo));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void finalizaElReparto() throws Exception {
        FrmDocumentos d = Jornada.entra("ANA", "ana123");
        FrmLiquidacion l = abreLiquidacion(d);
        l.findViewById(R.id.btnFinaliza).performClick();
        assertEquals(View.VISIBLE, l.findViewById(R.id.lyEntregar).getVisibility());
        ((EditText) l.findViewById(R.id.etTotalEntregar)).setText("10,50");
        Jornada.pulsaEnDialogo(R.id.btSi);
        l.findViewById(R.id.btnFinaliza).performClick();
        acepta("Reparto finalizado correctamente.");
        devuelve(l, d);
        assertTrue(d.isFinishing());

        // The stand-in now has no route for ANA
        d = Jornada.entra("ANA", "ana123");
        acepta("No hay ningun reparto iniciado para este repartidor.");
        assertTrue(d.isFinishing());
    }

    /**
     * An expense paid otherwise than in cash: the cash part is left as the dialog shows it. A collection made after
     * the reopened liquidation reloads the route without opening it again.
     */
    @Test
    public void gastoSinParteEnEfectivo() throws Exception {
        FrmDocumentos d = Jornada.entra("ANA", "ana123");
        FrmLiquidacion l = abreLiquidacion(d);
        grabaIncidencia(l, 1, "12.50", null);
        devuelve(l, d);
        Jornada.esperaWS();
        l = Jornada.abre(d, FrmLiquidacion.class);
        assertEquals("-57,50", texto(l, R.id.tvTotalGastos));
        assertEquals("-15,00", texto(l, R.id.tvTotalEfectivo));

        ((ListView) d.findViewById(R.id.lvDocumentos)).performItemClick(null, 0, 0);
        Intent cobro = shadowOf(d).getNextStartedActivity();
        assertEquals(FrmCobros.class.getName(), cobro.getComponent().getClassName());
        shadowOf(d).receiveResult(cobro, Activity.RESULT_OK, new Intent());
        Jornada.esperaWS();
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    /** The unload sheet labels each article's amount as a quantity. */
    @Test
    public void laHojaDeDescargaMuestraCantidades() throws Exception {
        FrmLiquidacion l = abreLiquidacion(Jornada.entra("ANA", "ana123"));
        l.findViewById(R.id.btnDescarga).performClick();   // the button is hidden; its listener opens the sheet
        FrmDescarga h = Jornada.abre(l, FrmDescarga.class);
        Jornada.esperaWS();
        ListView lv = h.findViewById(R.id.lvart);
        assertEquals("Cant.: ", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.textView1)).getText().toString());
    }

    /** The cash list's rows (DocAdapterS): a view reused for another document, and each row's address switch and map. */
    @Test
    public void lasFilasDeLaListaMuestranYLocalizanSuDocumento() throws Exception {
        // AL-2001 paid in cash too; its client has no second phone, a blank morning opening time and no delivery
        // postal code (so it shows its fiscal address); FA-1002's client has no fiscal postal code
        conDatos(json -> json.replace("\"tmpcNum\": \"AL-2001\",", "\"tmpcNum\": \"AL-2001\", \"tmpdEfe\": \"64.50\",")
                .replace("\"tmpcTelf2\": \"600000002\"", "\"tmpcTelf2\": \"\"").replace("\"tmpcManIN\": \"0900\"", "\"tmpcManIN\": \"    \"")
                .replace("\"tmpcDENCod\": \"46002\"", "\"tmpcDENCod\": \"\"").replace("\"tmpcDIFCod\": \"46003\"", "\"tmpcDIFCod\": \"\""));
        FrmLiquidacion l = abreLiquidacion(Jornada.entra("ANA", "ana123"));
        l.findViewById(R.id.btnConsuEfe).performClick();
        FrmListaDocs ld = Jornada.abre(l, FrmListaDocs.class);
        ListAdapter docs = ((ListView) ld.findViewById(R.id.lvDocumentos)).getAdapter();
        assertEquals(2, docs.getCount());
        int al = ((Documento) docs.getItem(0)).getPcNum().equals("AL-2001") ? 0 : 1, fa = 1 - al;
        View f = docs.getView(al, null, null);
        assertEquals(View.GONE, f.findViewById(R.id.lyTelefono2).getVisibility());
        f = docs.getView(fa, f, null);
        assertEquals(View.VISIBLE, f.findViewById(R.id.lyTelefono2).getVisibility());
        assertEquals("Mñ: 07:30", ((TextView) f.findViewById(R.id.tvManIni)).getText().toString());
        f = docs.getView(al, f, null);
        assertEquals("", ((TextView) f.findViewById(R.id.tvManIni)).getText().toString());

        f = docs.getView(fa, null, null);
        docs.getView(al, null, null);
        f.findViewById(R.id.tvCambiaDir).performClick();
        assertEquals(" - VALENCIA", ((TextView) f.findViewById(R.id.tvDireccion2)).getText().toString());
        f.findViewById(R.id.tvCambiaDir).performClick();
        // FA-1002's delivery address is complete: it is geocoded, and geocoding finds nothing here
        f.findViewById(R.id.btnMapa).performClick();
        acepta("No se ha podido localizar la dirección del cliente.");
    }
}
