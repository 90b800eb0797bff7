package com.lanranex.ecoa10.emvdb;

/**
 * Acknowledges the pinpad's EMV result (0101) with 0111. Body: result(2: 00 MESSAGE_RECEIVED_WITHOUT_SIGNATURE); no reply.
 */
final class EmvResultRequest extends ResultRequest<EmvResultRequest.Result> {

	public EmvResultRequest() {
		super(PupFrame.FrameType.EMVTransactionResultOutput, false, Result.MESSAGE_RECEIVED_WITHOUT_SIGNATURE);
	}

	/**
	 * Results, sent as their position.
	 */
	enum Result {
		MESSAGE_RECEIVED_WITHOUT_SIGNATURE
	}
}
