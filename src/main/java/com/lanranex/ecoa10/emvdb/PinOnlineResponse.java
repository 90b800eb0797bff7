package com.lanranex.ecoa10.emvdb;

/**
 * Online PIN entry (0060). Body: status(2: 00 PIN_ENTRY_OK, 01 PIN_BYPASS, other codes NO_PIN_ENTRY_CANCELLED)
 * pinLength(2) pin (PIN block in hex).
 */
final class PinOnlineResponse extends ResponseFrame {

    Status status = Status.NO_PIN_ENTRY_CANCELLED;

    /**
     * PIN block, empty without a PIN
     */
    String pin = "";

    public PinOnlineResponse(byte[] frameData) {
        super(frameData);
        type = PupFrame.FrameType.RequestPINOnlineInput;
        parseBody();
    }

    @Override
    protected void parseBody() {
        int code = Integer.parseInt(new String(body, 0, 2));

        status = (code < Status.values().length) ? Status.values()[code] : Status.NO_PIN_ENTRY_CANCELLED;
        pin = new String(body, 4, Integer.parseInt(new String(body, 2, 2)));
    }

    /**
     * Status codes, sent as their position
     */
    enum Status {
        PIN_ENTRY_OK,
        PIN_BYPASS,
        NO_PIN_ENTRY_CANCELLED
    }
}
