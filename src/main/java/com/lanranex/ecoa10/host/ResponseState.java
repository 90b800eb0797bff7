/*
 * Holds the host's decision for one exchange, which starts as DENIED until set. It also holds the
 * enums that map response record codes to constants, and each decoder falls back to a default
 * value instead of failing on an unknown code.
 */
package com.lanranex.ecoa10.host;

/**
 * The host's decision on an exchange, and the codes of the DelCo response records: Decision
 * ACCEPTED 1, DENIED 0; TransactionType as MessageEnums.Type (position); EntryMode "1".."6" as
 * MessageEnums.Mode.
 */
public class ResponseState {
	private Decision decision = Decision.DENIED;

	public Decision getDecision() {
		return decision;
	}

	public void setDecision(Decision decision) {
		this.decision = decision;
	}

	public enum Decision {
		ACCEPTED, DENIED;

		public int getCode() {
			return this == ACCEPTED ? 1 : 0;
		}

		/**
		 * Only 1 reads as ACCEPTED; 0, 7 or any other code reads as DENIED.
		 */
		public static Decision fromCode(int code) {
			return code == 1 ? ACCEPTED : DENIED;
		}
	}

	public enum TransactionType {
		SALE, REFUND, REVERSAL, PREAUTHORIZATION, PREAUTHORIZATION_CONFIRMATION, PREAUTHORIZATION_CANCELLATION,
		PREAUTHORIZATION_SUBSTITUTION;

		public int getCode() {
			return ordinal();
		}

		/**
		 * Codes are the constants' positions 0..6, so reordering them changes the wire codes;
		 * anything outside that range, e.g. 9 or -1, reads as SALE.
		 */
		public static TransactionType fromCode(int code) {
			return code >= 0 && code < values().length ? values()[code] : SALE;
		}
	}

	public enum EntryMode {
		MAGSTRIPE, CONTACTLESS_MAGSTRIPE, CONTACTLESS_NFC, CONTACTLESS_CHIP, CHIP, MANUAL;

		public String getValue() {
			return String.valueOf(ordinal() + 1);
		}

		/**
		 * Matches by linear search against "1".."6"; null or any other string gives MAGSTRIPE.
		 */
		public static EntryMode fromValue(String value) {
			for (EntryMode mode : values()) {
				if (mode.getValue().equals(value)) {
					return mode;
				}
			}
			return MAGSTRIPE;
		}
	}
}
