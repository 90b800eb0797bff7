package dranevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import dranevio.beans.Documento;
import io.fenneria.diveeplink.FenneriaEnTelefono;
import standin.backend.ServidorReparto;

/** Payments of a route document (FrmDocumentos row tap, req 999) against the back-end and Fenneria stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FrmCobrosTest {
    private ServidorReparto servidor;
    private FrmDocumentos docs;

    @Before
    public void arranca() throws Exception {
        servidor = Jornada.arranca();
    }

    @After
    public void para() {
        servidor.detener();
    }

    /** Logs in (once) and taps the row of the document numbered {@code num}: the FrmCobros it starts. */
    private FrmCobros abreCobro(String num) throws InterruptedException {
        if (docs == null) docs = Jornada.entra("ANA", "ana123");
        ListView lv = docs.findViewById(R.id.lvDocumentos);
        for (int i = 0; i < lv.getCount(); i++)
            if (((Documento) lv.getAdapter().getItem(i)).getPcNum().equals(num)) lv.performItemClick(null, i, i);
        return Jornada.abre(docs, FrmCobros.class);
    }

    private static void pon(Activity a, int id, String txt) {
        ((EditText) a.findViewById(id)).setText(txt);
    }

    private static AlertDialog aviso() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String mensaje() {
        return aviso() == null ? "" : shadowOf(aviso()).getMessage().toString();
    }

    /** Aceptar, the user's OK on "Cobro realizado correctamente.", and the document in the reloaded route's delivered list. */
    private Documento acepta(FrmCobros c, String num) throws InterruptedException {
        c.findViewById(R.id.btnAceptar).performClick();
        Jornada.espera(() -> mensaje().equals("Cobro realizado correctamente."));
        aviso().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Jornada.espera(c::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        shadowOf(docs).receiveResult(c.getIntent(), Activity.RESULT_OK, shadowOf(c).getResultIntent());
        Jornada.esperaWS();
        docs.findViewById(R.id.rbtEntregados).performClick();
        ListView lv = docs.findViewById(R.id.lvDocumentos);
        for (int i = 0; i < lv.getCount(); i++)
            if (((Documento) lv.getAdapter().getItem(i)).getPcNum().equals(num)) return (Documento) lv.getAdapter().getItem(i);
        throw new AssertionError(num + " not delivered");
    }

    @Test
    public void cobraEnEfectivoYPagare() throws Exception {
        FrmCobros c = abreCobro("FA-1001");
        pon(c, R.id.etEfectivo, "41,00");
        pon(c, R.id.etPagare, "50,00");
        c.findViewById(R.id.btnPagare).performClick();
        FrmPagare p = Jornada.abre(c, FrmPagare.class);
        // the back-end has no pagaré for it yet: its empty elements leave both fields empty
        assertEquals("", ((EditText) p.findViewById(R.id.etPagare)).getText().toString());
        assertEquals("", ((EditText) p.findViewById(R.id.etVencimiento)).getText().toString());
        pon(p, R.id.etPagare, "P-77");
        pon(p, R.id.etVencimiento, "31/12/2026");
        p.findViewById(R.id.btnAceptar).performClick();
        shadowOf(c).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());

        Documento d = acepta(c, "FA-1001");
        assertEquals(41f, d.getPdEfe(), 0f);
        assertEquals(50f, d.getPdPag(), 0f);
        assertEquals(91f, d.getPdCob(), 0f);
        assertEquals("P-77", d.getPcCobroRPNum());
        assertEquals("31/12/2026", d.getPcCobroRPVto());
        assertTrue(d.isPlEntregado());
    }

    /** Nothing collected: Aceptar asks whether to mark the document delivered, and Sí, which ends the question, does. */
    @Test
    public void sinImporteLoMarcaEntregadoTrasPreguntar() throws Exception {
        FrmCobros c = abreCobro("FA-1001");
        new Thread(() -> {   // the question's nested loop holds the main thread: the user answers from this one
            TextView m;
            do SystemClock.sleep(5);
            while ((m = ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj1)) == null || !m.getText().toString().equals("El importe cobrado del documento es 0."));
            Jornada.pulsaEnDialogo(R.id.btSi);
        }).start();
        assertEquals(0f, acepta(c, "FA-1001").getPdCob(), 0f);
    }

    /** The amount typed in the card field and Tarjeta pressed: the first FrmMensaje the screen starts. */
    private static Intent tarjeta(FrmCobros c, String importe) throws InterruptedException {
        pon(c, R.id.etTarjeta, importe);
        c.findViewById(R.id.btnTarjeta).performClick();
        Jornada.espera(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent m = shadowOf(c).getNextStartedActivity();
        assertEquals(FrmMensaje.class.getName(), m.getComponent().getClassName());
        return m;
    }

    /** A phone configured with licence "CGM" and the Fenneria app installed. */
    private static void conFenneria() {
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", 0).edit().putString("licencia", "CGM").commit();
        FenneriaEnTelefono.instala(RuntimeEnvironment.getApplication());
    }

    @Test
    public void cobraConTarjetaFenneria() throws Exception {
        conFenneria();
        FrmCobros c = abreCobro("FA-1001");
        Intent m = tarjeta(c, "91,00");
        assertEquals("Transacción realizada correctamente", m.getStringExtra("tv1"));
        assertEquals("Verde", m.getStringExtra("Aviso"));
        assertFalse(c.findViewById(R.id.etTarjeta).isEnabled());
        // the Fenneria app holds today's sale of the document, in cents
        assertEquals(9100L, RuntimeEnvironment.getApplication().getSharedPreferences("fenneria_diveep", 0)
                .getLong("sale|FA-1001|" + LocalDate.now(), -1));
        // the charge is made: leaving without saving is refused, Aceptar records it as card
        c.findViewById(R.id.btnSalir).performClick();
        assertFalse(c.isFinishing());
        assertEquals(91f, acepta(c, "FA-1001").getPdTar(), 0f);
    }

    /** A negative card amount refunds that day's sale: the dialog on the screen asks for its invoice and date. */
    @Test
    public void devuelveConTarjetaElCobroDelDia() throws Exception {
        conFenneria();
        tarjeta(abreCobro("FA-1001"), "91,00"); // today's sale
        FrmCobros c = abreCobro("FA-1001");
        assertEquals("Realizar devolución con Tarjeta", tarjeta(c, "-91,00").getStringExtra("tv1"));
        Dialog dev = ShadowDialog.getLatestDialog();
        assertTrue(dev.isShowing());
        Jornada.seVeEntero(dev, R.id.editText1, R.id.editText2, R.id.btSi);
        assertEquals(c, ((ContextWrapper) dev.getContext()).getBaseContext()); // shown over the screen, not the application
        ((EditText) dev.findViewById(R.id.editText1)).setText("FA-1001");
        ((EditText) dev.findViewById(R.id.editText2)).setText(LocalDate.now().toString());
        dev.findViewById(R.id.btSi).performClick();
        Jornada.espera(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent m = shadowOf(c).getNextStartedActivity();
        assertEquals(m.getStringExtra("tv2"), "Devolución realizada correctamente", m.getStringExtra("tv1"));
        dev.findViewById(R.id.btNo).performClick(); // the dialog stays until No closes it
        assertFalse(dev.isShowing());
    }

    /** Cash over the total with a negative card amount: the card part is a refund, whatever the total. */
    @Test
    public void devuelveConTarjetaAunqueElTotalSeaPositivo() throws Exception {
        conFenneria();
        FrmCobros c = abreCobro("FA-1001");
        pon(c, R.id.etEfectivo, "100,00");
        assertEquals("Realizar devolución con Tarjeta", tarjeta(c, "-9,00").getStringExtra("tv1"));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("fenneria_diveep", 0).contains("sale|FA-1001|" + LocalDate.now()));
    }
}
