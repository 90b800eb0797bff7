package com.lanranex.ecoa10.emvdb;

/**
 * Asks the pinpad for its idle status (2001). Body: "00" (reserved); the reply is a 2011.
 */
final class IdleStatusRequest extends FramedMessage {

	/**
	 * Initializes an idle status request.
	 */
	public IdleStatusRequest() {
		super();
		this.command = PupFrame.FrameType.IdleStatusOutput;
		this.expectsReply = true;
	}

	@Override
	protected byte[] payload() {
		// An empty payload would make no frame at all, so the body carries two reserved digits.
		return "00".getBytes();
	}
}
