/*
 * Decodes a fixed-layout authorization record body into eight fields and holds them for callers.
 * parse walks the buffer from offset 0. It reads each text field with readField at the width in
 * its Length constant and passes the result through the matching setter, so one width both locates
 * the field and bounds what the setter keeps. A setter given a value that fitsLength rejects
 * stores an empty string, not the previous value. MessageParser builds this record for tag 26 and
 * calls parse only when the body is non-empty.
 */
package com.lanranex.ecoa10.host;

/**
 * Authorization record.
 */
public class AuthorizationRecord	extends DataRecord {
	private final int authorizationCodeLength = 18;
	private String authorizationCode = "";
	
	private final int terminalNumberLength = 16;
	private String terminalNumber = "";
	
	private final int merchantNameLength = 22;
	private String merchantName = "";
	
	private final int sequenceNumberLength = 15;
	private String sequenceNumber = "";
	
	private final int referenceNumberLength = 15;
	private String referenceNumber = "";
	
	private final int responseCodeLength = 6;
	private String responseCode = "";
	
	private final int verifiedLength = 1;
	private boolean verified = false;

	private final int statusTextLength = 5;
	private String statusText = "";
	
	public AuthorizationRecord() {
		// Tag 26 is the value MessageParser and MessageSet switch on to create and place this
		// record.
		super((short)26, (byte)3);
	}
	
	public String getAuthorizationCode() {
		return authorizationCode;
	}
	
	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = (!super.fitsLength(authorizationCode, authorizationCodeLength) ? "" : authorizationCode);
	}
	
	public String getTerminalNumber() {
		return terminalNumber;
	}
	
	public void setTerminalNumber(String terminalNumber) {
		this.terminalNumber = (!super.fitsLength(terminalNumber, terminalNumberLength) ? "" : terminalNumber);
	}
	
	public String getMerchantName() {
		return merchantName;
	}
	
	public void setMerchantName(String merchantName) {
		this.merchantName = (!super.fitsLength(merchantName, merchantNameLength) ? "" : merchantName);
	}
	
	public String getSequenceNumber() {
		return sequenceNumber;
	}
	
	public void setSequenceNumber(String sequenceNumber) {
		this.sequenceNumber = (!super.fitsLength(sequenceNumber, sequenceNumberLength) ? "" : sequenceNumber);
	}
	
	public String getReferenceNumber() {
		return referenceNumber;
	}
	
	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = (!super.fitsLength(referenceNumber, referenceNumberLength) ? "" : referenceNumber);
	}
	
	public void setResponseCode(String responseCode) {
		this.responseCode = (!super.fitsLength(responseCode, responseCodeLength) ? "" : responseCode);
	}
	
	public void setVerified(boolean verified) {
		this.verified = verified;
	}
	
	public void setStatusText(String statusText) {
		this.statusText = (!super.fitsLength(statusText, statusTextLength) ? "" : statusText);
	}
	
	@Override
	protected void parse(byte[] buffer) {
		// Field start offsets: authorizationCode 0, terminalNumber 18, merchantName 34,
		// sequenceNumber 56, referenceNumber 71, responseCode 86, verified 92, statusText 93; the
		// body spans 98 bytes.
		int offset = 0;
		setAuthorizationCode(super.readField(buffer, offset, authorizationCodeLength));
		offset += authorizationCodeLength;

		setTerminalNumber(super.readField(buffer, offset, terminalNumberLength));
		offset += terminalNumberLength;
		
		setMerchantName(super.readField(buffer, offset, merchantNameLength));
		offset += merchantNameLength;
		
		setSequenceNumber(super.readField(buffer, offset, sequenceNumberLength));
		offset += sequenceNumberLength;
		
		setReferenceNumber(super.readField(buffer, offset, referenceNumberLength));
		offset += referenceNumberLength;
		
		setResponseCode(super.readField(buffer, offset, responseCodeLength));
		offset += responseCodeLength;
		
		// Unlike the text fields, the flag is one raw byte, and any non-zero value means true;
		// reading index 92 needs a buffer of at least 93 bytes or it throws
		// ArrayIndexOutOfBoundsException.
		setVerified(buffer[offset] != 0);
		offset += verifiedLength;
		
		setStatusText(super.readField(buffer, offset, statusTextLength));
		offset += statusTextLength;
	}
	
}
