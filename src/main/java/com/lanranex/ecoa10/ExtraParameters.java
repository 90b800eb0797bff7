package com.lanranex.ecoa10;

/**
 * Keys of the optional parameters a transaction accepts
 */
public enum ExtraParameters {
    REFUND_TYPE("REFUND_TYPE");

    private final String value;

    ExtraParameters(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Values of REFUND_TYPE. WITHOUT_CARD_READ goes online without reading the card.
     */
    public enum RefundType {
        STANDARD("STANDARD"),
        WITHOUT_CARD_READ("WITHOUT_CARD_READ");

        private final String value;

        RefundType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
