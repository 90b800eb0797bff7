package com.lanranex.ecoa10.emvdb;

/**
 * Asks the pinpad to read a card for an amount and box (1000). Body: amount(10, cents) box(2); the reply is a 1010.
 */
final class CardReadRequest extends FramedMessage {

	int amount = 0;
	int pupBox = 0;

	/**
	 * Initializes a card read request.
	 */
	public CardReadRequest() {
		super();
		this.command = PupFrame.FrameType.RequestCardReadOutput;
		this.expectsReply = true;
	}

	@Override
	protected byte[] payload() {
		return String.format("%010d%02d", this.amount, this.pupBox).getBytes();
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setPupBox(int pupBox) {
		this.pupBox = pupBox;
	}
}
