package com.lanranex.ecoa10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import delcohost.PaymentHostStandIn;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The transactions beyond the signed sale, as an app runs them after initializing against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Terminal.PinpadOverBluetooth.class, EcoA10TransactionsTest.PagesOnBitmaps.class})
public class EcoA10TransactionsTest {
    private Terminal terminal;

    @Before
    public void start() throws Exception {
        terminal = new Terminal();
        // initialize returns null only when the SDK reported completion, so a returned Error stops
        // the test before any transaction.
        assertNull(terminal.initialize());
    }

    @After
    public void stop() throws Exception {
        terminal.close();
    }

    /** What the payment host received last: the transaction it was asked for. */
    private PaymentHostStandIn.Received lastReceived() {
        List<PaymentHostStandIn.Received> received = terminal.paymentHost.getReceived();
        // The newest entry is the request of the transaction just awaited; with no request
        // recorded yet, get(-1) throws.
        return received.get(received.size() - 1);
    }

    // Shared check for the accepted path: waits for the callback, then requires no error, an
    // ACCEPTED result of the expected type and the SDK back in READY, and returns the result for
    // follow-up calls such as a reversal.
    private static TransactionResult accepted(Terminal.Outcome outcome, TransactionType type) throws Exception {
        outcome.await();
        assertNull(outcome.error);
        assertEquals(TransactionResult.Result.ACCEPTED, outcome.result.result);
        assertEquals(type, outcome.result.type);
        assertEquals(Status.READY, EcoA10.getStatus());
        return outcome.result;
    }

    @Test(timeout = 90000)
    public void saleTheHostDeclinesEndsDenied() throws Exception {
        terminal.paymentHost.setDeclinedAmount("990");
        Terminal.Outcome sale = new Terminal.Outcome();
        assertTrue(EcoA10.sale(BigInteger.valueOf(990), sale));
        sale.await();
        assertNull(sale.error);
        assertEquals(TransactionResult.Result.DENIED, sale.result.result);
        assertEquals(Status.READY, EcoA10.getStatus());
        // Amounts reach the host as integer strings of minor units: BigInteger 990 is sent as
        // "990".
        assertEquals("990", lastReceived().amount);
        // its ticket shows the card the host named, the PAN masked but its last 4 digits
        assertTrue(EcoA10.generateTransactionTicketsTXT(sale.result)[0].contains("************0002"));
    }

    @Test(timeout = 120000)
    public void refundAndCreditNoteGoToTheHostAsRefunds() throws Exception {
        Terminal.Outcome refund = new Terminal.Outcome();
        assertTrue(EcoA10.refund(BigInteger.valueOf(700), "0042", "AB12", new Date(), refund));
        assertEquals(BigInteger.valueOf(700), accepted(refund, TransactionType.REFUND).amount);
        // The refund is ACCEPTED for the same 700 it asked for, and the host records it as type 1.
        assertEquals(1, lastReceived().type);

        Terminal.Outcome creditNote = new Terminal.Outcome();
        // A credit note takes only an amount and names no original operation, yet it ends as a
        // REFUND and reaches the host with the same type 1 as the refund above.
        assertTrue(EcoA10.creditNote(BigInteger.valueOf(300), creditNote));
        accepted(creditNote, TransactionType.REFUND);
        assertEquals("300", lastReceived().amount);
        assertEquals(1, lastReceived().type);
    }

