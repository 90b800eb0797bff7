package com.lanranex.ecoa10.emvdb;

/**
 * Pinpad idle status (2011). Body: status(2), 00 operative, any other code not operative.
 */
final class IdleStatusResponse extends ResponseFrame {

    /**
     * True when the pinpad is operative
     */
    boolean operative = false;

    public IdleStatusResponse(byte[] frameData) {
        super(frameData);
        type = PupFrame.FrameType.IdleStatusInput;
        parseBody();
    }

    @Override
    protected void parseBody() {
        operative = new String(body, 0, 2).equals("00");
    }
}
