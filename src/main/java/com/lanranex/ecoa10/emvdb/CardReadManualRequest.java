package com.lanranex.ecoa10.emvdb;

/**
 * Acknowledges the pinpad's manual read (0200) with 0210. Body: result(2: 00 ACCEPTED, 01 ACCEPTED_SHOW_WAIT_MESSAGE); no reply.
 */
final class CardReadManualRequest extends ResultRequest<CardReadManualRequest.Result> {

	public CardReadManualRequest() {
		super(PupFrame.FrameType.CardReadManualOutput, false, Result.ACCEPTED);
	}

	/**
	 * Results, sent as their position.
	 */
	enum Result {
		ACCEPTED,
		ACCEPTED_SHOW_WAIT_MESSAGE
	}
}
