package com.lanranex.ecoa10.core;

import com.lanranex.ecoa10.TransactionReadingType;
import com.lanranex.ecoa10.TransactionResult;
import com.lanranex.ecoa10.TransactionType;
import com.lanranex.ecoa10.TransactionValidationMethod;

/**
 * Decisions that depend on the terminal and the card read: signature, validation method and
 * ticket notices
 */
public class TerminalTypes {
    /**
     * Contactless amounts up to this many minor units need no cardholder verification
     */
    public static final long CONTACTLESS_NO_CVM_LIMIT = 5000;

    private static Boolean eco = null;

    /**
     * @return true when the commerce has the card service (SERVICE_ECOCARD) enabled; read once
     * until reset
     */
    public static synchronized boolean isEco() {
        if (eco == null) {
            eco = Settings.getInstance().getSetting(Settings.SettingKey.SERVICE_ECOCARD, "0").equals("1");
        }
        return eco;
    }

    /**
     * Forgets the values read from the settings, so the next transaction reads them again
     */
    public static synchronized void reset() {
        eco = null;
    }

    /**
     * Unattended EMV terminal types (x4, x5, x6) collect no signature, so their tickets omit the
     * signature notice
     */
    public static boolean omitsTicketNotice(String terminalType) {
        return terminalType != null && terminalType.length() == 2 && "456".indexOf(terminalType.charAt(1)) >= 0;
    }

    public static boolean isContactless(TransactionReadingType readingType) {
        return readingType == TransactionReadingType.CONTACTLESS_CHIP
                || readingType == TransactionReadingType.CONTACTLESS_MAGSTRIPE
                || readingType == TransactionReadingType.CONTACTLESS_NFC;
    }

    public static boolean isVisaContactless(TransactionReadingType readingType, String pan) {
        return isContactless(readingType) && pan != null && pan.startsWith("4");
    }

    /**
     * A refund read from a card is signed by the merchant. Otherwise a PIN, a contactless amount
     * within the no-CVM limit, or no card read at all leave the signature out.
     *
     * @param amount amount in minor units
     * @param pin    whether a PIN came with the card read
     */
    public static boolean isSignatureRequired(TransactionType type, TransactionReadingType readingType, String amount, boolean pin) {
        if (readingType == null || type == TransactionType.REVERSAL) return false;
        if (type == TransactionType.REFUND) return true;
        if (pin) return false;
        return !(isContactless(readingType) && Long.parseLong(amount.trim()) <= CONTACTLESS_NO_CVM_LIMIT);
    }

    /**
     * @param verificationMethod EMV CVM Results in hex (its first byte is the method performed),
     *                           empty when the card gave none
     * @param pinOnline          whether the PIN was verified online by the host
     */
    public static TransactionValidationMethod getValidationMethod(TransactionType type, TransactionReadingType readingType, String verificationMethod, boolean pinOnline) {
        int cvm = -1;
        try {
            cvm = Integer.parseInt(verificationMethod.substring(0, 2), 16) & 0x3F;
        } catch (Exception ignored) {
        }

        boolean signature = cvm == 0x03 || cvm == 0x05 || cvm == 0x1E || type == TransactionType.REFUND
                || (cvm < 0 && !pinOnline && (readingType == TransactionReadingType.MAGSTRIPE || readingType == TransactionReadingType.MANUAL));

        if (pinOnline || cvm == 0x02) {
            return signature ? TransactionValidationMethod.WITH_PIN_REQUEST_SIGNATURE : TransactionValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY;
        }
        if (cvm == 0x01 || cvm == 0x03 || cvm == 0x04 || cvm == 0x05) {
            return signature ? TransactionValidationMethod.WITH_PIN_REQUEST_SIGNATURE : TransactionValidationMethod.WITH_PIN_NO_SIGNATURE_VERIFIED_BY_DEVICE;
        }
        return signature ? TransactionValidationMethod.REQUEST_SIGNATURE : TransactionValidationMethod.NO_PIN_NO_SIGNATURE;
    }

    /**
     * @return how the card was read and verified, e.g. "CHIP PIN" or "CONTACTLESS"
     */
    public static String getTransactionMethod(TransactionResult result) {
        String method = result.readingType == null ? "" : isContactless(result.readingType) ? "CONTACTLESS" : result.readingType.name();

        if (result.validationMethod != null) {
            switch (result.validationMethod) {
                case WITH_PIN_SIGNATURE_NOT_NECESSARY:
                case WITH_PIN_NO_SIGNATURE_VERIFIED_BY_DEVICE:
                    method += " PIN";
                    break;
                case WITH_PIN_REQUEST_SIGNATURE:
                    method += " PIN FIRMA";
                    break;
                case REQUEST_SIGNATURE:
                    method += " FIRMA";
                    break;
                default:
                    break;
            }
        }
        return method.trim();
    }
}
