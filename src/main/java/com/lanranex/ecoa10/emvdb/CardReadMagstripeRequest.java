package com.lanranex.ecoa10.emvdb;

/**
 * Acknowledges the pinpad's magstripe read (0010) with 0020. Body: result(2: 00 ACCEPTED, 01 ACCEPTED_SHOW_WAIT_MESSAGE); no reply.
 */
final class CardReadMagstripeRequest extends ResultRequest<CardReadMagstripeRequest.Result> {

	public CardReadMagstripeRequest() {
		super(PupFrame.FrameType.CardReadMagstripeOutput, false, Result.ACCEPTED);
	}

	/**
	 * Results, sent as their position.
	 */
	enum Result {
		ACCEPTED,
		ACCEPTED_SHOW_WAIT_MESSAGE
	}
}
