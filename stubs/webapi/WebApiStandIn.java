package webapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the SDK's web API (a server that can't be had): a JDK HTTP server on 127.0.0.1.
 * POST device/register checks the request's signature (uppercase hex HMAC-SHA256 of its nine fields
 * concatenated, keyed by the serial number) and answers {"data":{"token":JWT}}, a JWT it signs itself
 * (HS256, claims sub = serial, commerceNumber, iat, exp one hour ahead). POST transactions, with
 * "Authorization: Bearer <that JWT>" (else 401), answers {"data":{"maxDate", "transactions"}}: the
 * transactions it holds for the token's commerce dated from "fromDate" on; a "commerceNumber" in the
 * request keeps those of that device serial only (the SDK puts the serial there for its device list).
 */
public class WebApiStandIn implements AutoCloseable {
    private static final String[] SIGNED = {"serialNumber", "commerceNumber", "libraryName", "libraryVersion",
            "manufacturer", "model", "softwareName", "softwareVersion", "timestamp"};
    private final HttpServer server;
    private final byte[] secret = new byte[32];
    private final List<JsonObject> transactions = new ArrayList<JsonObject>();
    private final AtomicInteger registrations = new AtomicInteger();

    public WebApiStandIn() throws IOException {
        new SecureRandom().nextBytes(secret);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 10);
        server.createContext("/device/register", this::register);
        server.createContext("/transactions", this::list);
        server.start();
    }

    /** Base URL for the SDK's WEBAPI_URL setting. */
    public String getUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    /** Devices registered so far. */
    public int getRegistrations() { return registrations.get(); }

    /** Holds a transaction as the payment host recorded it: its fields named as the web API sends them, datetime yyyyMMddHHmmss. */
    public synchronized void addTransaction(Map<String, String> fields) {
        JsonObject entry = new JsonObject();
        fields.forEach(entry::addProperty);
        transactions.add(entry);
    }

    private void register(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        StringBuilder signed = new StringBuilder();
        for (String name : SIGNED) signed.append(text(request, name));
        String serial = text(request, "serialNumber");
        if (serial.isEmpty() || !text(request, "signature").equals(HexFormat.of().withUpperCase().formatHex(hmac(serial.getBytes(StandardCharsets.UTF_8), signed.toString())))) {
            answer(exchange, 401, null);
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", serial);
        claims.addProperty("commerceNumber", text(request, "commerceNumber"));
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 3600);
        String unsigned = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64(claims.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject data = new JsonObject();
        data.addProperty("token", unsigned + "." + base64(hmac(secret, unsigned)));
        registrations.incrementAndGet();
        answer(exchange, 200, data);
    }

    private void list(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        JsonObject claims = verify(exchange.getRequestHeaders().getFirst("Authorization"));
        if (claims == null) {
            answer(exchange, 401, null);
            return;
        }
        String from = text(request, "fromDate"), device = text(request, "commerceNumber"), maxDate = from;
        JsonArray found = new JsonArray();
        synchronized (this) {
            for (JsonObject entry : transactions) {
                String date = text(entry, "datetime");
                if (text(entry, "commerceNumber").equals(text(claims, "commerceNumber")) && date.compareTo(from) >= 0
                        && (device.isEmpty() || device.equals(text(entry, "serialNumber")))) {
                    found.add(entry);
                    if (date.compareTo(maxDate) > 0) maxDate = date;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("maxDate", maxDate);
        data.add("transactions", found);
        answer(exchange, 200, data);
    }

    /** The claims of a bearer token this server signed and that has not expired, else null. */
    private JsonObject verify(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        String[] parts = authorization.substring(7).split("\\.", -1);
        if (parts.length != 3 || !MessageDigest.isEqual(parts[2].getBytes(StandardCharsets.UTF_8),
                base64(hmac(secret, parts[0] + "." + parts[1])).getBytes(StandardCharsets.UTF_8))) return null;
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        return claims.get("exp").getAsLong() > System.currentTimeMillis() / 1000 ? claims : null;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        JsonElement json = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    private static void answer(HttpExchange exchange, int status, JsonObject data) throws IOException {
        JsonObject reply = new JsonObject();
        if (data != null) reply.add("data", data);
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static byte[] hmac(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) { return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes); }

    @Override public void close() { server.stop(0); }
}
