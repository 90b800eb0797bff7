package com.lanranex.ecoa10.host;

import java.nio.charset.StandardCharsets;

/**
 * A record of a DelCo response (MessageParser). Fields are fixed-width ASCII, padded on the right
 * with NUL bytes; a value fits a field of width n when it has at most n characters (digits only
 * for numeric ones).
 */
public abstract class DataRecord {
	final short tag;
	final byte revision;

	private boolean received = false;
	private boolean truncated = false;

	public DataRecord(short tag, byte revision) {
		this.tag = tag;
		this.revision = revision;
	}

	/**
	 * @return true when the record was parsed from host data holding all of its fields
	 */
	public boolean isValid() {
		return received && !truncated;
	}

	static boolean fits(String value, int length, boolean numeric) {
		return value != null && value.length() <= length && (!numeric || value.matches("[0-9]*"));
	}

	protected boolean fitsLength(String value, int length) {
		return fits(value, length, false);
	}

	protected boolean fitsLength(String value, int length, boolean numeric) {
		return fits(value, length, numeric);
	}

	/**
	 * Reads the field at offset up to its first NUL; a field past the end of buffer reads short
	 * and leaves the record invalid.
	 */
	protected String readField(byte[] buffer, int offset, int length) {
		int end = Math.min(offset + length, buffer.length);
		int i = offset;

		received = true;
		truncated |= end < offset + length;
		while (i < end && buffer[i] != 0) {
			i++;
		}
		return i > offset ? new String(buffer, offset, i - offset, StandardCharsets.US_ASCII) : "";
	}

	protected abstract void parse(byte[] buffer);
}
