/*
 * Drives FrmStart through configuration and exit. The delivery button stays disabled until
 * FrmConfiguracion has saved the server parameters and its result has reached FrmStart; after that
 * it opens FrmLogin. The exit button asks for confirmation, and only "yes" finishes the screen and
 * goes to the home screen.
 */
package dranevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first screen: configure the server, then leave the app. */
@RunWith(RobolectricTestRunner.class)
public class FrmStartTest {

    @Test
    public void configuraElServidorYHabilitaElReparto() {
        FrmStart s = Robolectric.buildActivity(FrmStart.class).setup().get();
        assertFalse(s.findViewById(R.id.btnReparto).isEnabled());
        s.findViewById(R.id.btnConfiguracion).performClick();
        // Jornada.abre builds the activity from the last intent s started, so the click on
        // btnConfiguracion has to come first.
        FrmConfiguracion c = Jornada.abre(s, FrmConfiguracion.class);
        ((EditText) c.findViewById(R.id.etEmpresa)).setText("001");
        ((EditText) c.findViewById(R.id.etDelegacion)).setText("01");
        ((EditText) c.findViewById(R.id.etExterna)).setText("127.0.0.1");
        ((EditText) c.findViewById(R.id.etPuertoWS)).setText("8080");
        ((EditText) c.findViewById(R.id.etLicencia)).setText("cgm");
        c.findViewById(R.id.btnAceptar).performClick();
        assertTrue(c.isFinishing());
        // Robolectric does not return FrmConfiguracion's result to s on its own; it is fed by hand
        // here, and the enabled check below depends on it.
        shadowOf(s).receiveResult(new Intent(s, FrmConfiguracion.class), Activity.RESULT_OK, new Intent());

        SharedPreferences p = s.getSharedPreferences("parametros", 0);
        assertEquals("127.0.0.1", p.getString("urlExterna", ""));
        // nombreWS is not typed on the form but still ends up stored, and the licence "cgm" is
        // saved uppercased as "CGM".
        assertEquals("/wsa/wsa1", p.getString("nombreWS", ""));
        assertEquals("CGM", p.getString("licencia", ""));
        assertTrue(s.findViewById(R.id.btnReparto).isEnabled());
        s.findViewById(R.id.btnReparto).performClick();
        assertEquals(FrmLogin.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void abandonaLaAplicacionTrasConfirmar() {
        FrmStart s = Robolectric.buildActivity(FrmStart.class).setup().get();
        // The press is queued before the click because the confirmation dialog blocks inside the
        // click handler; answering btNo must leave the activity running.
        Jornada.pulsaEnDialogo(R.id.btNo);
        s.findViewById(R.id.btnSalir).performClick();
        assertFalse(s.isFinishing());

        Jornada.pulsaEnDialogo(R.id.btSi);
        s.findViewById(R.id.btnSalir).performClick();
        assertTrue(s.isFinishing());
        // "Yes" both finishes FrmStart and starts a CATEGORY_HOME intent, so the app leaves to the
        // home screen.
        assertTrue(shadowOf(s).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
