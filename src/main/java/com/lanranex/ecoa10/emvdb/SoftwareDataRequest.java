package com.lanranex.ecoa10.emvdb;

import com.lanranex.ecoa10.core.ByteUtils;

/**
 * Sends one block of a software file (4002). Body: blockNumber(4) blockCount(4) length(4) + the block bytes.
 */
final class SoftwareDataRequest extends FramedMessage {

	int blockNumber = 0;
	int blockCount = 0;
	byte[] data = new byte[0];

	/**
	 * Initializes a software data request.
	 */
	public SoftwareDataRequest() {
		super();
		this.command = PupFrame.FrameType.UpdateSoftwareDataOutput;
		this.expectsReply = true;
	}

	@Override
	protected byte[] payload() {
		String header = String.format("%04d%04d%04d", this.blockNumber, this.blockCount, this.data.length);
		
		return ByteUtils.concat(header.getBytes(), this.data);
	}

	public void setBlockNumber(int blockNumber) {
		this.blockNumber = blockNumber;
	}

	public void setBlockCount(int blockCount) {
		this.blockCount = blockCount;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
