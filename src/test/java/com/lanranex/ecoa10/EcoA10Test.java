/*
 * Runs full flows through the static EcoA10 API with a new Terminal per test: initialize, read the
 * pinpad information, make a sale and render its tickets. Terminal.serial is static, so setting it
 * changes the serial the pinpad reports at the next initialize.
 */
package com.lanranex.ecoa10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.math.BigInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Terminal.PinpadOverBluetooth.class)
public class EcoA10Test {
    private Terminal terminal;

    @Before
    public void start() throws Exception {
        terminal = new Terminal();
    }

    @After
    public void stop() throws Exception {
        terminal.close();
    }

    @Test(timeout = 90000)
    public void initializeLoadsTheCommerceFromTheUpdateHost() throws Exception {
        assertNull(terminal.initialize());
        assertEquals(Status.READY, EcoA10.getStatus());
        Information information = EcoA10.getInformation();
        // Both values come from the update host and pinpad that Terminal provides.
        assertEquals("000123456", information.commerceNumber);
        assertEquals("12345678", information.deviceSerialNumber);

        // a second pinpad, not set up on this phone, gets its configuration from the same update host
        assertTrue(EcoA10.terminate());
        Terminal.serial = "87654321";
        assertNull(terminal.initialize());
        assertEquals(Status.READY, EcoA10.getStatus());
        // The new serial shows the information is read from the second pinpad, not kept from the
        // first.
        assertEquals("87654321", EcoA10.getInformation().deviceSerialNumber);
    }

    @Test(timeout = 90000)
    public void saleWithAMagstripeCardIsAccepted() throws Exception {
        assertNull(terminal.initialize());
        Terminal.Outcome sale = new Terminal.Outcome();
        assertTrue(EcoA10.sale(BigInteger.valueOf(1250), sale));
        sale.await();
        assertNull(sale.error);
        assertEquals(TransactionResult.Result.ACCEPTED, sale.result.result);
        // The accepted amount echoes the 1250 minor units requested.
        assertEquals(BigInteger.valueOf(1250), sale.result.amount);
        assertEquals(Status.READY, EcoA10.getStatus());
        // signed on the phone (1080 x 300), so its tickets are images, the ticket's width
        Bitmap[] tickets = EcoA10.generateTransactionTicketsBMP(sale.result);
        // Two ticket bitmaps, each 384 pixels wide; only a height above 0 is asserted.
        assertEquals(2, tickets.length);
        assertEquals(384, tickets[0].getWidth());
        assertTrue(tickets[0].getHeight() > 0);
    }
}
