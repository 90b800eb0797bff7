package com.lanranex.ecoa10;

/**
 * How the cardholder validated the transaction
 */
public enum TransactionValidationMethod {
    WITH_PIN_SIGNATURE_NOT_NECESSARY,
    WITH_PIN_NO_SIGNATURE_VERIFIED_BY_DEVICE,
    NO_PIN_NO_SIGNATURE,
    REQUEST_SIGNATURE,
    WITH_PIN_REQUEST_SIGNATURE
}
