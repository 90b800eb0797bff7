package com.lanranex.ecoa10.core;

/**
 * Keys of the transaction arguments handed to the payment system. getKey and getName give the
 * same text, since arguments are written with one and read with the other.
 */
public enum TransactionField {
    TRANSACTION_TYPE,
    AMOUNT,
    OPERATION_NUMBER,
    AUTHORIZATION_CODE,
    TRANSACTION_DATE,
    PUP_BOX;

    public String getKey() {
        return name();
    }

    public String getName() {
        return getKey();
    }
}
