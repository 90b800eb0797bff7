package com.lanranex.ecoa10.emvdb;

/**
 * Link events that {@link Messenger} reports, from its reader thread or from inside send.
 */
interface PinpadListener {

    /** Every frame of the last message was acknowledged by the pinpad. */
    void onOutputSent();

    /** The message could not be framed, or the pinpad refused a frame too often. */
    void onSendError();

    /** The pinpad did not acknowledge a frame in time. */
    void onMessagingTimeout(Messenger.Event event);

    /** A whole (reassembled) frame arrived from the pinpad. */
    void onInputReceived(ResponseFrame frame);

    /** Reading from or writing to the connection failed. */
    void onConnectionException();
}
