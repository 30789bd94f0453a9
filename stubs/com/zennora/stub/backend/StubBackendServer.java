package com.zennora.stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

/**
 * Stand-in for the app's backend (app server api.novelapp.example, stat server, ad servers), which
 * cannot be reached from here. It listens on 127.0.0.1 and is reached as the app's HTTP proxy
 * (the app's system property reader.backend.url names it), so each request keeps its own host.
 * Answers are computed from the data set in stubs/backend-data (books, chapters, categories, VIP
 * memberships, a user, the config) and from the request; users and orders made by requests are
 * kept in memory until stop(). No payment provider exists here: charge orders stay unpaid and
 * users stay non-VIP unless the data says otherwise.
 * <p>
 * Requests arrive as the app's clients send them: POST bodies RSA-encrypted (Base64, key blocks),
 * decrypted here with the private keys of keys.json; the device token in X-Token. Every answer is
 * JSON {"code": 0 on success, "message", "data"}; with X-RES-ZIP: 1 the answer body is gzip data.
 * <p>
 * Start: {@code new StubBackendServer().start(0)} returns the port (0 picks a free one), stop()
 * ends it; or run main with [port] [data dir].
 */
public class StubBackendServer {
    /** Hosts whose request bodies are encrypted with the ad key (the app's ad hosts). */
    private static final Set<String> AD_HOSTS = new HashSet<>(Arrays.asList(
            "ads.adplatform.example", "feed.adpartner.example", "203.0.113.10", "203.0.113.11", "203.0.113.12"));

    private final File dataDir;
    private final Gson gson = new Gson();

    private HttpServer server;
    private ExecutorService executor;

    private JsonArray users;
    private JsonArray books;
    private JsonArray chapters;
    private JsonArray categories;
    private JsonArray vipItems;
    private JsonArray ads;
    private JsonObject config;
    private PrivateKey apiKey;
    private PrivateKey adKey;
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private int statCount;
    private int eventCount;

    /**
     * Serves the data set of the folder named by the system property reader.backend.data, else
     * stubs/backend-data under the working directory.
     */
    public StubBackendServer() {
        this(new File(System.getProperty("reader.backend.data", "stubs/backend-data")));
    }

