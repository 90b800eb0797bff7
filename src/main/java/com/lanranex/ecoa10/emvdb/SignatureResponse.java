package com.lanranex.ecoa10.emvdb;

import com.lanranex.ecoa10.core.ByteUtils;

/**
 * Signature response frame (response frame of the pinpad)
 */
final class SignatureResponse extends ResponseFrame {

    /**
     * Signature status code
     */
    public enum Status {
        /**
         * No signature was plotted
         */
        NO_SIGNATURE_DIGITALIZED,
        /**
         * Signature has been plotted
         */
        SIGNATURE_DIGITALIZED
    }

    /**
     * Signature status
     */
    Status status = Status.NO_SIGNATURE_DIGITALIZED;

    /**
     * Signature code
     */
    String signerCode = "";

    /**
     * Length of the signature data
     */
    int signatureLength = 0;
    /**
     * Signature data
     */
    byte[] signatureData = null;

    /**
     * Initializes a new instances of the {@link SignatureResponse}
     * @param bytes Data frame
     */
    public SignatureResponse(byte[] bytes) {
        super(bytes);
        type = PupFrame.FrameType.RequestSignatureInput;
        // The type is set before parsing, and the body is parsed once the base class has filled
        // it.
        parseBody();

    }

    @Override
    protected void parseBody() {

        // A body shorter than 4 bytes throws here. Any code other than "0000" or "0001" keeps the
        // default NO_SIGNATURE_DIGITALIZED.
        switch (new String(body, 0, 4)) {
            case "0000":
                status = Status.NO_SIGNATURE_DIGITALIZED;
                break;
            case "0001":
                status = Status.SIGNATURE_DIGITALIZED;
                break;
        }

        // The length is parsed even when no signature was taken, so bytes 4–7 must always be
        // digits.
        signatureLength = Integer.parseInt(new String(body, 4, 4));

        if (status == Status.SIGNATURE_DIGITALIZED) {
            if (signatureLength > 0) {
                // The length counts the 2-character signer code plus the hex text, so it must be
                // at least 2 and fit after the 8-byte header.
                if (signatureLength < 2 || signatureLength > body.length - 8)
                    throw new IllegalArgumentException("Signature length does not match the frame body");
                signerCode = new String(body, 8, 2);
                signatureData = ByteUtils.fromHexString(new String(
                        body, 10, signatureLength - 2));
            }
        }

    }

}
