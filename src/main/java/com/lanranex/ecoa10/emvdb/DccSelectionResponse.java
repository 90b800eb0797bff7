package com.lanranex.ecoa10.emvdb;

/**
 * Cardholder's currency choice (1012). Body: status(2: 00 ORIGINAL_CURRENCY_SELECTED, 01 CARDHOLDER_CURRENCY_SELECTED,
 * other codes CANCELLED).
 */
final class DccSelectionResponse extends ResponseFrame {

    Status status = Status.CANCELLED;

    public DccSelectionResponse(byte[] frameData) {
        super(frameData);
        type = PupFrame.FrameType.RequestDCCCurrencySelectionInput;
        parseBody();
    }

    @Override
    protected void parseBody() {
        int code = Integer.parseInt(new String(body, 0, 2));

        status = (code < Status.values().length) ? Status.values()[code] : Status.CANCELLED;
    }

    /**
     * Status codes, sent as their position
     */
    enum Status {
        ORIGINAL_CURRENCY_SELECTED,
        CARDHOLDER_CURRENCY_SELECTED,
        CANCELLED
    }
}