    public StubBackendServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /**
     * Loads the data set and starts listening on 127.0.0.1:port (0 for a free port).
     *
     * @return the port listened on
     */
    public synchronized int start(int port) throws IOException {
        load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    /**
     * The value to give the app's reader.backend.url property, e.g. "http://127.0.0.1:8080/".
     */
    public synchronized String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /**
     * Runs the server: args [port, default 0] [data dir, default stubs/backend-data].
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubBackendServer stub = args.length > 1 ? new StubBackendServer(new File(args[1])) : new StubBackendServer();
        stub.start(port);
        System.out.println("Stub backend listening on " + stub.getUrl()
                + " (start the app with -Dreader.backend.url=" + stub.getUrl() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
    }

    private void load() throws IOException {
        users = readArray("users.json");
        books = readArray("books.json");
        chapters = readArray("chapters.json");
        categories = readArray("categories.json");
        vipItems = readArray("vip_items.json");
        ads = readArray("ads.json");
        config = read("config.json").getAsJsonObject();
        JsonObject keys = read("keys.json").getAsJsonObject();
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            apiKey = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(keys.get("api").getAsString())));
            adKey = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(keys.get("ad").getAsString())));
        } catch (GeneralSecurityException e) {
            throw new IOException("bad key in keys.json", e);
        }
        orders.clear();
        statCount = 0;
        eventCount = 0;
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private JsonArray readArray(String name) throws IOException {
        return read(name).getAsJsonArray();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        int status = 200;
        try {
            URI uri = exchange.getRequestURI();
            String host = hostOf(exchange);
            Map<String, String> query = parseQuery(uri.getRawQuery());
            JsonObject body = readBody(exchange, AD_HOSTS.contains(host) ? adKey : apiKey);
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), uri.getPath(), query, body, exchange.getRequestHeaders());
            }
            if (reply.get("code").getAsInt() == 404) {
                status = 404;
            }
        } catch (Exception e) {
            status = 400;
            reply = answer(400, "bad request: " + e, null);
        }
        boolean zip = "1".equals(exchange.getRequestHeaders().getFirst("X-RES-ZIP"));
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        if (zip) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                gz.write(bytes);
            }
            bytes = out.toByteArray();
        }
        exchange.getResponseHeaders().set("Content-Type", zip ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The request's host: the absolute URI's when the app sent it as to a proxy, else Host's.
     */
    private static String hostOf(HttpExchange exchange) {
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
        }
        int colon = host.indexOf(':');
        return colon >= 0 ? host.substring(0, colon) : host;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    /**
     * The request body as JSON: plain JSON text is read as it is, anything else is taken as the
     * app's RSA-encrypted Base64 text and decrypted with key (then unzipped if it is gzip data).
     */
    private static JsonObject readBody(HttpExchange exchange, PrivateKey key) throws IOException, GeneralSecurityException {
        byte[] raw;
        try (InputStream in = exchange.getRequestBody()) {
            raw = in.readAllBytes();
        }
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        if (!text.startsWith("{")) {
            byte[] plain = decrypt(Base64.getDecoder().decode(text), key);
            if (plain.length > 1 && (plain[0] & 0xff) == 0x1f && (plain[1] & 0xff) == 0x8b) {
                try (InputStream gz = new GZIPInputStream(new ByteArrayInputStream(plain))) {
                    plain = gz.readAllBytes();
                }
            }
            text = new String(plain, StandardCharsets.UTF_8);
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static byte[] decrypt(byte[] data, PrivateKey key) throws GeneralSecurityException {
        int block = (((RSAPrivateKey) key).getModulus().bitLength() + 7) / 8;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.writeBytes(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }

    // ---- API ----

    private JsonObject route(String method, String path, Map<String, String> query, JsonObject body, Headers headers) {
        JsonObject user = userByToken(headers.getFirst("X-Token"));
        switch (method + " " + path) {
            case "POST /v1/auth/auto":
                return auth(user, body);
            case "GET /v1/config":
                return ok(config.deepCopy());
            case "GET /v1/user/info":
                return user == null ? notSignedIn() : ok(publicUser(user));
            case "GET /v1/vip/info":
                return vipInfo(user, query.getOrDefault("vip_type", ""));
            case "GET /v1/bookshelf":
                return user == null ? notSignedIn() : bookshelf(user);
            case "GET /v1/category/list":
                return categoryList();
            case "GET /v1/book/list":
                return bookList(intOf(query.get("category_id"), 0), Math.max(1, intOf(query.get("page"), 1)),
                        Math.max(1, intOf(query.get("limit"), 20)));
            case "GET /v1/book/detail":
                return bookDetail(intOf(query.get("book_id"), 0));
            case "GET /v1/book/chapters":
                return chapterList(intOf(query.get("book_id"), 0));
            case "GET /v1/book/chapter":
                return chapter(user, intOf(query.get("book_id"), 0), intOf(query.get("chapter_id"), 0));
            case "POST /v1/charge/order":
                return user == null ? notSignedIn() : createOrder(user, body);
            case "GET /v1/charge/status":
                return orderStatus(user, query.get("order_id"));
            case "POST /v1/stat/report":
                statCount++;
                return ok(count(statCount));
            case "POST /v1/stat/event":
                eventCount++;
                return ok(count(eventCount));
            case "POST /v1/ad/splash":
            case "GET /v1/ad/splash":
                return splashAds();
            // ---- bookshelf ----
            case "POST /v1/bookshelf/add":
                return user == null ? notSignedIn() : shelfAdd(user, intOf(str(body, "book_id"), 0));
            case "POST /v1/bookshelf/delete":
                return user == null ? notSignedIn() : shelfDelete(user, body.has("book_ids") ? body.getAsJsonArray("book_ids") : new JsonArray());
            case "GET /v1/ad/bookshelf":
                return splashAds();
            case "GET /v1/user/auto_buy_books":
                return user == null ? notSignedIn() : autoBuyBooks(user, intOf(query.get("offset"), 0), intOf(query.get("limit"), 10));
            default:
                return answer(404, "unknown api: " + method + " " + path, null);
        }
    }

    /**
     * Device authorization: the user of the token sent, else of the device id sent, else a new
     * device with a new user.
     */
    private JsonObject auth(JsonObject user, JsonObject body) {
        if (user == null) {
            user = find(users, "device_id", str(body, "device_id"));
        }
        if (user == null) {
            user = register();
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", str(user, "id"));
        data.addProperty("token", str(user, "token"));
        data.addProperty("device_id", str(user, "device_id"));
        data.add("user", publicUser(user));
        return ok(data);
    }

    private JsonObject register() {
        long maxId = 0;
        long maxDevice = 0;
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            maxId = Math.max(maxId, Long.parseLong(str(u, "id")));
            maxDevice = Math.max(maxDevice, Long.parseLong(str(u, "device_id"), 32));
        }
        long id = maxId + 1;
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(id));
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("device_id", Long.toString(maxDevice + 1, 32));
        user.addProperty("nickname", "书友" + id);
        user.addProperty("avatar", "");
        user.addProperty("is_vip", 0);
        user.addProperty("vip_endtime", 0);
        user.addProperty("total_charge", 0);
        user.addProperty("balance", 0);
        user.add("shelf", new JsonArray());
        users.add(user);
        return user;
    }

    /**
     * The user as the app sees it: without token, device id and shelf, and with is_vip 2 once a
     * membership has ended.
     */
    private static JsonObject publicUser(JsonObject user) {
        JsonObject out = user.deepCopy();
        out.remove("token");
        out.remove("device_id");
        out.remove("shelf");
        out.addProperty("is_vip", vipState(user));
        return out;
    }

    /** 0 never a member, 1 member, 2 membership ended (the app's VipType). */
    private static int vipState(JsonObject user) {
        if (user == null || intOf(user, "is_vip") == 0) {
            return 0;
        }
        return user.get("vip_endtime").getAsLong() * 1000L > System.currentTimeMillis() ? 1 : 2;
    }

    private JsonObject vipInfo(JsonObject user, String vipType) {
        JsonObject info = new JsonObject();
        info.addProperty("is_vip", vipState(user));
        info.addProperty("vip_endtime", user == null ? 0 : user.get("vip_endtime").getAsLong());
        JsonArray items = new JsonArray();
        for (JsonElement e : vipItems) {
            if (vipType.isEmpty() || vipType.equals(str(e.getAsJsonObject(), "vip_type"))) {
                items.add(e.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("vip_info", info);
        data.add("vipitems", items);
        return ok(data);
    }

    private JsonObject bookshelf(JsonObject user) {
        JsonArray items = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("shelf")) {
            JsonObject book = find(books, "id", id.getAsString());
            if (book != null) {
                items.add(bookSummary(book));
            }
        }
        return ok(list(items, items.size(), 1));
    }

    private JsonObject categoryList() {
        JsonArray items = new JsonArray();
        for (JsonElement e : categories) {
            JsonObject category = e.getAsJsonObject().deepCopy();
            int count = 0;
            for (JsonElement b : books) {
                if (intOf(b.getAsJsonObject(), "category_id") == intOf(category, "id")) {
                    count++;
                }
            }
            category.addProperty("book_count", count);
            items.add(category);
        }
        return ok(list(items, items.size(), 1));
    }

    private JsonObject bookList(int categoryId, int page, int limit) {
        JsonArray matching = new JsonArray();
        for (JsonElement e : books) {
            if (categoryId == 0 || intOf(e.getAsJsonObject(), "category_id") == categoryId) {
                matching.add(e);
            }
        }
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(matching.size(), page * limit); i++) {
            items.add(bookSummary(matching.get(i).getAsJsonObject()));
        }
        return ok(list(items, matching.size(), page));
    }

    private JsonObject bookDetail(int bookId) {
        JsonObject book = find(books, "id", String.valueOf(bookId));
        if (book == null) {
            return answer(1, "no such book: " + bookId, null);
        }
        JsonObject data = bookSummary(book);
        JsonArray bookChapters = chaptersOf(bookId);
        if (bookChapters.size() > 0) {
            JsonObject last = bookChapters.get(bookChapters.size() - 1).getAsJsonObject();
            JsonObject lastChapter = new JsonObject();
            lastChapter.add("chapter_id", last.get("chapter_id"));
            lastChapter.add("name", last.get("name"));
            data.add("last_chapter", lastChapter);
        }
        return ok(data);
    }

    private JsonObject chapterList(int bookId) {
        if (find(books, "id", String.valueOf(bookId)) == null) {
            return answer(1, "no such book: " + bookId, null);
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : chaptersOf(bookId)) {
            JsonObject chapter = e.getAsJsonObject().deepCopy();
            chapter.remove("content");
            items.add(chapter);
        }
        JsonObject data = list(items, items.size(), 1);
        data.addProperty("book_id", bookId);
        return ok(data);
    }

    /**
     * A chapter with its text; a VIP chapter's text only for a current VIP member, since nothing
     * can be bought here (buy_status 0 and an empty text otherwise).
     */
    private JsonObject chapter(JsonObject user, int bookId, int chapterId) {
        for (JsonElement e : chaptersOf(bookId)) {
            JsonObject chapter = e.getAsJsonObject();
            if (intOf(chapter, "chapter_id") == chapterId) {
                JsonObject data = chapter.deepCopy();
                boolean readable = intOf(chapter, "vip") == 0 || vipState(user) == 1;
                data.addProperty("buy_status", readable ? 1 : 0);
                if (!readable) {
                    data.addProperty("content", "");
                }
                return ok(data);
            }
        }
        return answer(1, "no such chapter: " + bookId + "/" + chapterId, null);
    }

    /**
     * A charge order for amount (cents) and pay_way; it stays unpaid, as no payment provider
     * answers here.
     */
    private JsonObject createOrder(JsonObject user, JsonObject body) {
        int amount = intOf(body, "amount");
        if (amount <= 0) {
            return answer(2, "amount must be positive", null);
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_id", String.valueOf(100000 + orders.size() + 1));
        order.addProperty("user_id", str(user, "id"));
        order.addProperty("amount", amount);
        order.addProperty("pay_way", str(body, "pay_way"));
        order.addProperty("status", 0);
        orders.put(order.get("order_id").getAsString(), order);
        return ok(order.deepCopy());
    }

    private JsonObject orderStatus(JsonObject user, String orderId) {
        JsonObject order = orderId == null ? null : orders.get(orderId);
        if (order == null || user == null || !str(user, "id").equals(str(order, "user_id"))) {
            return answer(1, "no such order: " + orderId, null);
        }
        return ok(order.deepCopy());
    }

    private JsonObject splashAds() {
        JsonObject data = new JsonObject();
        data.add("ads", ads.deepCopy());
        return ok(data);
    }

    // ---- helpers ----

    private JsonObject bookSummary(JsonObject book) {
        JsonObject out = book.deepCopy();
        int bookId = intOf(book, "id");
        JsonObject category = find(categories, "id", String.valueOf(intOf(book, "category_id")));
        out.addProperty("category_name", category == null ? "" : str(category, "name"));
        JsonArray bookChapters = chaptersOf(bookId);
        int words = 0;
        for (JsonElement e : bookChapters) {
            words += str(e.getAsJsonObject(), "content").length();
        }
        out.addProperty("chapter_count", bookChapters.size());
        out.addProperty("word_count", words);
        return out;
    }

    private JsonArray chaptersOf(int bookId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : chapters) {
            if (intOf(e.getAsJsonObject(), "book_id") == bookId) {
                out.add(e);
            }
        }
        return out;
    }

    private JsonObject userByToken(String token) {
        return token == null || token.isEmpty() ? null : find(users, "token", token);
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject list(JsonArray items, int total, int page) {
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.addProperty("total", total);
        data.addProperty("page", page);
        return data;
    }

    private static JsonObject count(int received) {
        JsonObject data = new JsonObject();
        data.addProperty("received", received);
        return data;
    }

    private static JsonObject ok(JsonElement data) {
        return answer(0, "ok", data);
    }

    private static JsonObject notSignedIn() {
        return answer(401, "not signed in", null);
    }

    private static JsonObject answer(int code, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int intOf(JsonObject o, String key) {
        return intOf(str(o, key), 0);
    }

    private static int intOf(String value, int fallback) {
        try {
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---- bookshelf ----

    /** Puts the book on the user's shelf (once); an unknown book is refused. */
    private JsonObject shelfAdd(JsonObject user, int bookId) {
        if (find(books, "id", String.valueOf(bookId)) == null) {
            return answer(1, "no such book: " + bookId, null);
        }
        JsonArray shelf = user.getAsJsonArray("shelf");
        for (JsonElement id : shelf) {
            if (id.getAsInt() == bookId) {
                return ok(null);
            }
        }
        shelf.add(bookId);
        return ok(null);
    }

    /** Takes the books off the user's shelf; ids not on it are passed over. */
    private JsonObject shelfDelete(JsonObject user, JsonArray bookIds) {
        JsonArray shelf = user.getAsJsonArray("shelf");
        for (JsonElement id : bookIds) {
            for (int i = shelf.size() - 1; i >= 0; i--) {
                if (shelf.get(i).getAsInt() == id.getAsInt()) {
                    shelf.remove(i);
                }
            }
        }
        return bookshelf(user);
    }

    /** The books on the user's shelf, limit from offset on, each with its auto-buy state (1 on). */
    private JsonObject autoBuyBooks(JsonObject user, int offset, int limit) {
        JsonArray on = user.has("auto_buy") ? user.getAsJsonArray("auto_buy") : new JsonArray();
        JsonArray shelf = user.getAsJsonArray("shelf");
        JsonArray items = new JsonArray();
        for (int i = offset; i < shelf.size() && items.size() < limit; i++) {
            JsonObject book = find(books, "id", shelf.get(i).getAsString());
            if (book != null) {
                JsonObject item = bookSummary(book);
                item.addProperty("auto_buy", on.contains(shelf.get(i)) ? 1 : 0);
                items.add(item);
            }
        }
        return ok(list(items, shelf.size(), offset / Math.max(1, limit) + 1));
    }
}
