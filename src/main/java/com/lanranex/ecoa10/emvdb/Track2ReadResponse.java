package com.lanranex.ecoa10.emvdb;

/**
 * Pinpad answer to a track 2 read request (1011). Body as CardReadResponse: status(2: 00 WAITING_READ, 01 WRONG_MESSAGE,
 * 02 WRONG_AMOUNT, 03 PINPAD_NOT_INITIALIZED, 04 PINPAD_NOT_OPERATING; other codes count as WRONG_MESSAGE).
 */
final class Track2ReadResponse extends CardReadResponse {

    public Track2ReadResponse(byte[] frameData) {
        super(frameData);
        type = PupFrame.FrameType.RequestTrack2ReadInput;
    }
}
