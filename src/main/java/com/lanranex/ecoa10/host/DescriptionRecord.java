/*
 * Holds one description read as a single 1024-byte field from offset 0; a value fitsLength rejects
 * for that width is stored as an empty string. MessageParser creates it for tag 123.
 */
package com.lanranex.ecoa10.host;

/**
 * Description record.
 */
public class DescriptionRecord extends DataRecord {
	private final int descriptionLength = 1024;
	private String description = "";
	
	public DescriptionRecord() {
		super((short)123, (byte)2);
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = (!super.fitsLength(description, descriptionLength) ? "" : description);
	}
	
	@Override
	protected void parse(byte[] buffer) {
		int offset = 0;
		setDescription(super.readField(buffer, offset, descriptionLength));
		offset += descriptionLength;
	}
	
}
