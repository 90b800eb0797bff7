package com.lanranex.ecoa10.emvdb;

import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.LogLevel;
import com.lanranex.ecoa10.R;
import com.lanranex.ecoa10.TransactionType;
import com.lanranex.ecoa10.core.EcoA10Client;
import com.lanranex.ecoa10.core.Log2;
import com.lanranex.ecoa10.core.Settings;
import com.lanranex.ecoa10.core.Settings.SettingKey;
import com.lanranex.ecoa10.core.TransactionField;
import com.lanranex.ecoa10.core.host.HostExchange;
import com.lanranex.ecoa10.core.host.MessageEnums.Kind;
import com.lanranex.ecoa10.core.host.MessageEnums.Mode;
import com.lanranex.ecoa10.core.host.MessageEnums.Type;
import com.lanranex.ecoa10.host.DetailMessage;
import com.lanranex.ecoa10.host.HostClient;
import com.lanranex.ecoa10.host.HostRequest;
import com.lanranex.ecoa10.host.MessageSet;
import com.lanranex.ecoa10.host.ResponseState.Decision;

import java.nio.charset.StandardCharsets;

/**
 * Payment host operations of a pinpad session: each builds a DelCo request, sends it with
 * HostClient and turns the answer into a HostExchange.
 * Request records: AuthMessage value1 original authorisation code, value2 device serial, value3
 * commerce number, value7 original date ddMMyy, value9 commerce id; SaleMessage value1 currency
 * (ISO numeric), value2 amount (minor units), type, value3 PIN "1"/"0", value4 TRANSACTION_IDENTIFIER;
 * TrackingMessage value1 PUP box, value2 original operation number, value4 "1" when a DCC offer may
 * come; SingleFieldMessage value1 operation number to reverse; MagstripeMessage mode, value5-7 EMV
 * terminal type, capabilities, application version; CardDataBlock status "1" with a PIN, track1 PIN
 * block, track2 track 2, chip tags (TLV hex) or key data, track3 the card's final tags; DetailedMessage
 * kind (the service) and value1 key number.
 * Response records: TransactionResultRecord decision, ReceiptMessage code the operation number,
 * AuthorizationRecord code, HeaderRecord error code and text; DetailMessage responseCode tag 8A,
 * authCode 91, terminalId 71, cardHolder 72 (hex), merchantId private data (hex), currency (ISO
 * alphabetic), amount and receiptText a DCC offer.
 */
final class EmvProcessor {

	private EmvProcessor() {
	}

	static HostExchange requestKeys(String keyNumber, Device device, PinpadSetup setup) {
		final HostRequest request = newRequest(device, Kind.KEYS);
		request.service.setValue1(keyNumber);
		return send(request, false);
	}

	/**
	 * @param data the pinpad's key request data for the host
	 */
	static HostExchange requestKeyLoad(String keyNumber, Device device, PinpadSetup setup, String data) {
		final HostRequest request = newRequest(device, Kind.KEY_LOAD);
		request.service.setValue1(keyNumber);
		request.cardData.setTrack2Data(data);
		return send(request, false);
	}

	static void performEco(Device device) {
		final HostExchange exchange = send(newRequest(device, Kind.ECO), false);
		Log2.log(LogLevel.Debug, "ECO result: " + exchange.response.state.getDecision());
	}

	/**
	 * Asks the host which box the transaction goes to; the answer is in the private data
	 */
	static HostExchange performBoxRequest(TransactionContext context, Device device) {
		final HostRequest request = newRequest(device, Kind.BOX);
		request.transaction.setValue2(param(context, TransactionField.AMOUNT));
		return send(request, false);
	}

	/**
	 * Sends the transaction with its card read. After a DCC offer the host is asked again with the
	 * chosen currency, and no second offer is taken.
	 */
	static HostExchange performTransaction(TransactionContext context, Device device, PinpadSetup setup) {
		final boolean reversal = context.transactionType == TransactionType.REVERSAL;
		final boolean dccAllowed = context.hostResult == null || !context.hostResult.isDcc();
		final HostRequest request = newRequest(device, Kind.NONE);

		request.transaction.setValue1(String.format("%03d", context.currency.getNumericCode()));
		request.transaction.setValue2(param(context, TransactionField.AMOUNT));
		request.transaction.setType(Type.valueOf(context.transactionType.name()));
		request.transaction.setValue3(context.pinEntered ? "1" : "0");
		request.transaction.setValue4(Settings.getInstance().getSetting(SettingKey.TRANSACTION_IDENTIFIER, ""));
		request.authorization.setValue1(param(context, TransactionField.AUTHORIZATION_CODE));
		request.authorization.setValue7(param(context, TransactionField.TRANSACTION_DATE));
		request.tracking.setValue1(param(context, TransactionField.PUP_BOX));
		request.tracking.setValue4(dccAllowed ? "1" : "0");
		if (reversal) {
			request.reversal.setValue1(param(context, TransactionField.OPERATION_NUMBER));
		} else {
			request.tracking.setValue2(param(context, TransactionField.OPERATION_NUMBER));
		}
		addCard(request, context);

		final HostExchange exchange = send(request, reversal);
		if (!dccAllowed) {
			exchange.response.dcc.currency = "";
			exchange.response.dcc.message = context.hostResult.response.dcc.getMessage();
		}
		return exchange;
	}

