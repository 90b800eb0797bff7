package com.lanranex.ecoa10.emvdb;

/**
 * Acknowledges the pinpad's track 2 read (0300) with 0310. Body: result(2: 00 ACCEPTED, 01 ACCEPTED_SHOW_WAIT_MESSAGE); no reply.
 */
final class CardReadTrack2Request extends ResultRequest<CardReadTrack2Request.Result> {

	public CardReadTrack2Request() {
		super(PupFrame.FrameType.CardReadTrack2Output, false, Result.ACCEPTED);
	}

	/**
	 * Results, sent as their position.
	 */
	enum Result {
		ACCEPTED,
		ACCEPTED_SHOW_WAIT_MESSAGE
	}
}
