package com.lanranex.ecoa10.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A record of a DelCo request (HostRequest). encode gives its fields fixed-width: ASCII padded on
 * the right with NUL bytes to the width, codes as one raw byte; the rules of DataRecord apply.
 */
public abstract class BaseMessage {
	final short tag;
	final byte revision;

	public BaseMessage(short tag, byte revision) {
		this.tag = tag;
		this.revision = revision;
	}

	/**
	 * @return true when some field holds a value, that is the encoded record is not all zero
	 */
	public boolean isValid() {
		try {
			for (byte b : encode()) {
				if (b != 0) {
					return true;
				}
			}
		} catch (IOException e) {
			// an unencodable record holds nothing to send
		}
		return false;
	}

	protected boolean isValid(String value, int length) {
		return DataRecord.fits(value, length, false);
	}

	protected boolean isValid(String value, int length, boolean numeric) {
		return DataRecord.fits(value, length, numeric);
	}

	protected boolean fitsLength(String value, int length) {
		return DataRecord.fits(value, length, false);
	}

	protected byte[] encodeField(String value, int length) {
		byte[] field = new byte[length];
		byte[] data = value.getBytes(StandardCharsets.US_ASCII);

		System.arraycopy(data, 0, field, 0, Math.min(data.length, length));
		return field;
	}

	protected abstract byte[] encode() throws IOException;
}
