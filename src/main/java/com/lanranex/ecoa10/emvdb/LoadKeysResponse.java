package com.lanranex.ecoa10.emvdb;

/**
 * Key load result (2013). Body: status(2), 00 PROCESS_OK, any other code a failed load.
 */
final class LoadKeysResponse extends ResponseFrame {

    /**
     * Status code, compared with {@link Code#getCode()}
     */
    String status = "";

    public LoadKeysResponse(byte[] frameData) {
        super(frameData);
        type = PupFrame.FrameType.LoadTDESKeysInput;
        parseBody();
    }

    @Override
    protected void parseBody() {
        status = new String(body, 0, 2);
    }

    /**
     * Status codes, sent as their position
     */
    enum Code {
        PROCESS_OK;

        public String getCode() {
            return String.format("%02d", ordinal());
        }
    }
}
