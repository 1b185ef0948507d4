/*
 * Stand-in for the app's account server, written for this app (clearupexpert) so that its login,
 * registration, profile and update screens can be run and tested without the real service.
 *
 * It keeps everything in memory while it runs: the latest SMS code per mobile number, the
 * registered users (usr_id, token, mobile and profile fields) and, per device_id, the user the
 * device is bound to and when that device login expires. It answers, on http://127.0.0.1:PORT:
 *   POST /sms          mobile                          -> data {mobile}
 *   POST /register     mobile, sms_code, device_id     -> data {token, usr_id}
 *   POST /login        mobile, sms_code, device_id     -> data {token, user_info}
 *   POST /login        device_id                       -> data {token, user_info}, or errCode
 *                                                         "DEVICE_LOGIN_EXPIRED" with data {}
 *   POST /user/update  device_id + profile fields      -> data {user_info}
 *   POST /version                                      -> data {edition, address}
 *   GET  /download/NAME                                -> the release file's bytes
 * Every JSON answer is HTTP 200 with {"errCode": ..., "message": "...", "data": ...}; errCode is
 * the number 0 on success, a number (1-5) or one of the strings USER_NOT_REGISTERED /
 * DEVICE_LOGIN_EXPIRED on error, and failed calls carry no data key (except DEVICE_LOGIN_EXPIRED).
 *
 * It also stands in for the SMS gateway: each code is printed as "SMS code for MOBILE: CODE".
 * It does not check the project/appid/timestamp/rand/sign headers the app sends.
 * Only the JDK is used; it compiles with --release 8 and runs as a single-file program:
 *   java stubs/server/accountserver/AccountServer.java --port 8765
 */
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AccountServer {
    /** Profile fields a client may change through /user/update. */
    private static final String[] EDITABLE = {"nickname", "sex", "birthday", "head_image", "email",
            "real_name", "province", "city", "district", "address"};

    private final int requestedPort;
    private final int edition;
    private final File release;
    private final long deviceLoginSeconds;
    private final PrintStream smsOut;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();                 // mobile -> code
    private final Map<String, Map<String, String>> users = new HashMap<>();    // mobile -> fields
    private final Map<String, Device> devices = new HashMap<>();               // device_id -> login
    private int nextUserId = 1;
    private HttpServer server;
    private ExecutorService executor;

    private static final class Device {
        final String mobile, uid;
        final long expires; // Unix seconds
        Device(String mobile, String uid, long expires) { this.mobile = mobile; this.uid = uid; this.expires = expires; }
    }

    public AccountServer(int port, int edition, File release, long deviceLoginSeconds) {
        this(port, edition, release, deviceLoginSeconds, System.out);
    }

    /** smsOut receives one "SMS code for MOBILE: CODE" line per /sms call. */
    public AccountServer(int port, int edition, File release, long deviceLoginSeconds,
                         PrintStream smsOut) {
        this.requestedPort = port;
        this.edition = edition;
        this.release = release;
        this.deviceLoginSeconds = deviceLoginSeconds;
        this.smsOut = smsOut;
    }

    public synchronized void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        HttpServer s;
        ExecutorService e;
        synchronized (this) { s = server; e = executor; server = null; }
        if (s != null) { s.stop(0); e.shutdownNow(); }
    }

    /** The port actually bound (useful after constructing with port 0). */
    public synchronized int port() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    // ---- HTTP plumbing -------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/download/")) {
                download(ex, path.substring("/download/".length()));
                return;
            }
            Map<String, String> p = params(ex);
            Object[] r; // {errCode, message, data or null}
            synchronized (this) {
                if (path.equals("/sms")) r = sms(p);
                else if (path.equals("/register")) r = register(p);
                else if (path.equals("/login")) r = login(p, ex.getRemoteAddress().getAddress().getHostAddress());
                else if (path.equals("/user/update")) r = update(p);
                else if (path.equals("/version")) r = version(ex.getRequestHeaders().getFirst("Host"));
                else r = null;
            }
            if (r == null) { notFound(ex); return; }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("errCode", r[0]);
            body.put("message", r[1]);
            if (r[2] != null) body.put("data", r[2]);
            send(ex, 200, "application/json; charset=utf-8", json(body).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void download(HttpExchange ex, String name) throws IOException {
        if (release == null || !release.isFile() || !release.getName().equals(name)) notFound(ex);
        else send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(release.toPath()));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : bytes.length); // fixed length sets Content-Length
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    /** Query string and application/x-www-form-urlencoded body (UTF-8); the first value wins. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        parseForm(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!into.containsKey(k)) into.put(k, v);
        }
    }

    // ---- endpoints (called while holding the lock) ---------------------------------------------

    private static Object[] ok(Object data) { return new Object[]{0, "ok", data}; }

    private static Object[] fail(Object code, String message) { return new Object[]{code, message, null}; }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private Object[] sms(Map<String, String> p) {
        String mobile = get(p, "mobile");
        if (mobile.isEmpty()) return fail(1, "请输入手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        smsOut.println("SMS code for " + mobile + ": " + code);
        smsOut.flush();
        return ok(map("mobile", mobile));
    }

    private boolean codeMatches(String mobile, String code) {
        return !code.isEmpty() && code.equals(codes.get(mobile));
    }

    private Object[] register(Map<String, String> p) {
        String mobile = get(p, "mobile");
        String code = get(p, "sms_code");
        if (mobile.isEmpty()) return fail(1, "请输入手机号");
        if (users.containsKey(mobile)) return fail(3, "该手机号已注册");
        if (!codeMatches(mobile, code)) return fail(2, "验证码错误");
        codes.remove(mobile);
        String now = String.valueOf(now());
        Map<String, String> u = new HashMap<>();
        for (String k : EDITABLE) u.put(k, "");
        String[] kv = {"usr_id", String.valueOf(nextUserId++), "token", randomHex(16), "mobile", mobile,
                "mobile_uid", randomHex(8), "project_id", "1", "registered", now, "registered_by", "sms",
                "lastest_login", now, "lastest_login_ip", "", "sex", "0", "nickname", null, "head_image", null};
        for (int i = 0; i < kv.length; i += 2) u.put(kv[i], kv[i + 1]);
        users.put(mobile, u);
        bind(get(p, "device_id"), mobile);
        return ok(map("token", u.get("token"), "usr_id", u.get("usr_id")));
    }

    private Object[] login(Map<String, String> p, String ip) {
        String deviceId = get(p, "device_id");
        String mobile = get(p, "mobile");
        if (mobile.isEmpty()) {
            Device d = devices.get(deviceId);
            if (deviceId.isEmpty() || d == null) return fail(4, "设备未登录");
            if (now() >= d.expires) return new Object[]{"DEVICE_LOGIN_EXPIRED", "登录已过期，请重新登录", map()};
            mobile = d.mobile;
        } else {
            if (!users.containsKey(mobile)) return fail("USER_NOT_REGISTERED", "用户尚未注册");
            if (!codeMatches(mobile, get(p, "sms_code"))) return fail(2, "验证码错误");
            codes.remove(mobile);
            bind(deviceId, mobile);
        }
        Map<String, String> u = users.get(mobile);
        u.put("lastest_login", String.valueOf(now()));
        u.put("lastest_login_ip", ip);
        return ok(map("token", u.get("token"), "user_info", userInfo(u, deviceId)));
    }

    private Object[] update(Map<String, String> p) {
        String deviceId = get(p, "device_id");
        Device d = devices.get(deviceId);
        if (deviceId.isEmpty() || d == null) return fail(4, "设备未登录");
        if (now() >= d.expires) return fail(5, "登录已过期，请重新登录");
        Map<String, String> u = users.get(d.mobile);
        for (String k : EDITABLE) if (p.containsKey(k)) u.put(k, p.get(k));
        return ok(map("user_info", userInfo(u, deviceId)));
    }

    private Object[] version(String host) {
        String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
        String address = release == null ? "" : base + "/download/" + encode(release.getName());
        return ok(map("edition", edition, "address", address));
    }

    private static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- state helpers ---------------------------------------------------------------------------

    private void bind(String deviceId, String mobile) {
        if (deviceId.isEmpty()) return;
        Device old = devices.get(deviceId);
        String uid = old != null ? old.uid : randomHex(8);
        devices.put(deviceId, new Device(mobile, uid, now() + deviceLoginSeconds));
    }

    /** Every key of bean/UserInfo.kt; the device fields describe the calling device. */
    private Map<String, Object> userInfo(Map<String, String> u, String deviceId) {
        Map<String, Object> info = new TreeMap<>(u);
        Device d = devices.get(deviceId);
        info.put("device_id", d != null ? deviceId : "");
        info.put("device_uid", d != null ? d.uid : "");
        info.put("device_expired", d != null ? String.valueOf(d.expires) : "");
        return info;
    }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- minimal JSON writer (strings, numbers, null, nested maps) --------------------------------

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else {
            String s = v.toString();
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    // ---- command line ------------------------------------------------------------------------------

    public static void main(String[] args) throws IOException {
        int port = 8765;
        int edition = 2;
        File release = null;
        long days = 30;
        for (int i = 0; i < args.length; i += 2) {
            String a = args[i];
            if (i + 1 == args.length) throw new IllegalArgumentException("missing value for " + a);
            String next = args[i + 1];
            if (a.equals("--port")) port = Integer.parseInt(next);
            else if (a.equals("--edition")) edition = Integer.parseInt(next);
            else if (a.equals("--release")) release = new File(next);
            else if (a.equals("--device-login-days")) days = Long.parseLong(next);
            else throw new IllegalArgumentException("unknown option " + a);
        }
        if (release == null) {
            File dir = Files.createTempDirectory("account-server").toFile();
            release = new File(dir, "clearupexpert.apk");
            Files.write(release.toPath(), "placeholder release for the account server stand-in\n"
                    .getBytes(StandardCharsets.UTF_8));
            release.deleteOnExit();
            dir.deleteOnExit();
        }
        AccountServer s = new AccountServer(port, edition, release, days * 86400L);
        s.start();
        System.out.println("Account server on http://127.0.0.1:" + s.port());
        System.out.flush();
    }
}
