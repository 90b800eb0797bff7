package com.lanranex.ecoa10.emvdb;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for EMVDB messages that can be split into frames.
 */
abstract class FramedMessage implements Cloneable {

	protected PupFrame.FrameType command = PupFrame.FrameType.Unknown;
	protected Boolean expectsReply = false;
	
	/**
	 * Creates a copy of the framed message.
	 *
	 * @return cloned framed message
	 * @throws CloneNotSupportedException when cloning is not supported
	 */
	@Override
	protected Object clone()  throws CloneNotSupportedException {
		return this.copy();
    }
	
	/**
	 * Initializes a new framed message.
	 */
	protected FramedMessage() {
		super();
	}
	
	/**
	 * Converts the message payload into one or more frames.
	 *
	 * @param maxSize maximum frame size in bytes
	 * @return generated frame list
	 */
	public List<PupFrame> toFrames(int maxSize) {
		List<PupFrame> frames = new ArrayList<PupFrame>();
		
		try {
			byte[] data = this.payload();
			// Every frame carries this unescaped payload length, while the slices hold the escaped
			// bytes.
			int length = data.length;
			List<byte[]> slices = this.splitPayload(maxSize, this.escape(data));
			PupFrame.FrameKind kind;
			
			for(int i=0;i<slices.size();i++) {
				if(i == 0) {
					// One slice makes a SingleFrame. Several slices make a head, zero or more
					// bodies, and an end.
					kind = (slices.size() > 1) ? PupFrame.FrameKind.MultipartHead : PupFrame.FrameKind.SingleFrame;
				} else {
					kind = ((i > 0) && (i == (slices.size() - 1))) ? PupFrame.FrameKind.MultipartEnd : PupFrame.FrameKind.MultipartBody;
				}
				frames.add(new PupFrame(this.command, length, kind, slices.get(i)));
			}			
		} catch(Exception e) {
			// Any failure yields an empty list, never a partial set of frames.
			frames = new ArrayList<PupFrame>();
		}
		return frames;
	}
	
	/**
	 * Escapes DLE control characters inside payload bytes.
	 *
	 * @param data payload content
	 * @return escaped payload bytes
	 */
	private byte[] escape(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		for(int i=0;i<data.length;i++) {
			// Each DLE is doubled: a 3-byte payload with one DLE becomes 4 bytes.
			if(data[i] == PupFrame.ControlCode.DLE.getValue()) out.write(PupFrame.ControlCode.DLE.getValue()); 
			out.write(data[i]); 
		}
		return out.toByteArray();
	}
	
	/**
	 * Splits escaped payload bytes into frame-sized chunks.
	 *
	 * @param maxSize maximum frame size in bytes
	 * @param data escaped payload content
	 * @return payload chunks ready for frame creation
	 */
	private List<byte[]> splitPayload(int maxSize, byte[] data) {
		List<byte[]> slices = new ArrayList<byte[]>();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int max=0;
		boolean escaped = false;
		
		for(int i=0;i<data.length;i++) {
			max = this.maxPayload(maxSize, slices.isEmpty());
			// After escape, DLE bytes always come in pairs and i always lands on the first byte of
			// a pair, so data[i+1] exists.
			escaped = (data[i] == PupFrame.ControlCode.DLE.getValue()) && (data[i+1] == PupFrame.ControlCode.DLE.getValue());
			// A slice is closed when it is full or when a DLE pair wouldn't fit, so a pair is
			// never split across frames.
			if((out.size() == max) || (escaped && ((out.size() + 2) > max)))  {
				slices.add(out.toByteArray());
				out.reset();
			}
			out.write(data[i]);
			if(escaped) {
				i++;
				out.write(data[i]);
			}
		}
		if(out.size() > 0) slices.add(out.toByteArray());
		return slices;
	}

	/**
	 * Calculates the maximum payload allowed for a frame.
	 *
	 * @param maxSize maximum frame size in bytes
	 * @param first true when this is the first frame payload slice
	 * @return maximum payload length for the frame
	 */
	private int maxPayload(int maxSize, boolean first) {
		
		// For example, maxSize 64 allows 50 bytes in the first slice and 58 in each later one.
		return (first) ? (maxSize - 2 - 4 - 4 - 2 - 2) : (maxSize - 2 - 2 - 2);
	}
	
	/**
	 * Whether the pinpad answers this message with a frame of its own.
	 *
	 * @return true when a reply is expected
	 */
	public boolean isBlocking() {
		return this.expectsReply;
	}
	
	/**
	 * Message subclasses must implement this to prepare a payload.
	 * @return payload to send
	 */
	protected abstract byte[] payload();
	
	/**
	 * Creates a copy of this framed message.
	 *
	 * @return cloned framed message or null when cloning fails
	 */
	protected FramedMessage copy() {
		try {
			return (FramedMessage)super.clone();
		} catch(Exception e) {
			return null;
		}
	}
}
