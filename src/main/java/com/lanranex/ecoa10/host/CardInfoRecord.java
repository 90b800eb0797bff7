/*
 * Decodes a card information record body into an entry mode, twenty-three text fields and a
 * trailing verified flag. parse reads the fields in declaration order, advancing one running
 * offset by each field's Length constant. It hands every value to its setter, which keeps the
 * value only when fitsLength accepts it for that same width and otherwise stores an empty string.
 * The entry mode is the one non-string field: its one-character text is mapped through
 * ResponseState.EntryMode.fromValue. MessageParser builds this record for tag 90.
 */
package com.lanranex.ecoa10.host;

/**
 * Card information record.
 */
public class CardInfoRecord		extends DataRecord {
	/**
	 * Each Length constant is both the byte width parse reads for its field and the limit its
	 * setter checks, so changing one shifts the offset of every later field.
	 */
	private final int entryModeLength = 1;
	private ResponseState.EntryMode entryMode = ResponseState.EntryMode.MAGSTRIPE;

	private final int cardholderNameLength = 46;
	private String cardholderName = "";

	private final int accountNumberLength = 16;
	private String accountNumber = "";

	private final int expiryDateLength = 20;
	private String expiryDate = "";

	private final int issuerNameLength = 27;
	private String issuerName = "";
	
	private final int cvvLength = 7;
	private String cvv = "";

	private final int posCodeLength = 5;
	private String posCode = "";

	private final int pinEntryLength = 1;
	private String pinEntry = "";

	private final int stanLength = 21;
	private String stan = "";

	/**
	 * The four track fields share the width 14 and lie back to back from offset 144 up to 200.
	 */
	private final int track1Length = 14;
	private String track1 = "";

	private final int track2Length = 14;
	private String track2 = "";

	private final int track3Length = 14;
	private String track3 = "";

	private final int track4Length = 14;
	private String track4 = "";

	private final int amountTextLength = 9;
	private String amountText = "";

	private final int currencyNameLength = 21;
	private String currencyName = "";

	private final int exponentLength = 5;
	private String exponent = "";

	private final int emvDataLength = 25;
	private String emvData = "";

	private final int iccDataLength = 25;
	private String iccData = "";

	private final int cardSequenceLength = 7;
	private String cardSequence = "";
	
	private final int aidLength = 25;
	private String aid = "";
	
	private final int appLabelLength = 25;
	private String appLabel = "";
	
	private final int pinBlockLength = 41;
	private String pinBlock = "";
	
	private final int cardDataLength = 65;
	private String cardData = "";
	
	private final int tvrLength = 15;
	private String tvr = "";
	
	private final int verifiedLength = 1;
	private boolean verified = false;
	
	public CardInfoRecord() {
		// Tag 90 is the case MessageParser and MessageSet match to create and store this record.
		super((short)90, (byte)16);
	}
	
	public void setEntryMode(ResponseState.EntryMode entryMode) {
		// The width check is applied to the mode's getValue() text, so a mode whose value is
		// longer than one character is replaced by MAGSTRIPE; a null mode throws
		// NullPointerException at getValue().
		this.entryMode = (!super.fitsLength(entryMode.getValue(), entryModeLength) ? ResponseState.EntryMode.MAGSTRIPE : entryMode);
	}

	public String getCardholderName() {
		return cardholderName;
	}

	public void setCardholderName(String cardholderName) {
		// Like every text setter here, this one replaces the current value with an empty string
		// when fitsLength rejects the new value for its width.
		this.cardholderName = (!super.fitsLength(cardholderName, cardholderNameLength) ? "" : cardholderName);
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = (!super.fitsLength(accountNumber, accountNumberLength) ? "" : accountNumber);
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = (!super.fitsLength(expiryDate, expiryDateLength) ? "" : expiryDate);
	}

	public String getIssuerName() {
		return issuerName;
	}

	public void setIssuerName(String issuerName) {
		this.issuerName = (!super.fitsLength(issuerName, issuerNameLength) ? "" : issuerName);
	}

	public String getCvv() {
		return cvv;
	}

	public void setCvv(String cvv) {
		this.cvv = (!super.fitsLength(cvv, cvvLength) ? "" : cvv);
	}

	public String getPosCode() {
		return posCode;
	}

	public void setPosCode(String posCode) {
		this.posCode = (!super.fitsLength(posCode, posCodeLength) ? "" : posCode);
	}

	public void setPinEntry(String pinEntry) {
		this.pinEntry = (!super.fitsLength(pinEntry, pinEntryLength) ? "" : pinEntry);
	}

	public void setStan(String stan) {
		this.stan = (!super.fitsLength(stan, stanLength) ? "" : stan);
	}

	public void setTrack1(String track1) {
		this.track1 = (!super.fitsLength(track1, track1Length) ? "" : track1);
	}

	public void setTrack2(String track2) {
		this.track2 = (!super.fitsLength(track2, track2Length) ? "" : track2);
	}

	public void setTrack3(String track3) {
		this.track3 = (!super.fitsLength(track3, track3Length) ? "" : track3);
	}

	public void setTrack4(String track4) {
		this.track4 = (!super.fitsLength(track4, track4Length) ? "" : track4);
	}

