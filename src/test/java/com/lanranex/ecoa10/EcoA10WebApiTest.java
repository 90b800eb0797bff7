/*
 * Checks getCommerceTransactionsList against a WebApiStandIn reached through the WEBAPI_URL extra
 * configuration. The list is only available after initialization and holds only the configured
 * commerce's records. The call reuses the stored access token or registers again when it has
 * expired, and it gives no list at all when one record cannot be read. Each test starts with two
 * sales on the same day, one for the commerce the update host configures and one for another
 * commerce.
 */
package com.lanranex.ecoa10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanranex.ecoa10.core.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import webapi.WebApiStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Terminal.PinpadOverBluetooth.class)
public class EcoA10WebApiTest {
    private Terminal terminal;
    private WebApiStandIn webApi;
    private Date day;

    @Before
    public void start() throws Exception {
        terminal = new Terminal();
        webApi = new WebApiStandIn();
        EcoA10.setExtraConfiguration("WEBAPI_URL", webApi.getUrl());
        day = new SimpleDateFormat("yyyyMMddHHmmss").parse("20261217000000");
        // the commerce of stubs/updatehost/CONFIG.INI, and one of another commerce
        webApi.addTransaction(sale("000123456", "20261217093000", "420300"));
        // Same day but a different commerce number, so it must be left out of the list.
        webApi.addTransaction(sale("000999999", "20261217100000", "1F0302"));
    }

    @After
    public void stop() throws Exception {
        terminal.close();
        webApi.close();
    }

    private static Map<String, String> sale(String commerce, String datetime, String verificationMethod) {
        // Field names and values laid out as flat pairs; the hash is built from the datetime, so
        // records with different times differ.
        String[] fields = {"transactionHash", "H" + datetime, "result", "ACCEPTED", "type", "SALE", "readingType", "CHIP",
                "commerceNumber", commerce, "serialNumber", "12345678", "datetime", datetime, "cardPAN", "4000********0002",
                "amount", "1250", "currency", "978", "pinOnlineRequested", "N", "verificationMethod", verificationMethod,
                "authorizationCode", "A1B2C3", "operationNumber", "0007"};
        Map<String, String> record = new HashMap<String, String>();
        // Steps by two, putting each name with the value that follows it.
        for (int i = 0; i < fields.length; i += 2) record.put(fields[i], fields[i + 1]);
        return record;
    }

    @Test(timeout = 90000)
    public void commerceTransactionsAreListedOnceInitialized() throws Exception {
        // Before initialize, the SDK gives null rather than an empty list.
        assertNull(EcoA10.getCommerceTransactionsList(day));
        assertNull(terminal.initialize());

        TransactionsList list = EcoA10.getCommerceTransactionsList(day);
        assertNotNull(list);
        // Only the record of the commerce from CONFIG.INI is kept.
        assertEquals(1, list.transactions.size());
        TransactionResult sale = list.transactions.get(0);
        assertEquals(TransactionResult.Result.ACCEPTED, sale.result);
        assertEquals(TransactionType.SALE, sale.type);
        assertEquals(BigInteger.valueOf(1250), sale.amount);
        assertEquals(Currency.EUR, sale.currency);
        // The CHIP reading and the verification method "420300" combine into the text "CHIP PIN".
        assertEquals("CHIP PIN", sale.transactionMethod);
        assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse("20261217093000"), sale.datetime);
        // maxDate is the latest datetime listed; with one record it is that record's own.
        assertEquals(sale.datetime, list.maxDate);
        assertTrue(sale.isGeneratedByAPI);
        // the token it got is kept for the next call
        assertEquals(1, EcoA10.getCommerceTransactionsList(day).transactions.size());
        // Two list calls but one registration: the second call reused the token from the first.
        assertEquals(1, webApi.getRegistrations());
    }

    @Test(timeout = 90000)
    public void anExpiredStoredTokenRegistersTheDeviceAgain() throws Exception {
        assertNull(terminal.initialize());
        // A token payload whose exp claim is already past, encoded URL-safe without padding, as
        // JWT segments are.
        String expired = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"exp\":1700000000}".getBytes(StandardCharsets.UTF_8));
        // Replaces the token that initialization obtained; only the middle segment is built here.
        Settings.getInstance().setSetting(Settings.SettingKey.WEBAPI_TOKEN, "e30." + expired + ".c2ln");

        TransactionsList list = EcoA10.getCommerceTransactionsList(day);
        assertNotNull(list);
        assertEquals(1, list.transactions.size());
        // The expired token led to exactly one new registration, and the list still arrived.
        assertEquals(1, webApi.getRegistrations());
    }

    @Test(timeout = 90000)
    public void aTransactionThatCannotBeReadGivesNoList() throws Exception {
        assertNull(terminal.initialize());
        Map<String, String> decimalAmount = sale("000123456", "20261217110000", "420300");
        // A decimal string is not an integer amount, so this record cannot be read.
        decimalAmount.put("amount", "12.50");
        webApi.addTransaction(decimalAmount);
        // not the list cut short at that entry, as if it were complete
        assertNull(EcoA10.getCommerceTransactionsList(day));
    }
}
