/*
 * Splits a header record body into a 5-character header at offset 0 and a 100-character body at
 * offset 5. Each goes through a setter that stores an empty string when fitsLength rejects it.
 * MessageParser creates this record for tag 159.
 */
package com.lanranex.ecoa10.host;

/**
 * Header record.
 */
public class HeaderRecord extends DataRecord {
	private final int headerLength = 5;
	private String header = "";

	private final int bodyLength = 100;
	private String body = "";
	
	public HeaderRecord() {
		super((short)159, (byte)1);
	}
	
	public String getHeader() {
		return header;
	}
	
	public void setHeader(String header) {
		this.header = (!super.fitsLength(header, headerLength) ? "" : header);
	}
	
	public String getBody() {
		return body;
	}
	
	public void setBody(String body) {
		this.body = (!super.fitsLength(body, bodyLength) ? "" : body);
	}
	
	@Override
	protected void parse(byte[] buffer) {
		int offset = 0;
		setHeader(super.readField(buffer, offset, headerLength));
		offset += headerLength;
		
		setBody(super.readField(buffer, offset, bodyLength));
		offset += bodyLength;
	}
	
}
