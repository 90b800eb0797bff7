/*
 * Decodes a detail record body into twenty-one text fields laid end to end, with no separators or
 * flag bytes. parse keeps one running offset, reads each field with readField at its Length
 * constant, and stores it through the matching setter. That setter keeps the value only when
 * fitsLength accepts it for that width, and otherwise leaves an empty string. Each field's start
 * is the sum of all earlier widths, so the order of the calls in parse and the Length constants
 * together define the layout; the whole body spans 1232 bytes.
 */
package com.lanranex.ecoa10.host;

/**
 * Detail message.
 */
public class DetailMessage		extends DataRecord {
	/**
	 * Each Length constant below is both the width parse consumes and the limit the setter
	 * enforces; changing one moves the offset of every field after it.
	 */
	private final int responseCodeLength = 5;
	private String responseCode = "";
	
	private final int authCodeLength = 65;
	private String authCode = "";
	
	private final int terminalIdLength = 257;
	private String terminalId = "";

	private final int merchantIdLength = 511;
	private String merchantId = "";

	private final int receiptTextLength = 33;
	private String receiptText = "";
	
	private final int transactionDateLength = 21;
	private String transactionDate = "";

	private final int cardHolderLength = 253;
	private String cardHolder = "";

	private final int currencyLength = 7;
	private String currency = "";

	private final int amountLength = 11;
	private String amount = "";

	private final int tipLength = 5;
	private String tip = "";

	private final int batchNumberLength = 6;
	private String batchNumber = "";

	private final int traceNumberLength = 3;
	private String traceNumber = "";

	private final int stanLength = 5;
	private String stan = "";

	private final int trackLength = 3;
	private String track = "";

	private final int rrnLength = 5;
	private String rrn = "";

	private final int approvalTimeLength = 17;
	private String approvalTime = "";

	private final int panMaskLength = 3;
	private String panMask = "";

	private final int serviceCodeLength = 5;
	private String serviceCode = "";

	private final int reservedLength = 9;
	private String reserved = "";

	private final int expiryLength = 5;
	private String expiry = "";

	private final int statusLength = 3;
	private String status = "";
	
	public DetailMessage() {
		// Tag 154 is the value MessageParser switches on to build this class and MessageSet uses
		// to store it in its detail slot.
		super((short)154, (byte)7);
	}
	
	public String getResponseCode() {
		return responseCode;
	}
	
	public void setResponseCode(String responseCode) {
		// A response code that fitsLength rejects for five characters is replaced by an empty
		// string rather than kept from an earlier call; every setter in this class follows the
		// same rule.
		this.responseCode = (!super.fitsLength(responseCode, responseCodeLength) ? "" : responseCode);
	}
	
	public String getAuthCode() {
		return authCode;
	}
	
	public void setAuthCode(String authCode) {
		this.authCode = (!super.fitsLength(authCode, authCodeLength) ? "" : authCode);
	}
	
	public String getTerminalId() {
		return terminalId;
	}
	
	public void setTerminalId(String terminalId) {
		this.terminalId = (!super.fitsLength(terminalId, terminalIdLength) ? "" : terminalId);
	}
	
	public String getMerchantId() {
		return merchantId;
	}
	
	public void setMerchantId(String merchantId) {
		this.merchantId = (!super.fitsLength(merchantId, merchantIdLength) ? "" : merchantId);
	}
	
	public String getReceiptText() {
		return receiptText;
	}
	
	public void setReceiptText(String receiptText) {
		this.receiptText = (!super.fitsLength(receiptText, receiptTextLength) ? "" : receiptText);
	}

	public String getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(String transactionDate) {
		this.transactionDate = (!super.fitsLength(transactionDate, transactionDateLength) ? "" : transactionDate);
	}

	public String getCardHolder() {
		return cardHolder;
	}

	public void setCardHolder(String cardHolder) {
		this.cardHolder = (!super.fitsLength(cardHolder, cardHolderLength) ? "" : cardHolder);
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = (!super.fitsLength(currency, currencyLength) ? "" : currency);
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = (!super.fitsLength(amount, amountLength) ? "" : amount);
	}

	/**
	 * tip, stan, track, rrn, approvalTime, panMask, serviceCode, reserved and expiry have setters
	 * but no getters here, so parse fills them but callers of this class cannot read them back.
	 */
	public void setTip(String tip) {
		this.tip = (!super.fitsLength(tip, tipLength) ? "" : tip);
	}

