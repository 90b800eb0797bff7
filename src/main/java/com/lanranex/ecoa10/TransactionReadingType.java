package com.lanranex.ecoa10;

/**
 * How the card was read
 */
public enum TransactionReadingType {
    MAGSTRIPE,
    CONTACTLESS_MAGSTRIPE,
    CONTACTLESS_NFC,
    CONTACTLESS_CHIP,
    CHIP,
    MANUAL
}
