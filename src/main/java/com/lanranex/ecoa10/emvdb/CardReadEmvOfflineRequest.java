package com.lanranex.ecoa10.emvdb;

/**
 * Acknowledges the pinpad's offline chip read (0102) with 0112. Body: result(2: 00 READ_RECEIVED_NO_ACTIONS); no reply.
 */
final class CardReadEmvOfflineRequest extends ResultRequest<CardReadEmvOfflineRequest.Result> {

	public CardReadEmvOfflineRequest() {
		super(PupFrame.FrameType.CardReadEMVOfflineOutput, false, Result.READ_RECEIVED_NO_ACTIONS);
	}

	/**
	 * Results, sent as their position.
	 */
	enum Result {
		READ_RECEIVED_NO_ACTIONS
	}
}
