package com.lanranex.ecoa10.core.host;

import com.lanranex.ecoa10.host.HostRequest;
import com.lanranex.ecoa10.host.MessageSet;
import com.lanranex.ecoa10.host.ResponseState;
import com.lanranex.ecoa10.host.SaleMessage;

/**
 * One request to the payment host and what it answered (EmvProcessor fills it from HostClient).
 * Every part exists from construction, except emvData and authorization, which stay null when the
 * host sent none.
 */
public class HostExchange {
	public final Request request = new Request();
	public final Response response = new Response();

	/**
	 * @return true when the host offers the cardholder's currency instead of deciding
	 */
	public boolean isDcc() {
		return response.dcc.getCurrency().length() > 0;
	}

	public static class Request {
		/** The DelCo request as sent */
		public HostRequest message = new HostRequest();
		/** Its transaction record: amount in minor units */
		public SaleMessage operation = message.transaction;
		/** ISO 4217 numeric code of the amount's currency */
		public final Value currency = new Value();
	}

	public static class Response {
		public final ResponseState state = new ResponseState();
		/** The error or denial code and text, "" when none */
		public final ErrorInfo error = new ErrorInfo();
		/** Host private data, hex of its ASCII text */
		public final PrivateData privateData = new PrivateData();
		public EmvData emvData = null;
		public Authorization authorization = null;
		public final Dcc dcc = new Dcc();
		/** Every record the host answered */
		public MessageSet messages = new MessageSet();
	}

	public static class Value {
		public String value = "";

		public String getCode() {
			return value;
		}
	}

	public static class ErrorInfo {
		private String code = "";
		private String message = "";

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}

	public static class PrivateData {
		public String value = "";

		public boolean isPresent() {
			return value.length() > 0;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Values for the card, each in hex: issuer scripts (tags 71, 72), issuer authentication data
	 * (91) and the authorisation response code (8A)
	 */
	public static class EmvData {
		public String issuerScript71 = "";
		public String issuerScript72 = "";
		public String issuerAuthenticationData = "";
		public String responseCode = "";

		public String getIssuerScript71() {
			return issuerScript71;
		}

		public String getIssuerScript72() {
			return issuerScript72;
		}

		public String getIssuerAuthenticationData() {
			return issuerAuthenticationData;
		}

		public String getResponseCode() {
			return responseCode;
		}
	}

	public static class Authorization {
		public String code = "";

		/**
		 * @return the authorisation code as the host sent it (ASCII)
		 */
		public String getCode() {
			return code;
		}
	}

	/**
	 * Dynamic currency conversion offer: ISO alphabetic currency, amount as text, message for the
	 * cardholder; the currency is "" without an offer
	 */
	public static class Dcc {
		public String currency = "";
		public String amount = "";
		public String message = "";

		public String getCurrency() {
			return currency;
		}

		public String getAmount() {
			return amount;
		}

		public String getMessage() {
			return message;
		}
	}
}
