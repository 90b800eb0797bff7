/*
 * Checks DiveepLink.chargeByCard against the in-process Fenneria service. Every reply, success or
 * error, must arrive on the main thread, and cobra pumps the main looper until one arrives.
 * Installed, a first charge returns a transaction; repeating the reference or sending an empty
 * token returns error codes. Without the app installed, an error code comes back as well.
 */
package io.fenneria.diveeplink.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.fenneria.diveeplink.FenneriaEnTelefono;
import io.fenneria.diveeplink.api.model.DiveepLinkTransaction;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class DiveepLinkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * volatile because it is read in the waiting loop after a callback has set it.
     */
    private volatile Object resultado;

    /** Cobra y espera la respuesta, que debe llegar en el hilo principal: la transaccion o el codigo de error. */
    private Object cobra(DiveepLink link, String token, String referencia) throws InterruptedException {
        // Cleared first so a reply from a previous call is not read as this one's.
        resultado = null;
        link.chargeByCard(token, 1250, "978", "2024-05-02T10:00:00", referencia, null,
                t -> responde(t), (codigo, mensaje) -> responde(codigo));
        // Pumps for up to about five seconds (500 rounds of 10 ms); if nothing arrives, null is
        // returned.
        for (int i = 0; resultado == null && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return resultado;
    }

    private Unit responde(Object r) {
        // A reply off the main thread is replaced by a string, so any assertion expecting the
        // transaction or a code fails.
        resultado = Looper.myLooper() == Looper.getMainLooper() ? r : "fuera del hilo principal";
        return Unit.INSTANCE;
    }

    @Test
    public void cobraConTarjetaEnLaAppFenneria() throws Exception {
        FenneriaEnTelefono.instala(app);
        DiveepLink link = new DiveepLink(app);
        DiveepLinkTransaction t = (DiveepLinkTransaction) cobra(link, "tok", "A-1");
        assertEquals(1250, t.getAmount());
        assertEquals("A-1", t.getReference());
        assertFalse(t.getAuthorizationNumber().isEmpty());
        // Charging again with the same reference "A-1" gives 501 instead of a second transaction.
        assertEquals(501, cobra(link, "tok", "A-1"));
        // An empty token gives 408.
        assertEquals(408, cobra(link, "", "A-2"));
    }

    @Test
    public void sinLaAppFenneriaNoEstaInstalada() throws Exception {
        // Nothing is installed here, so the charge ends with code 400.
        assertEquals(400, cobra(new DiveepLink(app), "tok", "A-1"));
    }
}
