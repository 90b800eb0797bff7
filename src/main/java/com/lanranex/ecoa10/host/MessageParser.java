/*
 * Turns a compressed host buffer into a list of typed records. inflate decompresses the packed
 * block, and readTagList reads a tag count at offset 4 followed by that many two-byte tags from
 * offset 8. The records follow the tag list: each is a two-byte tag, a revision byte, a four-byte
 * length and the body. Each known tag becomes a record appended to messages.
 */
package com.lanranex.ecoa10.host;

import com.lanranex.ecoa10.core.ByteUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Message parser.
 */
public class MessageParser {
	/**
	 * parse appends here on each call and never clears it, so reusing one parser accumulates
	 * records; MessageSet reads it directly.
	 */
	ArrayList<DataRecord> messages = new ArrayList<DataRecord>();
	
	public void parse(byte[] buf) {
		byte[] data = this.inflate(buf);
		if (data.length > 0) {
			ArrayList<Short> tags = this.readTagList(data);
			if (tags.size() > 0) {
				// Only the tag list's size is used: it fixes where records begin and caps how many
				// are read; for example, three tags put the first record at 8 + 3*2 = 14.
				int offset = 8 + (tags.size() * 2);
				for (int i=0; i<tags.size(); i++) {
					if (data.length - offset < 7) {
						break;
					}
					short tag = ByteUtils.readShort(data, offset);
					offset += 2;
					byte revision = data[offset];
					offset += 1;
					int n = ByteUtils.readInt(data, offset);
					offset += 4;

					// A negative or overrunning length stops parsing but keeps the records already
					// added.
					if (n < 0 || n > data.length - offset) {
						break;
					}

					byte[] recordData = new byte[n];
					System.arraycopy(data, offset, recordData, 0, n);

					offset += n;
					
					DataRecord rec = null;
					
					// factory the message
					switch (tag) {
					case 26:	// Authorization record
						rec = new AuthorizationRecord();
						break;
					case 42:	// Transaction result
						rec = new TransactionResultRecord();
						break;
					case 74:	// Receipt message
						rec = new ReceiptMessage();
						break;
					case 90:	// Card information record
						rec = new CardInfoRecord();
						break;
					case 123:	// Description record
						rec = new DescriptionRecord();
						break;
					case 154:	// Detail message
						rec = new DetailMessage();
						break;
					case 159:	// Header record
						rec = new HeaderRecord();
						break;
					default:
						break;
					}
					
					// if we found it, parse the data
					if (rec != null) {
						// A zero-length body of a known tag still adds a record, left with its
						// initial field values.
						if (n > 0) {
							rec.parse(recordData);
						}
						this.messages.add(rec);
					}
				}
			}
		}
	}
	
	private byte[] inflate(byte[] data) {
		// decompress the messages
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			if (data.length >= 5) {
				int packedLength = ByteUtils.readInt(data, 1);
				// A buffer under 5 bytes, an out-of-range packed length or an IOException all
				// yield an empty array; bytes past the packed block are ignored.
				if (packedLength >= 0 && packedLength <= data.length - 5) {
					byte[] packed = new byte[packedLength];
					System.arraycopy(data, 5, packed, 0, packedLength);
					output.write(Decompressor.decompress(packed));
				}
			}
		}
		catch (IOException e) {
			// reset the output on error
			output.reset();
		}
		return output.toByteArray();
	}
	
	private ArrayList<Short> readTagList(byte[] data) {
		ArrayList<Short> tagList = new ArrayList<Short>();
		
		if (data.length < 8) {
			return tagList;
		}
		int n = ByteUtils.readInt(data, 4);
		// For example, a 20-byte buffer allows at most (20 - 8) / 2 = 6 tags; a larger or negative
		// count gives an empty list, so parse reads nothing.
		if (n < 0 || n > (data.length - 8) / 2) {
			return tagList;
		}
		int offset = 8;
		for (int i=0; i<n; i++) {
			tagList.add(ByteUtils.readShort(data, offset));
			offset += 2;
		}
		
		return tagList;
	}
}
