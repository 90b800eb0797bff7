package com.lanranex.ecoa10.emvdb;

/**
 * Chip card read pushed by the pinpad (0100). Body: result(2: 00 ACCEPTED, 01 CANCELLED, other codes an invalid card)
 * contactless(1: "1" contactless, "0" contact) dataLength(4) data (the card's EMV tags, TLV in hex).
 */
final class CardReadEmvResponse extends ResponseFrame {

    /**
     * Result code, compared with {@link Result#getCode()}
     */
    String result = "";

    /**
     * True for a contactless chip read
     */
    boolean contactless = false;

    /**
     * EMV tags of the card, TLV in hex
     */
    String data = "";

    public CardReadEmvResponse(byte[] frameData) {
        super(frameData);
        type = PupFrame.FrameType.CardReadEMVInput;
        parseBody();
    }

    @Override
    protected void parseBody() {
        result = new String(body, 0, 2);
        contactless = body[2] == '1';
        data = new String(body, 7, Integer.parseInt(new String(body, 3, 4)));
    }

    /**
     * Result codes, sent as their position
     */
    enum Result {
        ACCEPTED,
        CANCELLED;

        public String getCode() {
            return String.format("%02d", ordinal());
        }
    }
}
