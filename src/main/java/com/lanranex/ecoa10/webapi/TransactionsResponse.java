/*
 * Deserialization target for the transactions listing. Data holds maxDate and the list, and each
 * Entry is one transaction whose values all stay strings, so callers must parse amounts, dates and
 * codes themselves. Field names must match the JSON keys exactly. No field has an initializer, so
 * any key missing from the reply leaves its field null. Accessors are package-private and there
 * are no setters.
 */
package com.lanranex.ecoa10.webapi;

import java.util.List;

/**
 * Reply of POST transactions, JSON: {"data": {"maxDate": "yyyyMMddHHmmss", "transactions": [Entry...]}}; each Entry
 * is an object of strings named as its getters (transactionHash, result, ..., deniedDescription; result/type/readingType
 * as enum constant names, datetime as yyyyMMddHHmmss, amount in minor units, currency numeric ISO 4217,
 * pinOnlineRequested "Y"/"N").
 */
class TransactionsResponse {
    private Data data;

    Data getData() { return data; }

    static class Data {
        private String maxDate;
        private List<Entry> transactions;

        /**
         * Uses the same 14-digit yyyyMMddHHmmss pattern that TransactionsRequest writes for
         * fromDate.
         */
        String getMaxDate() { return maxDate; }
        /**
         * Null, not an empty list, when the reply has no transactions key.
         */
        List<Entry> getTransactions() { return transactions; }
    }

    static class Entry {
        private String transactionHash;
        /**
         * result, type and readingType hold enum constant names as text, so mapping them with
         * valueOf needs an exact, case-sensitive match.
         */
        private String result;
        private String type;
        private String readingType;
        private String merchantCode;
        private String commerceName;
        private String commerceAddress;
        private String commerceTown;
        private String commerceProvince;
        private String commerceNumber;
        private String serialNumber;
        /**
         * Fourteen digits in yyyyMMddHHmmss order, with no separators and no time zone.
         */
        private String datetime;
        private String cardPAN;
        private String cardSequenceNumber;
        private String cardAID;
        private String cardAIDLabel;
        private String transactionNumber;
        private String terminalType;
        /**
         * Either "Y" or "N" as a string, not a JSON boolean.
         */
        private String pinOnlineRequested;
        /**
         * Minor units as a string, e.g. "1250" is 12.50 in a currency with two decimals.
         */
        private String amount;
        /**
         * Numeric ISO 4217 code as a string, e.g. "978" for the euro.
         */
        private String currency;
        private String bankName;
        private String arcCode;
        private String authorizationCode;
        private String operationNumber;
        private String reference;
        private String verificationMethod;
        private String deniedCode;
        private String deniedDescription;

        String getTransactionHash() { return transactionHash; }
        String getResult() { return result; }
        String getType() { return type; }
        String getReadingType() { return readingType; }
        String getMerchantCode() { return merchantCode; }
        String getCommerceName() { return commerceName; }
        String getCommerceAddress() { return commerceAddress; }
        String getCommerceTown() { return commerceTown; }
        String getCommerceProvince() { return commerceProvince; }
        String getCommerceNumber() { return commerceNumber; }
        String getSerialNumber() { return serialNumber; }
        String getDatetime() { return datetime; }
        String getCardPAN() { return cardPAN; }
        String getCardSequenceNumber() { return cardSequenceNumber; }
        String getCardAID() { return cardAID; }
        String getCardAIDLabel() { return cardAIDLabel; }
        String getTransactionNumber() { return transactionNumber; }
        String getTerminalType() { return terminalType; }
        String getPinOnlineRequested() { return pinOnlineRequested; }
        String getAmount() { return amount; }
        String getCurrency() { return currency; }
        String getBankName() { return bankName; }
        String getArcCode() { return arcCode; }
        String getAuthorizationCode() { return authorizationCode; }
        String getOperationNumber() { return operationNumber; }
        String getReference() { return reference; }
        String getVerificationMethod() { return verificationMethod; }
        String getDeniedCode() { return deniedCode; }
        String getDeniedDescription() { return deniedDescription; }
    }
}
