package dranevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import dranevio.beans.Documento;
import dranevio.beans.LineaEnv;
import dranevio.beans.LineaVta;
import standin.backend.ServidorReparto;

/** Row actions of FrmDocumentos that change a document: its truck, its lines, its containers, its client. */
@RunWith(RobolectricTestRunner.class)
public class CambiosDocumentoTest {
    private ServidorReparto servidor;
    private FrmDocumentos d;

    @Before
    public void arranca() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");   // the platform's: picking the picked item again fires nothing
        servidor = Jornada.arranca();
        d = Jornada.entra("ANA", "ana123");
    }

    @After
    public void para() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        servidor.detener();
    }

    /** Restarts the back-end stand-in on a copy of its data file that cambio rewrites, and logs in again. */
    private void conDatos(UnaryOperator<String> cambio) throws Exception {
        servidor = Jornada.arrancaCon(servidor, cambio);
        d = Jornada.entra("ANA", "ana123");
    }

    private static String total(FrmLineas l) {
        return ((TextView) l.findViewById(R.id.tvImpTotal)).getText().toString();
    }

    /** The row of document num on screen (-1 when it is not listed). */
    private static int posicion(Activity a, String num) {
        ListView lv = a.findViewById(R.id.lvDocumentos);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((Documento) lv.getAdapter().getItem(i)).getPcNum().equals(num)) return i;
        return -1;
    }

    /** Presses a button of the row of document num, as the user does on the list. */
    private static void pulsaEnFila(FrmDocumentos d, String num, int boton) {
        ListView lv = d.findViewById(R.id.lvDocumentos);
        int p = posicion(d, num);
        lv.getAdapter().getView(p, null, lv).findViewById(boton).performClick();
    }

    /** Presses Aceptar on the latest notice and returns its message. */
    private static String aceptaAviso() {
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        String m = shadowOf(a).getMessage().toString();
        a.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        return m;
    }

    /** Hands the finished screen's result back to FrmDocumentos as Android does, and waits for the reload. */
    private void vuelve(Activity hija) throws InterruptedException {
        assertTrue(hija.isFinishing());
        shadowOf(d).receiveResult(new Intent(d, hija.getClass()), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
        Jornada.esperaWS();
    }

    /** btnModificar, then option rb (rb1 lines, rb2 containers) of dialogo_opcion: FrmLineas, its lines loaded. */
    private FrmLineas abreLineas(String num, int rb) throws InterruptedException {
        pulsaEnFila(d, num, R.id.btnModificar);
        Dialog op = ShadowDialog.getLatestDialog();
        Jornada.seVeEntero(op, R.id.btAceptar);
        op.findViewById(rb).performClick();
        op.findViewById(R.id.btAceptar).performClick();
        FrmLineas l = Jornada.abre(d, FrmLineas.class);
        Jornada.esperaWS();
        return l;
    }

    /** FrmLineas' container search (Envases), its first search answered. */
    private static FrmConsuArt abreEnvases(FrmLineas l) throws InterruptedException {
        l.findViewById(R.id.btnEnv).performClick();
        FrmConsuArt ca = Jornada.abre(l, FrmConsuArt.class);
        Jornada.esperaWS();
        return ca;
    }

    /** In FrmCamiones, picks the other truck with a route and confirms: the notice it ends with. */
    private static String pasaAlOtroCamion(FrmCamiones c) throws InterruptedException {
        Jornada.esperaWS();
        ListView lv = c.findViewById(R.id.lvCamiones);
        assertEquals(1, lv.getAdapter().getCount());   // truck 12 only: 13 has no route, 11 is ours
        // the user confirms inside AvisoSale's nested loop, which the answer ends
        Jornada.pulsaEnDialogo(R.id.btSi);
        lv.performItemClick(null, 0, 0);
        Jornada.esperaWS();
        String aviso = aceptaAviso();
        assertTrue(c.isFinishing());
        return aviso;
    }

    @Test
    public void pasaUnDocumentoAOtroCamion() throws Exception {
        pulsaEnFila(d, "AL-2001", R.id.btnCambiaDoc);
        assertEquals("Documento cambiado de camion correctamente.", pasaAlOtroCamion(Jornada.abre(d, FrmCamiones.class)));
        assertEquals(-1, posicion(d, "AL-2001"));
        assertTrue(posicion(d, "FA-1001") >= 0);

        // from the liquidation's cash list, whose first row is FA-1002 (delivered, so not on the list shown)
        d.findViewById(R.id.btnInfoLiq).performClick();
        FrmLiquidacion l = Jornada.abre(d, FrmLiquidacion.class);
        l.findViewById(R.id.btnConsuEfe).performClick();
        FrmListaDocs ld = Jornada.abre(l, FrmListaDocs.class);
        ListView efectivo = ld.findViewById(R.id.lvDocumentos);
        efectivo.getAdapter().getView(0, null, efectivo).findViewById(R.id.btnCambiaDoc).performClick();
        assertEquals("Documento cambiado de camion correctamente.", pasaAlOtroCamion(Jornada.abre(ld, FrmCamiones.class)));
        ListView docs = d.findViewById(R.id.lvDocumentos);
        assertEquals(2, docs.getAdapter().getCount());
        assertTrue(posicion(d, "FA-1001") >= 0 && posicion(d, "NE-3001") >= 0);
        d.findViewById(R.id.rbtTodos).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, docs.getAdapter().getCount());
        assertEquals(-1, posicion(d, "FA-1002"));

        FrmDocumentos luis = Jornada.entra("LUIS", "luis123");
        assertTrue(posicion(luis, "AL-2001") >= 0);
    }

    @Test
    public void anulaUnaLineaDeFacturaConRectificativa() throws Exception {
        FrmLineas l = abreLineas("FA-1001", R.id.rb1);
        ListView lv = l.findViewById(R.id.lvLineas);
        assertEquals(2, lv.getAdapter().getCount());
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnAnular).performClick();  // A100, 3 x 18.00
        assertEquals(1, lv.getAdapter().getCount());
        l.findViewById(R.id.btnAceptar).performClick();
        Jornada.esperaWS();
        assertEquals("Proceso ejecutado correctamente", aceptaAviso());
        vuelve(l);
        int p = posicion(d, "FR-3002");
        assertTrue(p >= 0);
        ListView docs = d.findViewById(R.id.lvDocumentos);
        assertEquals(-54f, ((Documento) docs.getAdapter().getItem(p)).getPdImp(), 0.001f);
    }

    /** Lines drawn into a view another line used show only what is theirs: units, a manual promotion, a lot header. */
    @Test
    public void lasLineasEnUnaVistaReutilizadaMuestranLoSuyo() throws Exception {
        FrmLineas l = abreLineas("FA-1001", R.id.rb1);
        ListView lv = l.findViewById(R.id.lvLineas);
        LineaVta a100 = (LineaVta) lv.getAdapter().getItem(0), a200 = (LineaVta) lv.getAdapter().getItem(1);
        View f = lv.getAdapter().getView(1, null, lv);   // A200: no logistic units, so none shown
        // A100 sold by units (type 2, 5 units) under a manual internal promotion; its keys came empty
        a100.setPcTip("2");
        a100.setPiUni(5);
        a100.setPiProm(1);
        f = lv.getAdapter().getView(0, f, lv);
        assertEquals(View.VISIBLE, f.findViewById(R.id.tvLog).getVisibility());
        assertEquals("005", ((TextView) f.findViewById(R.id.tvLog)).getText().toString());
        assertEquals("Prom.Int(Manual)", ((TextView) f.findViewById(R.id.tvInf)).getText().toString());

        // A200 in boxes of 3 (10: 3 boxes and 1) returned as expired; then A100 as the header of a promotional lot
        a200.setPdUCom(3);
        a200.setPdULog(1);
        a200.setPdMulT(1);
        a200.setPcRecu("C");
        f = lv.getAdapter().getView(1, f, lv);
        assertEquals("1", ((TextView) f.findViewById(R.id.tvRes)).getText().toString());
        a100.setPcArt("***");
        a100.setPcClaveLP("LP000123");
        f = lv.getAdapter().getView(0, f, lv);
        assertEquals(View.GONE, f.findViewById(R.id.tvRes).getVisibility());
        assertEquals("", ((TextView) f.findViewById(R.id.tvRecu)).getText().toString());
    }

    /** FA-1001 with a sub-line of its line 1 (a free A100): cancelling line 1 takes the sub-line too and leaves line 2. */
    @Test
    public void anulaUnaLineaConSuSublinea() throws Exception {
        conDatos(json -> json.replaceFirst("\"tmpiLin\": 1,[^}]*\\}", "$0, {\"tmpiLin\": 1, \"tmpiSul\": 1, \"tmpcArt\": \"A100\", \"tmpdCan\": 1, \"tmpdPre\": \"0.00\", \"tmpdDto\": 0}"));
        FrmLineas l = abreLineas("FA-1001", R.id.rb1);
        ListView lv = l.findViewById(R.id.lvLineas);
        assertEquals(3, lv.getAdapter().getCount());
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnAnular).performClick();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("A200", ((LineaVta) lv.getAdapter().getItem(0)).getPcArt());
    }

    @Test
    public void anadeYCorrigeEnvasesDeUnAlbaran() throws Exception {
        FrmLineas l = abreLineas("AL-2001", R.id.rb2);
        ListView lv = l.findViewById(R.id.lvLineas);
        assertEquals(1, lv.getAdapter().getCount());   // E02, 1 delivered and collected

        FrmConsuArt ca = abreEnvases(l);
        ((ListView) ca.findViewById(R.id.lvart)).performItemClick(null, 1, 0);   // E01 CAJA PLASTICO
        assertTrue(ca.isFinishing());
        shadowOf(l).receiveResult(new Intent(l, FrmConsuArt.class), shadowOf(ca).getResultCode(), shadowOf(ca).getResultIntent());
        Dialog env = ShadowDialog.getLatestDialog();
        Jornada.seVeEntero(env, R.id.etEntre, R.id.etDepo, R.id.btnaceptar);
        ((EditText) env.findViewById(R.id.etEntre)).setText("2");
        ((EditText) env.findViewById(R.id.etDepo)).setText("2");
        env.findViewById(R.id.btnaceptar).performClick();
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("4.0", ((TextView) l.findViewById(R.id.tvImpTotal)).getText().toString());

        lv.performItemClick(null, 0, 0);   // E02: one left on deposit instead of collected
        env = ShadowDialog.getLatestDialog();
        ((EditText) env.findViewById(R.id.etReco)).setText("0");
        ((EditText) env.findViewById(R.id.etDepo)).setText("1");
        env.findViewById(R.id.btnaceptar).performClick();
        assertEquals("34.0", ((TextView) l.findViewById(R.id.tvImpTotal)).getText().toString());

        l.findViewById(R.id.btnAceptar).performClick();
        Jornada.esperaWS();
        assertEquals("Proceso ejecutado correctamente", aceptaAviso());
        vuelve(l);
        int p = posicion(d, "AL-2001");
        ListView docs = d.findViewById(R.id.lvDocumentos);
        assertEquals(98.5f, ((Documento) docs.getAdapter().getItem(p)).getPdImp(), 0.001f);
        l = abreLineas("AL-2001", R.id.rb2);
        assertEquals(2, ((ListView) l.findViewById(R.id.lvLineas)).getAdapter().getCount());
        assertEquals("34.0", ((TextView) l.findViewById(R.id.tvImpTotal)).getText().toString());
    }

    /** A long press cancels the only container of invoice FA-1001 (1 on deposit at 2.00): saving is then refused and the screen stays. */
    @Test
    public void anulaElEnvaseDeUnaFactura() throws Exception {
        FrmLineas l = abreLineas("FA-1001", R.id.rb2);
        ListView lv = l.findViewById(R.id.lvLineas);
        assertEquals("2.0", total(l));
        assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0));   // consumed: no edit dialog too
        ShadowDialog.getLatestDialog().findViewById(R.id.btSi).performClick();
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals("0.0", total(l));
        l.findViewById(R.id.btnAceptar).performClick();
        assertEquals("No se puede grabar envases, ya que modifica el importe de la factura.", aceptaAviso());
        assertFalse(l.isFinishing());
    }

    /** Invoice FA-1001 with 3 containers on deposit at 1.10 is saved unchanged: its total, 3.3, is no change of amount. */
    @Test
    public void grabaSinCambiosLosEnvasesDeUnaFactura() throws Exception {
        conDatos(json -> json.replaceFirst("\"tmpdDep\": 1,", "\"tmpdDep\": 3,").replaceFirst("\"tmpdFia\": \"2.00\"", "\"tmpdFia\": \"1.10\""));
        FrmLineas l = abreLineas("FA-1001", R.id.rb2);
        assertEquals("3.3", total(l));
        l.findViewById(R.id.btnAceptar).performClick();
        Jornada.esperaWS();
        assertEquals("Proceso ejecutado correctamente", aceptaAviso());
        assertTrue(l.isFinishing());
    }

    @Test
    public void cambiaLosDatosDelCliente() throws Exception {
        pulsaEnFila(d, "AL-2001", R.id.btnModCli);
        FrmModiCli m = Jornada.abre(d, FrmModiCli.class);
        assertEquals("961000002", ((EditText) m.findViewById(R.id.etTlf)).getText().toString());
        ((EditText) m.findViewById(R.id.etTlf)).setText("961999999");
        ((CheckBox) m.findViewById(R.id.chLunesC)).setChecked(true);   // was 0111110
        ((CheckBox) m.findViewById(R.id.chSabadoR)).setChecked(true);  // was 0101010
        ((EditText) m.findViewById(R.id.ethtcie)).setText("22");
        m.findViewById(R.id.btnaceptar).performClick();
        Jornada.esperaWS();
        assertEquals("Cliente modificado correctamente.", aceptaAviso());
        assertTrue(m.isFinishing());

        d = Jornada.entra("ANA", "ana123");
        pulsaEnFila(d, "AL-2001", R.id.btnModCli);
        m = Jornada.abre(d, FrmModiCli.class);
        assertEquals("961999999", ((EditText) m.findViewById(R.id.etTlf)).getText().toString());
        assertTrue(((CheckBox) m.findViewById(R.id.chLunesC)).isChecked());
        assertTrue(((CheckBox) m.findViewById(R.id.chSabadoR)).isChecked());
        assertFalse(((CheckBox) m.findViewById(R.id.chDomingoR)).isChecked());
        assertEquals("22", ((EditText) m.findViewById(R.id.ethtcie)).getText().toString());
    }

    /** An hour typed into the field that still has focus when Aceptar is pressed is saved as the others are. */
    @Test
    public void guardaLaHoraDelCampoConFoco() throws Exception {
        pulsaEnFila(d, "AL-2001", R.id.btnModCli);
        FrmModiCli m = Jornada.abre(d, FrmModiCli.class);
        EditText hora = m.findViewById(R.id.ethmaper);
        assertTrue(hora.requestFocus());
        shadowOf(m).setCurrentFocus(hora);   // Robolectric's getCurrentFocus reports only the view it is given
        hora.setText("7");
        m.findViewById(R.id.btnaceptar).performClick();
        Jornada.esperaWS();
        assertEquals("Cliente modificado correctamente.", aceptaAviso());

        d = Jornada.entra("ANA", "ana123");
        ListView docs = d.findViewById(R.id.lvDocumentos);
        assertEquals("0700", ((Documento) docs.getAdapter().getItem(posicion(d, "AL-2001"))).getPcManIN());
    }

    @Test
    public void eligeElEnvaseTocadoTrasFiltrarPorSituacion() throws Exception {
        FrmLineas l = abreLineas("AL-2001", R.id.rb2);
        FrmConsuArt ca = abreEnvases(l);
        Spinner sp = ca.findViewById(R.id.spEstado);
        ListView lv = ca.findViewById(R.id.lvart);
        sp.setSelection(1);   // Activos: E02 only
        ShadowLooper.idleMainLooper();
        assertEquals(1, lv.getAdapter().getCount());
        sp.setSelection(0);   // Todos again: E02, E01
        ShadowLooper.idleMainLooper();
        lv.performItemClick(null, 1, 0);
        LineaEnv e = shadowOf(ca).getResultIntent().getParcelableExtra("envase");
        assertEquals("E01", e.getcArt());
    }

    /** Actualiza with Activos chosen lists the new search's active containers. */
    @Test
    public void actualizaLaBusquedaConElFiltroDeSituacion() throws Exception {
        FrmLineas l = abreLineas("AL-2001", R.id.rb2);
        FrmConsuArt ca = abreEnvases(l);
        ((Spinner) ca.findViewById(R.id.spEstado)).setSelection(1);   // Activos
        ShadowLooper.idleMainLooper();
        ((EditText) ca.findViewById(R.id.etbusqueda)).setText("E0");
        ca.findViewById(R.id.btnActualiza).performClick();
        Jornada.esperaWS();
        ListView lv = ca.findViewById(R.id.lvart);
        assertEquals(1, lv.getAdapter().getCount());   // E02 of E02, E01
        assertEquals("1", ((TextView) ca.findViewById(R.id.tvTotArt)).getText().toString());
    }
}
