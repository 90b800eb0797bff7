package com.lanranex.ecoa10.emvdb;

/**
 * Ends a software file or the whole update (4003). Body: code(2), 00 SOFTWARE_UPDATE_FILE_END, 01 SOFTWARE_UPDATE_END.
 */
final class SoftwareFinalizeRequest extends FramedMessage {

	Code code = Code.SOFTWARE_UPDATE_END;

	/**
	 * Initializes a software finalize request.
	 */
	public SoftwareFinalizeRequest() {
		super();
		this.command = PupFrame.FrameType.UpdateSoftwareFinalizeOutput;
		this.expectsReply = true;
	}

	@Override
	protected byte[] payload() {
		return String.format("%02d", this.code.ordinal()).getBytes();
	}

	public void setCode(Code code) {
		this.code = code;
	}

	/**
	 * End codes, sent as their position.
	 */
	enum Code {
		SOFTWARE_UPDATE_FILE_END,
		SOFTWARE_UPDATE_END
	}
}
