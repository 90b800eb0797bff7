package com.lanranex.ecoa10;

import java.math.BigInteger;

/**
 * Sent to the application when the transaction needs the cardholder's signature, which is
 * returned through EcoA10.returnTransactionRequestedSignature
 */
public class TransactionRequestSignatureInformation {
    public TransactionType type;
    public BigInteger amount;
    public Currency currency;
}
