package com.lanranex.ecoa10.core.host;

/**
 * Codes of the DelCo request records. Type (SaleMessage, one raw byte) is the constant's position,
 * as ResponseState.TransactionType; Mode (MagstripeMessage) is "" for NONE, else "1".."6" as
 * ResponseState.EntryMode; Kind (DetailedMessage, one raw byte) names the service asked for.
 */
public class MessageEnums {

	public enum Type {
		SALE, REFUND, REVERSAL, PREAUTHORIZATION, PREAUTHORIZATION_CONFIRMATION, PREAUTHORIZATION_CANCELLATION,
		PREAUTHORIZATION_SUBSTITUTION;

		public int getCode() {
			return ordinal();
		}
	}

	public enum Mode {
		NONE, MAGSTRIPE, CONTACTLESS_MAGSTRIPE, CONTACTLESS_NFC, CONTACTLESS_CHIP, CHIP, MANUAL;

		public String getCode() {
			return this == NONE ? "" : String.valueOf(ordinal());
		}
	}

	public enum Tokenization {
		WITHOUT_TOKENIZATION;

		public int getCode() {
			return ordinal();
		}
	}

	/**
	 * NONE for a card transaction; the others are the services of EmvProcessor
	 */
	public enum Kind {
		NONE, KEYS, KEY_LOAD, ECO, BOX;

		public int getCode() {
			return ordinal();
		}
	}
}
