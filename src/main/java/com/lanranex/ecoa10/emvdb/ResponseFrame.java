package com.lanranex.ecoa10.emvdb;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Frame received from the pinpad. frameData is the whole frame as Messenger reassembled it:
 * DLE STX, TYPE (4 digits), LENGTH (4 digits), payload with DLE doubled, DLE ETX, 2 checksum bytes.
 */
abstract class ResponseFrame implements Cloneable {

    protected PupFrame.FrameType type = PupFrame.FrameType.Unknown;
    protected byte[] body = new byte[0];

    /**
     * Reads the type and the DLE-unescaped payload; subclasses parse the body.
     */
    protected ResponseFrame(byte[] frameData) {
        type = PupFrame.FrameType.fromCode(new String(frameData, 2, 4, StandardCharsets.US_ASCII));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte dle = PupFrame.ControlCode.DLE.getValue();
        for (int i = 10; i < frameData.length - 4; i++) {
            out.write(frameData[i]);
            // The second byte of a doubled DLE is skipped
            if (frameData[i] == dle && frameData[i + 1] == dle) i++;
        }
        body = out.toByteArray();
    }

    /**
     * Fills the subclass fields from body.
     */
    protected abstract void parseBody();

    /**
     * Shallow copy of this frame.
     */
    ResponseFrame copy() {
        try {
            return (ResponseFrame) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Frame whose type is all the caller needs (0200 manual read, 0080 confirm reply); body stays raw.
     */
    static final class Generic extends ResponseFrame {
        Generic(byte[] frameData) {
            super(frameData);
        }

        @Override
        protected void parseBody() {
        }
    }
}
