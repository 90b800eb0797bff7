package dranevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.ServidorReparto;

/** The driver's day under Robolectric: the back-end stand-in, a phone configured for it, and the waits the screens need. */
final class Jornada {
    private Jornada() {}

    /** Starts the back-end stand-in (fresh data) and stores the connection parameters FrmConfiguracion writes. */
    static ServidorReparto arranca() throws Exception {
        ServidorReparto s = ServidorReparto.iniciar(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", 0).edit()
                .putString("empresa", "001").putString("delegacion", "01").putString("urlExterna", "127.0.0.1")
                .putString("puertoWS", String.valueOf(s.getPuerto())).putString("nombreWS", ServidorReparto.RUTA).commit();
        return s;
    }

    /** Stops the back-end stand-in and starts it again on a copy of its data file that cambio rewrites. */
    static ServidorReparto arrancaCon(ServidorReparto servidor, UnaryOperator<String> cambio) throws Exception {
        servidor.detener();
        Path datos = Files.createTempFile("reparto", ".json");
        Files.writeString(datos, cambio.apply(Files.readString(Paths.get(ServidorReparto.DATOS))));
        System.setProperty("reparto.datos", datos.toString());
        servidor = arranca();
        System.clearProperty("reparto.datos");
        return servidor;
    }

    /** Runs the main looper until the condition holds (the WS calls answer on their AsyncTask threads). */
    static void espera(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condicion.getAsBoolean()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** Waits until no "Conectando Web Service" progress dialog is showing. */
    static void esperaWS() throws InterruptedException {
        espera(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Logs in through FrmLogin and opens FrmDocumentos with the intent FrmLogin starts, its route loaded. */
    static FrmDocumentos entra(String usuario, String clave) throws InterruptedException {
        FrmLogin l = Robolectric.buildActivity(FrmLogin.class).setup().get();
        ((EditText) l.findViewById(R.id.etUsuario)).setText(usuario);
        ((EditText) l.findViewById(R.id.etPass)).setText(clave);
        l.findViewById(R.id.btnIniciaSesion).performClick();
        espera(l::isFinishing);
        FrmDocumentos d = abre(l, FrmDocumentos.class);
        esperaWS();
        return d;
    }

    /** The dialog, laid out on the screen, is nearly as wide as it, and each of these views has a quarter of that. */
    static void seVeEntero(Dialog d, int... ids) {
        ShadowLooper.idleMainLooper();
        int ancho = d.getWindow().getDecorView().getWidth();
        assertTrue(ancho >= 0.9 * d.getContext().getResources().getDisplayMetrics().widthPixels);
        for (int id : ids) assertTrue(d.findViewById(id).getWidth() >= ancho / 4);
    }

    /** Builds the activity that {@code desde} started last, from the very intent it started. */
    static <T extends Activity> T abre(Activity desde, Class<T> clase) {
        Intent i = shadowOf(desde).getNextStartedActivity();
        assertEquals(clase.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(clase, i).setup().get();
    }

    /**
     * Presses a button of the latest dialog from inside the nested Looper.loop() of the blocking dialogs. On a
     * device the handler's RuntimeException unwinds that loop into the app's catch; Robolectric's main looper
     * parks instead (LooperControlService "crashed"), so a watcher resets it and the app's call returns as there.
     */
    static void pulsaEnDialogo(int id) {
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
        new Handler(Looper.getMainLooper()).post(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            d.findViewById(id).performClick();
        });
        Object control = ReflectionHelpers.getField(Shadow.extract(Looper.getMainLooper()), "looperControlService");
        Thread vigia = new Thread(() -> {
            while (!"CRASHED".equals(String.valueOf((Object) ReflectionHelpers.getField(control, "state")))) SystemClock.sleep(5);
            ReflectionHelpers.callInstanceMethod(control, "reset");
            ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
        });
        vigia.setDaemon(true);
        vigia.start();
    }

    /**
     * A phone with no way out but to the back-end: the geocoding request the map buttons make fails as with no
     * network, so no test sends it off this machine. With {@code instrumentedPackages = "org.apache.http.impl.client"}.
     */
    @Implements(AbstractHttpClient.class)
    public static class SinRed {
        @Implementation
        protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
            throw new UnknownHostException(target.getHostName());
        }
    }
}
