package com.lanranex.ecoa10.emvdb;

/**
 * Magstripe card read pushed by the pinpad (0010). Body: mode(2: 00 MAGSTRIPE, 01 CONTACTLESS_MAGSTRIPE,
 * 02 NFC_MAGSTRIPE) track2Length(2) track2 pinLength(2) pin (PIN block in hex, empty when no PIN was entered).
 */
final class CardReadMagstripeResponse extends ResponseFrame {

    Mode mode = Mode.MAGSTRIPE;

    /**
     * Track 2 data
     */
    String track2 = "";

    /**
     * PIN block, empty without a PIN
     */
    String pin = "";

    public CardReadMagstripeResponse(byte[] frameData) {
        super(frameData);
        type = PupFrame.FrameType.CardReadMagstripeInput;
        parseBody();
    }

    @Override
    protected void parseBody() {
        int length = Integer.parseInt(new String(body, 2, 2));

        mode = Mode.values()[Integer.parseInt(new String(body, 0, 2))];
        track2 = new String(body, 4, length);
        pin = new String(body, 6 + length, Integer.parseInt(new String(body, 4 + length, 2)));
    }

    /**
     * Takes the PIN entered online after the read
     *
     * @param response PIN online answer
     */
    void set(PinOnlineResponse response) {
        pin = response.pin;
    }

    /**
     * Read modes, sent as their position
     */
    enum Mode {
        MAGSTRIPE,
        CONTACTLESS_MAGSTRIPE,
        NFC_MAGSTRIPE
    }
}
