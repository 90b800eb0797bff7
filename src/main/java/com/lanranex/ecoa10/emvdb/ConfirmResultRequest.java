package com.lanranex.ecoa10.emvdb;

/**
 * Tells the pinpad the host decision (0070). Body: result(2: 00 ACCEPTED, 01 DENIED); the reply is a 0080.
 */
final class ConfirmResultRequest extends ResultRequest<ConfirmResultRequest.Result> {

	public ConfirmResultRequest() {
		super(PupFrame.FrameType.ConfirmTransactionResultOutput, true, Result.DENIED);
	}

	/**
	 * Results, sent as their position.
	 */
	enum Result {
		ACCEPTED,
		DENIED
	}
}
