package com.lanranex.ecoa10.emvdb;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Initializes the pinpad (2000). Body: timeout(3) retries(3) date(14, yyyyMMddHHmmss, or 14 zeros when none).
 */
final class PinpadSetupRequest extends FramedMessage {

	int timeout = 0;
	int retries = 0;
	Date date = null;

	/**
	 * Initializes a pinpad setup request.
	 */
	public PinpadSetupRequest() {
		super();
		this.command = PupFrame.FrameType.InitializePinpadOutput;
		this.expectsReply = true;
	}

	@Override
	protected byte[] payload() {
		String text = String.format("%03d%03d", this.timeout, this.retries);
		
		text += (this.date != null) ? new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(this.date) : "00000000000000";
		return text.getBytes();
	}

	/**
	 * @param timeout pinpad timeout, in seconds
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * @param retries pinpad retries
	 */
	public void setRetries(int retries) {
		this.retries = retries;
	}

	/**
	 * @param date date and time the host sent for the pinpad clock
	 */
	public void setDate(Date date) {
		this.date = date;
	}
}
