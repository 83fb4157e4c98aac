package com.misavio.bfsy.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's backend server, which cannot be had. One in-process HTTP server on the
 * loopback address, port 80 and, with the certificate the build makes for every placeholder host,
 * port 443. src/test/hosts points every placeholder host at this machine, and the same path stands
 * under several hosts, so requests are routed by path alone. Answers come from an in-memory store
 * loaded from seed.json (each top-level array is a collection): {"status":1,"data":...} on success,
 * {"error":...,"error_description":...} with a 4xx status otherwise. /images/* is a placeholder
 * PNG, /files/*.apk the package of the game (or app version) that links to it (made by aapt).
 *
 * Start it with {@link #start()}: it runs once per JVM. Robolectric loads this class again in each
 * sandbox, so the running instance is kept in the System properties, which every class loader shares.
 */
public class Backend {

    private static final String KEY = "bfsy.backend";
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2"
            + "AAAAFklEQVR42mPwmvCIJMQwqmFUw/DVAABy2bwQ2TJ7BgAAAABJRU5ErkJggg==");

    /** Starts the server unless it already runs in this JVM. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(KEY) == null) {
                try {
                    System.getProperties().put(KEY, new Backend());
                } catch (Exception e) {
                    throw new IllegalStateException("the backend did not start", e);
                }
            }
        }
    }

    public static void stop() {
        call("close");
        System.getProperties().remove(KEY);
    }

    /** Puts the store back to the seed data. */
    public static void reset() {
        call("load");
    }

    /** A field of the first stored row whose keyField is key ("" when none): what the store holds, for tests. */
    public static String field(String table, String keyField, String key, String field) {
        return (String) call("lookup", table, keyField, key, field);
    }

    /** Empties a collection, for tests of empty lists. */
    public static void clear(String table) {
        call("empty", table);
    }

    public synchronized void empty(String table) {
        rows(table).clear();
    }

    /** Adds a row (JSON text) to a collection, for tests of rows the seed lacks. */
    public static void add(String table, String row) {
        call("insert", table, row);
    }

    public synchronized void insert(String table, String row) {
        store.computeIfAbsent(table, t -> new ArrayList<>()).add(JsonParser.parseString(row).getAsJsonObject());
    }

    /** Whether the last request to path came over TLS, for tests of what travels in the clear. */
    public static boolean overTls(String path) {
        return Boolean.TRUE.equals(call("secure", path));
    }

    public Boolean secure(String path) {
        return tls.get(path);
    }

    /** The running instance may belong to another sandbox's class loader: reach it by reflection. */
    private static Object call(String method, String... args) {
        Object running = System.getProperties().get(KEY);
        if (running != null) {
            try {
                Class<?>[] types = new Class<?>[args.length];
                Arrays.fill(types, String.class);
                return running.getClass().getMethod(method, types).invoke(running, (Object[]) args);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    interface Route {
        JsonElement answer(Map<String, String> p);
    }

    /** A route whose answer is the whole body: JSON as it is, or a page (a JSON string) as HTML. */
    interface Whole extends Route {
    }

    static class Fail extends RuntimeException {
        final int status;
        final String error;
        /** Sent as the answer's data beside the error, when set. */
        JsonElement data;

        Fail(int status, String error, String description) {
            super(description);
            this.status = status;
            this.error = error;
        }
    }

    /** The store's seed files: each top-level array of each file is a collection. */
    private static final String[] SEEDS = {"seed.json", "accounts.json", "mypage.json", "pay.json", "detail.json", "home.json", "groups.json", "old.json", "coupons.json", "trade.json"};

    private final Map<String, List<JsonObject>> store = new HashMap<>();
    private final Map<String, Boolean> tls = new ConcurrentHashMap<>();
    /** Routes by path; each area of the app adds its own in a class of its own (see its constructor call below). */
    final Map<String, Route> routes = new HashMap<>();
    /** Routes whose JSON answers also say "error":"success" at the top, as the group-buy screens check. */
    final Set<String> saySuccess = new HashSet<>();
    /** Uploaded files by the path they are served under (/images/uploads/...). */
    final Map<String, byte[]> files = new HashMap<>();
    private final HttpServer http;
    private final HttpsServer https;

    private Backend() throws Exception {
        load();
        routes.put("/api/clients/v2", this::games);
        routes.put("/api/screen", this::banners);
        routes.put("/v2/devices/active", this::activate);
        // each further area of the app: a class of its own in this package, whose constructor puts
        // its routes (and its seed file in SEEDS), started here
        new Accounts(this);
        new MyPage(this);
        new Detail(this);
        new PayArea(this);
        new OldScreens(this);
        new Home(this);
        new Trade(this);
        new Groups(this);
        new Coupons(this);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", this::handle);
            server.start();
        }
    }

    /** The key is in the test JVM's trust store (made by the build, named in surefire's argLine). */
    private static SSLContext tls() throws Exception {
        String file = Objects.requireNonNull(System.getProperty("javax.net.ssl.trustStore"),
                "javax.net.ssl.trustStore is unset: run the tests through Maven");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        // Robolectric installs Conscrypt as the first security provider; the JDK's own TLS engine
        // then fails to initialise (its EC groups meet Conscrypt's EC parameters), so take Conscrypt's.
        SSLContext context = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        context.createSSLEngine(); // the JDK's engine initialises now, while no Conscrypt stands before it
        return context;
    }

    public synchronized void load() {
        store.clear();
        files.clear();
        for (String file : SEEDS) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                    Backend.class.getResourceAsStream(file), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
                if (store.put(table.getKey(), rows) != null) {
                    throw new IllegalStateException("collection " + table.getKey() + " is in two seed files");
                }
            }
        }
    }

    public void close() {
        http.stop(0);
        https.stop(0);
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        tls.put(path, x instanceof HttpsExchange);
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] body;
        try {
            if (path.contains("/images/")) {
                type = "image/png";
                body = files.getOrDefault(path, PNG);
            } else if (path.startsWith("/files/")) {
                body = apk(path);
                type = "application/vnd.android.package-archive";
            } else {
                Route route = routes.get(path);
                if (route == null) {
                    throw new Fail(404, "not_found", "无此接口: " + path);
                }
                Map<String, String> p = params(x.getRequestURI().getRawQuery(), new HashMap<String, String>());
                String form = x.getRequestHeaders().getFirst("Content-Type");
                if (form != null && form.startsWith("multipart/form-data")) {
                    multipart(read(x.getRequestBody()), form.substring(form.indexOf("boundary=") + 9), p);
                } else {
                    params(new String(read(x.getRequestBody()), StandardCharsets.UTF_8), p);
                }
                JsonElement data;
                synchronized (this) {
                    data = route.answer(p);
                }
                if (route instanceof Whole) {
                    type = data.isJsonPrimitive() ? "text/html; charset=utf-8" : type;
                    body = (data.isJsonPrimitive() ? data.getAsString() : data.toString()).getBytes(StandardCharsets.UTF_8);
                } else {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("status", 1);
                    if (saySuccess.contains(path)) {
                        answer.addProperty("error", "success");
                    }
                    answer.add("data", data);
                    body = answer.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Fail f) {
            JsonObject error = new JsonObject();
            error.addProperty("error", f.error);
            error.addProperty("error_description", f.getMessage());
            if (f.data != null) {
                error.add("data", f.data);
            }
            status = f.status;
            body = error.toString().getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    /**
     * The package of the game (or app version) whose down_url is this path: a minimal APK that
     * Debian's aapt makes from a one-line manifest, named by the row's packagename and versioncode.
     */
    private synchronized byte[] apk(String path) throws IOException {
        if (files.containsKey(path)) {
            return files.get(path);
        }
        JsonObject row = null;
        for (String table : new String[] {"games", "versions"}) {
            for (JsonObject r : rows(table)) {
                row = text(r, "down_url").endsWith(path) ? r : row;
            }
        }
        if (row == null) {
            throw new Fail(404, "not_found", "无此文件: " + path);
        }
        Path dir = Files.createTempDirectory("apk"), manifest = dir.resolve("AndroidManifest.xml"), apk = dir.resolve("game.apk");
        Files.write(manifest, "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"game.apk\"/>"
                .getBytes(StandardCharsets.UTF_8));
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.toString(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "--rename-manifest-package", text(row, "packagename"),
                "--version-code", text(row, "versioncode"), "-F", apk.toString()).inheritIO().start();
        try {
            if (aapt.waitFor() != 0) {
                throw new IOException("aapt could not make " + path);
            }
            files.put(path, Files.readAllBytes(apk));
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            for (Path f : new Path[] {manifest, apk, dir}) {
                Files.deleteIfExists(f);
            }
        }
        return files.get(path);
    }

    private static Map<String, String> params(String form, Map<String, String> into) throws IOException {
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return into;
    }

    /** Text parts become parameters; a file part is kept in files and its parameter is the path it is served under. */
    private synchronized void multipart(byte[] body, String boundary, Map<String, String> into) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (head < 0 || !name.find()) {
                continue;
            }
            String value = part.substring(head + 4, part.length() - 2);
            if (name.group(3) != null) {
                String path = "/images/uploads/" + (files.size() + 1) + "-" + name.group(3);
                files.put(path, value.getBytes(StandardCharsets.ISO_8859_1));
                value = path;
            } else {
                value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            // repeated fields (images[]) keep every value, comma-separated
            into.merge(name.group(1), value, (a, v) -> name.group(1).endsWith("[]") ? a + "," + v : v);
        }
    }

    public synchronized String lookup(String table, String keyField, String key, String field) {
        for (JsonObject row : rows(table)) {
            if (key.equals(text(row, keyField))) {
                return text(row, field);
            }
        }
        return "";
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- store and request helpers

    List<JsonObject> rows(String table) {
        List<JsonObject> rows = store.get(table);
        return rows != null ? rows : Collections.<JsonObject>emptyList();
    }

    JsonObject find(String table, String field, String value, String missing) {
        for (JsonObject row : rows(table)) {
            if (value.equals(text(row, field))) {
                return row;
            }
        }
        throw new Fail(404, "not_found", missing);
    }

    static String text(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The stored user whose access_token the request sends, or null. */
    JsonObject tokenUser(Map<String, String> p) {
        for (JsonObject u : rows("users")) {
            if (has(p, "access_token") && p.get("access_token").equals(text(u, "token"))) {
                return u;
            }
        }
        return null;
    }

    /** The signed-in user: no access_token sent, 401; one that is no longer issued has expired (410, as WKHttp reads it). */
    JsonObject signedUser(Map<String, String> p) {
        if (!has(p, "access_token")) {
            throw new Fail(401, "invalid_token", "请先登录");
        }
        JsonObject u = tokenUser(p);
        if (u == null) {
            throw new Fail(410, "token_expired", "登录已过期, 请重新登录");
        }
        return u;
    }

    static boolean has(Map<String, String> p, String name) {
        return p.get(name) != null && !p.get(name).isEmpty();
    }

    static String need(Map<String, String> p, String name) {
        if (!has(p, name)) {
            throw new Fail(400, "invalid_request", "缺少参数: " + name);
        }
        return p.get(name);
    }

    static int number(Map<String, String> p, String name, int otherwise) {
        try {
            return has(p, name) ? Integer.parseInt(p.get(name)) : otherwise;
        } catch (NumberFormatException e) {
            throw new Fail(400, "invalid_request", "参数不是数字: " + name);
        }
    }

    static boolean contains(JsonElement array, String value) {
        for (JsonElement e : array.getAsJsonArray()) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** One page of rows by page/items; pagination.total is the page count, as the app reads it. */
    static JsonObject page(List<JsonObject> rows, Map<String, String> p, String key) {
        int items = Math.max(1, number(p, "items", 10));
        int current = Math.max(1, number(p, "page", 1));
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total", (int) ((rows.size() + (long) items - 1) / items));
        pagination.addProperty("count", rows.size());
        pagination.addProperty("items", items);
        pagination.addProperty("current", current);
        JsonArray list = new JsonArray();
        for (long i = (current - 1L) * items; i < rows.size() && i < (long) current * items; i++) {
            list.add(rows.get((int) i));
        }
        JsonObject answer = new JsonObject();
        answer.add("pagination", pagination);
        answer.add(key, list);
        return answer;
    }

    // ---- endpoints

    /** A game as the lists and the detail screens read it: the stored fields plus the names they use for its id and icon. */
    static JsonObject view(JsonObject game) {
        JsonObject v = game.deepCopy();
        v.addProperty("client_id", text(game, "id"));
        v.addProperty("type", 1);
        v.addProperty("type_id", text(game, "id"));
        v.addProperty("titlepic", text(game, "title_pic"));
        JsonObject labels = new JsonObject();
        labels.add("title", game.get("tags"));
        v.add("labels", labels);
        return v;
    }

    /**
     * Games filtered by keyword (name or brief), genre, character (a tag), special_id, bt and
     * discount=true (below 10), in id order, or most downloaded first for type=hot, newest for
     * type=new, paged. Without page and keyword: the plain array of the most downloaded games (the
     * search screen's hot grid).
     */
    private JsonElement games(Map<String, String> p) {
        List<JsonObject> found = new ArrayList<>();
        String keyword = p.get("keyword");
        for (JsonObject g : rows("games")) {
            if ((has(p, "keyword") && !text(g, "name").contains(keyword) && !text(g, "keyword").contains(keyword))
                    || (has(p, "genre") && !text(g, "gener").equals(p.get("genre")))
                    || (has(p, "character") && !contains(g.get("tags"), p.get("character")))
                    || (has(p, "special_id") && !contains(g.get("specials"), p.get("special_id")))
                    || (has(p, "bt") && !text(g, "bt").equals(p.get("bt")))
                    || ("true".equals(p.get("discount")) && Float.parseFloat(text(g, "discount")) >= 10)) {
                continue;
            }
            found.add(view(g));
        }
        boolean hotGrid = !has(p, "page") && !has(p, "keyword");
        if (hotGrid || "hot".equals(p.get("type"))) {
            found.sort((a, b) -> Integer.parseInt(text(b, "downtotal")) - Integer.parseInt(text(a, "downtotal")));
        } else if ("new".equals(p.get("type"))) {
            Collections.reverse(found);
        }
        if (hotGrid) {
            JsonArray hot = new JsonArray();
            found.forEach(hot::add);
            return hot;
        }
        return page(found, p, "datainfo");
    }

    /** The banners of one type (1 launch ad, 2 home page, 3 welfare page) and, when sent, place. */
    private JsonElement banners(Map<String, String> p) {
        JsonArray found = new JsonArray();
        for (JsonObject b : rows("banners")) {
            if ((!has(p, "type") || text(b, "type").equals(p.get("type")))
                    && (!has(p, "place") || text(b, "place").equals(p.get("place")))) {
                found.add(b);
            }
        }
        return found;
    }

    /** Records a device's first start for a client; a device already recorded keeps its first time. */
    private JsonElement activate(Map<String, String> p) {
        String client = need(p, "client_id");
        String imei = need(p, "imei");
        for (JsonObject d : rows("devices")) {
            if (text(d, "client_id").equals(client) && text(d, "imei").equals(imei)) {
                return d;
            }
        }
        JsonObject device = new JsonObject();
        device.addProperty("client_id", client);
        device.addProperty("imei", imei);
        device.addProperty("agent_id", p.get("agent_id"));
        device.addProperty("active_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        rows("devices").add(device);
        return device;
    }
}
