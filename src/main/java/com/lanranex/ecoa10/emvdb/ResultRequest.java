package com.lanranex.ecoa10.emvdb;

/**
 * Base of the messages that carry one result code. Body: result(2), the position of the result in its enum.
 */
abstract class ResultRequest<R extends Enum<R>> extends FramedMessage {

	R result;

	/**
	 * @param command frame type sent
	 * @param expectsReply whether the pinpad answers this message
	 * @param result result sent unless setResult changes it
	 */
	protected ResultRequest(PupFrame.FrameType command, boolean expectsReply, R result) {
		super();
		this.command = command;
		this.expectsReply = expectsReply;
		this.result = result;
	}

	@Override
	protected byte[] payload() {
		return String.format("%02d", this.result.ordinal()).getBytes();
	}

	public void setResult(R result) {
		this.result = result;
	}
}
