package com.lanranex.ecoa10.emvdb;

/**
 * Pinpad answer to a key load request (2012). Body: status(2: 00 INITIALIZE_KEYS, 01 RENEW_KEYS, other codes make the
 * request be repeated) + the key request data for the host (rest of the body, ASCII).
 */
final class KeysResponse extends ResponseFrame {

    /**
     * Status code, compared with {@link Code#getCode()}
     */
    String status = "";

    /**
     * Key request data forwarded to the host
     */
    String data = "";

    public KeysResponse(byte[] frameData) {
        super(frameData);
        type = PupFrame.FrameType.RequestTDESKeysLoadInput;
        parseBody();
    }

    @Override
    protected void parseBody() {
        status = new String(body, 0, 2);
        data = new String(body, 2, body.length - 2);
    }

    /**
     * @return the key request data, as sent to the host
     */
    @Override
    public String toString() {
        return data;
    }

    /**
     * Status codes, sent as their position
     */
    enum Code {
        INITIALIZE_KEYS,
        RENEW_KEYS;

        public String getCode() {
            return String.format("%02d", ordinal());
        }
    }
}
