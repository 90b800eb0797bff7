package com.lanranex.ecoa10.emvdb;

/**
 * Sends the pinpad its parameter files (3000). Body: ParametersUpdate.getData(): count(2), then per file
 * name(12, space-padded) size(8) content; the reply is a 3010.
 */
final class UpdateParametersRequest extends FramedMessage {

	byte[] data = new byte[0];

	/**
	 * Initializes a parameters update request.
	 */
	public UpdateParametersRequest() {
		super();
		this.command = PupFrame.FrameType.UpdateParametersOutput;
		this.expectsReply = true;
	}

	@Override
	protected byte[] payload() {
		return this.data;
	}

	/**
	 * @param parameters pending parameters update, whose files are sent
	 */
	public void setParameters(ParametersUpdate parameters) {
		this.data = parameters.getData();
	}
}
