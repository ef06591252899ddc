// Stand-in for the patient app's backend (which cannot be had): an in-memory server for tests and for running the app here.
package com.belvalin.hs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves every path the app calls under /fusCN/ (whatever the Host), plus the Qiniu form upload (POST /) and
 * the uploaded files (GET /files/&lt;key&gt;). JSON answers are HTTP 200 with the app's envelope {code, msg, data}.
 * Paths are added with {@link #route(String, Handler)}: "METHOD /path/{param}/..." ("{name*}" takes the rest).
 */
public class PatientServer {

    /** Answers one request: the returned value is the envelope's data (or a {@link Raw} answer). */
    public interface Handler {
        Object handle(Request req) throws ApiError;
    }

    /** A failure answered as {code, msg}. */
    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An answer outside the envelope (uploads, files). */
    public static class Raw {
        final int status;
        final String contentType;
        final byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Raw(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        public Raw header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A stored upload. */
    public static class StoredFile {
        public final String key, hash, mimeType;
        public final byte[] bytes;

        StoredFile(String key, String hash, String mimeType, byte[] bytes) {
            this.key = key;
            this.hash = hash;
            this.mimeType = mimeType;
            this.bytes = bytes;
        }
    }

    /** A feedback text. */
    public static class Feedback {
        public final String account, content;
        public final long time;

        Feedback(String account, String content, long time) {
            this.account = account;
            this.content = content;
            this.time = time;
        }
    }

    public static final int CODE_FAIL = 1;
    public static final int CODE_TOKEN_EMPTY = 10;
    public static final int CODE_TOKEN_EXPIRED = 12;

    static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();

    /** Start data (data.json): hospitals with departments, doctors and weekly schedules, banners, versions. */
    final JSONObject data;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final List<Feedback> feedback = new ArrayList<>();
    /** Verification codes by "mobile|codeType": {code, expiry millis}; and the last code sent per mobile. */
    final Map<String, Object[]> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** The Qiniu access / secret key of the upload tokens. */
    final String qiniuAccessKey = randomHex(10);
    final String qiniuSecretKey = randomHex(20);
    private int nextUserId = 100001;

    public PatientServer(int port) throws IOException {
        data = loadData();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::dispatch);
        AccountRoutes.register(this);
        CommonRoutes.register(this);
        QiniuRoutes.register(this);
        MeasureRoutes.register(this);
        InquiryRoutes.register(this);
        SignRoutes.register(this);
        RegistrationRoutes.register(this);
        BookingRoutes.register(this);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Base URL, e.g. http://127.0.0.1:8089 (the value for the setting patient.server). */
    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Adds (or replaces) the handler of "METHOD /path/{param}". */
    public synchronized void route(String spec, Handler handler) {
        String[] parts = spec.trim().split("\\s+", 2);
        routes.removeIf(r -> r.method.equalsIgnoreCase(parts[0]) && r.pattern.equals(parts[1]));
        routes.add(new Route(parts[0], parts[1], handler));
    }

    // ---- state readable by tests ----

    /** The last verification code sent to this mobile (any codeType), or null. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** The account registered under this mobile, or null. */
    public synchronized Account user(String account) {
        return accounts.get(account);
    }

    /** Creates an account directly (as registering would), for tests that start logged in. */
    public synchronized Account addUser(String account, String password) {
        Account a = new Account(String.valueOf(nextUserId++), account, password, randomHex(16));
        accounts.put(account, a);
        return a;
    }

    /** Issues a fresh login token for an existing account (as logging in would). */
    public synchronized String login(String account) {
        if (!accounts.containsKey(account)) {
            throw new IllegalArgumentException("no account " + account);
        }
        String token = randomHex(16);
        tokens.put(token, account);
        return token;
    }

    public synchronized List<Feedback> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The uploaded file under this key, or null. */
    public synchronized StoredFile file(String key) {
        return files.get(key);
    }

    public String fileUrl(String key) {
        return url() + "/files/" + key;
    }

    /** Changes the hospital-list version answered by the configuration path (the app then refetches the list). */
    public synchronized void setHospitalVersion(String version) {
        data.put("hospitalVersion", version);
    }

    /** Approves the account's pending signing request as the doctor would: signStatus "2" with the requested doctor and hospital. */
    public synchronized Account approveSigning(String account) {
        return SignRoutes.approve(this, account);
    }

    /** Publishes a new app version in the configuration (the app then offers the update). */
    public synchronized void setAppVersion(String version, boolean force) {
        data.getJSONObject("appUpdate").put("appVersion", version);
        data.getJSONObject("appUpdate").put("forceUpdate", force);
    }

    // ---- start data ----

    /** The hospital a doctor works in, or null. */
    JSONObject hospitalOfDoctor(String doctorId) {
        for (Object o : data.getJSONArray("hospitals")) {
            JSONObject h = (JSONObject) o;
            for (Object d : h.getJSONArray("doctors")) {
                if (((JSONObject) d).getString("id").equals(doctorId)) {
                    return h;
                }
            }
        }
        return null;
    }

    /** A doctor of the start data, or null. */
    JSONObject doctor(String doctorId) {
        JSONObject h = hospitalOfDoctor(doctorId);
        if (h != null) {
            for (Object d : h.getJSONArray("doctors")) {
                if (((JSONObject) d).getString("id").equals(doctorId)) {
                    return (JSONObject) d;
                }
            }
        }
        return null;
    }

    // ---- request handling ----

    /** One request as seen by a handler. */
    public class Request {
        public final String method, path;
        public final Map<String, String> pathParams = new HashMap<>();
        public final Map<String, String> query;
        public final byte[] bytes;
        final HttpExchange exchange;
        private JSONObject body;

        Request(HttpExchange exchange, byte[] bytes) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod().toUpperCase();
            this.path = exchange.getRequestURI().getRawPath();
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
            this.bytes = bytes;
        }

        public String path(String name) {
            return pathParams.get(name);
        }

        public String query(String name) {
            return query.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The JSON body (empty object when there is none). */
        public JSONObject body() throws ApiError {
            if (body == null) {
                String text = new String(bytes, StandardCharsets.UTF_8).trim();
                try {
                    body = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
                } catch (RuntimeException e) {
                    throw new ApiError(CODE_FAIL, "请求数据格式错误");
                }
                if (body == null) {
                    body = new JSONObject();
                }
            }
            return body;
        }

        public String body(String name) throws ApiError {
            return body().getString(name);
        }

        /** The value of a query or body field that must not be empty. */
        public String required(String value, String msg) throws ApiError {
            if (value == null || value.trim().isEmpty()) {
                throw new ApiError(CODE_FAIL, msg);
            }
            return value.trim();
        }

        public String token() {
            return header("access-token");
        }

        /** The logged-in account of the access-token header. */
        public Account user() throws ApiError {
            String token = token();
            if (token == null || token.isEmpty()) {
                throw new ApiError(CODE_TOKEN_EMPTY, "请先登录");
            }
            String account = tokens.get(token);
            Account a = account == null ? null : accounts.get(account);
            if (a == null) {
                throw new ApiError(CODE_TOKEN_EXPIRED, "登录已过期，请重新登录");
            }
            return a;
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            byte[] bytes = readAll(ex.getRequestBody());
            Request req = new Request(ex, bytes);
            Object result;
            String envelope;
            synchronized (this) {
                Handler handler = match(req);
                if (handler == null) {
                    log(req.method + " " + req.path + " -> no such path");
                    send(ex, 404, "application/json;charset=UTF-8", envelope(404, "接口不存在", null));
                    return;
                }
                try {
                    result = handler.handle(req);
                    envelope = result instanceof Raw ? null : envelope(0, "成功", result);
                    log(req.method + " " + req.path + " -> " + (result instanceof Raw ? ((Raw) result).status : 0));
                } catch (ApiError e) {
                    log(req.method + " " + req.path + " -> " + e.code + " " + e.getMessage());
                    result = null;
                    envelope = envelope(e.code, e.getMessage(), null);
                }
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                raw.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
                send(ex, raw.status, raw.contentType, raw.bytes);
            } else {
                send(ex, 200, "application/json;charset=UTF-8", envelope);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json;charset=UTF-8", envelope(500, "服务器内部错误", null));
        } finally {
            ex.close();
        }
    }

    private Handler match(Request req) {
        String[] segs = split(req.path);
        for (Route r : routes) {
            if (r.method.equals(req.method) && r.matches(segs, req.pathParams)) {
                return r.handler;
            }
            req.pathParams.clear();
        }
        return null;
    }

    private static final class Route {
        final String method, pattern;
        final String[] segs;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method.toUpperCase();
            this.pattern = pattern;
            this.segs = split(pattern);
            this.handler = handler;
        }

        boolean matches(String[] path, Map<String, String> params) {
            for (int i = 0; i < segs.length; i++) {
                String s = segs[i];
                if (s.startsWith("{") && s.endsWith("*}")) {
                    if (i >= path.length) {
                        return false;
                    }
                    params.put(s.substring(1, s.length() - 2), String.join("/", java.util.Arrays.copyOfRange(path, i, path.length)));
                    return true;
                }
                if (i >= path.length) {
                    return false;
                }
                if (s.startsWith("{") && s.endsWith("}")) {
                    params.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return false;
                }
            }
            return segs.length == path.length;
        }
    }

    private static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                out.add(decode(s));
            }
        }
        return out.toArray(new String[0]);
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return Collections.unmodifiableMap(q);
    }

    /** Percent-decoding; a '+' stays a '+' (OkHttp sends spaces as %20). */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String envelope(int code, String msg, Object data) {
        JSONObject env = new JSONObject(true);
        env.put("code", code);
        env.put("msg", msg);
        env.put("data", data);
        return JSON.toJSONString(env, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        send(ex, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static void log(String line) {
        System.out.println("[patient-server] " + line);
    }

    /** data.json beside this class: as a resource, else from the source tree (found from the working dir upwards). */
    private static JSONObject loadData() throws IOException {
        try (InputStream in = PatientServer.class.getResourceAsStream("data.json")) {
            if (in != null) {
                return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
            }
        }
        String rel = "stubs/server/com/belvalin/hs/server/data.json";
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(PatientServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working directory only
        }
        for (Path start : starts) {
            for (Path dir = start; dir != null; dir = dir.getParent()) {
                Path file = dir.resolve(rel);
                if (Files.isRegularFile(file)) {
                    return JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                }
            }
        }
        throw new IOException("data.json not found (resource or " + rel + ")");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        PatientServer server = new PatientServer(port);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Patient backend stand-in listening on " + server.url()
                + " (set -Dpatient.server=" + server.url() + ")");
    }
}
