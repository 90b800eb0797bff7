package com.lanranex.ecoa10.emvdb;

/**
 * Pinpad answer to a software block (4012). Body: status(2: 00 BLOCK_RECEIVED, 01 FILE_RECEIVED after the last block,
 * other codes ERROR).
 */
final class SoftwareDataResponse extends ResponseFrame {

    Status status = Status.ERROR;

    public SoftwareDataResponse(byte[] frameData) {
        super(frameData);
        type = PupFrame.FrameType.UpdateSoftwareDataInput;
        parseBody();
    }

    @Override
    protected void parseBody() {
        int code = Integer.parseInt(new String(body, 0, 2));

        status = (code < Status.values().length) ? Status.values()[code] : Status.ERROR;
    }

    /**
     * Status codes, sent as their position
     */
    enum Status {
        BLOCK_RECEIVED,
        FILE_RECEIVED,
        ERROR
    }
}
