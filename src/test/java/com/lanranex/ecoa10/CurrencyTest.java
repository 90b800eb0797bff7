/*
 * Checks how Currency formats amounts given in minor units, and its lookup by ISO 4217 numeric
 * code.
 */
package com.lanranex.ecoa10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;

import org.junit.Test;

public class CurrencyTest {
    @Test
    public void formatsMinorUnitsByCurrency() {
        assertEquals("12,50 EUR", Currency.EUR.getFormattedAmount(BigInteger.valueOf(1250)));
        // 5 minor units are padded to two decimals; JPY, in the next line, has no minor unit, so
        // 1250 stays whole.
        assertEquals("0,05 EUR", Currency.EUR.getFormattedAmount(BigInteger.valueOf(5)));
        assertEquals("1250 JPY", Currency.JPY.getFormattedAmount(BigInteger.valueOf(1250)));
    }

    @Test
    public void findsCurrencyByNumericCode() {
        assertEquals(Currency.EUR, Currency.getCurrency(978));
        assertEquals(Currency.USD, Currency.getCurrency(840));
        // An unknown code gives null, not an exception.
        assertNull(Currency.getCurrency(999));
    }
}
