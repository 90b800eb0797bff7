package com.lanranex.ecoa10.emvdb;

/**
 * Asks the pinpad to prepare a TDES key load (2002). Body: keyName(3) keyIndex(3) keyCheck(8), space-padded.
 */
final class RequestKeysRequest extends FramedMessage {

	String keyName = "";
	String keyIndex = "";
	String keyCheck = "";

	/**
	 * Initializes a key load request.
	 */
	public RequestKeysRequest() {
		super();
		this.command = PupFrame.FrameType.RequestTDESKeysLoadOutput;
		this.expectsReply = true;
	}

	@Override
	protected byte[] payload() {
		return String.format("%-3s%-3s%-8s", this.keyName, this.keyIndex, this.keyCheck).getBytes();
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public void setKeyIndex(String keyIndex) {
		this.keyIndex = keyIndex;
	}

	public void setKeyCheck(String keyCheck) {
		this.keyCheck = keyCheck;
	}
}
