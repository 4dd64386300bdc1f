/*
 * Each request goes through handle, which refuses any method but POST with 405, then through the
 * synchronized dispatch, which parses the body, keeps a deep copy of it per path (each element
 * separately for a /v2/events array), extracts the bearer token and switches on the path. A
 * Refusal becomes its own status and any other RuntimeException becomes 400, each answered with a
 * message object. All in-memory maps share the instance lock, which the public query methods also
 * take. A token is dropped lazily, when it is looked up after its deadline, and a code is replaced
 * by a used copy once accepted.
 */
package com.evlato.stub;

/*
 * Stand-in for the two servers the SDK talks to: the account server (https://api.service.example/v2/...)
 * and the analytics collector (https://api.tracker.example/v2/events). It is for the tests and the
 * example only; it is not the real service and knows nothing about it beyond what the SDK sends.
 *
 * One HttpServer on 127.0.0.1 answers both, routing on the path alone (the SDK's server-address
 * setting rewrites scheme, host and port and keeps the path). Everything lives in memory. Answers are
 * built from what was sent and what was stored; a refusal is a 4xx with {"message": "..."}.
 * Passwords arrive already hashed by the SDK; they are hashed once more (SHA-256) before being kept,
 * so no value as sent is stored. An SMS code is printed to System.out as the text message it stands for.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {

    private static final class Account {
        final String name, openId;
        String passwordHash; // null: no password set (a phone account made by an SMS login)
        String mobile;       // the bound mobile, or null

        Account(String name, String openId) {
            this.name = name;
            this.openId = openId;
        }
    }

    private record Token(String value, Account account, long expiresAt) {} // expiresAt: epoch millis

    private record Code(String code, int op, long expiresAt, boolean used) {}

    private static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> guests = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    private int batches;
    private long tokenTtlSeconds = 7200, codeTtlSeconds = 300;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String address() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Lifetimes of tokens and codes issued from now on (defaults 7200 and 300 seconds). */
    public synchronized StandInServer ttl(long tokenSeconds, long codeSeconds) {
        tokenTtlSeconds = tokenSeconds;
        codeTtlSeconds = codeSeconds;
        return this;
    }

    /** The last code made for this mobile (even if since used or expired), or null if none was. */
    public synchronized String lastCode(String mobile) {
        Code c = codes.get(mobile);
        return c == null ? null : c.code();
    }

    /** Copies of the bodies received on this path, in order; for /v2/events one entry per event. */
    public synchronized List<JsonObject> received(String path) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject o : received.getOrDefault(path, List.of())) copies.add(o.deepCopy());
        return copies;
    }

    /** How many arrays of events (batches) /v2/events received. */
    public synchronized int batches() {
        return batches;
    }

    /** True if the token was issued, not dropped by logout, and has not expired. */
    public synchronized boolean hasToken(String token) {
        return valid(token) != null;
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stand-in] listening on " + server.address());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            int status = 200;
            JsonObject out;
            try {
                if (!"POST".equals(ex.getRequestMethod())) throw new Refusal(405, "POST only");
                out = dispatch(path, text, ex.getRequestHeaders().getFirst("Authorization"));
            } catch (Refusal r) {
                status = r.status;
                out = new JsonObject();
                out.addProperty("message", r.getMessage());
            } catch (RuntimeException e) { // e.g. a field of the wrong type
                status = 400;
                out = new JsonObject();
                out.addProperty("message", "bad request: " + e.getMessage());
            }
            System.out.println("[stand-in] " + ex.getRequestMethod() + " " + path + " " + text + " -> " + status
                    + (status == 200 ? "" : " " + out.get("message").getAsString()));
            byte[] bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject dispatch(String path, String text, String authorization) {
        JsonElement body;
        try {
            body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        } catch (JsonParseException e) {
            throw new Refusal(400, "malformed JSON");
        }
        if (path.equals("/v2/events") && body.isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray()) {
                if (!e.isJsonObject()) throw new Refusal(400, "each event must be a JSON object");
            }
            for (JsonElement e : body.getAsJsonArray()) record(path, e.getAsJsonObject());
            batches++;
            return new JsonObject();
        }
        if (!body.isJsonObject()) throw new Refusal(400, "a JSON object was expected");
        JsonObject in = body.getAsJsonObject();
        record(path, in);
        String bearer = bearer(authorization);
        switch (path) {
            case "/v2/device_activate":
            case "/v2/app-init":
            case "/v2/events":
                return new JsonObject();
            case "/v2/register_anonymous": return registerGuest();
            case "/v2/login_anonymous": return loginGuest(in);
            case "/v2/account_exist": return flag("is_exist", accounts.containsKey(need(in, "account_name")));
            case "/v2/register_account": return registerAccount(in);
            case "/v2/login_account": return loginAccount(in);
            case "/v2/mobile/account": {
                Account a = accounts.get(need(in, "account_name"));
                return flag("is_bind", a != null && a.mobile != null);
            }
            case "/v2/mobile/account_sms": return bindMobile(in);
            case "/v2/getcode": return makeCode(in);
            case "/v2/mobile/pw_exist": {
                Account a = byMobile(need(in, "mobile"));
                return flag("is_exist", a != null && a.passwordHash != null);
            }
            case "/v2/mobile/login": return loginMobile(in);
            case "/v2/login_sms": return loginSms(in);
            case "/v2/mobile/pw_reset": return resetWithToken(in, bearer);
            case "/v2/sms_password_reset": return resetWithCode(in);
            case "/v2/get_open_id": {
                Token t = valid(bearer);
                if (t == null) throw new Refusal(401, "invalid or expired token");
                return tokenInfo(t);
            }
            case "/v2/logout":
                if (bearer != null) tokens.remove(bearer);
                return new JsonObject();
            default:
                throw new Refusal(404, "no such path");
        }
    }

    // ---- accounts ----

    private JsonObject registerGuest() {
        String name = "guest_" + hex(6), password = hex(16);
        Account guest = new Account(name, hex(8));
        guest.passwordHash = hash(password);
        guests.put(name, guest);
        Token t = issue(guest);
        JsonObject out = new JsonObject();
        out.addProperty("anonymous_name", name);
        out.addProperty("anonymous_password", password); // the only time it is given out; only its hash is kept
        out.addProperty("access_token", t.value());
        out.addProperty("open_id", guest.openId);
        out.addProperty("expire", tokenTtlSeconds);
        return out;
    }

    private JsonObject loginGuest(JsonObject in) {
        Account guest = guests.get(need(in, "anonymous_name"));
        if (guest == null) throw new Refusal(404, "no such account");
        checkPassword(guest, need(in, "anonymous_password"));
        return tokenInfo(issue(guest));
    }

    private JsonObject registerAccount(JsonObject in) {
        String name = need(in, "account_name"), password = need(in, "account_password");
        if (accounts.containsKey(name)) throw new Refusal(409, "account exists");
        Account a = new Account(name, hex(8));
        a.passwordHash = hash(password);
        accounts.put(name, a);
        return userAccount(a, in);
    }

    private JsonObject loginAccount(JsonObject in) {
        Account a = accounts.get(need(in, "account_name"));
        if (a == null) throw new Refusal(404, "no such account");
        checkPassword(a, need(in, "account_password"));
        return userAccount(a, in);
    }

    private JsonObject bindMobile(JsonObject in) {
        String name = need(in, "account_name"), mobile = need(in, "mobile");
        Account a = accounts.get(name);
        if (a == null) throw new Refusal(404, "no such account");
        Account holder = byMobile(mobile);
        if (holder != null && holder != a && mobile.equals(holder.mobile)) {
            throw new Refusal(409, "mobile already bound to another account");
        }
        a.mobile = mobile;
        return flag("is_bind", true);
    }

    private JsonObject loginMobile(JsonObject in) {
        Account a = byMobile(need(in, "mobile"));
        if (a == null) throw new Refusal(404, "no such account");
        checkPassword(a, need(in, "password"));
        return userAccount(a, in);
    }

    private JsonObject loginSms(JsonObject in) {
        String mobile = need(in, "mobile");
        useCode(mobile, need(in, "sms_code"));
        Account a = byMobile(mobile);
        if (a == null) { // first SMS login: a phone account named by the mobile, without a password
            a = new Account(mobile, hex(8));
            a.mobile = mobile;
            accounts.put(mobile, a);
        }
        return userAccount(a, in);
    }

    private JsonObject resetWithToken(JsonObject in, String bearer) {
        Token t = valid(bearer);
        if (t == null) throw new Refusal(401, "invalid or expired token");
        String mobile = need(in, "mobile"), password = need(in, "password");
        Account a = byMobile(mobile);
        if (a == null) throw new Refusal(404, "no such account");
        if (t.account() != a) throw new Refusal(403, "token is not for this mobile's account");
        a.passwordHash = hash(password);
        return new JsonObject();
    }

    private JsonObject resetWithCode(JsonObject in) {
        String mobile = need(in, "mobile"), code = need(in, "sms_code"), password = need(in, "password");
        Account a = byMobile(mobile);
        if (a == null) throw new Refusal(404, "no such account");
        useCode(mobile, code);
        a.passwordHash = hash(password);
        return userAccount(a, in);
    }

    /** The account bound to this mobile, else the phone account whose name is the mobile. */
    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile.equals(a.mobile)) return a;
        }
        return accounts.get(mobile);
    }

    private void checkPassword(Account a, String sent) {
        if (a.passwordHash == null) throw new Refusal(401, "no password set");
        if (!MessageDigest.isEqual(a.passwordHash.getBytes(StandardCharsets.UTF_8),
                hash(sent).getBytes(StandardCharsets.UTF_8))) {
            throw new Refusal(401, "wrong password");
        }
    }

    // ---- codes ----

    private JsonObject makeCode(JsonObject in) {
        String mobile = need(in, "mobile");
        int op = in.has("op_type") && in.get("op_type").isJsonPrimitive() ? in.get("op_type").getAsInt() : 0;
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile, new Code(code, op, System.currentTimeMillis() + codeTtlSeconds * 1000L, false));
        System.out.println("[stand-in] SMS to " + mobile + ": code " + code + " (op " + op + ")");
        return new JsonObject();
    }

    /** Accepts the code once, while unexpired; refuses otherwise. */
    private void useCode(String mobile, String sent) {
        Code c = codes.get(mobile);
        if (c == null || c.used() || System.currentTimeMillis() >= c.expiresAt() || !c.code().equals(sent)) {
            throw new Refusal(400, "invalid code");
        }
        codes.put(mobile, new Code(c.code(), c.op(), c.expiresAt(), true));
    }

    // ---- tokens ----

    private Token issue(Account a) {
        Token t = new Token(hex(24), a, System.currentTimeMillis() + tokenTtlSeconds * 1000L);
        tokens.put(t.value(), t);
        return t;
    }

    private Token valid(String value) {
        Token t = value == null ? null : tokens.get(value);
        if (t != null && System.currentTimeMillis() >= t.expiresAt()) {
            tokens.remove(value);
            return null;
        }
        return t;
    }

    /** "Bearer <token>" (the SDK sometimes puts two spaces) -> the token, or null. */
    private static String bearer(String header) {
        if (header == null) return null;
        String h = header.trim();
        if (h.regionMatches(true, 0, "Bearer", 0, 6)) h = h.substring(6).trim();
        return h.isEmpty() || h.equals("null") ? null : h;
    }

    // ---- answers ----

    /** TokenInfo keys; expire is the seconds the token has left. */
    private JsonObject tokenInfo(Token t) {
        JsonObject out = new JsonObject();
        out.addProperty("open_id", t.account().openId);
        out.addProperty("access_token", t.value());
        out.addProperty("token_type", "Bearer");
        out.addProperty("expire", Math.max(0, (t.expiresAt() - System.currentTimeMillis()) / 1000L));
        return out;
    }

    /** UserAccount / PhoneUser keys, with a new token for the account. */
    private JsonObject userAccount(Account a, JsonObject in) {
        Token t = issue(a);
        JsonObject out = new JsonObject();
        out.addProperty("account_name", a.name);
        if (in.has("account_type")) out.add("account_type", in.get("account_type"));
        out.addProperty("open_id", a.openId);
        out.addProperty("access_token", t.value());
        out.addProperty("token_type", "Bearer");
        out.addProperty("expire", tokenTtlSeconds);
        out.addProperty("nick_name", a.name);
        return out;
    }

    private static JsonObject flag(String key, boolean value) {
        JsonObject out = new JsonObject();
        out.addProperty(key, value);
        return out;
    }

    // ---- helpers ----

    private void record(String path, JsonObject body) {
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(body.deepCopy());
    }

    private static String need(JsonObject in, String key) {
        JsonElement e = in.get(key);
        String s = e != null && e.isJsonPrimitive() ? e.getAsString() : null;
        if (s == null || s.isEmpty()) throw new Refusal(400, key + " is required");
        return s;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String hash(String value) {
        try {
            return toHex(MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
