/*
 * Checks the FrmPagare flow: the screen shows the amount it was given with a euro sign. Accept
 * does nothing while the note number is empty. Once a number is typed, Accept closes the screen
 * with RESULT_OK and returns that number trimmed, along with the document's due date.
 */
package dranevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dranevio.beans.Documento;

@RunWith(RobolectricTestRunner.class)
public class FrmPagareTest {
    @Test
    public void devuelveNumeroYVencimientoDelPagare() {
        Documento doc = new Documento();
        doc.setPcNum("F-0001");
        // The document's own note number is left empty, so the returned "numPag" can only come
        // from what is typed into etPagare.
        doc.setPcCobroRPNum("");
        doc.setPcCobroRPVto("31/12/2026");
        // The amount arrives already formatted as text ("12,50"); the screen only appends " €" to
        // it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmPagare.class)
                .putExtra("documento", doc).putExtra("importePagare", "12,50");
        FrmPagare a = Robolectric.buildActivity(FrmPagare.class, i).setup().get();
        assertEquals("12,50 €", ((TextView) a.findViewById(R.id.tvTotal)).getText().toString());

        // without a number it stays open
        a.findViewById(R.id.btnAceptar).performClick();
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.etPagare)).setText(" P-77 ");
        a.findViewById(R.id.btnAceptar).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        assertEquals("P-77", r.getStringExtra("numPag"));
        // The due date is never typed; it is read from the document's PcCobroRPVto extra.
        assertEquals("31/12/2026", r.getStringExtra("vtoPag"));
    }
}
