package com.lanranex.ecoa10.emvdb;

/**
 * Logo update response frame (response frame of the pinpad)
 */
final class AckResponse extends ResponseFrame {

    /**
     * Result status
     */
    public enum Result {
        /**
         * Success
         */
        OK,
        /**
         * Error
         */
        ERROR
    }

    /**
     * Result status
     */
    Result result = Result.ERROR;

    /**
     * Initializes a new Instances of the {@link AckResponse} class
     * @param frameData Data frame
     */
    public AckResponse(byte[] frameData) {
        super(frameData);
        type = PupFrame.FrameType.UpdateLogoInput;
        parseBody();

    }

    @Override
    protected void parseBody() {

        // Only "00" means success. Any other code yields ERROR, and a body shorter than 2 bytes
        // throws.
        switch (new String(body, 0, 2)) {
            case "00":
                result = Result.OK;
                break;

            default:
                result = Result.ERROR;
                break;
        }
    }

}
