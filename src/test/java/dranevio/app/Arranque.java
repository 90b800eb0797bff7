package dranevio.app;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import io.fenneria.diveeplink.FenneriaEnTelefono;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.backend.ServidorReparto;

/**
 * The app's start under Robolectric (its host): the back-end and Fenneria stand-ins run, the phone is configured
 * for the back-end, FrmStart is launched as the launcher does and its screen is written to target/FrmStart.png.
 * Run: mvn -B test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {
    @Test
    public void arranca() throws Exception {
        ServidorReparto servidor = Jornada.arranca();
        FenneriaEnTelefono.instala(RuntimeEnvironment.getApplication());
        try {
            FrmStart a = Robolectric.buildActivity(FrmStart.class).setup().visible().get();
            View v = a.getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            File png = new File("target/FrmStart.png");
            try (FileOutputStream f = new FileOutputStream(png)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, f);
            }
            assertTrue(a.findViewById(R.id.btnReparto).isEnabled() && png.length() > 0);
        } finally {
            servidor.detener();
        }
    }
}
