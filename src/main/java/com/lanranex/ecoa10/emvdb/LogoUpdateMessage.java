package com.lanranex.ecoa10.emvdb;

import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.core.ByteUtils;

/**
 * Represents an EMV DB logo update request.
 */
final class LogoUpdateMessage extends FramedMessage {

	Output output = Output.SCREEN;
	short textLength = 0;
	String text = "";
	int length = 0;
	byte[] logo = null;
	
	/**
	 * Initializes a logo update message.
	 */
	public LogoUpdateMessage() {
		super();
		this.command = PupFrame.FrameType.UpdateLogoOutput;
		// The device is expected to answer this command.
		this.expectsReply = true;
	}

	/**
	 * Builds the logo update payload bytes.
	 *
	 * @return payload bytes for frame transmission
	 */
	@Override
	public byte[] payload() {
		String header = "";
		
		// Header layout: output code, two-digit text length, text, eight-digit logo length. For
		// example, SCREEN with "LOGO" and a 1500-byte logo gives "0204LOGO00001500".
		header += this.output.getCode();
		header += String.format("%02d", this.textLength);
		header += this.text;
		header += String.format("%08d", this.length);
		// getBytes uses the platform default charset, so non-ASCII text may change the header
		// size.
		return ByteUtils.concat(new byte[][]{header.getBytes(), this.logo});
	}

	
	/**
	 * Sets the device output target for the logo update.
	 *
	 * @param output device output target
	 */
	public void setOutput(Output output) {
		this.output = output;
	}
	
	/**
	 * Sets descriptive text and keeps textLength in sync with it.
	 *
	 * @param text logo display text
	 */
	public void setText(String text) {
		this.text = text;
		// textLength fills two digits only for text under 100 characters. Longer text widens the
		// field.
		this.textLength = (short)this.text.length();
	}
	
	/**
	 * Sets logo bytes and updates the embedded logo length field.
	 *
	 * @param logo raw logo bytes
	 */
	public void setLogo(byte[] logo) {
		this.logo = logo;
		// The logo must not be null, because reading its length throws NullPointerException.
		this.length = logo.length;
	}
		
	/**
	 * Device outputs supported by the logo update command.
	 */
	public enum Output {
		PRINTER("01"),
		SCREEN("02");

		private final String code;
		
		/**
		 * Initializes an output enum with its protocol code.
		 *
		 * @param code protocol output code
		 */
	    Output(String code) {
	        this.code = code;
	    }

	    /**
	     * Returns the protocol output code.
	     *
	     * @return protocol output code
	     */
	    public String getCode() {
	        return code;
	    }
	}	

	/**
	 * Indicates whether logo update messages are supported by device manufacturer.
	 *
	 * @param device active device
	 * @return true for supported manufacturers
	 */
	public static boolean isCompatible(Device device) {
		switch(device.getManufacturer()) {
			case "92":
				return true;
			default:
				return false;
		}
	}
}
