package dranevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import dranevio.beans.Documento;
import standin.backend.ServidorReparto;

/** The route's list (FrmDocumentos) and its row actions (DocAdapter), as ANA (truck 11) against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jornada.SinRed.class, instrumentedPackages = "org.apache.http.impl.client")
public class FrmDocumentosTest {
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

    /** The document numbers on screen, in their order. */
    private static String lista(FrmDocumentos d) {
        ListView lv = d.findViewById(R.id.lvDocumentos);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.getCount(); i++) s.append(((Documento) lv.getItemAtPosition(i)).getPcNum()).append(' ');
        return s.toString().trim();
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The row of document num as the list's adapter builds it. */
    private static View fila(FrmDocumentos d, String num) {
        return fila(d, num, null);
    }

    /** The row of document num drawn into a view the list reuses (null: a new one). */
    private static View fila(FrmDocumentos d, String num, View reciclada) {
        ListView lv = d.findViewById(R.id.lvDocumentos);
        return lv.getAdapter().getView(Arrays.asList(lista(d).split(" ")).indexOf(num), reciclada, lv);
    }

    /** The latest notice shown (an AlertDialog that is no progress dialog). */
    private static AlertDialog aviso() {
        AlertDialog a = null;
        for (Dialog g : ShadowDialog.getShownDialogs()) if (g instanceof AlertDialog && !(g instanceof ProgressDialog)) a = (AlertDialog) g;
        return a;
    }

    private static void pulsa(FrmDocumentos d, int id) {
        d.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types txt key by key, as a keyboard scanner does ("\n" is ENTER). */
    private static void teclea(View v, String txt) {
        for (KeyEvent k : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(txt.toCharArray())) v.dispatchKeyEvent(k);
    }

    @Test
    public void cargaFiltraYOrdenaLosDocumentos() throws Exception {
        // route numbers FA-1001 4, AL-2001 2, NE-3001 3, FA-1002 1
        conDatos(json -> json.replaceFirst("(\"FA-1001\"[^}]*?\"tmpiRut\": )1", "$14")
                .replaceFirst("(\"AL-2001\"[^}]*?\"tmpiRut\": )1", "$12")
                .replaceFirst("(\"NE-3001\"[^}]*?\"tmpiRut\": )1", "$13"));
        FrmDocumentos d = Jornada.entra("ANA", "ana123");
        View p = d.getWindow().getDecorView();
        assertEquals("011", texto(p, R.id.tvMedioReparto));
        assertEquals("FA-1001 AL-2001 NE-3001", lista(d));
        assertEquals("(3)", texto(p, R.id.tvNumDoc));
        assertEquals("201.5", texto(p, R.id.tvImpTotal));
        View f = fila(d, "FA-1001");
        assertEquals("Mñ: 08:00 13:30 Td: 16:00 20:00",
                texto(f, R.id.tvManIni) + " " + texto(f, R.id.tvManFin) + " " + texto(f, R.id.tvTarIni) + " " + texto(f, R.id.tvTarFin));

        pulsa(d, R.id.rbtTodos);
        assertEquals("FA-1002 FA-1001 AL-2001 NE-3001", lista(d));
        ((Spinner) d.findViewById(R.id.spOrden)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("FA-1001 FA-1002 AL-2001 NE-3001", lista(d));
        ((Spinner) d.findViewById(R.id.spOrden)).setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals("FA-1001 AL-2001 FA-1002 NE-3001", lista(d));
        ((Spinner) d.findViewById(R.id.spOrden)).setSelection(3);   // Por Ruta Reparto
        ShadowLooper.idleMainLooper();
        assertEquals("FA-1002 AL-2001 NE-3001 FA-1001", lista(d));
        pulsa(d, R.id.rbtEntregados);
        assertEquals("FA-1002", lista(d));

        pulsa(d, R.id.rbtCobros);
        assertEquals("No cobrados", texto(p, R.id.rbtSinEntregar));
        assertEquals("FA-950", lista(d));
        assertEquals("150.0", texto(p, R.id.tvImpTotal));
    }

    /** With a personal order saved for the day, "Por Ruta Reparto" is the fifth order. */
    @Test
    public void ordenaPorRutaTrasElOrdenPersonal() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("documentos", 0).edit().putString("fechaRepOrd", LocalDate.now().toString()).commit();
        FrmDocumentos d = Jornada.entra("ANA", "ana123");
        pulsa(d, R.id.rbtTodos);
        Spinner sp = d.findViewById(R.id.spOrden);
        sp.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals("FA-1001 AL-2001 FA-1002 NE-3001", lista(d));
        sp.setSelection(4);
        ShadowLooper.idleMainLooper();
        assertEquals("Por Ruta Reparto", sp.getSelectedItem());
        assertEquals("FA-1001 AL-2001 NE-3001 FA-1002", lista(d));   // tmpiOrd 1 to 4
    }

    /** A client's collections (btnCobrar of FA-1001), FA-950 partly paid: their totals and counter, and a number read there. */
    @Test
    public void filtraLosCobrosDeUnCliente() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", 0).edit().putBoolean("escaner", true).commit();
        conDatos(json -> json.replaceFirst("\"tmpcNum\": \"FA-950\",", "$0 \"tmpdCob\": \"20.00\", \"tmpdEfe\": \"20.00\","));
        FrmDocumentos d = Jornada.entra("ANA", "ana123");
        View p = d.getWindow().getDecorView();
        fila(d, "FA-1001").findViewById(R.id.btnCobrar).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("FA-950", lista(d));
        assertEquals("(1) 150.0 20.0", texto(p, R.id.tvNumDoc) + " " + texto(p, R.id.tvImpTotal) + " " + texto(p, R.id.tvCobTotal));
        teclea(d.findViewById(R.id.etDocumento), "FA-950\n");
        FrmCobros c = Jornada.abre(d, FrmCobros.class);
        assertEquals("FA-950", texto(c.getWindow().getDecorView(), R.id.tvDoc));
    }

    @Test
    public void abreUnDocumentoPorSuNumeroTecleado() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", 0).edit().putBoolean("escaner", true).commit();
        FrmDocumentos d = Jornada.entra("ANA", "ana123");
        EditText et = d.findViewById(R.id.etDocumento);
        assertEquals(View.VISIBLE, d.findViewById(R.id.lyEscaner).getVisibility());
        teclea(et, "AL-2001\n");
        assertEquals("", et.getText().toString());
        FrmCobros c = Jornada.abre(d, FrmCobros.class);
        assertEquals("AL-2001", texto(c.getWindow().getDecorView(), R.id.tvDoc));
    }

    @Test
    public void marcaUnDocumentoComoEntregado() throws Exception {
        FrmDocumentos d = Jornada.entra("ANA", "ana123");
        ListView lv = d.findViewById(R.id.lvDocumentos);
        // A finger held on FA-1001's row (in its padding), lifted once the long press has fired, then Si.
        float x = lv.getWidth() / 2f, y = lv.getChildAt(0).getTop() + 2;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout(), TimeUnit.MILLISECONDS);
        RuntimeException[] fin = {null};
        new Handler(Looper.getMainLooper()).postAtTime(() -> {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            Jornada.pulsaEnDialogo(R.id.btSi);
            // Si's message to AvisoSale's handler ends its nested loop, and on a device the mark's reply and the
            // reload then run in the outer loop. The looper reset that follows that exception here would drop them,
            // so it is held back until they have run inside the nested loop.
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    ShadowLooper.idleMainLooper();
                } catch (RuntimeException e) {
                    fin[0] = e;
                }
                try {
                    Jornada.espera(() -> lista(d).equals("AL-2001 NE-3001"));
                } catch (InterruptedException e) {
                }
                throw fin[0] != null ? fin[0] : new RuntimeException();
            });
        }, SystemClock.uptimeMillis() + ViewConfiguration.getLongPressTimeout());
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getPressedStateDuration(), TimeUnit.MILLISECONDS);
        assertNull(shadowOf(d).getNextStartedActivity());   // the press is consumed: the row's tap opens no FrmCobros
        assertNotNull(fin[0]);
        assertEquals("Documento marcado correctamente.", shadowOf(aviso()).getMessage().toString());
        assertEquals("AL-2001 NE-3001", lista(d));
        pulsa(d, R.id.rbtEntregados);
        assertEquals("FA-1002 FA-1001", lista(d));
    }

    @Test
    public void quitaUnDocumentoDelReparto() throws Exception {
        FrmDocumentos d = Jornada.entra("ANA", "ana123");
        fila(d, "AL-2001").findViewById(R.id.btnBorraDoc).performClick();
        Dialog inci = ShadowDialog.getLatestDialog();
        Jornada.seVeEntero(inci, R.id.spInci, R.id.etTexto, R.id.btNo, R.id.btSi);
        inci.findViewById(R.id.btSi).performClick();
        Jornada.esperaWS();
        assertEquals("Incidencia grabada correctamente", shadowOf(aviso()).getMessage().toString());
        aviso().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Jornada.esperaWS();
        assertEquals("FA-1001 NE-3001", lista(d));
        assertEquals("(2)", texto(d.getWindow().getDecorView(), R.id.tvNumDoc));
        pulsa(d, R.id.rbtTodos);
        assertEquals("FA-1002 FA-1001 NE-3001", lista(d));

        d = Jornada.entra("ANA", "ana123");
        pulsa(d, R.id.rbtTodos);
        assertEquals("FA-1002 FA-1001 NE-3001", lista(d));
    }

    /** Cancelling the incidence that removing a document asks for leaves it on the route, whatever notice follows. */
    @Test
    public void cancelarLaIncidenciaNoQuitaElDocumento() throws Exception {
        FrmDocumentos d = Jornada.entra("ANA", "ana123");
        fila(d, "AL-2001").findViewById(R.id.btnBorraDoc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btNo).performClick();
        fila(d, "FA-1001").findViewById(R.id.btnMapa).performClick();   // geocoding finds nothing here: a notice
        Jornada.espera(() -> aviso() != null);
        aviso().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Jornada.esperaWS();
        assertEquals("FA-1001 AL-2001 NE-3001", lista(d));
    }

    @Test
    public void muestraLasObservacionesYLlamaAlCliente() throws Exception {
        conDatos(json -> json.replaceFirst("\"tmpcObservacion1\": \"\"", "\"tmpcObservacion1\": \"DEJAR EN ALMACEN\""));
        FrmDocumentos d = Jornada.entra("ANA", "ana123");

        View f = fila(d, "FA-1001");
        assertEquals(View.GONE, fila(d, "AL-2001").findViewById(R.id.btnObs).getVisibility());
        f.findViewById(R.id.btnObs).performClick();
        Dialog obs = ShadowDialog.getLatestDialog();
        Jornada.seVeEntero(obs, R.id.etObservaciones);
        assertEquals("Observaciones FA-1001", texto(obs.getWindow().getDecorView(), R.id.tvTitulo));
        assertEquals("DEJAR EN ALMACEN\n", texto(obs.getWindow().getDecorView(), R.id.etObservaciones));

        f.findViewById(R.id.lyTelefono2).performClick();
        Intent i = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:600000001", i.getDataString());
    }

    /** A row view the list reuses for another document shows that document's phones and hours. */
    @Test
    public void unaFilaReutilizadaMuestraLosTelefonosYHorasDeSuDocumento() throws Exception {
        // AL-2001's client has no second phone and a blank morning opening time
        conDatos(json -> json.replace("\"tmpcTelf2\": \"600000002\"", "\"tmpcTelf2\": \"\"")
                .replace("\"tmpcManIN\": \"0900\"", "\"tmpcManIN\": \"    \""));
        FrmDocumentos d = Jornada.entra("ANA", "ana123");
        View f = fila(d, "AL-2001");
        assertEquals(View.GONE, f.findViewById(R.id.lyTelefono2).getVisibility());
        f = fila(d, "FA-1001", f);
        assertEquals(View.VISIBLE, f.findViewById(R.id.lyTelefono2).getVisibility());
        assertEquals("Mñ: 08:00", texto(f, R.id.tvManIni));
        f = fila(d, "AL-2001", f);
        assertEquals("", texto(f, R.id.tvManIni));
    }

    /** A row's address switch and map button act on that row's address, not on the row bound last. */
    @Test
    public void cambiaYLocalizaLaDireccionDeSuFila() throws Exception {
        // FA-1001's fiscal address has no postal code, nor has AL-2001's delivery address (so it shows its fiscal one)
        conDatos(json -> json.replace("\"tmpcDIFCod\": \"46001\"", "\"tmpcDIFCod\": \"\"")
                .replace("\"tmpcDENCod\": \"46002\"", "\"tmpcDENCod\": \"\""));
        FrmDocumentos d = Jornada.entra("ANA", "ana123");
        View f = fila(d, "FA-1001");
        fila(d, "AL-2001");
        f.findViewById(R.id.tvCambiaDir).performClick();
        assertEquals(" - VALENCIA", texto(f, R.id.tvDireccion2));
        f.findViewById(R.id.tvCambiaDir).performClick();
        assertEquals("46001 - VALENCIA", texto(f, R.id.tvDireccion2));
        // its delivery address is complete: it is geocoded, and geocoding finds nothing here
        f.findViewById(R.id.btnMapa).performClick();
        Jornada.espera(() -> aviso() != null);
        assertEquals("No se ha podido localizar la dirección del cliente.", shadowOf(aviso()).getMessage().toString());
    }
}
