package com.lanranex.ecoa10.emvdb;

/**
 * Card position pushed by the pinpad while it waits for a card (6002). Body: position(2: 00 INSERTED, 01 REMOVED,
 * other codes UNKNOWN).
 */
final class CardPositionResponse extends ResponseFrame {

    Position position = Position.UNKNOWN;

    public CardPositionResponse(byte[] frameData) {
        super(frameData);
        type = PupFrame.FrameType.CardPositionCommunicationInput;
        parseBody();
    }

    @Override
    protected void parseBody() {
        int code = Integer.parseInt(new String(body, 0, 2));

        position = (code < Position.values().length) ? Position.values()[code] : Position.UNKNOWN;
    }

    /**
     * Card positions, sent as their position in this list
     */
    enum Position {
        INSERTED,
        REMOVED,
        UNKNOWN
    }
}
