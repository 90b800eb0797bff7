package com.lanranex.ecoa10.emvdb;

/**
 * Asks the pinpad to capture the cardholder's signature (0030). Body: "00" (reserved); the reply is a 0040.
 */
final class SignatureRequest extends FramedMessage {

	/**
	 * Initializes a signature request.
	 */
	public SignatureRequest() {
		super();
		this.command = PupFrame.FrameType.RequestSignatureOutput;
		this.expectsReply = true;
	}

	@Override
	protected byte[] payload() {
		return "00".getBytes();
	}
}