	public String getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(String batchNumber) {
		this.batchNumber = (!super.fitsLength(batchNumber, batchNumberLength) ? "" : batchNumber);
	}

	public String getTraceNumber() {
		return traceNumber;
	}

	public void setTraceNumber(String traceNumber) {
		this.traceNumber = (!super.fitsLength(traceNumber, traceNumberLength) ? "" : traceNumber);
	}

	public void setStan(String stan) {
		this.stan = (!super.fitsLength(stan, stanLength) ? "" : stan);
	}

	public void setTrack(String track) {
		this.track = (!super.fitsLength(track, trackLength) ? "" : track);
	}

	public void setRrn(String rrn) {
		this.rrn = (!super.fitsLength(rrn, rrnLength) ? "" : rrn);
	}

	public void setApprovalTime(String approvalTime) {
		this.approvalTime = (!super.fitsLength(approvalTime, approvalTimeLength) ? "" : approvalTime);
	}

	public void setPanMask(String panMask) {
		this.panMask = (!super.fitsLength(panMask, panMaskLength) ? "" : panMask);
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = (!super.fitsLength(serviceCode, serviceCodeLength) ? "" : serviceCode);
	}

	public void setReserved(String reserved) {
		this.reserved = (!super.fitsLength(reserved, reservedLength) ? "" : reserved);
	}

	public void setExpiry(String expiry) {
		this.expiry = (!super.fitsLength(expiry, expiryLength) ? "" : expiry);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = (!super.fitsLength(status, statusLength) ? "" : status);
	}

	@Override
	protected void parse(byte[] buffer) {
		// Start offsets: responseCode 0, authCode 5, terminalId 70, merchantId 327, receiptText
		// 838, transactionDate 871.
		int offset = 0;
		setResponseCode(super.readField(buffer, offset, responseCodeLength));
		offset += responseCodeLength;
		
		setAuthCode(super.readField(buffer, offset, authCodeLength));
		offset += authCodeLength;
		
		setTerminalId(super.readField(buffer, offset, terminalIdLength));
		offset += terminalIdLength;
		
		setMerchantId(super.readField(buffer, offset, merchantIdLength));
		offset += merchantIdLength;
		
		setReceiptText(super.readField(buffer, offset, receiptTextLength));
		offset += receiptTextLength;
		
		setTransactionDate(super.readField(buffer, offset, transactionDateLength));
		offset += transactionDateLength;

		// cardHolder spans 892 to 1144; then currency starts at 1145, amount at 1152, tip at 1163,
		// batchNumber at 1168 and traceNumber at 1174.
		setCardHolder(super.readField(buffer, offset, cardHolderLength));
		offset += cardHolderLength;

		setCurrency(super.readField(buffer, offset, currencyLength));
		offset += currencyLength;

		// amount stays text exactly as readField returns it, subject only to the width check; no
		// numeric conversion happens here.
		setAmount(super.readField(buffer, offset, amountLength));
		offset += amountLength;

		setTip(super.readField(buffer, offset, tipLength));
		offset += tipLength;

		setBatchNumber(super.readField(buffer, offset, batchNumberLength));
		offset += batchNumberLength;

		setTraceNumber(super.readField(buffer, offset, traceNumberLength));
		offset += traceNumberLength;
		
		// Trailing fields start at: stan 1177, track 1182, rrn 1185, approvalTime 1190, panMask
		// 1207, serviceCode 1210, reserved 1215, expiry 1224.
		setStan(super.readField(buffer, offset, stanLength));
		offset += stanLength;
		
		setTrack(super.readField(buffer, offset, trackLength));
		offset += trackLength;
		
		setRrn(super.readField(buffer, offset, rrnLength));
		offset += rrnLength;
		
		setApprovalTime(super.readField(buffer, offset, approvalTimeLength));
		offset += approvalTimeLength;

		setPanMask(super.readField(buffer, offset, panMaskLength));
		offset += panMaskLength;

		setServiceCode(super.readField(buffer, offset, serviceCodeLength));
		offset += serviceCodeLength;

		setReserved(super.readField(buffer, offset, reservedLength));
		offset += reservedLength;

		setExpiry(super.readField(buffer, offset, expiryLength));
		offset += expiryLength;

		// status is the last field, bytes 1229 to 1231, which closes the 1232-byte layout; any
		// bytes past that are not read by this method.
		setStatus(super.readField(buffer, offset, statusLength));
		offset += statusLength;
	}
	
}
