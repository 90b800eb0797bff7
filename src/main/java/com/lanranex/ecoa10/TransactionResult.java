/*
 * Data holder for a finished transaction, with public fields the library fills in and the
 * application reads. The nested Result says whether the transaction was accepted or denied, and
 * Signature wraps the captured image.
 */
package com.lanranex.ecoa10;

import android.graphics.Bitmap;

import java.math.BigInteger;
import java.util.Date;

/**
 * Result of a transaction. Text fields start empty, never null, since tickets are built from
 * their lengths.
 */
public class TransactionResult {
    public enum Result {
        ACCEPTED,
        DENIED
    }

    /**
     * Signature captured for the transaction
     */
    public static class Signature {
        private final Bitmap bitmap;

        /**
         * Stores the reference it is given; the bitmap is not copied.
         */
        public Signature(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    /**
     * These fields have no initializer, so they are null, or false for the three flags, until the
     * library sets them.
     */
    public Result result;
    public TransactionType type;
    public TransactionReadingType readingType;
    public TransactionValidationMethod validationMethod;
    public Currency currency;
    public BigInteger amount;
    public Date datetime;
    /**
     * Holds a Signature wrapper rather than a bare Bitmap; call getBitmap for the image. It stays
     * null unless a signature was set.
     */
    public Signature signatureBitmap;
    public String terminalType = "";
    public boolean isVISAContactless;
    public boolean isGeneratedByAPI;
    public boolean isPINOnlineRequested;
    public String cardCardholderName = "";
    public String cardAID = "";
    public String cardAIDLabel = "";
    public String cardPAN = "";
    public String cardSequenceNumber = "";
    public String transactionNumber = "";
    public String transactionMethod = "";
    public String bankName = "";
    public String authorizationCode = "";
    public String operationNumber = "";
    public String arcCode = "";
    public String reference = "";
    public String dccMessage = "";
    public String commerceName = "";
    public String commerceAddress = "";
    public String commerceTown = "";
    public String commerceProvince = "";
    public String commerceNumber = "";
    public String serialNumber = "";
    public String deniedCode = "";
    public String deniedDescription = "";
    public String merchantCode = "";
    public String transactionHash = "";
}
