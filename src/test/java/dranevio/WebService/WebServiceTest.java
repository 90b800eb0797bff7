package dranevio.WebService;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicReference;

import standin.backend.ServidorReparto;

/** The SOAP calls reach the back-end stand-in, and their replies or failures reach the callbacks. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    private ServidorReparto servidor;
    private String url;
    /**
     * Written by the callbacks and read by the polling test; null means nothing has arrived yet.
     */
    private final AtomicReference<Object> respuesta = new AtomicReference<>();

    @Before
    public void arranca() throws Exception {
        servidor = ServidorReparto.iniciar(0);
        // The URL is built from the port the server reports, so no fixed port is needed.
        url = "http://127.0.0.1:" + servidor.getPuerto() + ServidorReparto.RUTA;
    }

    @After
    public void para() {
        servidor.detener();
    }

    /**
     * Polls up to 300 times at 50 ms (about 15 s), idling the main looper each round so queued
     * callbacks can run; it returns null on timeout, which fails the assertion.
     */
    private Object espera() throws InterruptedException {
        for (int i = 0; i < 300 && respuesta.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return respuesta.get();
    }

    @Test
    public void repartoDelRepartidorLlegaAlCallback() throws Exception {
        WSRepartoCamion ws = new WSRepartoCamion(url, null, 1, 1, 7);
        ws.respuestaWS = new WSRepartoCamion.AsyncResponse() {
            public void FinalCorrectoReparto(int cam, int num, float efe, float pag, float tar, SoapObject regis,
                                             String fecha, String orden, SoapObject gastos, SoapObject inci) {
                SoapObject fila = (SoapObject) regis.getProperty(0);
                respuesta.set(cam + " " + fecha + " " + regis.getPropertyCount() + " " + fila.getProperty("tmpcNum")
                        + " " + fila.getProperty("tmpdImp") + " " + fila.getProperty("tmpcObservacion1") + " " + gastos.getPropertyCount());
            }

            public void FinalErrorReparto(String m) { respuesta.set(m); }
        };
        ws.execute();
        // The empty observation element of the first row reads back as anyType{}.
        assertEquals("11 " + LocalDate.now() + " 5 FA-1001 91.00 anyType{} 1", espera());
    }

    private WSLeeDoc leeDoc(String url, float num) {
        WSLeeDoc ws = new WSLeeDoc(url, null, 1, 1, 2025, "A", 1, 1, num, "F");
        ws.respuestaWS = new WSLeeDoc.AsyncResponse() {
            public void FinalCorrectoLeeDoc(SoapObject vta, SoapObject trz, SoapObject env) { respuesta.set("OK"); }

            public void FinalErrorLeeDoc(String m) { respuesta.set(m); }
        };
        return ws;
    }

    @Test
    public void faultDelServidorLlegaAFinalError() throws Exception {
        leeDoc(url, 9999).execute();
        // With a server fault, the message is only the 21-character prefix, including its trailing
        // space.
        assertEquals("ERROR EN LA CONEXION ", espera());
    }

    @Test
    public void conexionRechazadaLlegaAFinalError() throws Exception {
        // Stopping the server first makes the connection fail; @After then stops it a second time.
        servidor.detener();
        leeDoc(url, 1001).execute();
        String m = (String) espera();
        // On a refused connection, some detail follows the 21-character prefix.
        assertEquals(true, m.startsWith("ERROR EN LA CONEXION ") && m.length() > 21);
    }
}
