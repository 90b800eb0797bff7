package com.lanranex.ecoa10.emvdb;

/**
 * Card's final decision on a contact chip transaction (0101). Body: status(2: 00 ACCEPTED, other codes DENIED)
 * dataLength(4) data (the card's EMV tags, TLV in hex).
 */
final class EmvResultResponse extends ResponseFrame {

    FrameStatus status = FrameStatus.DENIED;

    /**
     * EMV tags of the card's decision, TLV in hex
     */
    String data = "";

    public EmvResultResponse(byte[] frameData) {
        super(frameData);
        type = PupFrame.FrameType.EMVTransactionResultInput;
        parseBody();
    }

    @Override
    protected void parseBody() {
        status = new String(body, 0, 2).equals("00") ? FrameStatus.ACCEPTED : FrameStatus.DENIED;
        data = new String(body, 6, Integer.parseInt(new String(body, 2, 4)));
    }

    enum FrameStatus {
        ACCEPTED,
        DENIED
    }
}
