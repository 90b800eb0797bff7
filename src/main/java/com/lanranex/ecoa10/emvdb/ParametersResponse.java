/*
 * Reads the pinpad's reply to a parameters update and reduces its two-digit status to OK or error.
 */
package com.lanranex.ecoa10.emvdb;

/**
 * Parameters update result (3010). Body: status(2), 00 UPDATE_OK, any other code UPDATE_ERROR.
 */
final class ParametersResponse extends ResponseFrame {

    Status status = Status.UPDATE_ERROR;

    public ParametersResponse(byte[] frameData) {
        super(frameData);
        type = PupFrame.FrameType.UpdateParametersInput;
        // Must run after the super call, which fills body.
        parseBody();
    }

    @Override
    protected void parseBody() {
        // Only the first two body bytes count: "00" gives UPDATE_OK, and any other pair, such as
        // "01", gives UPDATE_ERROR.
        status = new String(body, 0, 2).equals("00") ? Status.UPDATE_OK : Status.UPDATE_ERROR;
    }

    enum Status {
        UPDATE_OK,
        UPDATE_ERROR
    }
}
