package com.lanranex.ecoa10.emvdb;

/**
 * Chip card declined offline, pushed by the pinpad (0102). Body: contactless(1: "1" contactless, "0" contact).
 */
final class CardReadEmvOfflineResponse extends ResponseFrame {

    /**
     * True for a contactless chip read
     */
    boolean contactless = false;

    public CardReadEmvOfflineResponse(byte[] frameData) {
        super(frameData);
        type = PupFrame.FrameType.CardReadEMVOfflineInput;
        parseBody();
    }

    @Override
    protected void parseBody() {
        contactless = body[0] == '1';
    }
}