	/**
	 * The card refused what the host approved: the exchange becomes a denial with code "AAC", and
	 * the card's final tags go with the reversal
	 */
	static void applyCardResult(HostExchange exchange, EmvResultResponse result) {
		exchange.request.message.cardData.setTrack3Data(result.data);
		exchange.response.state.setDecision(Decision.DENIED);
		exchange.response.error.setCode("AAC");
		exchange.response.error.setMessage(EcoA10Client.getContext().getString(R.string.ECOA10_Error_AAC));
	}

	/**
	 * Reverses the operation the host approved in this exchange; the exchange keeps its outcome
	 */
	static void reverse(HostExchange exchange) {
		final HostRequest original = exchange.request.message;
		final HostRequest request = new HostRequest();

		request.authorization = original.authorization;
		if (exchange.response.authorization != null) {
			request.authorization.setValue1(exchange.response.authorization.getCode());
		}
		request.transaction.setValue1(original.transaction.getValue1());
		request.transaction.setValue2(original.transaction.getAmount());
		request.transaction.setType(Type.REVERSAL);
		request.transaction.setValue4(original.transaction.getMessage());
		request.tracking = original.tracking;
		request.card = original.card;
		request.cardData = original.cardData;
		request.reversal.setValue1(exchange.response.messages.receipt.getReference());

		final HostExchange answer = send(request, true);
		Log2.log(LogLevel.Info, "Reversal " + (answer.response.state.getDecision() == Decision.ACCEPTED ? "confirmed" : "not confirmed"));
	}

	private static HostRequest newRequest(Device device, Kind kind) {
		final Settings settings = Settings.getInstance();
		final HostRequest request = new HostRequest();

		request.authorization.setValue2(device.getSerialNumber());
		request.authorization.setValue3(settings.getSetting(SettingKey.COMMERCE_NUMBER, ""));
		request.authorization.setValue9(settings.getSetting(SettingKey.COMMERCE_ID, ""));
		request.service.setKind(kind);
		return request;
	}

	private static String param(TransactionContext context, TransactionField field) {
		final String value = context.params.get(field.getName());
		return value == null ? "" : value;
	}

	private static void addCard(HostRequest request, TransactionContext context) {
		final ResponseFrame frame = context.cardRead.get();
		if (frame == null || context.readingType == null) {
			return;
		}
		final Settings settings = Settings.getInstance();
		String data = new String(frame.body, StandardCharsets.US_ASCII);
		String pin = "";

		if (frame instanceof CardReadMagstripeResponse) {
			data = ((CardReadMagstripeResponse) frame).track2;
			pin = ((CardReadMagstripeResponse) frame).pin;
		} else if (frame instanceof CardReadTrack2Response) {
			data = ((CardReadTrack2Response) frame).track2;
		} else if (frame instanceof CardReadEmvResponse) {
			data = ((CardReadEmvResponse) frame).data;
		}
		request.card.setMode(Mode.valueOf(context.readingType.name()));
		request.card.setValue5(settings.getSetting(SettingKey.EMV_TERMINAL_TYPE, ""));
		request.card.setValue6(settings.getSetting(SettingKey.EMV_TERMINAL_CAPABILITIES, ""));
		request.card.setValue7(settings.getSetting(SettingKey.EMV_APPLICATION_VERSION, ""));
		request.cardData.setStatus(pin.length() > 0 ? "1" : "0");
		request.cardData.setTrack1Data(pin);
		request.cardData.setTrack2Data(data);
	}

	/**
	 * Sends the request; a reversal counts as accepted when the host confirms it. Records the host
	 * did not send (HostClient's own denial on a failed exchange) give no authorisation or detail.
	 */
	private static HostExchange send(HostRequest request, boolean reversal) {
		final HostClient client = new HostClient();
		client.request = request;
		final boolean answered = client.exchange();
		final MessageSet messages = client.response;
		final HostExchange exchange = new HostExchange();

		exchange.request.message = request;
		exchange.request.operation = request.transaction;
		exchange.request.currency.value = request.transaction.getValue1();
		exchange.response.messages = messages;
		exchange.response.state.setDecision((reversal ? client.isConfirmed() : client.isAccepted()) ? Decision.ACCEPTED : Decision.DENIED);
		exchange.response.error.setCode(messages.header.getHeader());
		exchange.response.error.setMessage(messages.header.getBody());

		if (messages.authorization.isValid() && messages.authorization.getAuthorizationCode().length() > 0) {
			exchange.response.authorization = new HostExchange.Authorization();
			exchange.response.authorization.code = messages.authorization.getAuthorizationCode();
		}
		final DetailMessage detail = messages.detail;
		if (detail.isValid()) {
			final HostExchange.EmvData emv = new HostExchange.EmvData();
			emv.issuerScript71 = detail.getTerminalId();
			emv.issuerScript72 = detail.getCardHolder();
			emv.issuerAuthenticationData = detail.getAuthCode();
			emv.responseCode = detail.getResponseCode();
			if ((emv.issuerScript71 + emv.issuerScript72 + emv.issuerAuthenticationData + emv.responseCode).length() > 0) {
				exchange.response.emvData = emv;
			}
			exchange.response.privateData.value = detail.getMerchantId();
			exchange.response.dcc.currency = detail.getCurrency();
			exchange.response.dcc.amount = detail.getAmount();
			exchange.response.dcc.message = detail.getReceiptText();
		}
		Log2.log(LogLevel.Debug, "Host " + (answered ? "answered" : "failed") + ": " + exchange.response.state.getDecision());
		return exchange;
	}
}
