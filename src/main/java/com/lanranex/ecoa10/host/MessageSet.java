/*
 * Collects the records parsed from one host buffer into one public slot per record type. parse
 * runs a fresh MessageParser and assigns each record to the slot matching its tag. A slot whose
 * tag is absent keeps its previous record.
 */
package com.lanranex.ecoa10.host;

/**
 * A set of records parsed from a message buffer.
 */
public class MessageSet {
	public AuthorizationRecord authorization;
	public TransactionResultRecord result;
	public HeaderRecord header;
	public ReceiptMessage receipt;
	public CardInfoRecord cardInfo;
	public DetailMessage detail;
	public DescriptionRecord description;
	
	/**
	 * Every slot starts with a default-constructed record, so reading a field without a matching
	 * tag gives its initial value instead of a NullPointerException.
	 */
	public MessageSet() {
		this.authorization = new AuthorizationRecord();
		this.result = new TransactionResultRecord();
		this.header = new HeaderRecord();
		this.receipt = new ReceiptMessage();
		this.cardInfo = new CardInfoRecord();
		this.detail = new DetailMessage();
		this.description = new DescriptionRecord();
	}
	
	public void parse(byte[] buffer) {
		MessageParser mp = new MessageParser();
		mp.parse(buffer);
		
		for (DataRecord rec : mp.messages) {
			// If a tag appears twice, the later record wins; each cast holds because MessageParser
			// builds its class from the same tag value.
			switch (rec.tag) {
			case 26:		// Authorization record
				this.authorization = (AuthorizationRecord)rec;
				break;
			case 42:		// Transaction result
				this.result = (TransactionResultRecord)rec;
				break;
			case 74:		// Receipt message
				this.receipt = (ReceiptMessage)rec;
				break;
			case 90:		// Card information record
				this.cardInfo = (CardInfoRecord)rec;
				break;
			case 123:		// Description record
				this.description = (DescriptionRecord)rec;
				break;
			case 154:		// Detail message
				this.detail = (DetailMessage)rec;
				break;
			case 159:		// Header record
				this.header = (HeaderRecord)rec;
				break;
			}
		}
	}

}
