package com.lanranex.ecoa10.emvdb;

/**
 * Pinpad answer to a card read request (1010), and to a track 2 read request (1011) through Track2ReadResponse. Body:
 * status(2: 00 WAITING_READ, 01 WRONG_MESSAGE, 02 WRONG_AMOUNT, 03 PINPAD_NOT_INITIALIZED, 04 PINPAD_NOT_OPERATING;
 * other codes count as WRONG_MESSAGE).
 */
class CardReadResponse extends ResponseFrame {

    Status status = Status.WRONG_MESSAGE;

    public CardReadResponse(byte[] frameData) {
        super(frameData);
        type = PupFrame.FrameType.RequestCardReadInput;
        parseBody();
    }

    @Override
    protected void parseBody() {
        int code = Integer.parseInt(new String(body, 0, 2));

        status = (code < Status.values().length) ? Status.values()[code] : Status.WRONG_MESSAGE;
    }

    /**
     * Status codes, sent as their position
     */
    enum Status {
        WAITING_READ,
        WRONG_MESSAGE,
        WRONG_AMOUNT,
        PINPAD_NOT_INITIALIZED,
        PINPAD_NOT_OPERATING
    }
}
