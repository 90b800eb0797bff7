package com.lanranex.ecoa10.emvdb;

/**
 * Pinpad answer to a software finalize (4013). Body: code(1), "1" when the update was stored, any other a failure.
 */
final class SoftwareFinalizeResponse extends ResponseFrame {

    private String code = "";

    public SoftwareFinalizeResponse(byte[] frameData) {
        super(frameData);
        type = PupFrame.FrameType.UpdateSoftwareFinalizeInput;
        parseBody();
    }

    @Override
    protected void parseBody() {
        code = new String(body, 0, 1);
    }

    public String getCode() {
        return code;
    }
}
