/*
 * Parses a 49-byte host response record with tag 42 and revision 3. It holds a 14-character
 * terminal name, one raw byte each for the transaction type and the decision, and a 33-character
 * message. Each setter checks its value against the field width and keeps a default instead of an
 * oversized value.
 */
package com.lanranex.ecoa10.host;

/**
 * Transaction result record.
 */
public class TransactionResultRecord extends DataRecord {
	private final int terminalNameLength = 14;
	private String terminalName = "";

	private final int transactionTypeLength = 1;
	private ResponseState.TransactionType transactionType = ResponseState.TransactionType.SALE;

	private final int resultCodeLength = 1;
	private ResponseState.Decision resultCode = ResponseState.Decision.DENIED;

	private final int messageLength = 33;
	private String message = "";
	
	public TransactionResultRecord() {
		super((short) 42, (byte) 3);
	}
	
	public String getTerminalName() {
		return terminalName;
	}
	
	public void setTerminalName(String terminalName) {
		this.terminalName = (!super.fitsLength(terminalName, terminalNameLength) ? "" : terminalName);
	}
	
	public void setTransactionType(ResponseState.TransactionType transactionType) {
		// Ordinals 0..6 always render as one digit, so any constant passes the width check and is
		// kept.
		this.transactionType = (!super.fitsLength(Integer.toString(transactionType.getCode()), transactionTypeLength, true) ? ResponseState.TransactionType.SALE : transactionType);
	}
	
	public ResponseState.Decision getResultCode() {
		return resultCode;
	}
	
	public void setResultCode(ResponseState.Decision resultCode) {
		this.resultCode = (!super.fitsLength(Integer.toString(resultCode.getCode()), resultCodeLength, true) ? ResponseState.Decision.DENIED : resultCode);
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = (!super.fitsLength(message, messageLength) ? "" : message);
	}
	
	@Override
	protected void parse(byte[] buffer) {
		int offset = 0;
		// readField stops at the first NUL and reads at most 14 bytes, so the width check here
		// never resets a parsed name.
		setTerminalName(super.readField(buffer, offset, terminalNameLength));
		offset += terminalNameLength;

		// Read as a raw byte value, not an ASCII digit: byte 2 gives REVERSAL, while '2' (50)
		// falls back to SALE. Unlike readField, an offset past the buffer's end throws here.
		setTransactionType(ResponseState.TransactionType.fromCode(buffer[offset]));
		offset += transactionTypeLength;
		
		// Only byte value 1 is ACCEPTED; the ASCII character '1' (49) reads as DENIED.
		setResultCode(ResponseState.Decision.fromCode(buffer[offset]));
		offset += resultCodeLength;
		
		// A buffer shorter than 49 bytes makes readField return a short message and leaves the
		// record invalid.
		setMessage(super.readField(buffer, offset, messageLength));
		offset += messageLength;
	}
	
}
