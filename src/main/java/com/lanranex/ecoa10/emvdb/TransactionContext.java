package com.lanranex.ecoa10.emvdb;

import android.graphics.Bitmap;

import com.lanranex.ecoa10.Currency;
import com.lanranex.ecoa10.TransactionReadingType;
import com.lanranex.ecoa10.TransactionType;
import com.lanranex.ecoa10.core.Settings;
import com.lanranex.ecoa10.core.host.HostExchange;

import java.util.HashMap;

/**
 * State of one transaction session: its arguments, the card read and the host's answer
 */
class TransactionContext {
    HashMap<String, String> params;
    TransactionType transactionType;
    /**
     * Null until a card is read
     */
    TransactionReadingType readingType;
    /**
     * Whether a PIN came with the card read or was entered online
     */
    boolean pinEntered = false;
    HostExchange hostResult;
    /**
     * Signature captured by the app, if one was asked
     */
    Bitmap signature;
    /**
     * The commerce's currency (Settings COMMERCE_CURRENCY, EUR if unknown) until a DCC selection
     * changes it
     */
    Currency currency = commerceCurrency();
    final CardRead cardRead = new CardRead();

    static Currency commerceCurrency() {
        Currency currency = null;
        try {
            currency = Currency.getCurrency(Integer.parseInt(
                    Settings.getInstance().getSetting(Settings.SettingKey.COMMERCE_CURRENCY, "978").trim()));
        } catch (NumberFormatException ignored) {
        }
        return currency != null ? currency : Currency.EUR;
    }

    /**
     * The card frame the pinpad sent, and for a chip read the pinpad's EMV result
     */
    static class CardRead {
        private ResponseFrame frame;
        private EmvResultResponse result;

        /**
         * @return the card frame, or null when no card was read
         */
        ResponseFrame get() {
            return frame;
        }

        void set(ResponseFrame frame) {
            this.frame = frame;
        }

        /**
         * A chip read (0100) is acknowledged only after the host answered, since the
         * acknowledgement carries the host's decision and EMV data to the card
         */
        boolean isChipRead() {
            return frame != null && frame.type == PupFrame.FrameType.CardReadEMVInput;
        }

        /**
         * Magstripe, track 2 and manual reads wait for the host's decision (0070); chip reads get
         * it in their acknowledgement
         */
        boolean isConfirmable() {
            return frame != null && (frame.type == PupFrame.FrameType.CardReadMagstripeInput
                    || frame.type == PupFrame.FrameType.CardReadTrack2Input
                    || frame.type == PupFrame.FrameType.CardReadManualInput);
        }

        EmvResultResponse result() {
            return result;
        }

        void setResult(EmvResultResponse result) {
            this.result = result;
        }
    }
}
