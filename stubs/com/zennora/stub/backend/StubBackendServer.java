package com.zennora.stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
    private JsonArray pushes;
    /** Per user (or "guest"), the pushes reported back as shown, clicked or closed. */
    private final Map<String, Set<String>> pushDone = new HashMap<>();
    private JsonObject config;
    private JsonObject store;
    private PrivateKey apiKey;
    private PrivateKey adKey;
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private int statCount;
    private final java.util.List<String> statItems = new java.util.ArrayList<>();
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
        server.createContext("/files/", this::serveFile);
        server.createContext("/", this::handle);
        server.createContext("/audio/", this::audioFile);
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

    /** The item codes of the stat records reported so far, in order. */
    public synchronized java.util.List<String> getStatItems() {
        return new java.util.ArrayList<>(statItems);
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
        pushes = readArray("pushes.json");
        pushDone.clear();
        config = read("config.json").getAsJsonObject();
        store = read("bookstore.json").getAsJsonObject();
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
        statItems.clear();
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
            String page = "GET".equals(exchange.getRequestMethod()) ? staticPage(uri.getPath()) : null;
            if (page != null) {
                sendHtml(exchange, page);
                return;
            }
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
     * app's RSA-encrypted Base64 text and decrypted with key (then unzipped if it is gzip data);
     * form fields become the object's members.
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
        if (!text.startsWith("{")) {
            // a form's fields (name=value&...), as the app's form requests send them
            JsonObject form = new JsonObject();
            parseQuery(text).forEach(form::addProperty);
            return form;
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
                return chapterList(user, intOf(query.get("book_id"), 0));
            case "GET /v1/book/chapter":
                return chapter(user, intOf(query.get("book_id"), 0), intOf(query.get("chapter_id"), 0));
            case "POST /v1/charge/order":
                return user == null ? notSignedIn() : createOrder(user, body);
            case "GET /v1/charge/status":
                return orderStatus(user, query.get("order_id"));
            case "POST /v1/stat/report":
                statCount++;
                statItems.add(str(body, "item_code"));
                return ok(count(statCount));
            case "POST /v1/stat/event":
                eventCount++;
                return ok(count(eventCount));
            case "POST /v1/ad/splash":
            case "GET /v1/ad/splash":
                return splashAds();
            // ---- book detail, comments and reports ----
            case "GET /v1/book/comments":
                return comments(intOf(query.get("book_id"), 0), Math.max(0, intOf(query.get("offset"), 0)),
                        Math.max(1, intOf(query.get("limit"), 10)));
            case "POST /v1/book/comment/add":
                return user == null ? notSignedIn() : addComment(user, body);
            case "POST /v1/book/report":
                return user == null ? notSignedIn() : report(user, body);
            // ---- charge, VIP and chapter purchase ----
            case "GET /v1/charge/ways":
                return chargeWays(user);
            case "POST /v1/charge/cancel":
                return cancelOrder(user, query.get("order_id"));
            case "POST /v1/pay/notify":
                return payNotify(query.get("order_id"));
            case "GET /v1/voucher/list":
                return user == null ? notSignedIn() : ok(list(vouchersOf(user, intOf(query.get("type"), 1), -1), 0, 1));
            case "GET /v1/chapter/subscribe_face_value":
                return user == null ? notSignedIn() : faceValue(user, intOf(query.get("book_id"), 0), intOf(query.get("chapter_id"), 0));
            case "POST /v1/chapter/batch_buy":
                return user == null ? notSignedIn() : batchBuy(user, body);
            case "POST /v1/chapter/buy":
                return user == null ? notSignedIn() : buyChapters(user, intOf(body, "book_id"), str(body, "chapter_ids"));
            case "POST /v1/book/auto_buy":
                return user == null ? notSignedIn() : autoBuy(user, intOf(body, "book_id"), intOf(body, "auto_buy"));
            // ---- audio books ----
            case "GET /v1/audio/chapter":
                return audioChapter(intOf(query.get("book_id"), 0), intOf(query.get("chapter_id"), 0));
            // ---- sign-in, lottery, earnings (issue 12) ----
            case "GET /v1/signin/detail":
                return user == null ? notSignedIn() : signInDetail(user);
            case "POST /v1/signin":
                return user == null ? notSignedIn() : signIn(user, str(body, "date"));
            case "POST /v1/signin/end":
                return user == null ? notSignedIn() : ok(new JsonObject());
            case "POST /v1/signin/lottery":
            case "POST /v1/user/level/lottery":
                return user == null ? notSignedIn() : signInLottery(user);
            case "GET /v1/earn/info":
                return user == null ? notSignedIn() : ok(earnings(user));
            case "POST /v1/cashout":
                return user == null ? notSignedIn() : cashOut(user, body);
            case "GET /v1/cashout/status":
                return cashOutStatus(query.get("order_id"));
            case "POST /v1/friend/bind":
                return user == null ? notSignedIn() : bindFriend(user, str(body, "code"));
            // ---- book store, lists, topics, recommendations (issue 7) ----
            case "GET /v1/bookstore/page":
            case "GET /v1/bookstore/free":
            case "GET /v1/bookstore/finish":
                return storeBlockPage(path, query.getOrDefault("tab_key", ""), intOf(query.get("offset"), 0),
                        intOf(query.get("limit"), 10));
            case "GET /v1/bookstore/channel":
                return channelPage(query.getOrDefault("channel_key", ""), intOf(query.get("offset"), 0),
                        intOf(query.get("limit"), 10));
            case "GET /v1/topic/list":
                return topicList(intOf(query.get("offset"), 0), intOf(query.get("limit"), 10));
            case "GET /v1/topic/books":
                return topicBooks(intOf(query.get("tab_key"), 0), intOf(query.get("page"), 0));
            case "GET /v1/topic/detail":
                return topicDetail(intOf(query.get("topic_id"), 0));
            case "GET /v1/booklist/square":
                return bookLists(user, false, intOf(query.get("page"), 0) * intOf(query.get("limit"), 10),
                        intOf(query.get("limit"), 10));
            case "GET /v1/booklist/collected":
                return user == null ? notSignedIn() : bookLists(user, true, intOf(query.get("offset"), 0),
                        intOf(query.get("limit"), 10));
            case "GET /v1/booklist/detail":
                return bookListDetail(user, query.get("id"), intOf(query.get("page"), 0), intOf(query.get("limit"), 10));
            case "POST /v1/booklist/collect":
                return user == null ? notSignedIn() : collectBookList(user, str(body, "id"), intOf(body, "collect"));
            case "POST /v1/booklist/like":
                return find(store.getAsJsonArray("booklists"), "id", str(body, "id")) == null
                        ? answer(1, "no such book list", null) : ok(new JsonObject());
            case "GET /v1/book/recommend_end":
                return recommendBooks(intOf(query.get("book_id"), 0), false, intOf(query.get("offset"), 0),
                        intOf(query.get("limit"), 10));
            case "GET /v1/book/end_recommend":
                return recommendBooks(intOf(query.get("book_id"), 0), false, intOf(query.get("page"), 0) * 10, 10);
            case "GET /v1/book/same_author":
                return recommendBooks(intOf(query.get("book_id"), 0), true, 0, 50);
            // ---- account ----
            case "POST /v1/user/nickname/update":
                return user == null ? notSignedIn() : updateNickName(user, str(body, "nickname"));
            case "GET /v1/message/list":
                return user == null ? notSignedIn() : messages(user, Math.max(0, intOf(query.get("offset"), 0)),
                        Math.max(1, intOf(query.get("limit"), 10)));
            case "POST /sms/send":
                return sendSmsCode(str(body, "country_code"), str(body, "phone"));
            case "POST /sms/login":
                return smsLogin(str(body, "country_code"), str(body, "phone"), str(body, "sms_code"));
            case "POST /v1/auth/login":
                return login(user, str(body, "auth_code"));
            case "POST /v1/feedback/add":
                return user == null ? notSignedIn() : addFeedback(user, str(body, "content"), str(body, "qq"));
            case "GET /v1/user/level":
                return user == null ? notSignedIn() : userLevel(user);
            case "GET /v1/user/avatars":
                return avatarList();
            case "POST /v1/user/avatar_nickname/save":
                return user == null ? notSignedIn() : saveAvatar(user, str(body, "avatar_id"));
            case "POST /v1/user/avatar/upload":
                return user == null ? notSignedIn() : uploadAvatar(user, str(body, "image"));
            // ---- bookshelf ----
            case "POST /v1/bookshelf/add":
                return user == null ? notSignedIn() : shelfAdd(user, intOf(str(body, "book_id"), 0));
            case "POST /v1/bookshelf/delete":
                return user == null ? notSignedIn() : shelfDelete(user, body.has("book_ids") ? body.getAsJsonArray("book_ids") : new JsonArray());
            case "GET /v1/ad/bookshelf":
                return splashAds();
            case "GET /v1/user/auto_buy_books":
                return user == null ? notSignedIn() : autoBuyBooks(user, intOf(query.get("offset"), 0), intOf(query.get("limit"), 10));
            // ---- rankings, categories, search ----
            case "GET /v1/rank/channels":
                return rankChannels();
            case "GET /v1/rank/periods":
                return ok(rankPeriods());
            case "GET /v1/rank/day_channels":
                return ok(dayRankChannels());
            case "GET /v1/rank/books":
                return rankBooks(intOf(query.get("channel_id"), 0), intOf(query.get("type"), 0),
                        intOf(query.get("period_id"), 0), Math.max(0, intOf(query.get("offset"), 0)),
                        Math.max(1, intOf(query.get("limit"), 10)));
            case "GET /v1/category/channels":
                return categoryChannels();
            case "GET /v1/category/sub":
                return subCategories(intOf(query.get("cate1_id"), 0));
            case "GET /v1/category/options":
                return ok(categoryOptions());
            case "GET /v1/category/books":
                return categoryBooks(query);
            case "GET /v1/search/books":
                return searchBooks(query.getOrDefault("q", ""), Math.max(0, intOf(query.get("offset"), 0)),
                        Math.max(1, intOf(query.get("limit"), 10)));
            // ---- local push ----
            case "GET /v1/push/local":
                return localPush(user, query.getOrDefault("scene", ""));
            case "GET /v1/push/strong_remind":
                return localPush(user, "strong_remind");
            case "POST /v1/push/status":
                pushDone.computeIfAbsent(pushUser(user), k -> new HashSet<>()).add(str(body, "push_id"));
                return ok(null);
            // ---- VIP list tabs (second round) ----
            case "GET /v1/bookstore/vip_tabs":
                return vipTabs();
            // ---- about ----
            case "GET /v1/about":
                return ok(aboutData());
            case "GET /v1/version":
                return version(intOf(headers.getFirst("version-code"), 0));
            // ---- reader cover page ----
            case "GET /v1/book/read_detail":
                return readDetail(intOf(query.get("book_id"), 0));
            // ---- charge activities and discount order ----
            case "GET /v1/charge/activities":
                return user == null ? notSignedIn() : chargeActivities(user);
            case "GET /v1/charge/discount_order":
                return user == null ? notSignedIn() : discountOrder(user, query.get("last_order_id"));
            // ---- free page, pickup list (third round, s2) ----
            case "GET /v1/bookstore/free_page":
                return freePage(query.getOrDefault("channel", ""), intOf(query.get("offset"), 0), intOf(query.get("limit"), 10));
            case "GET /v1/pickup/channels":
                return pickupChannels(intOf(query.get("user_level"), 0));
            case "GET /v1/pickup/books":
                return pickupBooks(intOf(query.get("channel_id"), 0), intOf(query.get("user_level"), 0),
                        intOf(query.get("offset"), 0), intOf(query.get("limit"), 10));
            // ---- account tab ----
            case "GET /v1/user/account_info":
                return user == null ? notSignedIn() : accountInfo(user);
            // ---- settings, fast pay, sign-out and carrier sign-in ----
            case "GET /v1/charge/fastpay/list":
                return user == null ? notSignedIn() : fastPayList(user);
            case "GET /v1/charge/fastpay/info":
                return user == null ? notSignedIn() : fastPayInfo(user, query.getOrDefault("pay_way", ""));
            case "GET /v1/charge/fastpay/status":
                return user == null ? notSignedIn() : fastPayStatus(user, query.getOrDefault("pay_way", ""));
            case "POST /v1/auth/logout":
                return user == null ? notSignedIn() : logout();
            case "POST /v1/user/mobile/save":
                return user == null ? notSignedIn() : saveMobile(user, str(body, "mask_phone"));
            case "POST /onekey/login":
                return oneKeyLogin(str(body, "country_code"), str(body, "phone"));
            // ---- book store feed (third round, s1) ----
            case "GET /v1/bookstore/feed":
                return feedPage(query.getOrDefault("channel_key", ""), intOf(query.get("offset"), 0),
                        intOf(query.get("limit"), 10));
            case "GET /v1/config/switch":
                return ok(config.get("switch_conf").deepCopy());
            // ---- profile nicknames, book reviews (issue 23) ----
            case "GET /v1/user/nickname/random":
                return user == null ? notSignedIn() : randomNickname(user);
            case "POST /v1/user/nickname/reset":
                return user == null ? notSignedIn() : resetNickname(user, str(body, "nickname"));
            case "POST /v1/user/info/report":
                return user == null ? notSignedIn() : reportUserInfo(user, body);
            case "GET /v1/book/reviews":
                return reviews(intOf(query.get("book_id"), 0), Math.max(0, intOf(query.get("offset"), 0)),
                        Math.max(1, intOf(query.get("limit"), 10)));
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
        data.add("mobile_auto_config", mobileAutoConfig());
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
                // the app shows and orders the price in yuan (real_point too), the data holds fen
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("price", intOf(item, "price") / 100.0);
                item.addProperty("real_price", intOf(e.getAsJsonObject(), "price") / 100.0);
                item.addProperty("real_point", intOf(e.getAsJsonObject(), "price") / 100);
                items.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("voucher_list", user == null ? new JsonArray() : vouchersOf(user, 1, 1));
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
            return answer(201000, "no such book: " + bookId, null);
        }
        JsonObject data = bookSummary(book);
        JsonArray bookChapters = chaptersOf(bookId);
        if (bookChapters.size() > 0) {
            JsonObject last = bookChapters.get(bookChapters.size() - 1).getAsJsonObject();
            JsonObject lastChapter = new JsonObject();
            lastChapter.add("chapter_id", last.get("chapter_id"));
            lastChapter.add("name", last.get("name"));
            data.add("last_chapter", lastChapter);
            // the same, under the names the book detail page reads
            JsonObject lastUpdate = new JsonObject();
            lastUpdate.add("id", last.get("chapter_id"));
            lastUpdate.add("name", last.get("name"));
            data.add("last_update_chapter", lastUpdate);
            data.add("first_chapter_id", bookChapters.get(0).getAsJsonObject().get("chapter_id"));
        }
        data.add("author_name", book.get("author"));
        data.add("cate1_name", data.get("category_name"));
        data.addProperty("word_count_cn1", String.valueOf(intOf(data, "word_count")));
        data.addProperty("word_count_cn2", "字");
        data.addProperty("finish_cn", intOf(book, "finish") == 1 ? "完结" : "连载");
        data.add("rank_users", rewardRank(bookId));
        detailCommentsAndFavorites(data, bookId);
        return ok(data);
    }

    /** The book's chapters without their text; buy 1 for those the user may read (free or bought). */
    private JsonObject chapterList(JsonObject user, int bookId) {
        if (find(books, "id", String.valueOf(bookId)) == null) {
            return answer(1, "no such book: " + bookId, null);
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : chaptersOf(bookId)) {
            JsonObject chapter = e.getAsJsonObject().deepCopy();
            chapter.remove("content");
            chapter.addProperty("buy", intOf(chapter, "price") == 0 || isBought(user, chapter) ? 1 : 0);
            items.add(chapter);
        }
        JsonObject data = list(items, items.size(), 1);
        data.addProperty("book_id", bookId);
        return ok(data);
    }

    /**
     * A chapter with its text; a VIP chapter's text only for a current VIP member or a user who
     * bought it (buy_status 0 and an empty text otherwise).
     */
    private JsonObject chapter(JsonObject user, int bookId, int chapterId) {
        for (JsonElement e : chaptersOf(bookId)) {
            JsonObject chapter = e.getAsJsonObject();
            if (intOf(chapter, "chapter_id") == chapterId) {
                JsonObject data = chapter.deepCopy();
                boolean readable = intOf(chapter, "vip") == 0 || vipState(user) == 1 || isBought(user, chapter);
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
     * A charge order for amount (fen) and pay_way, for points (a preset item's points and gift,
     * else a point a fen) or, with buy_vip 1, for the VIP item item_id; the user's voucher
     * user_voucher_id, when it is for what is bought and the amount meets its min_limit (fen), is
     * taken off the amount to pay. It stays unpaid (state 0) until the pay way's provider tells
     * /v1/pay/notify that it was paid.
     */
    private JsonObject createOrder(JsonObject user, JsonObject body) {
        int amount = intOf(body, "amount");
        if (amount <= 0) {
            return answer(2, "amount must be positive", null);
        }
        JsonObject payWay = find(charge().getAsJsonArray("pay_ways"), "code", str(body, "pay_way"));
        if (payWay == null) {
            return answer(101023, "no such pay way: " + str(body, "pay_way"), null);
        }
        boolean vip = intOf(body, "buy_vip") == 1;
        JsonObject item = find(vip ? vipItems : charge().getAsJsonArray("price_items"), "id", str(body, "item_id"));
        if (vip && item == null) {
            return answer(2, "no such VIP item: " + str(body, "item_id"), null);
        }
        JsonObject voucher = find(vouchersOf(user, 1, vip ? 1 : 0), "id", str(body, "user_voucher_id"));
        int pay = voucher != null && amount >= intOf(voucher, "min_limit")
                ? amount - (int) Math.round(voucher.get("amount").getAsDouble() * 100) : amount;
        JsonObject order = new JsonObject();
        order.addProperty("order_id", 100000 + orders.size() + 1);
        order.addProperty("user_id", str(user, "id"));
        order.addProperty("amount", pay);
        order.addProperty("pay_way", str(payWay, "code"));
        order.addProperty("code", str(payWay, "code"));
        order.addProperty("is_h5", intOf(payWay, "is_h5"));
        if (intOf(payWay, "is_h5") == 1) {
            order.addProperty("h5_url", "http://pay.novelapp.example/h5?order_id=" + order.get("order_id"));
        }
        order.addProperty("pay_info", "order_id=" + order.get("order_id") + "&total_fee=" + pay);
        order.addProperty("vip_item", vip ? intOf(item, "id") : 0);
        order.addProperty("points", vip ? 0 : item != null && intOf(item, "price") * 100 == amount
                ? intOf(item, "point") + intOf(item, "give") : amount);
        order.addProperty("user_voucher_id", pay < amount ? str(body, "user_voucher_id") : "");
        order.addProperty("url", str(body, "url"));
        order.addProperty("state", 0);
        orders.put(order.get("order_id").getAsString(), order);
        return ok(order.deepCopy());
    }

    private JsonObject orderStatus(JsonObject user, String orderId) {
        JsonObject order = orderId == null ? null : orders.get(orderId);
        if (order == null || user == null || !str(user, "id").equals(str(order, "user_id"))) {
            return answer(1, "no such order: " + orderId, null);
        }
        JsonObject data = order.deepCopy();
        data.addProperty("balance", intOf(user, "balance"));
        data.addProperty("coupon", 0);
        JsonObject info = new JsonObject();
        info.addProperty("is_vip", vipState(user));
        info.addProperty("vip_endtime", user.get("vip_endtime").getAsLong());
        data.add("vip_info", info);
        return ok(data);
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
        out.addProperty("word_count", book.has("words") ? book.get("words").getAsLong() : words);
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

    // ---- book detail, comments and reports ----

    private JsonArray comments;
    private final JsonArray reports = new JsonArray();

    /** The book's comments, newest first, limit of them from offset on. */
    private JsonObject comments(int bookId, int offset, int limit) {
        JsonArray matching = new JsonArray();
        for (int i = commentData().size() - 1; i >= 0; i--) {
            if (intOf(commentData().get(i).getAsJsonObject(), "book_id") == bookId) {
                matching.add(commentData().get(i));
            }
        }
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(matching.size(), offset + limit); i++) {
            items.add(matching.get(i));
        }
        JsonObject data = list(items, matching.size(), 1);
        data.addProperty("offset", offset);
        return ok(data);
    }

    /** A comment of 1 to 5 stars on a known book, with its text; an empty text is refused (code 2). */
    private JsonObject addComment(JsonObject user, JsonObject body) {
        int bookId = intOf(body, "book_id");
        String content = str(body, "content").trim();
        if (find(books, "id", String.valueOf(bookId)) == null) {
            return answer(1, "no such book: " + bookId, null);
        }
        if (content.isEmpty()) {
            return answer(2, "empty comment", null);
        }
        JsonObject author = new JsonObject();
        author.addProperty("nickname", str(user, "nickname"));
        author.addProperty("avatar", str(user, "avatar"));
        JsonObject comment = new JsonObject();
        comment.addProperty("book_id", bookId);
        comment.add("user", author);
        comment.addProperty("rating", Math.max(1, Math.min(5, intOf(body, "rating"))));
        comment.addProperty("content", content);
        comment.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        commentData().add(comment);
        return ok(comment.deepCopy());
    }

    /** A user's report of a known book, kept with its reason and words. */
    private JsonObject report(JsonObject user, JsonObject body) {
        int bookId = intOf(body, "book_id");
        if (find(books, "id", String.valueOf(bookId)) == null || str(body, "report_id").isEmpty()) {
            return answer(1, "no such book or reason", null);
        }
        JsonObject report = new JsonObject();
        report.addProperty("user_id", str(user, "id"));
        report.addProperty("book_id", bookId);
        report.addProperty("report_id", str(body, "report_id"));
        report.addProperty("report_content", str(body, "report_content"));
        reports.add(report);
        return ok(count(reports.size()));
    }

    private JsonArray commentData() {
        if (comments == null) {
            try {
                comments = readArray("comments.json");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return comments;
    }

    // ---- charge, VIP and chapter purchase ----

    private JsonObject charge;
    /** Per user id: the ids of the chapters bought. */
    private final Map<String, Set<Integer>> bought = new HashMap<>();

    /** The charge data set (pay ways, preset prices, batch sizes, vouchers), read once. */
    private JsonObject charge() {
        if (charge == null) {
            try {
                charge = read("charge.json").getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("charge.json", e);
            }
        }
        return charge;
    }

    private JsonObject chargeWays(JsonObject user) {
        JsonObject data = new JsonObject();
        data.add("items", charge().getAsJsonArray("pay_ways").deepCopy());
        data.add("price_items", charge().getAsJsonArray("price_items").deepCopy());
        data.addProperty("style", 0);
        data.addProperty("customize", 1);
        data.addProperty("is_charge_ac", 1);
        data.add("banner_list", new JsonArray());
        data.add("voucher_list", user == null ? new JsonArray() : vouchersOf(user, 1, 0));
        return ok(data);
    }

    /** The user's unused vouchers of a type (0 gifts, 1 vouchers) for a field (-1 any). */
    private JsonArray vouchersOf(JsonObject user, int type, int field) {
        JsonArray out = new JsonArray();
        for (JsonElement e : charge().getAsJsonArray("vouchers")) {
            JsonObject v = e.getAsJsonObject();
            if (str(v, "user_id").equals(str(user, "id")) && intOf(v, "type") == type
                    && (field < 0 || intOf(v, "field") == field) && intOf(v, "used") == 0) {
                out.add(v.deepCopy());
            }
        }
        return out;
    }

    private JsonObject cancelOrder(JsonObject user, String orderId) {
        JsonObject order = orderId == null ? null : orders.get(orderId);
        if (order == null || user == null || !str(user, "id").equals(str(order, "user_id"))) {
            return answer(1, "no such order: " + orderId, null);
        }
        if (intOf(order, "state") == 0) {
            order.addProperty("state", 3);
        }
        return ok(order.deepCopy());
    }

    /**
     * The pay provider's word that an order was paid: its points go to the balance, or its VIP
     * item's days to the membership; its voucher is used up. A paid order is not paid twice.
     */
    private JsonObject payNotify(String orderId) {
        JsonObject order = orderId == null ? null : orders.get(orderId);
        if (order == null) {
            return answer(1, "no such order: " + orderId, null);
        }
        if (intOf(order, "state") != 2) {
            order.addProperty("state", 2);
            JsonObject user = find(users, "id", str(order, "user_id"));
            JsonObject item = find(vipItems, "id", str(order, "vip_item"));
            if (item != null) {
                long now = System.currentTimeMillis() / 1000;
                long from = vipState(user) == 1 ? user.get("vip_endtime").getAsLong() : now;
                user.addProperty("is_vip", 1);
                user.addProperty("vip_endtime", from + intOf(item, "days") * 86400L);
            } else {
                user.addProperty("balance", intOf(user, "balance") + intOf(order, "points"));
            }
            user.addProperty("total_charge", intOf(user, "total_charge") + intOf(order, "amount"));
            JsonObject voucher = find(charge().getAsJsonArray("vouchers"), "id", str(order, "user_voucher_id"));
            if (voucher != null) {
                voucher.addProperty("used", 1);
            }
        }
        return ok(order.deepCopy());
    }

    private boolean isBought(JsonObject user, JsonObject chapter) {
        return user != null && bought.getOrDefault(str(user, "id"), Set.of()).contains(intOf(chapter, "chapter_id"));
    }

    /** The book's paid chapters the user has not bought, from chapterId on, in reading order. */
    private JsonArray unbought(JsonObject user, int bookId, int chapterId) {
        JsonArray out = new JsonArray();
        boolean from = false;
        for (JsonElement e : chaptersOf(bookId)) {
            JsonObject chapter = e.getAsJsonObject();
            from |= intOf(chapter, "chapter_id") == chapterId;
            if (from && intOf(chapter, "price") > 0 && !isBought(user, chapter)) {
                out.add(chapter);
            }
        }
        return out;
    }

    private static int priceOf(JsonArray chapters, int count) {
        int price = 0;
        for (int i = 0; i < Math.min(count, chapters.size()); i++) {
            price += intOf(chapters.get(i).getAsJsonObject(), "price");
        }
        return price;
    }

    /** The batch options from chapterId on: the next n unbought chapters for their price, and all of them. */
    private JsonObject faceValue(JsonObject user, int bookId, int chapterId) {
        JsonArray rest = unbought(user, bookId, chapterId);
        JsonArray options = new JsonArray();
        JsonArray counts = charge().getAsJsonArray("batch_counts").deepCopy();
        counts.add(rest.size());
        for (JsonElement n : counts) {
            int count = n.getAsInt();
            JsonObject option = new JsonObject();
            option.addProperty("title", count == rest.size() ? "剩余全部" + count + "章" : "后" + count + "章");
            option.addProperty("chapter_count", count);
            option.addProperty("amount", priceOf(rest, count));
            option.addProperty("vip_amount", 0);
            option.addProperty("disable", count == 0 || count > rest.size() ? 1 : 0);
            options.add(option);
        }
        JsonObject chapter = find(chaptersOf(bookId), "chapter_id", String.valueOf(chapterId));
        JsonObject data = new JsonObject();
        data.addProperty("book_id", bookId);
        data.addProperty("chapter_id", chapterId);
        data.addProperty("chapter_name", str(chapter, "name"));
        data.add("options", options);
        data.add("config_options", options.deepCopy());
        data.add("payways", charge().getAsJsonArray("pay_ways").deepCopy());
        data.add("voucher_list", vouchersOf(user, 1, 2));
        return ok(data);
    }

    /** Buys the next count unbought chapters from chapter_id on for point, the price the user saw. */
    private JsonObject batchBuy(JsonObject user, JsonObject body) {
        JsonArray rest = unbought(user, intOf(body, "book_id"), intOf(body, "chapter_id"));
        int count = Math.min(intOf(body, "count"), rest.size());
        if (count <= 0) {
            return answer(1, "no chapter to buy", null);
        }
        int price = priceOf(rest, count);
        if (intOf(body, "point") != price) {
            return answer(2, "price is " + price + ", not " + intOf(body, "point"), null);
        }
        JsonArray ids = new JsonArray();
        for (int i = 0; i < count; i++) {
            ids.add(rest.get(i).getAsJsonObject().get("chapter_id"));
        }
        return pay(user, price, ids, str(body, "user_voucher_id"));
    }

    /** Buys the chosen chapters (comma-separated ids); those free or bought already cost nothing. */
    private JsonObject buyChapters(JsonObject user, int bookId, String chapterIds) {
        JsonArray ids = new JsonArray();
        int price = 0;
        for (String id : chapterIds.split(",")) {
            JsonObject chapter = find(chaptersOf(bookId), "chapter_id", id.trim());
            if (chapter == null) {
                return answer(1, "no such chapter: " + bookId + "/" + id, null);
            }
            ids.add(intOf(chapter, "chapter_id"));
            price += isBought(user, chapter) ? 0 : intOf(chapter, "price");
        }
        return pay(user, price, ids, "");
    }

    /** Takes price points from the balance and marks the chapters bought; code 3 when the balance is short. */
    private JsonObject pay(JsonObject user, int price, JsonArray ids, String voucherId) {
        int balance = intOf(user, "balance");
        if (balance < price) {
            return answer(3, "balance " + balance + " is less than " + price, null);
        }
        user.addProperty("balance", balance - price);
        Set<Integer> mine = bought.computeIfAbsent(str(user, "id"), k -> new HashSet<>());
        for (JsonElement id : ids) {
            mine.add(id.getAsInt());
        }
        JsonObject data = new JsonObject();
        data.add("chapter_ids", ids);
        data.addProperty("user_voucher_id", voucherId);
        data.addProperty("balance", balance - price);
        return ok(data);
    }

    private JsonObject autoBuy(JsonObject user, int bookId, int on) {
        if (find(books, "id", String.valueOf(bookId)) == null) {
            return answer(1, "no such book: " + bookId, null);
        }
        // the user's auto_buy array: the books with auto-buy on, as autoBuyBooks reads them
        JsonArray mine = user.has("auto_buy") ? user.getAsJsonArray("auto_buy") : new JsonArray();
        mine.remove(new JsonPrimitive(bookId));
        if (on == 1) {
            mine.add(bookId);
        }
        user.add("auto_buy", mine);
        JsonObject data = new JsonObject();
        data.addProperty("book_id", bookId);
        data.addProperty("auto_buy", on == 1 ? 1 : 0);
        return ok(data);
    }

    // ---- audio books ----

    /**
     * Where to listen to a chapter of an audio book (chapter 0 or less: its first audio chapter):
     * the chapter with its neighbours and the URL of its sound file on this server.
     */
    private JsonObject audioChapter(int bookId, int chapterId) {
        JsonObject book = find(books, "id", String.valueOf(bookId));
        JsonArray audio = new JsonArray();
        for (JsonElement e : chaptersOf(bookId)) {
            if (intOf(e.getAsJsonObject(), "is_audio_chapter") == 1) {
                audio.add(e);
            }
        }
        for (int i = 0; i < audio.size(); i++) {
            JsonObject chapter = audio.get(i).getAsJsonObject();
            if (chapterId > 0 && intOf(chapter, "chapter_id") != chapterId) {
                continue;
            }
            JsonObject data = new JsonObject();
            data.addProperty("book_id", bookId);
            data.addProperty("book_name", str(book, "name"));
            data.addProperty("book_cover", str(book, "cover"));
            data.add("ting_chapter_id", chapter.get("chapter_id"));
            data.add("ting_chapter_name", chapter.get("name"));
            data.addProperty("ting_prev_chapter_id", i > 0 ? intOf(audio.get(i - 1).getAsJsonObject(), "chapter_id") : 0);
            data.addProperty("ting_next_chapter_id", i < audio.size() - 1 ? intOf(audio.get(i + 1).getAsJsonObject(), "chapter_id") : 0);
            data.addProperty("url", getUrl() + "audio/" + bookId + "/" + intOf(chapter, "chapter_id") + ".wav");
            data.addProperty("ting_chapter_offset", 0);
            JsonObject item = chapter.deepCopy();
            item.remove("content");
            JsonArray pulled = new JsonArray();
            pulled.add(item);
            data.add("pull_chapter", pulled);
            return ok(data);
        }
        return answer(1, "no audio: " + bookId + "/" + chapterId, null);
    }

    /**
     * GET /audio/{book}/{chapter}.wav: the chapter's sound, a plain tone as long as its "seconds"
     * (8 kHz, 8-bit mono WAV); 404 for a chapter without sound.
     */
    private void audioFile(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().replace(".wav", "").split("/");
        int seconds = 0;
        synchronized (this) {
            for (JsonElement e : chaptersOf(intOf(parts.length > 3 ? parts[2] : "", 0))) {
                if (str(e.getAsJsonObject(), "chapter_id").equals(parts.length > 3 ? parts[3] : "")) {
                    seconds = intOf(e.getAsJsonObject(), "seconds");
                }
            }
        }
        byte[] samples = new byte[seconds * 8000];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        }
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples.length)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples.length).put(samples);
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(seconds > 0 ? 200 : 404, seconds > 0 ? wav.capacity() : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (seconds > 0) {
                out.write(wav.array());
            }
        }
    }

    // ---- sign-in, lottery, earnings (issue 12) ----
    // Per user, kept on the user in memory: "signed" (dates signed, yyyy-MM-dd), "draws" left,
    // "supplements" (free make-ups left), "earn" (coins and cash in fen) and "friend" (the code bound).
    // Rewards, prizes, earnings to start with and invitation codes come from signin.json.

    private final Map<String, JsonObject> cashOuts = new LinkedHashMap<>();

    private JsonObject signInData() {
        try {
            return read("signin.json").getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonArray signedDates(JsonObject user) {
        if (!user.has("signed")) {
            user.add("signed", new JsonArray());
            user.addProperty("draws", 0);
            user.addProperty("supplements", intOf(signInData(), "supplement_sign_count"));
        }
        return user.getAsJsonArray("signed");
    }

    /** Days signed in a row up to today, or up to yesterday while today is not signed. */
    private int run(JsonArray signed) {
        java.time.LocalDate day = java.time.LocalDate.now();
        if (!signed.contains(new com.google.gson.JsonPrimitive(day.toString()))) {
            day = day.minusDays(1);
        }
        int run = 0;
        while (signed.contains(new com.google.gson.JsonPrimitive(day.toString()))) {
            run++;
            day = day.minusDays(1);
        }
        return run;
    }

    private JsonObject signInDetail(JsonObject user) {
        JsonArray signed = signedDates(user);
        java.time.LocalDate today = java.time.LocalDate.now();
        JsonArray days = new JsonArray();
        for (int d = 1; d <= today.lengthOfMonth(); d++) {
            java.time.LocalDate date = today.withDayOfMonth(d);
            JsonObject day = new JsonObject();
            day.addProperty("date", date.toString());
            boolean done = signed.contains(new com.google.gson.JsonPrimitive(date.toString()));
            // 1 signed, 4 today unsigned, 5 missed, 2 still to come
            day.addProperty("signin_status", done ? 1 : d == today.getDayOfMonth() ? 4 : d < today.getDayOfMonth() ? 5 : 2);
            days.add(day);
        }
        JsonObject data = new JsonObject();
        data.addProperty("servertime", System.currentTimeMillis());
        data.add("signin_list", days);
        data.addProperty("is_signin", signed.contains(new com.google.gson.JsonPrimitive(today.toString())) ? 1 : 0);
        data.addProperty("continue_signin_days", run(signed));
        data.addProperty("draw_num", intOf(user, "draws"));
        data.addProperty("supplement_sign_count", intOf(user, "supplements"));
        return ok(data);
    }

    /**
     * Signs today (date empty) or a missed day of this month (using a free make-up); the run's day
     * reward goes to the balance and each sign-in gives draws. A run of big_prize days ends in its
     * coupons.
     */
    private JsonObject signIn(JsonObject user, String date) {
        JsonObject conf = signInData();
        JsonArray signed = signedDates(user);
        java.time.LocalDate today = java.time.LocalDate.now();
        java.time.LocalDate day;
        try {
            day = date.isEmpty() ? today : java.time.LocalDate.parse(date);
        } catch (java.time.format.DateTimeParseException e) {
            return answer(1, "日期有误", null);
        }
        if (signed.contains(new com.google.gson.JsonPrimitive(day.toString()))) {
            return answer(1, day.equals(today) ? "今天已经签到过了" : "这一天已经签到过了", null);
        }
        if (!day.equals(today)) {
            if (!day.isBefore(today) || day.getMonthValue() != today.getMonthValue()) {
                return answer(1, "只能补签本月错过的日子", null);
            }
            if (intOf(user, "supplements") <= 0) {
                return answer(1, "补签次数已用完", null);
            }
            user.addProperty("supplements", intOf(user, "supplements") - 1);
        }
        signed.add(day.toString());
        int run = run(signed);
        JsonArray rewards = conf.getAsJsonArray("rewards");
        user.addProperty("balance", intOf(user, "balance") + rewards.get((Math.max(run, 1) - 1) % rewards.size()).getAsInt());
        user.addProperty("draws", intOf(user, "draws") + intOf(conf, "draws_per_signin"));
        JsonObject bigPrize = conf.getAsJsonObject("big_prize");
        boolean end = run > 0 && run % intOf(bigPrize, "days") == 0;
        JsonObject endData = new JsonObject();
        endData.addProperty("coupon", end ? intOf(bigPrize, "coupon") : 0);
        endData.addProperty("continue_signin_days", run);
        JsonObject data = new JsonObject();
        data.addProperty("type", end ? "end" : "lottery");
        data.add("end", endData);
        return ok(data);
    }

    /** Draws one of the six prizes by their weights with one of the user's draws; coupons won go to the user. */
    private JsonObject signInLottery(JsonObject user) {
        signedDates(user);
        int draws = intOf(user, "draws");
        if (draws <= 0) {
            return answer(1, "抽奖次数已用完", null);
        }
        JsonArray prizes = signInData().getAsJsonArray("prizes");
        int total = 0;
        for (JsonElement p : prizes) {
            total += intOf(p.getAsJsonObject(), "weight");
        }
        int drawn = intOf(user, "drawn");
        int pick = new java.util.Random(Long.parseLong(str(user, "id")) * 31 + drawn).nextInt(total);
        JsonObject won = null;
        JsonArray list = new JsonArray();
        for (JsonElement p : prizes) {
            JsonObject prize = p.getAsJsonObject().deepCopy();
            pick -= intOf(prize, "weight");
            if (won == null && pick < 0) {
                won = prize;
            }
            prize.remove("weight");
            list.add(prize);
        }
        user.addProperty("draws", draws - 1);
        user.addProperty("drawn", drawn + 1);
        user.addProperty("coupon", intOf(user, "coupon") + intOf(won, "prize_num"));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("prize_id", intOf(won, "prize_id"));
        data.addProperty("type", intOf(won, "type"));
        data.addProperty("prize_num", intOf(won, "prize_num"));
        data.addProperty("lottery_times", draws - 1);
        return ok(data);
    }

    private JsonObject earnings(JsonObject user) {
        if (!user.has("earn")) {
            user.add("earn", signInData().getAsJsonObject("earnings").deepCopy());
        }
        JsonObject earn = user.getAsJsonObject("earn");
        earn.addProperty("exchange_rate_intro", str(signInData(), "exchange_rate_intro"));
        return earn;
    }

    /** Takes amount (fen) out of the user's cash, refused past it, and records the order. */
    private JsonObject cashOut(JsonObject user, JsonObject body) {
        JsonObject earn = earnings(user);
        int amount = intOf(body, "amount");
        if (amount <= 0 || str(body, "account").isEmpty()) {
            return answer(1, "提现信息有误", null);
        }
        if (amount > intOf(earn, "online_amount")) {
            return answer(1, "提现金额超过可提现余额", null);
        }
        earn.addProperty("online_amount", intOf(earn, "online_amount") - amount);
        String orderId = String.valueOf(9000 + cashOuts.size() + 1);
        JsonObject order = new JsonObject();
        order.addProperty("order_id", orderId);
        order.addProperty("transfer_type", intOf(body, "transfer_type"));
        order.addProperty("money", amount);
        order.addProperty("account", str(body, "account"));
        order.addProperty("time", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        cashOuts.put(orderId, order);
        return ok(order);
    }

    private JsonObject cashOutStatus(String orderId) {
        JsonObject order = cashOuts.get(orderId);
        if (order == null) {
            return answer(1, "提现订单不存在", null);
        }
        // The stages of a cash-out; no payment provider is here, so it stays at the first one.
        JsonArray items = new JsonArray();
        for (String title : new String[]{"提现申请已提交", "支付宝处理中", "到账成功"}) {
            JsonObject item = new JsonObject();
            item.addProperty("title", title);
            item.addProperty("time", items.size() == 0 ? str(order, "time") : "");
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("state", 0);
        data.addProperty("money", intOf(order, "money"));
        data.addProperty("title", "提现到支付宝 " + str(order, "account"));
        data.add("items", items);
        return ok(data);
    }

    /** Binds the friend of an invitation code once per user; its reward (fen) goes to the user's cash. */
    private JsonObject bindFriend(JsonObject user, String code) {
        JsonObject invite = find(signInData().getAsJsonArray("invite_codes"), "code", code);
        if (invite == null) {
            return answer(1, "邀请码不存在", null);
        }
        if (user.has("friend")) {
            return answer(1, "已经填写过邀请码", null);
        }
        user.addProperty("friend", code);
        JsonObject earn = earnings(user);
        int reward = intOf(invite, "reward");
        earn.addProperty("online_amount", intOf(earn, "online_amount") + reward);
        earn.addProperty("online_total", intOf(earn, "online_total") + reward);
        JsonObject data = new JsonObject();
        data.addProperty("online_amount", reward);
        data.addProperty("action_url", "wkwnreader://app/go/earninfo");
        return ok(data);
    }

    // ---- book store, lists, topics, recommendations (issue 7) ----

    /** Book lists' collectors (user id to the ids of the lists collected), kept in memory. */
    private final Map<String, Set<String>> collected = new HashMap<>();

    /** A book as the store's lists give it (BookInfoBean). */
    private JsonObject storeBook(JsonObject book) {
        JsonObject summary = bookSummary(book);
        JsonObject out = new JsonObject();
        out.add("id", book.get("id"));
        out.add("name", book.get("name"));
        out.add("cover", book.get("cover"));
        out.add("description", book.get("description"));
        out.add("author_name", book.get("author"));
        out.add("cate1_name", summary.get("category_name"));
        out.addProperty("finish_cn", intOf(book, "finish") == 1 ? "完结" : "连载");
        out.addProperty("word_count_cn", summary.get("word_count").getAsInt() + "字");
        return out;
    }

    private JsonArray storeBooks(JsonArray ids, int offset, int limit) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, offset); i < Math.min(ids.size(), offset + limit); i++) {
            JsonObject book = find(books, "id", ids.get(i).getAsString());
            if (book != null) {
                out.add(storeBook(book));
            }
        }
        return out;
    }

    /**
     * A store block (BookIndexModel) with limit of its books from offset on; the free and finished
     * lists take their block by tab key, the finished list only its finished books.
     */
    private JsonObject storeBlockPage(String path, String tabKey, int offset, int limit) {
        JsonObject block = find(store.getAsJsonArray("blocks"), "tab_key", tabKey);
        if (block == null) {
            block = find(store.getAsJsonArray("blocks"), "tab_key", path.substring(path.lastIndexOf('/') + 1));
        }
        if (block == null) {
            return answer(1, "no such list: " + tabKey, null);
        }
        JsonArray ids = new JsonArray();
        for (JsonElement id : block.getAsJsonArray("books")) {
            if (!path.endsWith("/finish") || intOf(find(books, "id", id.getAsString()), "finish") == 1) {
                ids.add(id);
            }
        }
        JsonObject data = new JsonObject();
        data.add("items", blockModel(block, ids, offset, limit));
        return ok(data);
    }

    /**
     * limit blocks of a store channel (the first channel for an empty key) from offset on, each
     * with its first 6 books (or its banners), in the block's own style (1 a list, 2 a row of
     * covers, 3 banners).
     */
    private JsonObject channelPage(String channelKey, int offset, int limit) {
        JsonArray channels = store.getAsJsonArray("channels");
        JsonObject channel = channelKey.isEmpty() ? channels.get(0).getAsJsonObject() : find(channels, "key", channelKey);
        if (channel == null) {
            return answer(1, "no such channel: " + channelKey, null);
        }
        JsonArray keys = channel.getAsJsonArray("blocks");
        JsonArray items = new JsonArray();
        for (int i = Math.max(0, offset); i < Math.min(keys.size(), offset + limit); i++) {
            JsonObject block = find(store.getAsJsonArray("blocks"), "tab_key", keys.get(i).getAsString());
            JsonObject model = blockModel(block, block.getAsJsonArray("books"), 0, 6);
            model.addProperty("view_style", block.has("style") ? intOf(block, "style") : 1);
            if (block.has("banners")) {
                model.add("gglist", block.get("banners"));
            }
            items.add(model);
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return ok(data);
    }

    private JsonObject blockModel(JsonObject block, JsonArray ids, int offset, int limit) {
        JsonObject model = new JsonObject();
        model.add("name", block.get("name"));
        model.add("tab_key", block.get("tab_key"));
        model.addProperty("view_style", 1);
        model.addProperty("has_more_btn", offset + limit < ids.size() ? 1 : 0);
        model.addProperty("jump_kind", "list");
        model.add("review_route", block.get("route"));
        model.add("list", storeBooks(ids, offset, limit));
        return model;
    }

    private JsonArray topicBookIds(JsonObject topic) {
        JsonArray ids = new JsonArray();
        for (JsonElement key : topic.getAsJsonArray("blocks")) {
            for (JsonElement id : find(store.getAsJsonArray("blocks"), "tab_key", key.getAsString()).getAsJsonArray("books")) {
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /** limit topics (TopicInfoModel) from offset on. */
    private JsonObject topicList(int offset, int limit) {
        JsonArray topics = store.getAsJsonArray("topics");
        JsonArray items = new JsonArray();
        for (int i = Math.max(0, offset); i < Math.min(topics.size(), offset + limit); i++) {
            JsonObject topic = topics.get(i).getAsJsonObject().deepCopy();
            topic.remove("blocks");
            items.add(topic);
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return ok(data);
    }

    /** A page (from 0, 10 a page) of the books of topic topicId. */
    private JsonObject topicBooks(int topicId, int page) {
        JsonObject topic = find(store.getAsJsonArray("topics"), "id", String.valueOf(topicId));
        if (topic == null) {
            return answer(1, "no such topic: " + topicId, null);
        }
        JsonObject data = new JsonObject();
        data.add("items", storeBooks(topicBookIds(topic), page * 10, 10));
        return ok(data);
    }

    /** A topic with its blocks. */
    private JsonObject topicDetail(int topicId) {
        JsonObject topic = find(store.getAsJsonArray("topics"), "id", String.valueOf(topicId));
        if (topic == null) {
            return answer(1, "no such topic: " + topicId, null);
        }
        JsonObject info = topic.deepCopy();
        info.remove("blocks");
        JsonArray items = new JsonArray();
        for (JsonElement key : topic.getAsJsonArray("blocks")) {
            JsonObject block = find(store.getAsJsonArray("blocks"), "tab_key", key.getAsString());
            items.add(blockModel(block, block.getAsJsonArray("books"), 0, 6));
        }
        JsonObject data = new JsonObject();
        data.add("topic", info);
        data.add("items", items);
        return ok(data);
    }

    /** limit book lists (BookListBean) from offset on: all of them, or those the user collected. */
    private JsonObject bookLists(JsonObject user, boolean collectedOnly, int offset, int limit) {
        Set<String> mine = user == null ? new HashSet<>() : collected.getOrDefault(str(user, "id"), new HashSet<>());
        JsonArray lists = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("booklists")) {
            if (!collectedOnly || mine.contains(str(e.getAsJsonObject(), "id"))) {
                lists.add(e);
            }
        }
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, offset); i < Math.min(lists.size(), offset + limit); i++) {
            JsonObject list = lists.get(i).getAsJsonObject().deepCopy();
            JsonArray ids = list.getAsJsonArray("books");
            list.remove("books");
            JsonArray covers = new JsonArray();
            for (JsonElement book : storeBooks(ids, 0, 3)) {
                covers.add(book.getAsJsonObject().get("cover"));
            }
            list.add("cover", covers);
            list.addProperty("book_num", String.valueOf(ids.size()));
            int collectors = 0;
            for (Set<String> set : collected.values()) {
                collectors += set.contains(str(list, "id")) ? 1 : 0;
            }
            list.addProperty("collected_num", String.valueOf(collectors));
            list.addProperty("is_collect", mine.contains(str(list, "id")) ? 1 : 0);
            out.add(list);
        }
        JsonObject data = new JsonObject();
        data.add("list", out);
        return ok(data);
    }

    /** A page (from 0) of a book list's books, and whether the user collected it. */
    private JsonObject bookListDetail(JsonObject user, String id, int page, int limit) {
        JsonObject list = find(store.getAsJsonArray("booklists"), "id", id);
        if (list == null) {
            return answer(1, "no such book list: " + id, null);
        }
        JsonObject data = new JsonObject();
        data.add("books", storeBooks(list.getAsJsonArray("books"), page * limit, limit));
        data.addProperty("is_collect", user != null
                && collected.getOrDefault(str(user, "id"), new HashSet<>()).contains(id) ? 1 : 0);
        return ok(data);
    }

    private JsonObject collectBookList(JsonObject user, String id, int collect) {
        if (find(store.getAsJsonArray("booklists"), "id", id) == null) {
            return answer(1, "no such book list: " + id, null);
        }
        Set<String> mine = collected.computeIfAbsent(str(user, "id"), k -> new HashSet<>());
        if (collect == 1) {
            mine.add(id);
        } else {
            mine.remove(id);
        }
        return ok(new JsonObject());
    }

    /**
     * limit books from offset on recommended after the book: those of its author (sameAuthor),
     * or the others, those of its category first; "type" says which.
     */
    private JsonObject recommendBooks(int bookId, boolean sameAuthor, int offset, int limit) {
        JsonObject book = find(books, "id", String.valueOf(bookId));
        if (book == null) {
            return answer(1, "no such book: " + bookId, null);
        }
        JsonArray ids = new JsonArray();
        for (int pass = 0; pass < 2; pass++) {
            for (JsonElement e : books) {
                JsonObject other = e.getAsJsonObject();
                boolean near = sameAuthor ? str(other, "author").equals(str(book, "author"))
                        : intOf(other, "category_id") == intOf(book, "category_id");
                if (intOf(other, "id") != bookId && near == (pass == 0) && (pass == 0 || !sameAuthor)) {
                    ids.add(other.get("id"));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("type", sameAuthor ? 2 : 1);
        data.add("items", storeBooks(ids, offset, limit));
        return ok(data);
    }

    // ---- account ----

    /** Longest nickname the server takes, in characters. */
    private static final int NICKNAME_MAX = 12;
    /** The users' messages (messages.json), read on first use (allMessages). */
    private JsonArray messages;
    /** The ids of the messages the message list has served to their user: these are read. */
    private final java.util.Set<String> readMessages = new java.util.HashSet<>();

    /**
     * A nickname change: result 100 and saved, or 101 (empty), 102 (longer than NICKNAME_MAX) with
     * the reason the app shows.
     */
    private JsonObject updateNickName(JsonObject user, String nickname) {
        String name = nickname.trim();
        JsonObject data = new JsonObject();
        if (name.isEmpty()) {
            data.addProperty("result", 101);
            data.addProperty("reason", "昵称不能为空");
        } else if (name.codePointCount(0, name.length()) > NICKNAME_MAX) {
            data.addProperty("result", 102);
            data.addProperty("reason", "昵称不能超过" + NICKNAME_MAX + "个字");
        } else {
            user.addProperty("nickname", name);
            data.addProperty("result", 100);
            data.addProperty("reason", "昵称修改成功");
        }
        return ok(data);
    }

    /** All users' messages, read from messages.json on first use. */
    private JsonArray allMessages() throws IOException {
        if (messages == null) {
            messages = readArray("messages.json");
        }
        return messages;
    }

    /** The user's messages, newest first, from offset on, at most limit of them. */
    private JsonObject messages(JsonObject user, int offset, int limit) {
        JsonArray all;
        try {
            all = allMessages();
        } catch (IOException e) {
            return answer(500, "no messages data: " + e, null);
        }
        JsonArray mine = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (str(all.get(i).getAsJsonObject(), "user_id").equals(str(user, "id"))) {
                mine.add(all.get(i));
            }
        }
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(mine.size(), offset + limit); i++) {
            items.add(mine.get(i).deepCopy());
            readMessages.add(str(mine.get(i).getAsJsonObject(), "id"));
        }
        JsonObject data = list(items, mine.size(), offset / limit + 1);
        return ok(data);
    }

    /** How long a texted code can be used, in ms. */
    private static final long SMS_CODE_TTL_MS = 5 * 60 * 1000L;
    /** The codes texted to each phone ("+86 138..."): the code and when it stops working. */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    /** The auth codes the sign-in service gave, with the phone each stands for. */
    private final Map<String, String> authCodes = new HashMap<>();
    private final java.util.Random random = new java.util.Random();

    /**
     * The sign-in service texts a new 6-digit code to the phone; here the text message is this
     * server's log line. A number that is no phone number is refused.
     */
    private JsonObject sendSmsCode(String countryCode, String phone) {
        if (!validPhone(countryCode, phone)) {
            return answer(1, "手机号格式不正确", null);
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        String to = "+" + countryCode + " " + phone;
        smsCodes.put(to, new String[]{code, String.valueOf(System.currentTimeMillis() + SMS_CODE_TTL_MS)});
        System.out.println("[stub backend] SMS to " + to + ": your sign-in code is " + code);
        return ok(new JsonObject());
    }

    /** The last code texted to the phone (as the phone's owner reads it), or null. */
    public synchronized String smsCodeSentTo(String countryCode, String phone) {
        String[] sent = smsCodes.get("+" + countryCode + " " + phone);
        return sent == null ? null : sent[0];
    }

    /** The phone's number and texted code give an auth code; a code works once, until it expires. */
    private JsonObject smsLogin(String countryCode, String phone, String smsCode) {
        String to = "+" + countryCode + " " + phone;
        String[] sent = smsCodes.get(to);
        if (sent == null || !sent[0].equals(smsCode)) {
            return answer(2, "验证码错误", null);
        }
        if (System.currentTimeMillis() > Long.parseLong(sent[1])) {
            return answer(3, "验证码已过期，请重新获取", null);
        }
        smsCodes.remove(to);
        String authCode = UUID.randomUUID().toString().replace("-", "");
        authCodes.put(authCode, to);
        JsonObject data = new JsonObject();
        data.addProperty("auth_code", authCode);
        return ok(data);
    }

    private static boolean validPhone(String countryCode, String phone) {
        if (!countryCode.matches("\\d{1,4}") || !phone.matches("\\d{5,15}")) {
            return false;
        }
        return !"86".equals(countryCode) || phone.matches("1\\d{10}");
    }

    /**
     * Signs in with an auth code: the user who signed in with that phone before, else the device's
     * user (made now if the device has none), who keeps the phone from now on.
     */
    private JsonObject login(JsonObject deviceUser, String authCode) {
        String phone = authCodes.remove(authCode);
        if (phone == null) {
            return answer(4, "登录已失效，请重新登录", null);
        }
        JsonObject user = find(users, "mobile", phone);
        if (user == null) {
            user = deviceUser != null ? deviceUser : register();
            user.addProperty("mobile", phone);
        }
        user.addProperty("union", phone);
        JsonObject data = new JsonObject();
        data.addProperty("id", str(user, "id"));
        data.addProperty("token", str(user, "token"));
        data.addProperty("device_id", str(user, "device_id"));
        data.add("user", publicUser(user));
        return ok(data);
    }

    /** The feedback each user sent (user id to texts). */
    private final Map<String, java.util.List<String>> feedback = new HashMap<>();

    private JsonObject addFeedback(JsonObject user, String content, String qq) {
        if (content.trim().isEmpty()) {
            return answer(2, "feedback is empty", null);
        }
        feedback.computeIfAbsent(str(user, "id"), k -> new java.util.ArrayList<>()).add(content.trim());
        System.out.println("[stub backend] feedback from user " + str(user, "id") + (qq.isEmpty() ? "" : " (QQ " + qq + ")")
                + ": " + content.trim());
        return ok(count(feedback.get(str(user, "id")).size()));
    }

    /** The feedback texts the user sent so far. */
    public synchronized java.util.List<String> feedbackOf(String userId) {
        return new java.util.ArrayList<>(feedback.getOrDefault(userId, new java.util.ArrayList<>()));
    }

    /**
     * The user's level from the grow value: a yuan charged counts 1, a book on the shelf 10; the
     * level is the highest of levels.json the value reaches.
     */
    private JsonObject userLevel(JsonObject user) {
        JsonObject levels;
        try {
            levels = read("levels.json").getAsJsonObject();
        } catch (IOException e) {
            return answer(500, "no levels data: " + e, null);
        }
        int grow = intOf(user, "total_charge") / 100 + 10 * user.getAsJsonArray("shelf").size();
        int level = 0;
        int next = 0;
        for (JsonElement e : levels.getAsJsonArray("levels")) {
            int threshold = intOf(e.getAsJsonObject(), "grow");
            if (grow >= threshold) {
                level = intOf(e.getAsJsonObject(), "level");
                next = threshold;
            } else {
                next = threshold;
                break;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("current_level", level);
        data.addProperty("current_grow_value", grow);
        data.addProperty("next_level_grow_value", Math.max(next, grow));
        data.add("level_rule_text", levels.get("rule_text"));
        data.add("level_rule_url", levels.get("rule_url"));
        data.add("tasks", levels.get("tasks"));
        return ok(data);
    }

    private JsonArray avatars() {
        try {
            return readArray("avatars.json");
        } catch (IOException e) {
            return new JsonArray();
        }
    }

    private JsonObject avatarList() {
        JsonObject data = new JsonObject();
        data.add("items", avatars());
        return ok(data);
    }

    /** Sets the user's avatar to the one of the id sent. */
    private JsonObject saveAvatar(JsonObject user, String avatarId) {
        JsonObject avatar = find(avatars(), "id", avatarId);
        if (avatar == null) {
            return answer(2, "no such avatar: " + avatarId, null);
        }
        user.addProperty("avatar", str(avatar, "url"));
        return ok(publicUser(user));
    }

    /** The avatar images users uploaded, by the address given to them. */
    private final Map<String, byte[]> uploads = new HashMap<>();

    /** Saves an uploaded JPEG or PNG image as the user's avatar; anything else is refused. */
    private JsonObject uploadAvatar(JsonObject user, String image) {
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(image);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        boolean jpeg = bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        boolean png = bytes.length > 4 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        if (!jpeg && !png) {
            return answer(2, "not an image", null);
        }
        String address = "upload_" + str(user, "id") + "_" + (uploads.size() + 1) + (png ? ".png" : ".jpg");
        uploads.put(address, bytes);
        user.addProperty("avatar", address);
        JsonObject data = new JsonObject();
        data.addProperty("avatar", address);
        return ok(data);
    }

    /** The titles of the static pages the app links to (/static/read/i/NAME.html). */
    private static final Map<String, String> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put("policy_wan", "隐私政策");
        PAGES.put("protocol_wan", "用户服务协议");
        PAGES.put("sdk_girl", "第三方SDK目录");
        PAGES.put("vip_rule_new", "会员服务协议");
    }

    /** The small HTML page for a static page's path, or null when the path names none. */
    private static String staticPage(String path) {
        String prefix = "/static/read/i/";
        if (path == null || !path.startsWith(prefix) || !path.endsWith(".html")) {
            return null;
        }
        String title = PAGES.get(path.substring(prefix.length(), path.length() - ".html".length()));
        return title == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>本页为" + title + "全文的占位页。</p></body></html>";
    }

    private static void sendHtml(HttpExchange exchange, String page) throws IOException {
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- bookshelf ----

    /** Puts the book at the top of the user's shelf (once); an unknown book is refused. */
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
        JsonArray added = new JsonArray();
        added.add(bookId);
        added.addAll(shelf);
        user.add("shelf", added);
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

    // ---- rankings, categories, search ----

    /** Rank periods: the read counts of the week, the month or all time a rank is ordered by. */
    private static final String[][] RANK_PERIODS = {{"1", "周榜", "read_week"}, {"2", "月榜", "read_month"}, {"3", "总榜", "read_count"}};
    /** Category book list sorts: the option's field and the book field it orders by. */
    private static final String[][] CATEGORY_SORTS = {{"favorite_count", "人气", "read_count"}, {"score", "评分", "score"}, {"word_count", "字数", "words"}};
    /** Word count filter values 1 to 5: from (inclusive) and to (exclusive) in words. */
    private static final long[][] WORD_RANGES = {{0, 300000}, {300000, 500000}, {500000, 1000000}, {1000000, 2000000}, {2000000, Long.MAX_VALUE}};

    private JsonArray subCategories;

    /** The sub-categories (level 2) of stubs/backend-data/subcategories.json, read once. */
    private JsonArray subCategoryData() {
        if (subCategories == null) {
            try {
                subCategories = readArray("subcategories.json");
            } catch (IOException e) {
                subCategories = new JsonArray();
            }
        }
        return subCategories;
    }

    /** A rank's channels: one per reader sex (the categories' sex) the data set has. */
    private JsonObject rankChannels() {
        JsonArray items = new JsonArray();
        for (int sex = 1; sex <= 2; sex++) {
            if (find(categories, "sex", String.valueOf(sex)) != null) {
                JsonObject channel = new JsonObject();
                channel.addProperty("channel_id", sex);
                channel.addProperty("channel_name", sex == 1 ? "男生" : "女生");
                items.add(channel);
            }
        }
        return ok(items);
    }

    private static JsonObject rankPeriods() {
        JsonArray period = new JsonArray();
        for (String[] p : RANK_PERIODS) {
            JsonObject item = new JsonObject();
            item.addProperty("id", Integer.parseInt(p[0]));
            item.addProperty("name", p[1]);
            period.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("period", period);
        return data;
    }

    /** The day rank's tabs: type 1 orders by reads, type 2 by score. */
    private static JsonObject dayRankChannels() {
        JsonArray conf = new JsonArray();
        String[] titles = {"人气榜", "好评榜"};
        for (int i = 0; i < titles.length; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("title", titles[i]);
            item.addProperty("type", i + 1);
            conf.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("conf", conf);
        return data;
    }

    /**
     * The books of the channel's sex (0 all), highest first: by score for rank type 2, else by the
     * reads of the period (all time when none); limit of them from offset on.
     */
    private JsonObject rankBooks(int channelId, int type, int periodId, int offset, int limit) {
        String field = type == 2 ? "score" : "read_count";
        for (String[] p : RANK_PERIODS) {
            if (p[0].equals(String.valueOf(periodId))) {
                field = p[2];
            }
        }
        java.util.List<JsonObject> ranked = new java.util.ArrayList<>();
        for (JsonElement e : books) {
            JsonObject category = find(categories, "id", str(e.getAsJsonObject(), "category_id"));
            if (channelId == 0 || (category != null && intOf(category, "sex") == channelId)) {
                ranked.add(e.getAsJsonObject());
            }
        }
        sortDescending(ranked, field);
        return ok(page(ranked, offset, limit, null));
    }

    /** The category page's channels (boys', girls') with their categories and book counts. */
    private JsonObject categoryChannels() {
        JsonArray channels = new JsonArray();
        for (int sex = 1; sex <= 2; sex++) {
            JsonArray cates = new JsonArray();
            for (JsonElement e : categories) {
                JsonObject category = e.getAsJsonObject();
                if (intOf(category, "sex") == sex) {
                    cates.add(categoryBean(category, 1, 0, sex, "category_id"));
                }
            }
            if (cates.size() > 0) {
                JsonObject channel = new JsonObject();
                channel.addProperty("id", sex);
                channel.addProperty("name", sex == 1 ? "男生" : "女生");
                channel.add("cates", cates);
                channels.add(channel);
            }
        }
        return ok(channels);
    }

    /** The sub-categories of cate1Id, as one channel, for a category book list to pick from. */
    private JsonObject subCategories(int cate1Id) {
        JsonObject parent = find(categories, "id", String.valueOf(cate1Id));
        if (parent == null) {
            return answer(1, "no such category: " + cate1Id, null);
        }
        JsonArray cates = new JsonArray();
        for (JsonElement e : subCategoryData()) {
            if (intOf(e.getAsJsonObject(), "parent_id") == cate1Id) {
                cates.add(categoryBean(e.getAsJsonObject(), 2, cate1Id, intOf(parent, "sex"), "cate2_id"));
            }
        }
        JsonObject channel = new JsonObject();
        channel.addProperty("id", cate1Id);
        channel.addProperty("name", str(parent, "name"));
        channel.add("cates", cates);
        JsonArray data = new JsonArray();
        data.add(channel);
        return ok(data);
    }

    /** A category as the app's CategoryBean, counting the books whose bookField is its id. */
    private JsonObject categoryBean(JsonObject category, int level, int parentId, int channelId, String bookField) {
        JsonObject bean = new JsonObject();
        bean.add("id", category.get("id"));
        bean.add("name", category.get("name"));
        bean.addProperty("level", level);
        bean.addProperty("parent_id", parentId);
        bean.addProperty("channel_id", channelId);
        JsonArray covers = new JsonArray();
        int count = 0;
        for (JsonElement b : books) {
            if (intOf(b.getAsJsonObject(), bookField) == intOf(category, "id")) {
                count++;
                if (covers.size() < 2) {
                    covers.add(str(b.getAsJsonObject(), "cover"));
                }
            }
        }
        bean.add("covers", covers);
        bean.addProperty("book_count", count);
        return bean;
    }

    private static JsonObject categoryOptions() {
        JsonArray sorts = new JsonArray();
        for (String[] sort : CATEGORY_SORTS) {
            JsonObject item = new JsonObject();
            item.addProperty("field", sort[0]);
            item.addProperty("name", sort[1]);
            sorts.add(item);
        }
        JsonArray filters = new JsonArray();
        filters.add(filter("word_count", "字数", "30万以下", "30-50万", "50-100万", "100-200万", "200万以上"));
        filters.add(filter("finish", "进度", "连载", "完结"));
        filters.add(filter("vip", "属性", "免费", "VIP"));
        JsonObject data = new JsonObject();
        data.add("sorts", sorts);
        data.add("filters", filters);
        return data;
    }

    /** A filter whose values are 1, 2, ... for word_count and 0, 1, ... for the others. */
    private static JsonObject filter(String parameter, String name, String... values) {
        JsonArray items = new JsonArray();
        int first = "word_count".equals(parameter) ? 1 : 0;
        for (int i = 0; i < values.length; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("value", first + i);
            item.addProperty("name", values[i]);
            items.add(item);
        }
        JsonObject filter = new JsonObject();
        filter.addProperty("parameter", parameter);
        filter.addProperty("name", name);
        filter.add("items", items);
        return filter;
    }

    /**
     * A page (offset, limit) of the books of category cate1 (0 all) and sub-category cate2 (0 or
     * less all), narrowed by word_count (1-5), finish and vip (-1 any), ordered by sort.
     */
    private JsonObject categoryBooks(Map<String, String> query) {
        int cate1 = intOf(query.get("cate1"), 0);
        int cate2 = intOf(query.get("cate2"), 0);
        int wordCount = intOf(query.get("word_count"), -1);
        int finish = intOf(query.get("finish"), -1);
        int vip = intOf(query.get("vip"), -1);
        java.util.List<JsonObject> matching = new java.util.ArrayList<>();
        for (JsonElement e : books) {
            JsonObject book = e.getAsJsonObject();
            long words = wordsOf(book);
            if ((cate1 <= 0 || intOf(book, "category_id") == cate1)
                    && (cate2 <= 0 || intOf(book, "cate2_id") == cate2)
                    && (wordCount < 1 || wordCount > WORD_RANGES.length
                        || (words >= WORD_RANGES[wordCount - 1][0] && words < WORD_RANGES[wordCount - 1][1]))
                    && (finish < 0 || intOf(book, "finish") == finish)
                    && (vip < 0 || intOf(book, "vip") == vip)) {
                matching.add(book);
            }
        }
        for (String[] sort : CATEGORY_SORTS) {
            if (sort[0].equals(query.get("sort"))) {
                sortDescending(matching, sort[2]);
            }
        }
        return ok(page(matching, Math.max(0, intOf(query.get("offset"), 0)), Math.max(1, intOf(query.get("limit"), 10)), null));
    }

    /** A page of the books whose name or author holds every word of q (split on spaces). */
    private JsonObject searchBooks(String q, int offset, int limit) {
        String[] words = q.trim().split("\\s+");
        if (q.trim().isEmpty()) {
            return answer(2, "empty search word", null);
        }
        java.util.List<JsonObject> matching = new java.util.ArrayList<>();
        for (JsonElement e : books) {
            JsonObject book = e.getAsJsonObject();
            String text = (str(book, "name") + "\n" + str(book, "author")).toLowerCase();
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word.toLowerCase());
            }
            if (all) {
                matching.add(book);
            }
        }
        return ok(page(matching, offset, limit, String.join(" ", words)));
    }

    private JsonObject page(java.util.List<JsonObject> matching, int offset, int limit, String query) {
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(matching.size(), offset + limit); i++) {
            items.add(bookInfo(matching.get(i)));
        }
        JsonObject data = list(items, matching.size(), offset / limit + 1);
        if (query != null) {
            data.addProperty("query", query);
        }
        return data;
    }

    private static void sortDescending(java.util.List<JsonObject> list, String field) {
        list.sort((a, b) -> Double.compare(numberOf(b, field), numberOf(a, field)));
    }

    private static double numberOf(JsonObject o, String key) {
        String value = str(o, key);
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    /** The book's words: its "words" when the data gives them, else its chapters' text length. */
    private long wordsOf(JsonObject book) {
        return book.has("words") ? book.get("words").getAsLong() : bookSummary(book).get("word_count").getAsLong();
    }

    /** A book as the app's BookInfoBean: author, category, state and words as texts. */
    private JsonObject bookInfo(JsonObject book) {
        JsonObject out = bookSummary(book);
        long words = wordsOf(book);
        out.addProperty("word_count", words);
        out.addProperty("author_name", str(book, "author"));
        out.addProperty("cate1_name", str(out, "category_name"));
        out.addProperty("finish_cn", intOf(book, "finish") == 1 ? "完结" : "连载");
        out.addProperty("word_count_cn", words >= 10000 ? (words / 1000) / 10.0 + "万字" : words + "字");
        return out;
    }

    // ---- local push ----

    private static String pushUser(JsonObject user) {
        return user == null ? "guest" : str(user, "id");
    }

    /**
     * The first push of the scene not yet reported back by this user, its books (book_ids, the
     * ones in the data set) and links filled in from books.json; no data when none is left.
     */
    private JsonObject localPush(JsonObject user, String scene) {
        Set<String> done = pushDone.getOrDefault(pushUser(user), new HashSet<>());
        for (JsonElement e : pushes) {
            JsonObject push = e.getAsJsonObject().deepCopy();
            if (!scene.equals(str(push, "scene")) || done.contains(str(push, "push_id"))) {
                continue;
            }
            JsonObject ext = new JsonObject();
            ext.addProperty("push_id", str(push, "push_id"));
            ext.addProperty("push_type", intOf(push, "type"));
            push.add("ext", ext);
            if (push.has("book_id")) {
                push.addProperty("url", bookUrl(intOf(push, "book_id")));
                push.addProperty("jump_url", bookUrl(intOf(push, "book_id")));
                JsonObject book = find(books, "id", str(push, "book_id"));
                push.addProperty("cover", book == null ? "" : coverOf(book));
            }
            if (push.has("book_ids")) {
                JsonArray items = new JsonArray();
                for (JsonElement id : push.getAsJsonArray("book_ids")) {
                    JsonObject book = find(books, "id", id.getAsString());
                    if (book != null) {
                        JsonObject info = new JsonObject();
                        info.addProperty("book_id", book.get("id").getAsInt());
                        info.addProperty("name", str(book, "name"));
                        info.addProperty("icon", coverOf(book));
                        info.addProperty("url", bookUrl(book.get("id").getAsInt()));
                        items.add(info);
                    }
                }
                push.add("books", items);
            }
            return ok(push);
        }
        return ok(null);
    }

    private static String bookUrl(int bookId) {
        return "wkwnreader://app/go/bookdetail?bookid=" + bookId;
    }

    private String coverOf(JsonObject book) {
        return str(book, "cover").isEmpty() ? getUrl() + "cover/" + str(book, "id") + ".png" : str(book, "cover");
    }

    // ---- downloads ----

    /** Serves the files of the data set's files/ folder (app packages, videos) as they are; 404 for others. */
    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(new File(dataDir, "files"), new File(exchange.getRequestURI().getPath()).getName());
        byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- VIP list tabs (second round) ----

    /** The VIP list page's tabs: the book store's channels, the first one selected (status 1). */
    private JsonObject vipTabs() {
        JsonArray tabs = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("channels")) {
            JsonObject tab = new JsonObject();
            tab.addProperty("key", str(e.getAsJsonObject(), "key"));
            tab.addProperty("name", str(e.getAsJsonObject(), "name"));
            tab.addProperty("icon", "");
            tab.addProperty("status", tabs.size() == 0 ? 1 : 0);
            tabs.add(tab);
        }
        JsonObject data = new JsonObject();
        data.add("channel_list", tabs);
        return ok(data);
    }

    // ---- about ----

    /** The contact details and latest version of about.json. */
    private JsonObject aboutData() {
        try {
            return read("about.json").getAsJsonObject();
        } catch (IOException e) {
            return new JsonObject();
        }
    }

    /** The newer version's download when the data set names one above the app's version code; else an empty url. */
    private JsonObject version(int versionCode) {
        JsonObject latest = aboutData().getAsJsonObject("latest_version");
        JsonObject data = new JsonObject();
        boolean newer = intOf(str(latest, "version_code"), 0) > versionCode;
        data.addProperty("url", newer ? getUrl() + "files/" + str(latest, "file") : "");
        data.addProperty("info", newer ? str(latest, "info") : "");
        data.addProperty("md5", newer ? str(latest, "md5") : "");
        return ok(data);
    }

    // ---- reward rank ----

    /** The book's rewarders (stubs/backend-data/rewards.json), by the sum of their rewards, most first. */
    private JsonArray rewardRank(int bookId) {
        final java.util.Map<String, Integer> sums = new java.util.LinkedHashMap<>();
        java.util.Map<String, JsonObject> users = new java.util.HashMap<>();
        try {
            for (JsonElement e : readArray("rewards.json")) {
                JsonObject reward = e.getAsJsonObject();
                if (intOf(reward, "book_id") == bookId) {
                    sums.merge(str(reward, "nickname"), intOf(reward, "amount"), Integer::sum);
                    users.put(str(reward, "nickname"), reward);
                }
            }
        } catch (IOException e) {
            return new JsonArray();
        }
        java.util.List<String> names = new java.util.ArrayList<>(sums.keySet());
        names.sort((a, b) -> sums.get(b) - sums.get(a));
        JsonArray rank = new JsonArray();
        for (String name : names) {
            JsonObject user = new JsonObject();
            user.addProperty("nickname", name);
            user.add("avatar", users.get(name).get("avatar"));
            rank.add(user);
        }
        return rank;
    }

    // ---- reader cover page ----

    /**
     * The book's detail as the reader's cover page reads it: the score is the mean rating of its
     * comments out of 10, and its newest comments (two at most) come with their count.
     */
    private JsonObject readDetail(int bookId) {
        JsonObject detail = bookDetail(bookId);
        if (intOf(detail, "code") != 0) {
            return detail;
        }
        JsonObject data = detail.getAsJsonObject("data");
        data.addProperty("word_count_cn", intOf(data, "word_count") + "字");
        data.addProperty("book_read_cn", String.valueOf(intOf(data, "read_count")));
        data.addProperty("book_read_cn_title", "人在读");
        JsonArray all = comments(bookId, 0, Integer.MAX_VALUE).getAsJsonObject("data").getAsJsonArray("items");
        JsonArray info = new JsonArray();
        int stars = 0;
        for (JsonElement e : all) {
            JsonObject comment = e.getAsJsonObject();
            stars += intOf(comment, "rating");
            if (info.size() < 2) {
                JsonObject item = new JsonObject();
                item.addProperty("user_name", str(comment.getAsJsonObject("user"), "nickname"));
                item.addProperty("avatar", str(comment.getAsJsonObject("user"), "avatar"));
                item.addProperty("comment_content", str(comment, "content"));
                item.addProperty("create_cn", str(comment, "time"));
                info.add(item);
            }
        }
        if (all.size() > 0) {
            data.addProperty("book_score_cn", String.format(java.util.Locale.US, "%.1f", stars * 2.0 / all.size()));
            data.addProperty("book_score_cn_title", "评分");
            data.addProperty("book_score_cn_suffix", "分");
        }
        data.add("comment_info", info);
        data.addProperty("comment_count", all.size());
        return detail;
    }

    // ---- charge activities and discount order ----

    private JsonObject chargeActivities;

    private JsonObject chargeActivitiesData() {
        if (chargeActivities == null) {
            try {
                chargeActivities = read("charge_activities.json").getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("charge_activities.json", e);
            }
        }
        return chargeActivities;
    }

    /**
     * The charge activities page: its title, subtitle and offers; an offer the user has paid an
     * order for (one carrying its pay_params) is taken (status 1), the others open (status 0).
     */
    private JsonObject chargeActivities(JsonObject user) {
        JsonObject data = chargeActivitiesData().deepCopy();
        data.remove("discount_order");
        for (JsonElement e : data.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            int status = 0;
            for (JsonObject order : orders.values()) {
                if (str(order, "user_id").equals(str(user, "id")) && intOf(order, "state") == 2
                        && str(order, "url").endsWith("?" + str(item, "pay_params"))) {
                    status = 1;
                }
            }
            item.addProperty("status", status);
        }
        return ok(data);
    }

    /**
     * The discount for paying again the user's order left unpaid: a charge gets give_percent of
     * its points more (discount_type 1), a VIP order the rate off its price (discount_type 2). A
     * paid order has none (101039).
     */
    private JsonObject discountOrder(JsonObject user, String orderId) {
        JsonObject order = orderId == null ? null : orders.get(orderId);
        if (order == null || !str(user, "id").equals(str(order, "user_id"))) {
            return answer(1, "no such order: " + orderId, null);
        }
        if (intOf(order, "state") == 2) {
            return answer(101039, "订单已支付", null);
        }
        JsonObject conf = chargeActivitiesData().getAsJsonObject("discount_order");
        boolean vip = intOf(order, "vip_item") != 0;
        int amount = intOf(order, "amount");
        JsonObject data = new JsonObject();
        data.addProperty("discount_type", vip ? 2 : 1);
        data.addProperty("amount", amount / 100.0);
        data.addProperty("point", intOf(order, "points"));
        data.addProperty("give_point", intOf(order, "points") * intOf(conf, "give_percent") / 100);
        data.addProperty("rate", intOf(conf, "rate"));
        data.addProperty("rate_amount", amount * intOf(conf, "rate") / 100 / 100.0);
        data.addProperty("count_down_time", intOf(conf, "count_down_time"));
        data.addProperty("buy_vip", vip ? 1 : 0);
        return ok(data);
    }
    // ---- free page, pickup list (third round, s2) ----

    /**
     * limit blocks of the free page of channel (1 boys, 2 girls; free_page.json) from offset on,
     * each with its first 6 books in its own style; ids the data set has no book for are left out.
     */
    private JsonObject freePage(String channel, int offset, int limit) {
        JsonObject page;
        try {
            page = read("free_page.json").getAsJsonObject();
        } catch (IOException e) {
            return answer(1, e.toString(), null);
        }
        JsonArray keys = page.getAsJsonObject("channels").getAsJsonArray(channel);
        if (keys == null) {
            return answer(1, "no such channel: " + channel, null);
        }
        JsonArray items = new JsonArray();
        for (int i = Math.max(0, offset); i < Math.min(keys.size(), offset + limit); i++) {
            JsonObject block = find(page.getAsJsonArray("blocks"), "tab_key", keys.get(i).getAsString());
            JsonObject model = blockModel(block, block.getAsJsonArray("books"), 0, 6);
            model.add("view_style", block.get("style"));
            items.add(model);
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return ok(data);
    }

    /** The channels of pickup.json that offer a book to a user of userLevel (books of a level up to it). */
    private JsonObject pickupChannels(int userLevel) {
        JsonArray channels = new JsonArray();
        for (JsonElement e : pickupData().getAsJsonArray("channels")) {
            if (pickupIds(e.getAsJsonObject(), userLevel).size() > 0) {
                JsonObject channel = new JsonObject();
                channel.add("id", e.getAsJsonObject().get("id"));
                channel.add("name", e.getAsJsonObject().get("name"));
                channels.add(channel);
            }
        }
        JsonObject data = new JsonObject();
        data.add("channel_items", channels);
        return ok(data);
    }

    /** limit books of pickup channel channelId offered at userLevel, from offset on. */
    private JsonObject pickupBooks(int channelId, int userLevel, int offset, int limit) {
        JsonObject channel = find(pickupData().getAsJsonArray("channels"), "id", String.valueOf(channelId));
        if (channel == null) {
            return answer(1, "no such channel: " + channelId, null);
        }
        JsonObject data = new JsonObject();
        data.add("items", storeBooks(pickupIds(channel, userLevel), offset, limit));
        return ok(data);
    }

    private JsonArray pickupIds(JsonObject channel, int userLevel) {
        JsonArray ids = new JsonArray();
        for (JsonElement e : channel.getAsJsonArray("books")) {
            if (intOf(e.getAsJsonObject(), "level") <= userLevel && find(books, "id", str(e.getAsJsonObject(), "id")) != null) {
                ids.add(e.getAsJsonObject().get("id"));
            }
        }
        return ids;
    }

    private JsonObject pickupData() {
        try {
            return read("pickup.json").getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- account tab ----

    /**
     * The user (as /v1/user/info) with what the account tab shows: the phone number with its middle
     * hidden, how many of the user's messages the message list has not served yet, and whether the
     * sex choice is offered (unless the user's data turns it off).
     */
    private JsonObject accountInfo(JsonObject user) {
        JsonObject data = publicUser(user);
        String mobile = str(user, "mobile");
        if (mobile.length() >= 7) {
            data.addProperty("mobile_simple_code", mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4));
        }
        data.addProperty("set_sex_show", user.has("set_sex_show") ? intOf(user, "set_sex_show") : 1);
        int count = 0;
        try {
            for (JsonElement e : allMessages()) {
                if (str(e.getAsJsonObject(), "user_id").equals(str(user, "id"))
                        && !readMessages.contains(str(e.getAsJsonObject(), "id"))) {
                    count++;
                }
            }
        } catch (IOException e) {
            return answer(500, "no messages data: " + e, null);
        }
        data.addProperty("message_count", count);
        data.add("earn_online_info", earnOnlineInfo(user));
        return ok(data);
    }

    // ---- settings, fast pay, sign-out and carrier sign-in ----

    /** The pay ways each user has fast pay open for (user id to pay ways), read from fast_pay.json. */
    private Map<String, java.util.Set<String>> fastPayOpen;
    private JsonArray fastPayWays;
    private int fastPayOrders;

    private java.util.Set<String> fastPayOf(JsonObject user) {
        if (fastPayOpen == null) {
            fastPayOpen = new HashMap<>();
            try {
                JsonObject data = read("fast_pay.json").getAsJsonObject();
                fastPayWays = data.getAsJsonArray("pay_ways");
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("open").entrySet()) {
                    java.util.Set<String> ways = new java.util.HashSet<>();
                    e.getValue().getAsJsonArray().forEach(way -> ways.add(way.getAsString()));
                    fastPayOpen.put(e.getKey(), ways);
                }
            } catch (IOException e) {
                fastPayWays = new JsonArray();
            }
        }
        return fastPayOpen.computeIfAbsent(str(user, "id"), k -> new java.util.HashSet<>());
    }

    private JsonObject fastPayList(JsonObject user) {
        java.util.Set<String> open = fastPayOf(user);
        JsonArray items = new JsonArray();
        for (JsonElement e : fastPayWays) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("status", open.contains(str(item, "pay_way")) ? 1 : 0);
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return ok(data);
    }

    /**
     * An open pay way is closed at once (type 0 with its new status); a closed one needs the
     * user to sign with the pay way first: a signing order (type 1) the pay way's app opens.
     */
    private JsonObject fastPayInfo(JsonObject user, String payWay) {
        java.util.Set<String> open = fastPayOf(user);
        if (find(fastPayWays, "pay_way", payWay) == null) {
            return answer(1, "不支持的支付方式", null);
        }
        JsonObject info = new JsonObject();
        if (open.remove(payWay)) {
            info.addProperty("type", 0);
        } else {
            String orderId = "fp" + (++fastPayOrders);
            info.addProperty("type", 1);
            info.addProperty("order_id", orderId);
            info.addProperty("business_type", "12");
            info.addProperty("query", "alipay".equals(payWay)
                    ? "alipays://platformapi/startapp?appId=60000157&order_id=" + orderId : "order_id=" + orderId);
        }
        info.addProperty("status", open.contains(payWay) ? 1 : 0);
        JsonObject data = new JsonObject();
        data.add(payWay + "_info", info);
        return ok(data);
    }

    /** Fast pay is on only once the pay way's app signed; the stand-in pay apps never sign. */
    private JsonObject fastPayStatus(JsonObject user, String payWay) {
        JsonObject data = new JsonObject();
        data.addProperty("status", fastPayOf(user).contains(payWay) ? 1 : 0);
        return ok(data);
    }

    /** Signing out: the device goes on with a new guest account; the signed-out one keeps its phone. */
    private JsonObject logout() {
        JsonObject guest = register();
        JsonObject data = new JsonObject();
        data.addProperty("id", str(guest, "id"));
        data.addProperty("token", str(guest, "token"));
        data.addProperty("device_id", str(guest, "device_id"));
        data.add("user", publicUser(guest));
        return ok(data);
    }

    private JsonObject saveMobile(JsonObject user, String maskPhone) {
        if (maskPhone.isEmpty()) {
            return answer(1, "手机号为空", null);
        }
        user.addProperty("mask_mobile", maskPhone);
        JsonObject data = new JsonObject();
        data.addProperty("mask_code", maskPhone);
        return ok(data);
    }

    /** The carrier vouches for the phone's number: an auth code for it, as a texted code gives. */
    private JsonObject oneKeyLogin(String countryCode, String phone) {
        if (!validPhone(countryCode, phone)) {
            return answer(1, "手机号格式不正确", null);
        }
        String authCode = UUID.randomUUID().toString().replace("-", "");
        authCodes.put(authCode, "+" + countryCode + " " + phone);
        JsonObject data = new JsonObject();
        data.addProperty("auth_code", authCode);
        return ok(data);
    }

    /** The carrier sign-in setting handed out with the authorization (mobile_auto.json). */
    private JsonElement mobileAutoConfig() {
        try {
            return read("mobile_auto.json");
        } catch (IOException e) {
            return null;
        }
    }

    // ---- book store feed (third round, s1) ----

    /**
     * limit sections (NewBookStoreListRespBean.DataBean) of a store channel's feed from offset on,
     * one per block: banners as a banner section (view type 1); a cover-row block (style 2) as
     * book cells (3), any other as book rows (4), each with its first 8 books, of which the feed
     * shows count at a time with a "change" button when it holds more.
     */
    private JsonObject feedPage(String channelKey, int offset, int limit) {
        JsonArray channels = store.getAsJsonArray("channels");
        JsonObject channel = channelKey.isEmpty() ? channels.get(0).getAsJsonObject() : find(channels, "key", channelKey);
        if (channel == null) {
            return answer(1, "no such channel: " + channelKey, null);
        }
        JsonArray keys = new JsonArray();
        for (JsonElement key : channel.getAsJsonArray("blocks")) {
            // the store tab's menu row (style 100) is no section of the feed
            if (intOf(find(store.getAsJsonArray("blocks"), "tab_key", key.getAsString()), "style") != 100) {
                keys.add(key);
            }
        }
        JsonArray sections = new JsonArray();
        for (int i = Math.max(0, offset); i < Math.min(keys.size(), offset + limit); i++) {
            JsonObject block = find(store.getAsJsonArray("blocks"), "tab_key", keys.get(i).getAsString());
            JsonObject section = new JsonObject();
            section.add("title", block.get("name"));
            section.add("section_key", block.get("tab_key"));
            if (block.has("banners")) {
                section.addProperty("view_type", 1);
                section.add("banners", block.get("banners"));
                sections.add(section);
                continue;
            }
            boolean cells = block.has("style") && intOf(block, "style") == 2;
            int count = cells ? 4 : 3;
            JsonArray ids = block.getAsJsonArray("books");
            JsonArray list = new JsonArray();
            for (JsonElement book : storeBooks(ids, 0, 8)) {
                JsonObject b = book.getAsJsonObject();
                b.add("word_count", bookSummary(find(books, "id", b.get("id").getAsString())).get("word_count"));
                JsonObject entry = new JsonObject();
                entry.add("book", b);
                list.add(entry);
            }
            section.addProperty("view_type", cells ? 3 : 4);
            section.addProperty("count", count);
            section.addProperty("has_more_btn", ids.size() > list.size() || ids.size() > count ? 1 : 0);
            section.addProperty("has_more_btn_text", "更多");
            section.addProperty("has_refresh_btn", list.size() > count ? 1 : 0);
            section.addProperty("has_refresh_btn_text", "换一换");
            section.addProperty("jump_kind", "list");
            section.add("review_route", block.get("route"));
            section.add("list", list);
            sections.add(section);
        }
        return ok(sections);
    }

    // ---- profile nicknames, book reviews and the detail's comments (issue 23) ----

    /** The nicknames offered (nicknames.json), read on first use; per user id, how many were offered. */
    private JsonArray nicknames;
    private final Map<String, Integer> nicknameOffers = new HashMap<>();

    private JsonArray nicknameData() {
        if (nicknames == null) {
            try {
                nicknames = readArray("nicknames.json");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return nicknames;
    }

    /**
     * The next nickname of the data set for this user (another on each call), not the one the user
     * has; it is the user's name at once (the page shows it as the user's; "重置" sets the old one back).
     */
    private JsonObject randomNickname(JsonObject user) {
        JsonArray names = nicknameData();
        for (int tries = 0; tries < names.size(); tries++) {
            int offered = nicknameOffers.merge(str(user, "id"), 1, Integer::sum) - 1;
            JsonObject name = names.get(offered % names.size()).getAsJsonObject();
            if (!str(name, "name").equals(str(user, "nickname"))) {
                user.add("nickname", name.get("name"));
                return ok(name.deepCopy());
            }
        }
        return answer(1, "no nickname to offer", null);
    }

    /** Sets the user's nickname back to the name sent, or with none to the user's default name. */
    private JsonObject resetNickname(JsonObject user, String nickname) {
        user.addProperty("nickname", nickname.trim().isEmpty() ? "书友" + str(user, "id") : nickname.trim());
        JsonObject data = new JsonObject();
        data.addProperty("id", "");
        data.addProperty("group_id", "");
        data.add("name", user.get("nickname"));
        return ok(data);
    }

    /** Keeps the offered nickname (by its id and group) and, when changed, the avatar the user ended up with. */
    private JsonObject reportUserInfo(JsonObject user, JsonObject body) {
        JsonObject name = find(nicknameData(), "id", str(body, "nickname_id"));
        if (name != null && str(name, "group_id").equals(str(body, "nickname_group_id"))) {
            user.add("nickname", name.get("name"));
        }
        JsonObject avatar = find(avatars(), "id", str(body, "avatar_id"));
        if (intOf(body, "avatar_changed") == 1 && avatar != null) {
            user.add("avatar", avatar.get("url"));
        }
        return ok(publicUser(user));
    }

    /** limit reviews of the book from offset on, newest first, as the review page reads them. */
    private JsonObject reviews(int bookId, int offset, int limit) {
        JsonObject book = find(books, "id", String.valueOf(bookId));
        if (book == null) {
            return answer(1, "no such book: " + bookId, null);
        }
        JsonObject page = comments(bookId, offset, limit).getAsJsonObject("data");
        JsonArray items = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("items")) {
            JsonObject item = commentAs(e.getAsJsonObject(), "user_name", "comment_content");
            item.add("create_cn", e.getAsJsonObject().get("time"));
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("book_name", book.get("name"));
        data.addProperty("comment_count_cn", page.get("total").getAsString());
        data.add("items", items);
        return ok(data);
    }

    /** The detail's three newest comments with the count, and the other books recommended with it. */
    private void detailCommentsAndFavorites(JsonObject data, int bookId) {
        JsonObject page = comments(bookId, 0, 3).getAsJsonObject("data");
        JsonArray list = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("items")) {
            list.add(commentAs(e.getAsJsonObject(), "nickname", "content"));
        }
        data.add("comment_list", list);
        data.addProperty("comment_count_v2_cn", page.get("total").getAsString());
        JsonObject favorite = new JsonObject();
        favorite.add("list", recommendBooks(bookId, false, 0, 6).getAsJsonObject("data").get("items"));
        data.add("tab_favorite", favorite);
    }

    /** A comment's author (name and avatar) and text under the names a page reads. */
    private static JsonObject commentAs(JsonObject comment, String nameKey, String contentKey) {
        JsonObject item = new JsonObject();
        item.add(nameKey, comment.getAsJsonObject("user").get("nickname"));
        item.add("avatar", comment.getAsJsonObject("user").get("avatar"));
        item.add(contentKey, comment.get("content"));
        return item;
    }

    /** The account tab's coins and cash: the user's earnings; cash above 0 can be taken out. */
    private JsonObject earnOnlineInfo(JsonObject user) {
        JsonObject earn = earnings(user);
        JsonObject info = new JsonObject();
        info.addProperty("online_coin", intOf(earn, "online_coin"));
        info.addProperty("online_amount", intOf(earn, "online_amount"));
        info.addProperty("can_cash_out", intOf(earn, "online_amount") > 0 ? 1 : 0);
        return info;
    }
}
