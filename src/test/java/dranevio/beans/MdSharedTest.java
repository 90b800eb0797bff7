/*
 * Pins the numeric helpers in MdShared. Values are displayed with a decimal comma and no thousands
 * separator. Parsing accepts either separator and returns 0 for blank or non-numeric text. Decimal
 * places are validated, and rounding, addition and left padding are checked for their exact
 * results.
 */
package dranevio.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The number rules the payment, lines and liquidation screens rest on. */
public class MdSharedTest {
    @Test
    public void muestraConComaYLeeAmbosSeparadores() {
        assertEquals("0,00", MdShared.fFormataVer(0f, 2));
        // No thousands separator is added: a seven-digit value is printed as a single run of
        // digits.
        assertEquals("-1234567,50", MdShared.fFormataVer(-1234567.5f, 2));
        assertEquals(12.5f, MdShared.StringToFloat(MdShared.fFormataVer(12.5f, 2)), 0f);
        // String.valueOf gives "12.5" with a dot, and it must parse to the same value as the comma
        // form.
        assertEquals(12.5f, MdShared.StringToFloat(String.valueOf(12.5f)), 0f);
        // Blank and non-numeric text both give 0 instead of throwing.
        assertEquals(0f, MdShared.StringToFloat(" "), 0f);
        assertEquals(0f, MdShared.StringToFloat("abc"), 0f);
        // card cents: the caller splits at the dot and parses the integer part
        assertEquals("1234", MdShared.FloatToString(12.34f * 100, 0));
        // FloatToString writes a dot, and 2.675f comes out rounded up to "2.68".
        assertEquals("2.68", MdShared.FloatToString(2.675f, 2));
    }

    @Test
    public void validaNumerosConDecimales() {
        assertTrue(MdShared.isNumerico("12,50", 2));
        assertTrue(MdShared.isNumerico("-3.5", 2));
        assertFalse(MdShared.isNumerico("12,505", 2));
        // With 0 decimals allowed, any fractional part is rejected, even a single digit.
        assertFalse(MdShared.isNumerico("1,5", 0));
        assertFalse(MdShared.isNumerico("", 2));
        assertFalse(MdShared.isNumerico("1a", 2));
    }

    @Test
    public void redondeaSumaYRellena() {
        // 1.005f is stored just below 1.005, yet the result must be exactly 1.01f, with zero
        // tolerance.
        assertEquals(1.01f, MdShared.Redondea(1.005f, 2), 0f);
        assertEquals(3.3f, MdShared.bSuma(1.1f, 2.2f), 0f);
        // The text is padded on the left with spaces to 10 characters: "4301" gets six.
        assertEquals("      4301", MdShared.LPAD("4301", 10));
    }
}
