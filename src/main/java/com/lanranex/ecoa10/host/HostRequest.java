package com.lanranex.ecoa10.host;

import com.lanranex.ecoa10.core.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.DeflaterOutputStream;

/**
 * A DelCo request: the records below that hold a value. Frame, as the response's: STX, int32 n,
 * n bytes zlib of [int32 0, int32 count, count x int16 tag, per record int16 tag, byte revision,
 * int32 length, data], ETX, Crc16 of STX..ETX (high byte first); big-endian.
 */
public class HostRequest {
	public AuthMessage authorization = new AuthMessage();
	public SaleMessage transaction = new SaleMessage();
	public TrackingMessage tracking = new TrackingMessage();
	public SingleFieldMessage reversal = new SingleFieldMessage();
	public MagstripeMessage card = new MagstripeMessage();
	public CardDataBlock cardData = new CardDataBlock();
	public DetailedMessage service = new DetailedMessage();

	public HostRequest() {
	}

	/**
	 * @return the request frame, or no bytes when no record holds a value
	 */
	public byte[] buildFrame() throws IOException {
		ArrayList<BaseMessage> records = new ArrayList<BaseMessage>();
		for (BaseMessage record : new BaseMessage[] {authorization, transaction, tracking, reversal, card, cardData, service}) {
			if (record.isValid()) {
				records.add(record);
			}
		}
		if (records.isEmpty()) {
			return new byte[0];
		}

		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(packed));
		out.writeInt(0);
		out.writeInt(records.size());
		for (BaseMessage record : records) {
			out.writeShort(record.tag);
		}
		for (BaseMessage record : records) {
			byte[] data = record.encode();
			out.writeShort(record.tag);
			out.writeByte(record.revision);
			out.writeInt(data.length);
			out.write(data);
		}
		out.close();

		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(0x02);
		frame.write(ByteUtils.intToBytes(packed.size()));
		packed.writeTo(frame);
		frame.write(0x03);
		frame.write(Crc16.shortToBytes(Crc16.crc16(frame.toByteArray(), 0, frame.size())));
		return frame.toByteArray();
	}
}
