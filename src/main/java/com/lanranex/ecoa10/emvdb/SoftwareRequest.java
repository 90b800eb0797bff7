package com.lanranex.ecoa10.emvdb;

/**
 * Announces one software file to the pinpad (4001). Body: index(2) count(2).
 */
final class SoftwareRequest extends FramedMessage {

	int index = 0;
	int count = 0;

	/**
	 * Initializes a software update request.
	 */
	public SoftwareRequest() {
		super();
		this.command = PupFrame.FrameType.UpdateSoftwareOutput;
		this.expectsReply = true;
	}

	@Override
	protected byte[] payload() {
		return String.format("%02d%02d", this.index, this.count).getBytes();
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