	public void setAmountText(String amountText) {
		this.amountText = (!super.fitsLength(amountText, amountTextLength) ? "" : amountText);
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = (!super.fitsLength(currencyName, currencyNameLength) ? "" : currencyName);
	}

	public void setExponent(String exponent) {
		this.exponent = (!super.fitsLength(exponent, exponentLength) ? "" : exponent);
	}

	public String getEmvData() {
		return emvData;
	}

	public void setEmvData(String emvData) {
		this.emvData = (!super.fitsLength(emvData, emvDataLength) ? "" : emvData);
	}

	public String getIccData() {
		return iccData;
	}

	public void setIccData(String iccData) {
		this.iccData = (!super.fitsLength(iccData, iccDataLength) ? "" : iccData);
	}

	public String getCardSequence() {
		return cardSequence;
	}

	public void setCardSequence(String cardSequence) {
		this.cardSequence = (!super.fitsLength(cardSequence, cardSequenceLength) ? "" : cardSequence);
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = (!super.fitsLength(aid, aidLength) ? "" : aid);
	}

	public String getAppLabel() {
		return appLabel;
	}

	public void setAppLabel(String appLabel) {
		this.appLabel = (!super.fitsLength(appLabel, appLabelLength) ? "" : appLabel);
	}

	public void setPinBlock(String pinBlock) {
		this.pinBlock = (!super.fitsLength(pinBlock, pinBlockLength) ? "" : pinBlock);
	}

	public void setCardData(String cardData) {
		this.cardData = (!super.fitsLength(cardData, cardDataLength) ? "" : cardData);
	}

	public void setTvr(String tvr) {
		this.tvr = (!super.fitsLength(tvr, tvrLength) ? "" : tvr);
	}

	public boolean isVerified() {
		return verified;
	}

	/**
	 * The flag has no width check; parse sets it from a single byte.
	 */
	public void setVerified(boolean verified) {
		this.verified = verified;
	}
	
	@Override
	protected void parse(byte[] buffer) {
		// Start offsets: entryMode 0, cardholderName 1, accountNumber 47, expiryDate 63,
		// issuerName 83, cvv 110, posCode 117, pinEntry 122, stan 123, track1 to track4
		// 144/158/172/186, amountText 200, currencyName 209, exponent 230.
		int offset = 0;
		// The one character at offset 0 is looked up with fromValue, and whatever mode it yields
		// still goes through setEntryMode and its width check.
		setEntryMode(ResponseState.EntryMode.fromValue(super.readField(buffer, offset, entryModeLength)));
		offset += entryModeLength;
		
		setCardholderName(super.readField(buffer, offset, cardholderNameLength));
		offset += cardholderNameLength;
		
		setAccountNumber(super.readField(buffer, offset, accountNumberLength));
		offset += accountNumberLength;

		setExpiryDate(super.readField(buffer, offset, expiryDateLength));
		offset += expiryDateLength;

		setIssuerName(super.readField(buffer, offset, issuerNameLength));
		offset += issuerNameLength;

		setCvv(super.readField(buffer, offset, cvvLength));
		offset += cvvLength;

		setPosCode(super.readField(buffer, offset, posCodeLength));
		offset += posCodeLength;

		setPinEntry(super.readField(buffer, offset, pinEntryLength));
		offset += pinEntryLength;

		setStan(super.readField(buffer, offset, stanLength));
		offset += stanLength;

		setTrack1(super.readField(buffer, offset, track1Length));
		offset += track1Length;

		setTrack2(super.readField(buffer, offset, track2Length));
		offset += track2Length;

		setTrack3(super.readField(buffer, offset, track3Length));
		offset += track3Length;

		setTrack4(super.readField(buffer, offset, track4Length));
		offset += track4Length;

		setAmountText(super.readField(buffer, offset, amountTextLength));
		offset += amountTextLength;

		setCurrencyName(super.readField(buffer, offset, currencyNameLength));
		offset += currencyNameLength;

		setExponent(super.readField(buffer, offset, exponentLength));
		offset += exponentLength;

		// Offsets continue: emvData 235, iccData 260, cardSequence 285, aid 292, appLabel 317,
		// pinBlock 342, cardData 383, tvr 448.
		setEmvData(super.readField(buffer, offset, emvDataLength));
		offset += emvDataLength;

		setIccData(super.readField(buffer, offset, iccDataLength));
		offset += iccDataLength;

		setCardSequence(super.readField(buffer, offset, cardSequenceLength));
		offset += cardSequenceLength;

		setAid(super.readField(buffer, offset, aidLength));
		offset += aidLength;
		
		setAppLabel(super.readField(buffer, offset, appLabelLength));
		offset += appLabelLength;
		
		setPinBlock(super.readField(buffer, offset, pinBlockLength));
		offset += pinBlockLength;
		
		setCardData(super.readField(buffer, offset, cardDataLength));
		offset += cardDataLength;
		
		setTvr(super.readField(buffer, offset, tvrLength));
		offset += tvrLength;
		
		// The flag is one raw byte at offset 463, read directly rather than through readField, and
		// any non-zero byte means true; the buffer must be at least 464 bytes long or this index
		// throws ArrayIndexOutOfBoundsException.
		setVerified(buffer[offset] != 0);
		offset += verifiedLength;
	}
	
}
