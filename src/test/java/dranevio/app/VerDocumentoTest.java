/*
 * Exercises the document viewer, mail, map and unloading screens against ServidorReparto, which is
 * started fresh before each test and stopped after it. Documents are reached by logging in through
 * Jornada.entra and finding their row in FrmDocumentos' list, then opening the activity that the
 * row's button started. SinPdfium replaces the native PDF engine: it reads page sizes out of the
 * downloaded file and paints every page white. Page size is therefore all the viewer tests can
 * check, not page content.
 */
package dranevio.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import dranevio.beans.Documento;
import standin.backend.ServidorReparto;

/** A document's PDF (view, e-mail), the client on the map and the unloading sheet, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VerDocumentoTest.SinPdfium.class)
public class VerDocumentoTest {
    /**
     * PdfRenderer's engine (pdfium) is native and Robolectric has none, not even in GraphicsMode NATIVE: its loader
     * returns null. This takes its place: pages and sizes read from the file's /MediaBox, each page rendered white.
     */
    @Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
    public static class SinPdfium {
        /**
         * One {width, height} pair per page, in file order, filled by create and indexed by the
         * page number the other methods receive.
         */
        private final List<int[]> paginas = new ArrayList<>();

        @Implementation
        protected void create(ParcelFileDescriptor pfd, LoadParams p) throws IOException {
            // ISO-8859-1 turns each byte into exactly one char, so binary stream data cannot break
            // the text the regex scans.
            String pdf = new String(new FileInputStream(pfd.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
            // Matches each "/Type /Page" that is not "/Pages", then lazily reaches that page's
            // "/MediaBox [0 0 w h]". For example, "/Type /Page /MediaBox [0 0 595 842]" yields
            // {595, 842}. A '>' between the two, or a box that does not start at 0 0, means the
            // page is not counted.
            Matcher m = Pattern.compile("/Type\\s*/Page[^s][^>]*?/MediaBox\\s*\\[\\s*0\\s+0\\s+(\\d+)\\s+(\\d+)").matcher(pdf);
            while (m.find()) paginas.add(new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))});
            // Input with no page found fails when it is opened, instead of becoming a document
            // with zero pages.
            if (paginas.isEmpty()) throw new IOException("not a PDF");
        }

        @Implementation protected int getNumPages() { return paginas.size(); }
        @Implementation protected int getPageWidth(int i) { return paginas.get(i)[0]; }
        @Implementation protected int getPageHeight(int i) { return paginas.get(i)[1]; }
        /**
         * There is no native page or document to hold or free, so these do nothing.
         */
        @Implementation protected void retainPage(int i) {}
        @Implementation protected void releasePage(int i) {}
        @Implementation protected void ensurePdfDestroyed() {}

        @Implementation
        protected void renderPage(int i, Bitmap b, Rect clip, Matrix t, RenderParams r, boolean form) {
            // The pixels are never checked; only the bitmap's size, which the caller chose,
            // matters to the tests.
            b.eraseColor(Color.WHITE);
        }
    }


    private ServidorReparto servidor;

    @Before
    public void arranca() throws Exception {
        servidor = Jornada.arranca();
    }

    @After
    public void para() {
        servidor.detener();
    }

    /** The row of document {@code num} in FrmDocumentos' list. */
    private static View fila(FrmDocumentos d, String num) {
        // Takes the row from the adapter with a null convertView, so the view and its button
        // listeners are freshly bound by the adapter. A missing number fails the test with that
        // number as the message.
        ListView lv = d.findViewById(R.id.lvDocumentos);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (num.equals(((Documento) lv.getAdapter().getItem(i)).getPcNum())) return lv.getAdapter().getView(i, null, lv);
        }
        throw new AssertionError(num);
    }

    private static File pdf(String num) {
        // Downloaded PDFs are expected under the app's external files directory, one file per
        // document number.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MiBaseDeDatos/PDF/" + num + ".pdf");
    }

    @Test
    public void veElPdfYLoEnviaPorCorreo() throws Exception {
        // ANA / ana123 must be a valid login in the server's data; entra returns only after the
        // route's web-service call has finished.
        FrmDocumentos d = Jornada.entra("ANA", "ana123");
        fila(d, "FA-1001").findViewById(R.id.btnPDF).performClick();
        FrmVerDocumento v = Jornada.abre(d, FrmVerDocumento.class);
        Jornada.esperaWS();
        // The file on disk holds the document as the server sent it, so its text includes the
        // document number.
        assertTrue(new String(Files.readAllBytes(pdf("FA-1001").toPath()), "US-ASCII").contains("DOCUMENTO FA-1001"));
        Bitmap pagina = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.ivPDF)).getDrawable()).getBitmap();
        // The height/width ratio must match the page's MediaBox (842 / 595 ≈ 1.415) within 0.01,
        // whatever the bitmap's pixel size.
        assertEquals(842f / 595, (float) pagina.getHeight() / pagina.getWidth(), 0.01);
        // rendered at the screen's width, not at print resolution
        assertEquals(v.getResources().getDisplayMetrics().widthPixels, pagina.getWidth());
        // the page starts fitted to the view's width
        ImageView iv = v.findViewById(R.id.ivPDF);
        // The X scale of the image matrix times the bitmap width must equal the view width within
        // one pixel. The bitmap is as wide as the screen, so the scale is the view width divided
        // by the screen width.
        float[] escala = new float[9];
        iv.getImageMatrix().getValues(escala);
        assertTrue(iv.getWidth() > 0);
        assertEquals(iv.getWidth(), escala[Matrix.MSCALE_X] * iv.getDrawable().getIntrinsicWidth(), 1f);

        v.findViewById(R.id.btnEmail).performClick();
        FrmEnvioEmail e = Jornada.abre(v, FrmEnvioEmail.class);
        e.findViewById(R.id.btAceptar).performClick();
        // The mail screen starts a chooser that wraps an ACTION_SEND intent, not the send intent
        // directly.
        Intent c = shadowOf(e).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent m = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, m.getAction());
        // The recipient is not typed here; it must come from the client data the server returned.
        assertArrayEquals(new String[]{"barpuerto@example.com"}, m.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Envio de documento FA-1001", m.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri u = m.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PDF is attached through a content URI of the app's provider, not as a file path.
        assertEquals("content", u.getScheme());
        assertEquals("dranevio.app.provider", u.getAuthority());
        assertTrue(u.getPath().endsWith("/FA-1001.pdf"));

        // the row's e-mail button downloads the PDF for the mail only: leaving the mail screen removes it
        fila(d, "FA-1001").findViewById(R.id.btnEmail).performClick();
        // The row's mail button downloads the PDF first, so the mail screen can only be opened
        // after that call finishes.
        Jornada.esperaWS();
        FrmEnvioEmail e2 = Jornada.abre(d, FrmEnvioEmail.class);
        assertEquals("Envio de documento FA-1001", ((TextView) e2.findViewById(R.id.etasunto)).getText().toString());
        assertTrue(pdf("FA-1001").exists());
        e2.findViewById(R.id.btnSalir).performClick();
        // Leaving through btnSalir deletes the file that this download created.
        assertFalse(pdf("FA-1001").exists());
    }

    /** A collection has no PDF at the back-end: the viewer says so, and the row's e-mail offers no empty file. */
    @Test
    public void sinPdfLoAvisaYNoLoEnvia() throws Exception {
        FrmDocumentos d = Jornada.entra("ANA", "ana123");
        // Switches the list to collections, where FA-950 is listed and the server has no PDF for
        // it.
        d.findViewById(R.id.rbtCobros).performClick();
        fila(d, "FA-950").findViewById(R.id.btnPDF).performClick();
        Jornada.abre(d, FrmVerDocumento.class);
        Jornada.esperaWS();
        assertEquals("ERROR EN LA CONEXION No se pudo obtener PDF del documento seleccionado",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        fila(d, "FA-950").findViewById(R.id.btnEmail).performClick();
        Jornada.esperaWS();
        // With no PDF, the row's mail button opens no screen and leaves no empty file behind.
        assertNull(shadowOf(d).getNextStartedActivity());
        assertFalse(pdf("FA-950").exists());
    }

    /** Data from the service that is not a PDF: the viewer says so. */
    @Test
    public void datosQueNoSonPdfLoAvisa() throws Exception {
        FrmDocumentos d = Jornada.entra("ANA", "ana123");
        fila(d, "FA-1001").findViewById(R.id.btnPDF).performClick();
        FrmVerDocumento v = Jornada.abre(d, FrmVerDocumento.class);
        Jornada.esperaWS();
        // Calls the viewer's success handler directly with Base64 of bytes that hold no page, so
        // SinPdfium's create throws.
        v.FinalCorrectoPDF(Base64.getEncoder().encodeToString("no es un PDF".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("No se pudo mostrar el PDF del documento seleccionado",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Without location permission the map shows the client only; with it, the phone's position too. */
    @Test
    public void miUbicacionSoloConPermiso() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmMapa.class).putExtra("latitud", 39.47).putExtra("longitud", -0.37)
                .putExtra("cliente", "(4301) PUERTO HOSTELERIA SL").putExtra("direccion", "C/ DEL MAR 12,VALENCIA,España,46001");
        Robolectric.buildActivity(FrmMapa.class, i).setup();
        // FrmMapa.mapa is static and holds the map of the activity built last, which is why the
        // second build below is read the same way.
        assertEquals(1, FrmMapa.mapa.getMarkers().size());
        assertFalse(FrmMapa.mapa.isMyLocationEnabled());
        // Permission is granted before a second activity is built; the first one keeps the state
        // it had at setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(FrmMapa.class, i).setup();
        assertTrue(FrmMapa.mapa.isMyLocationEnabled());
    }

    @Test
    public void muestraElClienteEnElMapaYAbreLaRuta() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmMapa.class).putExtra("latitud", 39.47).putExtra("longitud", -0.37)
                .putExtra("cliente", "(4301) PUERTO HOSTELERIA SL").putExtra("direccion", "C/ DEL MAR 12,VALENCIA,España,46001");
        FrmMapa a = Robolectric.buildActivity(FrmMapa.class, i).setup().get();
        // Lets posted main-thread work run before the marker and its adapter are read.
        ShadowLooper.idleMainLooper();
        Marker m = FrmMapa.mapa.getMarkers().get(0);
        assertEquals(39.47, m.getPosition().latitude, 0);
        // Asks the info-window adapter that FrmMapa installed to build the view for this marker.
        View w = FrmMapa.mapa.getInfoContents(m);
        assertEquals("(4301) PUERTO HOSTELERIA SL", ((TextView) w.findViewById(R.id.title)).getText().toString());
        assertEquals("C/ DEL MAR 12,VALENCIA,España,46001", ((TextView) w.findViewById(R.id.snippet)).getText().toString());

        // Tapping the info window asks for confirmation in a blocking dialog, so "yes" is queued
        // before the tap.
        Jornada.pulsaEnDialogo(R.id.btSi);
        FrmMapa.mapa.clickInfoWindow(m);
        Intent g = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, g.getAction());
        // The address is appended with its spaces turned into '+'; commas, slashes and accented
        // letters are left as they are.
        assertEquals("https://www.google.es/maps/place/C/+DEL+MAR+12,VALENCIA,España,46001", g.getDataString());
    }

    @Test
    public void hojaDeDescargaConLoQueQuedaEnElCamion() throws Exception {
        // Truck 11 on that date is expected to have three articles still on board.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmDescarga.class).putExtra("camion", 11).putExtra("fechaRep", "2024-05-06");
        FrmDescarga a = Robolectric.buildActivity(FrmDescarga.class, i).setup().get();
        Jornada.esperaWS();
        ListView lv = a.findViewById(R.id.lvart);
        assertEquals(3, lv.getAdapter().getCount());
        // loaded on truck 11, less what the delivered FA-1002 took (4 of A300)
        String[][] esperado = {{"A100", "CERVEZA CAJA 24X33CL", "40,00"}, {"A200", "AGUA MINERAL 1,5L PACK 6", "60,00"},
                {"A300", "VINO TINTO CRIANZA 75CL", "20,00"}};
        // Each row is bound separately; quantities are shown with a decimal comma and two
        // decimals.
        for (int k = 0; k < 3; k++) {
            View f = lv.getAdapter().getView(k, null, lv);
            assertEquals(esperado[k][0], ((TextView) f.findViewById(R.id.tvCodigo)).getText().toString());
            assertEquals(esperado[k][1], ((TextView) f.findViewById(R.id.tvDescripcion)).getText().toString());
            assertEquals(esperado[k][2], ((TextView) f.findViewById(R.id.tvCantidad)).getText().toString());
        }
    }

    /** Truck 13 carries nothing: the sheet says so and closes when the notice is accepted. */
    @Test
    public void hojaDeDescargaVaciaLoAvisa() throws Exception {
        // Truck 13 has nothing to unload on that date.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmDescarga.class).putExtra("camion", 13).putExtra("fechaRep", "2024-05-06");
        FrmDescarga a = Robolectric.buildActivity(FrmDescarga.class, i).setup().get();
        Jornada.esperaWS();
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No hay que descargar.", shadowOf(aviso).getMessage().toString());
        // The screen stays open while the notice is showing and closes only after it is accepted.
        assertFalse(a.isFinishing());
        aviso.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs the work queued by the button click; isFinishing is checked only after that.
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }
}
