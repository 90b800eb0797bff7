package com.lanranex.ecoa10.emvdb;

/**
 * Answers the pinpad's chip read (0100) with the host outcome (0110). Body: result(2: 00 READ_RECEIVED_NO_ACTIONS,
 * 01 READ_RECEIVED_REQUEST_DIGITAL_SIGNATURE, 02 ERROR) count(2) then per tag: tag(4, space-padded) length(3) value.
 */
final class CardReadEmvRequest extends ResultRequest<CardReadEmvRequest.Result> {

	StringBuilder tags = new StringBuilder();
	int tagCount = 0;

	/**
	 * @param contact true for a contact chip read, which the pinpad answers with its EMV result (0101)
	 */
	public CardReadEmvRequest(boolean contact) {
		super(PupFrame.FrameType.CardReadEMVOutput, contact, Result.ERROR);
	}

	@Override
	protected byte[] payload() {
		return (String.format("%02d%02d", this.result.ordinal(), this.tagCount) + this.tags).getBytes();
	}

	/**
	 * Adds a tag from the host for the card. A tag without a value is not sent.
	 *
	 * @param tag EMV tag, in hex
	 * @param value tag value, in hex
	 */
	public void addTag(String tag, String value) {
		if (value != null && value.length() > 0) {
			this.tags.append(String.format("%-4s%03d", tag, value.length())).append(value);
			this.tagCount += 1;
		}
	}

	/**
	 * Results, sent as their position.
	 */
	enum Result {
		READ_RECEIVED_NO_ACTIONS,
		READ_RECEIVED_REQUEST_DIGITAL_SIGNATURE,
		ERROR
	}
}
