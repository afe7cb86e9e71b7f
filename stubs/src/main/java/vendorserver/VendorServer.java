// Stand-in for the vendor's back-end server: a small working replacement that answers the SDK's HTTPS calls from a data file.
package vendorserver;

import static vendorserver.VendorCrypto.hex;
import static vendorserver.VendorCrypto.kcv;
import static vendorserver.VendorCrypto.random;
import static vendorserver.VendorCrypto.tdes;
import static vendorserver.VendorCrypto.unhex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the vendor's back-end server: an HTTPS server on 127.0.0.1:443 for the SDK's four host names.
 * It decrypts each request as garteto.HttpClient encrypts it, works on the data file (merchants, cards, limits,
 * EMV parameters) plus in-memory state (tokens, keys, KEKs, transactions), and answers plain JSON as the shared
 * contract describes. {@link #start()} starts it once per JVM, {@link #reset()} reloads the data and forgets all state.
 */
public final class VendorServer {

    private static final String AUTH = "auth.vendor.example";
    private static final String MATM = "microatm.vendor.example/fpcardwebservice/api/microatm/";
    private static final String PAY = "payments.example";
    private static final String HISTORY = "/fpcardwebservice/api/microatm/transactionhistory/cwcd/";
    private static final char[] PASS = "changeit".toCharArray();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter QUERY_DAY = DateTimeFormatter.ofPattern("d-M-yyyy");
    /** Marks an answer the bank never gave: HTTP 504 without a body. */
    private static final JsonObject NO_ANSWER = new JsonObject();

    private static final Map<String, Function<JsonObject, JsonObject>> ROUTES = new HashMap<>();

    static {
        ROUTES.put(AUTH + "/fpaepsservice/auth/authenticate/login/v2", VendorServer::login);
        ROUTES.put(MATM + "keys/getkeys", VendorServer::getKeys);
        ROUTES.put(MATM + "keys/verification", VendorServer::verifyKeys);
        ROUTES.put(MATM + "kekinjection/getkek/request", VendorServer::getKek);
        ROUTES.put(MATM + "kekinjection/verifykek/request", VendorServer::verifyKek);
        ROUTES.put(MATM + "aidemv/getemvaidparams/request", VendorServer::emvParams);
        ROUTES.put(MATM + "txnamountlimts/gettxnamountlimts/request", VendorServer::limits);
        ROUTES.put(MATM + "cashwithdrawal/request", r -> transaction("cw", r));
        ROUTES.put(MATM + "cashdeposit/request", r -> transaction("cd", r));
        ROUTES.put(MATM + "balanceinquiry/request", r -> transaction("bi", r));
        ROUTES.put(MATM + "ministatement/request", r -> transaction("ms", r));
        ROUTES.put(MATM + "pinchange/request", r -> transaction("pc", r));
        ROUTES.put(MATM + "cardActivation/urn/request", r -> transaction("ca", r));
        ROUTES.put(MATM + "mpinreset/request", r -> transaction("rp", r));
        ROUTES.put(PAY + "/fpcardwebservice/api/ma/statuscheck/internal/cw", VendorServer::statusCheck);
        ROUTES.put(PAY + "/cardwebservice/api/microatm/pos/save/request", VendorServer::posSave);
        ROUTES.put(PAY + "/cardwebservice/api/microatm/pos/save/status", VendorServer::posStatus);
    }

    private static HttpsServer server;
    private static PrivateKey esKey;

    private static JsonObject data;
    private static Set<String> loginTokens;
    private static Map<String, JsonObject> authTokens;      // limits authToken -> {service, merchantId}
    private static Map<String, byte[][]> issuedKeys;        // serial -> {TMK, IPEK}
    private static Map<String, byte[]> activeKeks;          // serial -> KEK verified "success"
    private static Map<Integer, JsonObject> kekHistory;     // kekHistoryId -> {serial, kek, userId, status}
    private static Map<String, JsonObject> posSaves;        // fpTransactionId -> pos save request (+ merchant)
    private static List<JsonObject> transactions;           // {serial, time, type, txnId, answer}
    private static int sequence;

    private VendorServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = VendorServer.class.getResourceAsStream("/vendorserver/server.p12")) {
                store.load(in, PASS);
            }
            esKey = (PrivateKey) store.getKey("eskey", PASS);
            KeyStore tls = KeyStore.getInstance("PKCS12");
            tls.load(null, null);
            tls.setKeyEntry("tls", store.getKey("tls", PASS), PASS, store.getCertificateChain("tls"));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(tls, PASS);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            if (data == null) {
                reset();
            }
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", VendorServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "vendor-server");
                t.setDaemon(true);
                return t;
            }));
            Thread starter = new Thread(s::start);  // the dispatcher thread inherits daemon: no JVM kept alive
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException | InterruptedException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException("vendor server stand-in could not start", e);
        }
    }

    /** Reloads the data file (-Dvendor.data=PATH, else classpath /vendorserver/data.json) and forgets all state. */
    public static synchronized void reset() {
        String path = System.getProperty("vendor.data");
        try (Reader r = path != null ? Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)
                : new InputStreamReader(VendorServer.class.getResourceAsStream("/vendorserver/data.json"),
                StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("vendor server data file unreadable", e);
        }
        loginTokens = new HashSet<>();
        authTokens = new HashMap<>();
        issuedKeys = new HashMap<>();
        activeKeks = new HashMap<>();
        kekHistory = new HashMap<>();
        posSaves = new HashMap<>();
        transactions = new ArrayList<>();
        sequence = 0;
    }

    /** Runs the server until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("vendor server stand-in on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        synchronized (VendorServer.class) {
            try {
                String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
                String path = ex.getRequestURI().getPath();
                if ("GET".equals(ex.getRequestMethod()) && host.equals("microatm.vendor.example")
                        && path.startsWith(HISTORY)) {
                    JsonArray list = history(path.substring(HISTORY.length()).split("/"));
                    send(ex, list == null ? 400 : 200, list);
                    return;
                }
                Function<JsonObject, JsonObject> endpoint = ROUTES.get(host + path);
                if (endpoint == null || !"POST".equals(ex.getRequestMethod())) {
                    send(ex, 404, null);
                    return;
                }
                JsonObject req = decode(ex);
                if (req == null) {
                    send(ex, 400, null);
                    return;
                }
                JsonObject answer = endpoint.apply(req);
                if (host.equals(AUTH) && answer.get("status").getAsBoolean()) {
                    String token = hex(random(16));
                    loginTokens.add(token);
                    ex.getResponseHeaders().add("token", token);
                    ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + hex(random(16)) + "; Path=/");
                }
                send(ex, answer == NO_ANSWER ? 504 : 200, answer == NO_ANSWER ? null : answer);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, null);
            }
        }
    }

    /** Decrypts the body as HttpClient sends it (eskey, AES body, hash); null when any part is wrong. */
    private static JsonObject decode(HttpExchange ex) {
        try {
            String eskey = ex.getRequestHeaders().getFirst("eskey");
            String hash = ex.getRequestHeaders().getFirst("hash");
            byte[] body = ex.getRequestBody().readAllBytes();
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, esKey);
            byte[] aesKey = rsa.doFinal(Base64.getMimeDecoder().decode(eskey));
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            byte[] plain = aes.doFinal(Base64.getMimeDecoder().decode(body));
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(plain);
            if (!MessageDigest.isEqual(digest, Base64.getMimeDecoder().decode(hash))) {
                return null;
            }
            return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(code, -1);
            ex.close();
            return;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- endpoints ----

    private static JsonObject login(JsonObject req) {
        JsonObject m = find("merchants", "merchantId", str(req, "merchantId"));
        if (m == null || !str(m, "passwordMd5").equalsIgnoreCase(str(req, "merchantPin"))) {
            return answer(false, "Invalid merchant id or password", 10002, null);
        }
        JsonObject master = new JsonObject();
        master.addProperty("id", m.get("id").getAsInt());
        master.addProperty("merchantName", str(m, "name"));
        JsonObject permission = new JsonObject();
        permission.addProperty("microAtmEnable", m.get("microAtmEnable").getAsInt());
        if (m.has("mamtPosEnable")) {  // a merchant without the flag gets an answer without it
            permission.addProperty("mamtPosEnable", m.get("mamtPosEnable").getAsInt());
        }
        permission.addProperty("matmPosUserId", str(m, "matmPosUserId"));
        JsonObject d = new JsonObject();
        d.add("merchantMasterData", master);
        d.add("merchantPermissionData", permission);
        return answer(true, "Login successful", 10000, d);
    }

    private static JsonObject getKeys(JsonObject req) {
        String serial = str(req, "mposSerialNumber");
        if (serial.isEmpty()) {
            return answer(false, "Invalid serial number", 10002, null);
        }
        byte[] tmk = random(16);
        byte[] ipek = random(16);
        issuedKeys.put(serial, new byte[][] {tmk, ipek});
        byte[] kek = activeKeks.get(serial);
        byte[] ksn = random(10);
        ksn[0] = ksn[1] = (byte) 0xFF;
        ksn[7] &= (byte) 0xE0;
        ksn[8] = ksn[9] = 0;
        JsonObject d = new JsonObject();
        d.addProperty("tmk", hex(kek != null ? tdes(true, kek, tmk) : tmk) + kcv(tmk));
        d.addProperty("ipek", hex(ipek));
        d.addProperty("ipekKsn", hex(ksn));
        return answer(true, "Keys generated", 10000, d);
    }

    private static JsonObject verifyKeys(JsonObject req) {
        byte[][] keys = issuedKeys.get(str(req, "mposSerialNumber"));
        String ipek = str(req, "ipek");
        boolean ok = keys != null && hex(keys[1]).equalsIgnoreCase(ipek)
                && kcv(keys[1]).equalsIgnoreCase(str(req, "ipekKcv"));
        return ok ? answer(true, "Keys verified", 10000, null) : answer(false, "Key verification failed", 10002, null);
    }

    private static JsonObject getKek(JsonObject req) {
        String serial = str(req, "mposSerialNo");
        if (serial.isEmpty()) {
            return answer(false, "Invalid serial number", 10002, null);
        }
        byte[] kek = random(16);
        int id = kekHistory.size() + 1;
        JsonObject h = new JsonObject();
        h.addProperty("serial", serial);
        h.addProperty("kek", hex(kek));
        h.addProperty("userId", num(req, "userId"));
        h.addProperty("status", "issued");
        kekHistory.put(id, h);
        JsonObject d = new JsonObject();
        d.addProperty("userId", (int) num(req, "userId"));
        d.addProperty("mposSerialNo", serial);
        d.addProperty("kek", hex(tdes(true, unhex(str(data, "transmissionKey")), kek)) + kcv(kek));
        d.addProperty("kekHistoryId", id);
        return answer(true, "KEK generated", 10000, d);
    }

    private static JsonObject verifyKek(JsonObject req) {
        JsonObject h = kekHistory.get((int) num(req, "kekHistoryId"));
        if (h == null) {
            return answer(false, "Invalid KEK history id", 10002, null);
        }
        String status = str(req, "status");
        h.addProperty("status", status);
        if (!"success".equals(status)) {
            return answer(false, "KEK injection failed", 10002, null);
        }
        activeKeks.put(str(h, "serial"), unhex(str(h, "kek")));
        return answer(true, "KEK verified", 10000, null);
    }

    private static JsonObject emvParams(JsonObject req) {
        if (find("merchants", "id", str(req, "merchantId")) == null) {
            return answer(false, "Invalid merchant", 10002, null);
        }
        JsonObject d = new JsonObject();
        d.add("emvParams", data.get("emvParams"));
        d.add("aids", data.get("aids").deepCopy());
        return answer(true, "EMV parameters", 10000, d);
    }

    private static JsonObject limits(JsonObject req) {
        String service = str(req, "service");
        JsonArray range = data.getAsJsonObject("limits").getAsJsonArray(service);
        if (range == null) {
            return answer(false, "Invalid service", 10002, null);
        }
        if (find("merchants", "id", str(req, "merchantId")) == null) {
            return answer(false, "Invalid merchant", 10002, null);
        }
        String token = hex(random(16));
        JsonObject t = new JsonObject();
        t.addProperty("service", service);
        t.addProperty("merchantId", str(req, "merchantId"));
        authTokens.put(token, t);
        JsonObject d = new JsonObject();
        d.addProperty("authToken", token);
        d.addProperty("service", service);
        d.addProperty("minAmount", range.get(0).getAsDouble());
        d.addProperty("maxAmount", range.get(1).getAsDouble());
        return answer(true, "Limits", 10000, d);
    }

    /** The seven card transactions (cw cd bi ms pc ca rp). */
    private static JsonObject transaction(String type, JsonObject req) {
        String txnId = str(req, "txnId");
        JsonObject card = req.has("cardDetails") && req.get("cardDetails").isJsonObject()
                ? req.getAsJsonObject("cardDetails") : new JsonObject();
        JsonObject token = authTokens.get(str(req, "authToken"));
        if (token == null) {
            return failure(type, txnId, 10018, "Invalid auth token", "91");
        }
        String pan = str(card, "cardNumber");
        if (pan.isEmpty()) {
            pan = str(card, "track2Data").split("[D=d]")[0];
        }
        JsonObject account = find("cards", "pan", pan);
        if (account == null) {
            return failure(type, txnId, 10002, "Invalid card", "14");
        }
        JsonObject answer = cardTransaction(type, req, card, account, token);
        return account.get("answering").getAsBoolean() ? answer : NO_ANSWER;
    }

    private static JsonObject cardTransaction(String type, JsonObject req, JsonObject card, JsonObject account,
                                              JsonObject token) {
        String txnId = str(req, "txnId");
        String serial = str(req, "mposSerialNumber");
        String pan = str(account, "pan");
        byte[][] keys = issuedKeys.get(serial);
        JsonObject keyInfo = req.has("keyInfo") && req.get("keyInfo").isJsonObject()
                ? req.getAsJsonObject("keyInfo") : new JsonObject();
        // the IPEK the SDK kept from keys/getkeys must be the one issued to this reader
        if (keys == null || !hex(keys[1]).equalsIgnoreCase(str(keyInfo, "ipek"))
                || (str(keyInfo, "pinKsn").isEmpty() && str(keyInfo, "newPinKsn").isEmpty())) {
            return failure(type, txnId, 10002, "Invalid key", "55");
        }
        if (!str(account, "pin").equals(VendorCrypto.pinFromBlock(keys[1], pan, str(card, "pin")))) {
            return failure(type, txnId, 10002, "Incorrect PIN", "55");
        }
        String newPin = null;
        if (type.equals("pc") || type.equals("rp")) {
            newPin = VendorCrypto.pinFromBlock(keys[1], pan, str(card, "newPin"));
            if (newPin == null) {
                return failure(type, txnId, 10002, "Invalid new PIN", "55");
            }
        }
        double amount = type.equals("cw") || type.equals("cd") ? round(num(card, "amount")) : 0;
        if (type.equals("cw") || type.equals("cd")) {
            String limit = checkLimit(type, amount);
            if (limit != null) {
                return failure(type, txnId, 10001, limit, "61");
            }
        }
        double balance = account.get("balance").getAsDouble();
        if (type.equals("cw") && balance < amount) {
            return failure(type, txnId, 10002, "Insufficient balance", "51");
        }
        LocalDateTime now = LocalDateTime.now();
        String rrn = rrn(now);
        if (type.equals("cw") || type.equals("cd")) {
            balance = round(type.equals("cw") ? balance - amount : balance + amount);
            account.addProperty("balance", balance);
            JsonObject entry = new JsonObject();
            entry.addProperty("date", DAY.format(now));
            entry.addProperty("txnType", type.equals("cw") ? "DR" : "CR");
            entry.addProperty("amount", amount);
            entry.addProperty("narration", (type.equals("cw") ? "MATM CASH WDL/" : "MATM CASH DEP/") + rrn);
            account.getAsJsonArray("ledger").add(entry);
        } else if (newPin != null) {
            account.addProperty("pin", newPin);
        } else if (type.equals("ca")) {
            account.addProperty("active", true);
        }
        JsonObject print = new JsonObject();
        print.addProperty("terminalId", String.format("T%07d", Integer.parseInt(str(token, "merchantId"))));
        print.addProperty("requestTransactionTime", TIME.format(now));
        print.addProperty("transactionAmount", amount);
        print.addProperty("transactionStatus", "SUCCESS");
        print.addProperty("balanceAmount", balance);
        print.addProperty("bankRRN", rrn);
        print.addProperty("transactionType", type.toUpperCase());
        print.addProperty("fpTransactionId", fpId(now));
        print.addProperty("merchantTxnId", str(req, "merchantTransactionId"));
        print.addProperty("errorCode", "00");
        print.addProperty("errorMessage", "Transaction successful");
        print.addProperty("merchantTransactionId", txnId);
        if (type.equals("ms")) {
            JsonArray ledger = account.getAsJsonArray("ledger");
            JsonArray last = new JsonArray();
            for (int i = ledger.size() - 1; i >= 0 && last.size() < 5; i--) {
                last.add(ledger.get(i).deepCopy());
            }
            print.add("miniStatementStructureModel", last);
        }
        print.addProperty("cardType", str(account, "cardType"));
        print.addProperty("bankName", str(account, "bankName"));
        print.addProperty("cardNumber", pan.substring(0, 6) + "XXXXXX" + pan.substring(pan.length() - 4));
        print.addProperty("mposSerialNumber", serial);
        JsonObject answer = answer(true, "Transaction successful", 10000, print);
        record(serial, now, type.toUpperCase(), txnId, answer);
        return answer;
    }

    private static JsonObject statusCheck(JsonObject req) {
        String txnId = str(req, "merchantTranId");
        for (int i = transactions.size() - 1; i >= 0; i--) {
            JsonObject t = transactions.get(i);
            if (str(t, "type").equals("CW") && str(t, "txnId").equals(txnId)) {
                return t.getAsJsonObject("answer").deepCopy();
            }
        }
        return answer(false, "No transaction found", 10002, null);
    }

    private static JsonObject posSave(JsonObject req) {
        JsonObject token = authTokens.get(str(req, "authToken"));
        if (token == null) {
            return answer(false, "Invalid auth token", 10018, null);
        }
        double amount = round(num(req, "amount"));
        String limit = checkLimit("pr", amount);
        if (limit != null) {
            return answer(false, limit, 10001, null);
        }
        String fp = fpId(LocalDateTime.now());
        JsonObject save = req.deepCopy();
        save.addProperty("merchantId", str(token, "merchantId"));
        posSaves.put(fp, save);
        JsonObject d = new JsonObject();
        d.addProperty("merchantTransactionId", str(req, "txnId"));
        d.addProperty("fpTransactionId", fp);
        d.addProperty("amount", amount);
        d.addProperty("mposSerialNumber", str(req, "mposSerialNumber"));
        d.addProperty("phoneNumber", str(req, "phoneNumber"));
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder pwd = new StringBuilder();
        for (byte b : random(8)) {
            pwd.append(chars.charAt((b & 0xFF) % chars.length()));
        }
        d.addProperty("posPwd", pwd.toString());
        return answer(true, "Transaction saved", 10000, d);
    }

    private static JsonObject posStatus(JsonObject req) {
        String fp = str(req, "txnId");
        JsonObject save = posSaves.remove(fp);
        if (save == null) {
            return answer(false, "Invalid transaction id", 10002, null);
        }
        if (!req.has("result") || !req.get("result").getAsBoolean()) {
            return answer(false, str(req, "reason"), 10002, null);
        }
        double amount;
        try {
            amount = round(Double.parseDouble(str(req, "amount")));
        } catch (NumberFormatException e) {
            amount = round(num(save, "amount"));
        }
        String cardNumber = "";
        try {
            cardNumber = str(JsonParser.parseString(str(req, "transactionData")).getAsJsonObject(), "cardNumber");
        } catch (RuntimeException e) {
            // no card number in the transaction data
        }
        LocalDateTime now = LocalDateTime.now();
        String serial = str(save, "mposSerialNumber");
        JsonObject print = new JsonObject();
        print.addProperty("terminalId", String.format("T%07d", Integer.parseInt(str(save, "merchantId"))));
        print.addProperty("requestTransactionTime", TIME.format(now));
        print.addProperty("transactionAmount", amount);
        print.addProperty("transactionStatus", "SUCCESS");
        print.addProperty("bankRRN", rrn(now));
        print.addProperty("transactionType", "PR");
        print.addProperty("fpTransactionId", fp);
        print.addProperty("errorCode", "00");
        print.addProperty("errorMessage", "Purchase successful");
        print.addProperty("merchantTransactionId", str(save, "txnId"));
        print.addProperty("cardNumber", cardNumber);
        print.addProperty("mposSerialNumber", serial);
        JsonObject answer = answer(true, "Purchase successful", 10000, print);
        record(serial, now, "PR", str(save, "txnId"), answer);
        return answer;
    }

    /** The history GET: {authKey}/{serial}/{from}/{to}; null (HTTP 400) for an unknown token or bad dates. */
    private static JsonArray history(String[] parts) {
        if (parts.length != 4 || !loginTokens.contains(parts[0])) {
            return null;
        }
        LocalDate from;
        LocalDate to;
        try {
            from = LocalDate.parse(parts[2], QUERY_DAY);
            to = LocalDate.parse(parts[3], QUERY_DAY);
        } catch (RuntimeException e) {
            return null;
        }
        JsonArray list = new JsonArray();
        for (JsonObject t : transactions) {
            LocalDate day = LocalDateTime.parse(str(t, "time")).toLocalDate();
            if (str(t, "serial").equals(parts[1]) && !day.isBefore(from) && !day.isAfter(to)) {
                list.add(t.getAsJsonObject("answer").get("data").deepCopy());
            }
        }
        return list;
    }

    // ---- helpers ----

    private static JsonObject answer(boolean status, String message, long code, JsonElement d) {
        JsonObject a = new JsonObject();
        a.addProperty("status", status);
        a.addProperty("message", message);
        a.addProperty("statusCode", code);
        a.add("data", d);
        return a;
    }

    private static JsonObject failure(String type, String txnId, long code, String message, String errorCode) {
        JsonObject d = new JsonObject();
        d.addProperty("transactionStatus", "FAILED");
        d.addProperty("transactionType", type.toUpperCase());
        d.addProperty("errorCode", errorCode);
        d.addProperty("errorMessage", message);
        d.addProperty("merchantTransactionId", txnId);
        return answer(false, message, code, d);
    }

    /** Null when the amount is within the service's limits, else the reason. */
    private static String checkLimit(String service, double amount) {
        JsonArray range = data.getAsJsonObject("limits").getAsJsonArray(service);
        double min = range.get(0).getAsDouble();
        double max = range.get(1).getAsDouble();
        if (amount > max) {
            return String.format("Amount exceeds the limit of %.2f", max);
        }
        return amount < min ? String.format("Amount is below the minimum of %.2f", min) : null;
    }

    private static void record(String serial, LocalDateTime time, String type, String txnId, JsonObject answer) {
        JsonObject t = new JsonObject();
        t.addProperty("serial", serial);
        t.addProperty("time", time.toString());
        t.addProperty("type", type);
        t.addProperty("txnId", txnId);
        t.add("answer", answer.deepCopy());
        transactions.add(t);
    }

    /** 12-digit RRN: last year digit, day of year, hour, 6-digit trace number. */
    private static String rrn(LocalDateTime now) {
        return String.format("%d%03d%02d%06d", now.getYear() % 10, now.getDayOfYear(), now.getHour(), ++sequence % 1000000);
    }

    private static String fpId(LocalDateTime now) {
        return "FP" + DateTimeFormatter.ofPattern("yyMMddHHmmss").format(now) + String.format("%04d", ++sequence % 10000);
    }

    private static JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
