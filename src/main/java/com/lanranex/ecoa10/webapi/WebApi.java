/*
 * Talks to a REST service built with Retrofit, whose base URL and bearer token come from Settings.
 * createService builds a client per call with a Gson converter and fixed timeouts.
 * authorizationToken returns the stored token; when the token is missing or expired, it registers
 * the device, which signs the request fields and stores the new token. fetchTransactions turns the
 * service's transaction list into TransactionResult objects and returns null if any part of the
 * reply cannot be read.
 */
package com.lanranex.ecoa10.webapi;

import com.lanranex.ecoa10.Currency;
import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.TransactionReadingType;
import com.lanranex.ecoa10.TransactionResult;
import com.lanranex.ecoa10.TransactionType;
import com.lanranex.ecoa10.TransactionsList;
import com.lanranex.ecoa10.core.ByteUtils;
import com.lanranex.ecoa10.core.EcoA10Client;
import com.lanranex.ecoa10.core.Log2;
import com.lanranex.ecoa10.core.Settings;
import com.lanranex.ecoa10.core.TerminalTypes;
import com.lanranex.ecoa10.jwt.claims.Token;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebApi {
    /**
     * Throws until Settings has an environment. A new Retrofit instance and HTTP client are built
     * on every call, so a changed URL setting applies to the next service created.
     */
    static <T> T createService(Class<T> serviceClass) throws Exception {
        if (!Settings.isEnvironmentSet()) {
            throw new Exception("Uninitialized configuration");
        }

        String url = Settings.getInstance().getSetting(Settings.SettingKey.WEBAPI_URL);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildHttpClient())
                .build();

        return retrofit.create(serviceClass);
    }


    private static OkHttpClient buildHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // A connect times out after 5 seconds and each read after 10; a timeout reaches the caller
        // as an exception from the service call.
        builder.connectTimeout(5, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);

        return builder.build();
    }


    /**
     * Example: with an empty stored token the check throws TokenExpiredException, registerDevice
     * stores a fresh token, and "Bearer " plus the new setting is returned. If registration ends
     * without storing a token, the old setting is returned. An exception from registerDevice
     * leaves through the first catch with its own message, because the second catch covers only
     * the try block.
     */
    static String authorizationToken() throws TokenExpiredException, Exception {
        try {
            if (!Settings.isEnvironmentSet()) {
                throw new Exception("Uninitialized configuration");
            }

            String token = Settings.getInstance().getSetting(Settings.SettingKey.WEBAPI_TOKEN);
            // isExpired is passed 10. Anything thrown while building or checking the token ends in
            // the generic catch below.
            if (token.isEmpty() || new Token(token).isExpired(10)) {
                throw new TokenExpiredException();
            }

            return "Bearer " + token;
        } catch (TokenExpiredException exception) {
            registerDevice();
            return "Bearer " + Settings.getInstance().getSetting(Settings.SettingKey.WEBAPI_TOKEN);
        } catch (Exception exception) {
            throw new Exception("Unable to authorize device at web api");
        }
    }


    /**
     * Needs an operative device with a non-empty serial number and a set environment, and the
     * timestamp is in Unix seconds. A failed signature skips the call without raising. The token
     * is saved only when the reply carries data with a non-empty token, and every exception is
     * rethrown with one generic message.
     */
    private static void registerDevice() throws Exception {
        try {
            Device device = EcoA10Client.getDevice();

            if ((device == null) || !device.isOperative() || (device.getSerialNumber().length() == 0)) {
                throw new Exception("Uninitialized device");
            }

            if (!Settings.isEnvironmentSet()) {
                throw new Exception("Uninitialized configuration");
            }

            RegistrationRequest request = new RegistrationRequest();
            request.setSerialNumber(device.getSerialNumber());
            request.setCommerceNumber(Settings.getInstance().getSetting(Settings.SettingKey.COMMERCE_NUMBER));
            request.setLibraryName("ECOA10");
            request.setLibraryVersion("1.26");
            request.setManufacturer(device.getManufacturer());
            request.setModel(device.getModel());
            request.setSoftwareName(device.getSoftwareName());
            request.setSoftwareVersion(device.getSoftwareVersion());
            request.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000));

            if (signRegistration(request)) {
                RegistrationResponse response = RegistrationApi.register(request);

                if ((response.getData() != null) && (response.getData().getToken().length() > 0)) {
                    Settings.getInstance().setSetting(Settings.SettingKey.WEBAPI_TOKEN, response.getData().getToken());
                }
            }
        } catch (Exception exception) {
            throw new Exception("Wrong response received on web api");
        }
    }


    // Signs the request fields with HMAC-SHA256, keyed by the serial number
    private static boolean signRegistration(RegistrationRequest request) {
        try {
            // The fields are joined with no separator in this fixed order, so reordering them or
            // adding a field changes every signature; the digest is sent as a hex string.
            String s = request.getSerialNumber() + request.getCommerceNumber() + request.getLibraryName() + request.getLibraryVersion() +
                request.getManufacturer() + request.getModel() + request.getSoftwareName() + request.getSoftwareVersion() + request.getTimestamp();
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(request.getSerialNumber().getBytes("UTF-8"), "HmacSHA256");

            mac.init(secret_key);
            request.setSignature(ByteUtils.toHexString(mac.doFinal(s.getBytes("UTF-8"))));

            return true;
        } catch (Exception ex) {
            // Clears the signature and returns false, so registerDevice does not send the request.
            request.setSignature("");
        }

        return false;
    }


    /**
     * Returns null when the call fails, when the response has no data, or when any single entry
     * cannot be converted.
     */
    public static TransactionsList fetchTransactions(Date from, String commerceNumber) {
        TransactionsList list = null;

        try {
            TransactionsRequest request = new TransactionsRequest();
            request.setFromDate(from);
            request.setCommerceNumber(commerceNumber);

            TransactionsResponse response = ApiService.listTransactions(request);

            if (response.getData() == null) {
                throw new Exception("Wrong response received on web api");
            }

            list = new TransactionsList();
            // maxDate and every entry's datetime use the yyyyMMddHHmmss pattern, and any other
            // layout throws ParseException.
            list.maxDate = new SimpleDateFormat("yyyyMMddHHmmss").parse(response.getData().getMaxDate());
            list.transactions = new ArrayList<TransactionResult>();

            for (TransactionsResponse.Entry entry: response.getData().getTransactions()) {
                TransactionResult item = new TransactionResult();
                item.isGeneratedByAPI = true;
                item.transactionHash = entry.getTransactionHash();
                // Enum valueOf needs the exact constant name and throws IllegalArgumentException
                // otherwise, which discards the whole list.
                item.result = TransactionResult.Result.valueOf(entry.getResult());
                item.type = TransactionType.valueOf(entry.getType());
                item.readingType = TransactionReadingType.valueOf(entry.getReadingType());
                item.merchantCode = entry.getMerchantCode();
                item.commerceName = entry.getCommerceName();
                item.commerceAddress = entry.getCommerceAddress();
                item.commerceTown = entry.getCommerceTown();
                item.commerceProvince = entry.getCommerceProvince();
                item.commerceNumber = entry.getCommerceNumber();
                item.serialNumber = entry.getSerialNumber();
                item.datetime = new SimpleDateFormat("yyyyMMddHHmmss").parse(entry.getDatetime());
                item.cardPAN = entry.getCardPAN();
                // Reads readingType and cardPAN, so it has to stay after those two assignments.
                item.isVISAContactless = TerminalTypes.isVisaContactless(item.readingType, item.cardPAN);
                item.cardSequenceNumber = entry.getCardSequenceNumber();
                item.cardAID = entry.getCardAID();
                item.cardAIDLabel = entry.getCardAIDLabel();
                item.transactionNumber = entry.getTransactionNumber();
                item.terminalType = entry.getTerminalType();
                // Only the exact string Y counts as requested; a missing value throws
                // NullPointerException and ends the list.
                item.isPINOnlineRequested = entry.getPinOnlineRequested().equals("Y");
                // Parsed as an integer string, so 1250 gives 1250, while a decimal point throws
                // NumberFormatException.
                item.amount = new BigInteger(entry.getAmount());
                item.currency = Currency.getCurrency(Integer.valueOf(entry.getCurrency()));
                item.bankName = entry.getBankName();
                item.arcCode = entry.getArcCode();
                item.authorizationCode = entry.getAuthorizationCode();
                item.operationNumber = entry.getOperationNumber();
                item.reference = entry.getReference();
                item.validationMethod = TerminalTypes.getValidationMethod(item.type, item.readingType, entry.getVerificationMethod(), entry.getPinOnlineRequested().equals("Y"));
                // Receives the item as filled so far: the denied code and description set below
                // are still unset when it runs.
                item.transactionMethod = TerminalTypes.getTransactionMethod(item);
                item.deniedCode = entry.getDeniedCode();
                item.deniedDescription = entry.getDeniedDescription();

                list.transactions.add(item);
            }
        } catch (Exception exception) {
            Log2.log("WebAPI Exception: " + exception.getMessage());
            // a list cut short by an entry it cannot read is no list
            list = null;
        }

        return list;
    }
}
