package dranevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.backend.ServidorReparto;

/** Login against the back-end stand-in (users in stubs/standin/backend/reparto.json). */
@RunWith(RobolectricTestRunner.class)
public class FrmLoginTest {
    private ServidorReparto servidor;
    private FrmLogin a;

    @Before
    public void arranca() throws Exception {
        servidor = Jornada.arranca();
        a = Robolectric.buildActivity(FrmLogin.class).setup().get();
    }

    @After
    public void para() {
        servidor.detener();
    }

    private void entra(String usuario, String clave) throws InterruptedException {
        ((EditText) a.findViewById(R.id.etUsuario)).setText(usuario);
        ((EditText) a.findViewById(R.id.etPass)).setText(clave);
        a.findViewById(R.id.btnIniciaSesion).performClick();
        // Idles the main looper every 50 ms while a progress dialog is still the latest dialog and
        // the screen has not finished. This lets the reply's callbacks run. The loop stops after
        // 300 rounds, about 15 seconds.
        for (int i = 0; i < 300 && !a.isFinishing()
                && (ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void entraYAbreLosDocumentosConSusPermisos() throws Exception {
        entra("ANA", "ana123");
        assertTrue(a.isFinishing());
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(FrmDocumentos.class.getName(), i.getComponent().getClassName());
        Bundle b = i.getExtras();
        assertEquals(7, b.getInt("repartidor"));
        assertEquals("ANA RUIZ", b.getString("repartidorN"));
        assertEquals("1", b.getString("cobroRep"));
        assertEquals("ANA", b.getString("usuario"));
        // A delta of 0 requires the exact float.
        assertEquals(25.5f, b.getFloat("saldoAnterior"), 0f);
        for (String k : new String[]{"quitarDoc", "finReparto", "modificaCob", "superiorTot", "modificaDoc", "modificaEnv"})
            assertTrue(k, b.getBoolean(k, false));
    }

    @Test
    public void rechazaUnaClaveErronea() throws Exception {
        entra("ANA", "otra");
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Once the loop ends, the latest alert is the notice and no longer the progress dialog.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Usuario o contraseña incorrectos", shadowOf(d).getMessage().toString());
    }
}