    @Test(timeout = 120000)
    public void saleReversalCancelsTheSaleJustMade() throws Exception {
        Terminal.Outcome sale = new Terminal.Outcome();
        assertTrue(EcoA10.sale(BigInteger.valueOf(1500), sale));
        TransactionResult made = accepted(sale, TransactionType.SALE);
        // The request count before the refused reversals, used to show that they never reach the
        // host.
        int requests = terminal.paymentHost.getReceived().size();

        // the original is named by a four-digit operation number and a 2-6 character alphanumeric code
        Terminal.Outcome refused = new Terminal.Outcome();
        // "42" is not four digits, so the call returns false at once; the same Outcome can be
        // reused because no callback fires on a refused call.
        assertFalse(EcoA10.saleReversal(made.amount, "42", made.authorizationCode, made.datetime, refused));
        // "AB 12" breaks the code rule only by its space.
        assertFalse(EcoA10.saleReversal(made.amount, made.operationNumber, "AB 12", made.datetime, refused));
        assertEquals(Status.READY, EcoA10.getStatus());
        assertEquals(requests, terminal.paymentHost.getReceived().size());

        Terminal.Outcome reversal = new Terminal.Outcome();
        // With the original's own operation number, code and date, the reversal goes out for the
        // full 1500 of the sale.
        assertTrue(EcoA10.saleReversal(made.amount, made.operationNumber, made.authorizationCode, made.datetime, reversal));
        accepted(reversal, TransactionType.REVERSAL);
        assertEquals(2, lastReceived().type);
        assertEquals("1500", lastReceived().amount);
        // a reversal has no ticket
        assertNull(EcoA10.generateTransactionTicketsTXT(reversal.result));
    }

    @Test(timeout = 120000)
    public void preauthorizationIsConfirmedAndBothHaveTickets() throws Exception {
        Terminal.Outcome preauthorization = new Terminal.Outcome();
        assertTrue(EcoA10.preauthorization(BigInteger.valueOf(2000), preauthorization));
        TransactionResult made = accepted(preauthorization, TransactionType.PREAUTHORIZATION);
        assertEquals(3, lastReceived().type);
        // signed on the phone: its tickets are PDF, one page each, 226 points wide, as long as the ticket
        PdfDocument[] pdf = EcoA10.generateTransactionTicketsPDF(made);
        // Two documents, one per copy, just as the text tickets below.
        assertEquals(2, pdf.length);
        for (PdfDocument ticket : pdf) {
            assertEquals(1, ticket.getPages().size());
            assertEquals(226, ticket.getPages().get(0).getPageWidth());
            // A height over 226 means the page is taller than it is wide; its exact length follows
            // the ticket's content.
            assertTrue(ticket.getPages().get(0).getPageHeight() > 226);
            ticket.close();
        }

        Terminal.Outcome confirmation = new Terminal.Outcome();
        // Confirms 1850, less than the 2000 preauthorized, naming the preauthorization by its
        // operation number, authorization code and date, just as a reversal names its sale.
        assertTrue(EcoA10.confirmPreauthorization(BigInteger.valueOf(1850), made.operationNumber, made.authorizationCode, made.datetime, confirmation));
        TransactionResult confirmed = accepted(confirmation, TransactionType.PREAUTHORIZATION_CONFIRMATION);
        assertEquals(4, lastReceived().type);
        assertEquals("1850", lastReceived().amount);
        // it read no card, so nothing was signed: its tickets can be text, a copy for each side
        String[] tickets = EcoA10.generateTransactionTicketsTXT(confirmed);
        assertEquals(2, tickets.length);
        for (String ticket : tickets) {
            assertTrue(ticket, ticket.contains("COMERCIO DE PRUEBA"));
            // The confirmed 1850 minor units print as "18,50 EUR": two decimals with a comma
            // separator.
            assertTrue(ticket, ticket.contains("18,50 EUR"));
            // Both copies carry the authorization code the host returned for the confirmation.
            assertTrue(ticket, ticket.contains(confirmed.authorizationCode));
        }
    }

    /** PdfDocument's engine is native and Robolectric has none: each page is drawn on a bitmap instead. */
    @Implements(PdfDocument.class)
    public static class PagesOnBitmaps {
        /**
         * The PdfDocument this shadow stands for, so that startPage can set its private page
         * field.
         */
        @RealObject private PdfDocument document;

        @Implementation
        protected long nativeCreateDocument() {
            // A nonzero handle in place of a native document, so the document does not count as
            // closed.
            return 1;
        }

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            // The page canvas draws onto an ARGB bitmap the size of the page, for example 226
            // points wide as checked above, so the ticket renderer draws into memory.
            Canvas canvas = new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888));
            // The Page constructor is not public, so the page is built by reflection from the
            // canvas and the page info.
            PdfDocument.Page page = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
            // Recorded as the open page in the document's own field, as the real startPage does,
            // so later page calls on the document find it.
            ReflectionHelpers.setField(document, "mCurrentPage", page);
            return page;
        }
    }
}
