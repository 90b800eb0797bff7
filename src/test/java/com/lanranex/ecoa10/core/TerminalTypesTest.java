/*
 * Checks the rules TerminalTypes applies to a transaction: whether a signature is needed, which
 * validation method a CVM string gives, whether a ticket notice is left out, and what counts as
 * Visa contactless. The first two take the transaction type, the reading type, an amount or CVM
 * string and a final flag.
 */
package com.lanranex.ecoa10.core;

import static com.lanranex.ecoa10.TransactionReadingType.*;
import static com.lanranex.ecoa10.TransactionValidationMethod.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanranex.ecoa10.TransactionType;

import org.junit.Test;

public class TerminalTypesTest {
    @Test
    public void signatureRequired() {
        // A magstripe sale asks for a signature when the final flag is false.
        assertTrue(TerminalTypes.isSignatureRequired(TransactionType.SALE, MAGSTRIPE, "1000", false));
        // The same sale read by chip with the flag set needs none.
        assertFalse(TerminalTypes.isSignatureRequired(TransactionType.SALE, CHIP, "1000", true));
        assertFalse(TerminalTypes.isSignatureRequired(TransactionType.SALE, CONTACTLESS_CHIP, "5000", false));
        // Contactless boundary: 5000 needs no signature and 5001 does, so only amounts above 5000
        // ask for one.
        assertTrue(TerminalTypes.isSignatureRequired(TransactionType.SALE, CONTACTLESS_CHIP, "5001", false));
        // A refund asks for a signature even with the flag set and an amount a chip sale would not
        // sign for.
        assertTrue(TerminalTypes.isSignatureRequired(TransactionType.REFUND, CHIP, "1000", true));
        assertFalse(TerminalTypes.isSignatureRequired(TransactionType.REVERSAL, CHIP, "1000", false));
        // A confirmation with a null reading type is accepted and needs no signature.
        assertFalse(TerminalTypes.isSignatureRequired(TransactionType.PREAUTHORIZATION_CONFIRMATION, null, "1000", false));
    }

    @Test
    public void validationMethodFromCvm() {
        assertEquals(WITH_PIN_SIGNATURE_NOT_NECESSARY, TerminalTypes.getValidationMethod(TransactionType.SALE, CHIP, "420302", false));
        assertEquals(WITH_PIN_NO_SIGNATURE_VERIFIED_BY_DEVICE, TerminalTypes.getValidationMethod(TransactionType.SALE, CHIP, "410302", false));
        assertEquals(REQUEST_SIGNATURE, TerminalTypes.getValidationMethod(TransactionType.SALE, CHIP, "1E0300", false));
        assertEquals(NO_PIN_NO_SIGNATURE, TerminalTypes.getValidationMethod(TransactionType.SALE, CONTACTLESS_CHIP, "1F0002", false));
        // With an empty CVM on magstripe, the flag alone decides: false asks for a signature, true
        // gives the PIN method.
        assertEquals(REQUEST_SIGNATURE, TerminalTypes.getValidationMethod(TransactionType.SALE, MAGSTRIPE, "", false));
        assertEquals(WITH_PIN_SIGNATURE_NOT_NECESSARY, TerminalTypes.getValidationMethod(TransactionType.SALE, MAGSTRIPE, "", true));
        // The CVM that makes a chip sale WITH_PIN_SIGNATURE_NOT_NECESSARY makes a refund
        // WITH_PIN_REQUEST_SIGNATURE.
        assertEquals(WITH_PIN_REQUEST_SIGNATURE, TerminalTypes.getValidationMethod(TransactionType.REFUND, CHIP, "420302", false));
    }

    @Test
    public void ticketNoticeAndVisa() {
        assertTrue(TerminalTypes.omitsTicketNotice("25"));
        assertFalse(TerminalTypes.omitsTicketNotice("22"));
        // An empty code does not leave the notice out.
        assertFalse(TerminalTypes.omitsTicketNotice(""));
        // Both conditions are needed: an NFC contactless reading and a PAN like this one; a chip
        // reading, or a PAN starting with 5, fails.
        assertTrue(TerminalTypes.isVisaContactless(CONTACTLESS_NFC, "4111111111111111"));
        assertFalse(TerminalTypes.isVisaContactless(CHIP, "4111111111111111"));
        assertFalse(TerminalTypes.isVisaContactless(CONTACTLESS_NFC, "5500000000000004"));
    }
}
