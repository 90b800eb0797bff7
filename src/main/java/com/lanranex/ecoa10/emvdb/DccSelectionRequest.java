package com.lanranex.ecoa10.emvdb;

/**
 * Offers the cardholder a currency choice (1002). Body: length(2) + text ("CUR amount"); the reply is a 1012.
 */
final class DccSelectionRequest extends FramedMessage {

	String text = "";

	/**
	 * Initializes a DCC selection request.
	 */
	public DccSelectionRequest() {
		super();
		this.command = PupFrame.FrameType.RequestDCCCurrencySelectionOutput;
		this.expectsReply = true;
	}

	@Override
	protected byte[] payload() {
		return (String.format("%02d", this.text.length()) + this.text).getBytes();
	}

	public void setText(String text) {
		this.text = text;
	}
}
