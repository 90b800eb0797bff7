package com.lanranex.ecoa10.emvdb;

/**
 * Track 2 card read pushed by the pinpad (0300). Body: mode(2: 00 MAGSTRIPE, 01 CONTACTLESS_MAGSTRIPE, 02 NFC_MAGSTRIPE,
 * 03 CHIP, 04 CONTACTLESS_CHIP) track2Length(2) track2.
 */
final class CardReadTrack2Response extends ResponseFrame {

    Mode mode = Mode.MAGSTRIPE;

    /**
     * Track 2 data
     */
    String track2 = "";

    public CardReadTrack2Response(byte[] frameData) {
        super(frameData);
        type = PupFrame.FrameType.CardReadTrack2Input;
        parseBody();
    }

    @Override
    protected void parseBody() {
        mode = Mode.values()[Integer.parseInt(new String(body, 0, 2))];
        track2 = new String(body, 4, Integer.parseInt(new String(body, 2, 2)));
    }

    /**
     * Read modes, sent as their position
     */
    enum Mode {
        MAGSTRIPE,
        CONTACTLESS_MAGSTRIPE,
        NFC_MAGSTRIPE,
        CHIP,
        CONTACTLESS_CHIP
    }
}
