package com.lanranex.ecoa10.emvdb;

/**
 * Loads a TDES key from the host into the pinpad (2003). Body: keyName(3) errorCode(3) keyVerification(8) kcvA(32)
 * kcvB(6) keyData(32) keyExtra(6) keyKind(2), space-padded (kcvA and kcvB are spaces unless the key type is "014").
 */
final class LoadKeyRequest extends FramedMessage {

	String keyName = "";
	String errorCode = "";
	String keyVerification = "";
	String kcvA = "";
	String kcvB = "";
	String keyData = "";
	String keyExtra = "";
	String keyKind = "";

	/**
	 * Initializes a key load message.
	 */
	public LoadKeyRequest() {
		super();
		this.command = PupFrame.FrameType.LoadTDESKeysOutput;
		this.expectsReply = true;
	}

	@Override
	protected byte[] payload() {
		return String.format("%-3s%-3s%-8s%-32s%-6s%-32s%-6s%-2s", this.keyName, this.errorCode, this.keyVerification,
			this.kcvA, this.kcvB, this.keyData, this.keyExtra, this.keyKind).getBytes();
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setKeyVerification(String keyVerification) {
		this.keyVerification = keyVerification;
	}

	// The check values are set only for key type "014", so a null one is sent as spaces.
	public void setKcvA(String kcvA) {
		this.kcvA = (kcvA != null) ? kcvA : "";
	}

	public void setKcvB(String kcvB) {
		this.kcvB = (kcvB != null) ? kcvB : "";
	}

	public void setKeyData(String keyData) {
		this.keyData = keyData;
	}

	public void setKeyExtra(String keyExtra) {
		this.keyExtra = keyExtra;
	}

	public void setKeyKind(String keyKind) {
		this.keyKind = keyKind;
	}
}
