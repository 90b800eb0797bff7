package com.lanranex.ecoa10.emvdb;

/**
 * Pinpad answer to a software file announcement (4011). Body: status(2: 00 ACCEPTED, 01 ACCEPTED_RETRY, other codes
 * REJECTED) + the block size the pinpad takes (4 digits, the rest of the body).
 */
final class SoftwareResponse extends ResponseFrame {

    Status status = Status.REJECTED;

    /**
     * Block size the pinpad takes, in ASCII digits (SoftwareUpdate.setData reads it)
     */
    String data = "";

    public SoftwareResponse(byte[] frameData) {
        super(frameData);
        type = PupFrame.FrameType.UpdateSoftwareInput;
        parseBody();
    }

    @Override
    protected void parseBody() {
        int code = Integer.parseInt(new String(body, 0, 2));

        status = (code < Status.values().length) ? Status.values()[code] : Status.REJECTED;
        data = new String(body, 2, body.length - 2);
    }

    /**
     * Status codes, sent as their position
     */
    enum Status {
        ACCEPTED,
        ACCEPTED_RETRY,
        REJECTED
    }
}
