package com.lanranex.ecoa10.emvdb;

/**
 * Asks the pinpad to read a card's track 2 (1001). Body: mode(2: 00 READING, 01 REFUND) amount(10, cents).
 */
final class Track2ReadRequest extends FramedMessage {

	Mode mode = Mode.READING;
	int amount = 0;

	/**
	 * Initializes a track 2 read request.
	 */
	public Track2ReadRequest() {
		super();
		this.command = PupFrame.FrameType.RequestTrack2ReadOutput;
		this.expectsReply = true;
	}

	@Override
	protected byte[] payload() {
		return String.format("%02d%010d", this.mode.ordinal(), this.amount).getBytes();
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/**
	 * Read modes, sent as their position.
	 */
	enum Mode {
		READING,
		REFUND
	}
}
