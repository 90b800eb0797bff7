package com.lanranex.ecoa10.emvdb;

import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.TransactionReadingType;
import com.lanranex.ecoa10.TransactionRequestSignatureInformation;
import com.lanranex.ecoa10.TransactionResult;
import com.lanranex.ecoa10.TransactionType;
import com.lanranex.ecoa10.core.ByteUtils;
import com.lanranex.ecoa10.core.Settings;
import com.lanranex.ecoa10.core.TerminalTypes;
import com.lanranex.ecoa10.core.TransactionField;
import com.lanranex.ecoa10.core.host.HostExchange;
import com.lanranex.ecoa10.host.AuthorizationRecord;
import com.lanranex.ecoa10.host.CardInfoRecord;
import com.lanranex.ecoa10.host.ResponseState.Decision;

import java.math.BigInteger;
import java.util.Date;
import java.util.Map;

/**
 * Decisions and results of the pinpad sessions. PinpadSetup.keyMap maps each key name to the check
 * value of the key the pinpad holds (blank or zeros when none is loaded); after the keys it may
 * hold the box settings MODOCAJON (0 = box "0", 1 = the box in CAJON, other = ask the host) and
 * CAJON.
 */
class TransactionHelper {
    static final String BOX_MODE = "MODOCAJON";
    static final String BOX_VALUE = "CAJON";

    /**
     * @return true when this pinpad is the one the last parameter update went to
     */
    static boolean isUpToDate(PinpadSetup setup) {
        return setup != null && setup.serialNumber != null && setup.serialNumber.length() > 0
                && setup.serialNumber.equals(Settings.getInstance().getSetting(Settings.SettingKey.DEVICE_SERIAL_NUMBER));
    }

    /**
     * @param value check value of the key the pinpad holds
     * @return true when the pinpad holds no such key
     */
    static boolean isKeyRequired(String name, String value) {
        return value == null || value.trim().replace("0", "").length() == 0;
    }

    /**
     * With the card service (ECO) on, a sale's track 2 read only identifies the card, and its box
     * is picked before the card is read for the host
     */
    static boolean isBoxRequest(TransactionContext context) {
        ResponseFrame read = context.cardRead.get();
        return (context.transactionType == TransactionType.SALE || context.transactionType == TransactionType.PREAUTHORIZATION)
                && read != null && read.type == PupFrame.FrameType.CardReadTrack2Input && TerminalTypes.isEco();
    }

    static int getBoxMode(Map<String, String> keyMap) {
        try {
            return Integer.parseInt(keyMap.get(BOX_MODE).trim());
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static String getBoxValue(Map<String, String> keyMap) {
        return parseNumber(keyMap.get(BOX_VALUE));
    }

    /**
     * @param privateData host private data: the box number as hex-encoded ASCII digits
     * @return the box number, or "0" when there is none
     */
    static String parseBoxValue(String privateData) {
        try {
            return parseNumber(ByteUtils.hexToString(privateData));
        } catch (RuntimeException ex) {
            return "0";
        }
    }

    private static String parseNumber(String value) {
        try {
            return String.valueOf(Integer.parseInt(value.trim()));
        } catch (RuntimeException ex) {
            return "0";
        }
    }

    static TransactionRequestSignatureInformation buildSignatureInfo(TransactionContext context, Device device) {
        TransactionRequestSignatureInformation information = new TransactionRequestSignatureInformation();
        information.type = context.transactionType;
        information.amount = amountOf(context);
        information.currency = context.currency;
        return information;
    }

    /**
     * Fills the result from the host's answer, the card read and the commerce settings
     */
    static TransactionResult buildResult(TransactionContext context, Device device) {
        Settings settings = Settings.getInstance();
        HostExchange host = context.hostResult;
        TransactionResult result = new TransactionResult();

        result.result = host.response.state.getDecision() == Decision.ACCEPTED ? TransactionResult.Result.ACCEPTED : TransactionResult.Result.DENIED;
        result.type = context.transactionType;
        result.readingType = context.readingType;
        result.currency = context.currency;
        result.amount = amountOf(context);
        result.datetime = new Date();
        result.isPINOnlineRequested = context.pinEntered && context.readingType == TransactionReadingType.MAGSTRIPE;
        result.validationMethod = TerminalTypes.getValidationMethod(result.type, result.readingType, "", result.isPINOnlineRequested);
        result.transactionMethod = TerminalTypes.getTransactionMethod(result);
        // the card as the host names it, else the PAN of the track 2 read; TicketBuilder masks the PAN
        CardInfoRecord card = host.response.messages.cardInfo;
        result.cardPAN = card.getAccountNumber().length() > 0 ? card.getAccountNumber() : panOf(context.cardRead.get());
        result.cardCardholderName = card.getCardholderName();
        result.cardAID = card.getAid();
        result.cardAIDLabel = card.getAppLabel();
        result.cardSequenceNumber = card.getCardSequence();
        result.bankName = card.getIssuerName();
        AuthorizationRecord authorization = host.response.messages.authorization;
        result.transactionNumber = authorization.getSequenceNumber();
        result.reference = authorization.getReferenceNumber();
        result.isVISAContactless = TerminalTypes.isVisaContactless(result.readingType, result.cardPAN);
        result.terminalType = settings.getSetting(Settings.SettingKey.EMV_TERMINAL_TYPE);
        if (context.signature != null) {
            result.signatureBitmap = new TransactionResult.Signature(context.signature);
        }

        if (host.response.authorization != null) {
            result.authorizationCode = text(host.response.authorization.getCode());
        }
        result.operationNumber = text(host.response.messages.receipt.getReference());
        if (host.response.emvData != null) {
            result.arcCode = text(host.response.emvData.getResponseCode());
        }
        if (result.result == TransactionResult.Result.DENIED) {
            result.deniedCode = text(host.response.error.getCode());
            result.deniedDescription = text(host.response.error.getMessage());
        }
        if (host.response.dcc != null && context.currency != TransactionContext.commerceCurrency()) {
            result.dccMessage = text(host.response.dcc.getMessage());
        }

        result.commerceName = settings.getSetting(Settings.SettingKey.COMMERCE_NAME);
        result.commerceAddress = settings.getSetting(Settings.SettingKey.COMMERCE_ADDRESS);
        result.commerceTown = settings.getSetting(Settings.SettingKey.COMMERCE_TOWN);
        result.commerceProvince = settings.getSetting(Settings.SettingKey.COMMERCE_PROVINCE);
        result.commerceNumber = settings.getSetting(Settings.SettingKey.COMMERCE_NUMBER);
        result.serialNumber = text(device.getSerialNumber());
        return result;
    }

    /**
     * @return the digits before the track 2 separator of a magstripe or track 2 read, else ""
     */
    private static String panOf(ResponseFrame read) {
        String track2 = read instanceof CardReadMagstripeResponse ? ((CardReadMagstripeResponse) read).track2
                : read instanceof CardReadTrack2Response ? ((CardReadTrack2Response) read).track2 : "";
        return track2.split("[=D]")[0];
    }

    private static BigInteger amountOf(TransactionContext context) {
        return new BigInteger(context.params.get(TransactionField.AMOUNT.getName()).trim());
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
