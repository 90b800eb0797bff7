package com.lanranex.ecoa10.emvdb;

/**
 * Asks the pinpad for an online PIN (0050). Body: box(2); the reply is a 0060.
 */
final class PinOnlineRequest extends FramedMessage {

	int pupBox = 0;

	/**
	 * Initializes a PIN request.
	 */
	public PinOnlineRequest() {
		super();
		this.command = PupFrame.FrameType.RequestPINOnlineOutput;
		this.expectsReply = true;
	}

	@Override
	protected byte[] payload() {
		return String.format("%02d", this.pupBox).getBytes();
	}

	public void setPupBox(int pupBox) {
		this.pupBox = pupBox;
	}
}
