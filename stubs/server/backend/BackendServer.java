// Stand-in for the app's backend (hosts crm.app.example, www.app.example, image1.app.example): one HTTP server on
// 127.0.0.1 that the app reaches as its HTTP proxy. It answers the endpoints the app calls from the data it keeps.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    /** The fixed salts the app encodes its sign-in, register and find-password requests with. */
    static final String[] STATIC_SALTS = {"YOUR_ENCRYPTION_KEY", "YOUR_KEY", "CHANGEME"};

    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** One request: host, path, query and form fields (multipart files apart). */
    public class Request {
        public final String host, path;
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();

        Request(String host, String path) {
            this.host = host;
            this.path = path;
        }

        public String get(String key) {
            return form.get(key);
        }

        /** The signed-in user that the request's paras names with its session token, or null. */
        public Map<String, Object> user() {
            Map<String, String> p = decodeParas(get("paras"));
            if (p == null) return null;
            Map<String, Object> u = findUser(p.get("username"));
            return u != null && p.get("token") != null && p.get("token").equals(tokens.get(str(u.get("Uid")))) ? u : null;
        }
    }

    /** Reads whole JSON numbers as longs, so that ids are given back as they were written. */
    public final Gson gson = new com.google.gson.GsonBuilder().setObjectToNumberStrategy(com.google.gson.ToNumberPolicy.LONG_OR_DOUBLE).create();
    public final PrintStream log;
    public final String dataDir;
    public final List<Map<String, Object>> users;
    /** Seed data that the endpoints read and add to: regions and cars (nested lists), clues, customers, work orders. */
    public final List<Map<String, Object>> regions, cars, clues, customers, orders;
    /** Calls placed through /Call/MakingCalls, as sent. */
    public final List<Map<String, String>> calls = new CopyOnWriteArrayList<>();
    /** Picture names attached by UploadInventoryImages, under "ImgType:Iid". */
    public final Map<String, List<String>> attachments = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    public final List<Map<String, String>> errorLogs = new CopyOnWriteArrayList<>();
    /** The SMS code last sent to each mobile by SendMessage (also printed on the console). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Every request received, in order. */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;

    public BackendServer(String dataDir, PrintStream log) throws IOException {
        this.dataDir = dataDir;
        this.log = log;
        java.lang.reflect.Type list = new TypeToken<List<Map<String, Object>>>() {}.getType();
        users = new CopyOnWriteArrayList<>(this.<List<Map<String, Object>>>load("users.json", list));
        regions = load("regions.json", list);
        cars = load("cars.json", list);
        clues = new CopyOnWriteArrayList<>(this.<List<Map<String, Object>>>load("clues.json", list));
        customers = new CopyOnWriteArrayList<>(this.<List<Map<String, Object>>>load("customers.json", list));
        orders = new CopyOnWriteArrayList<>(this.<List<Map<String, Object>>>load("orders.json", list));
        Endpoints.register(this);
    }

    public <T> T load(String file, java.lang.reflect.Type type) throws IOException {
        return gson.fromJson(new String(Files.readAllBytes(Paths.get(dataDir, file)), StandardCharsets.UTF_8), type);
    }

    /** Routes "host/path" (host without scheme, path with its leading slash) to a handler. */
    public void route(String hostAndPath, Handler h) {
        routes.put(hostAndPath, h);
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String host = ex.getRequestURI().getHost();
        if (host == null) host = ex.getRequestHeaders().getFirst("Host");
        if (host != null && host.contains(":")) host = host.substring(0, host.indexOf(':'));
        String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        Request r = new Request(host, path);
        parseForm(ex.getRequestURI().getRawQuery(), r.form);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r.form);
        }
        log.println(ex.getRequestMethod() + " " + host + path + " " + r.form.keySet());
        requests.add(r);
        byte[] out;
        int code = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] image = images.get(path);
        Handler h = routes.get(host + path);
        try {
            if (image != null && "image1.app.example".equals(host)) {
                out = image;
                contentType = "image/jpeg";
            } else if (h == null) {
                code = 404;
                out = "{\"state\":\"false\",\"message\":\"接口不存在\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                Object answer = h.handle(r);
                out = (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace(log);
            code = 500;
            out = ("{\"state\":\"false\",\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The reply envelope: {"state":"true"|"false","message":...} plus any other keys given in pairs. */
    public static JsonObject reply(boolean ok, Object message, Object... more) {
        JsonObject o = new JsonObject();
        o.addProperty("state", ok ? "true" : "false");
        Gson g = new Gson();
        o.add("message", g.toJsonTree(message));
        for (int i = 0; i + 1 < more.length; i += 2) o.add((String) more[i], g.toJsonTree(more[i + 1]));
        return o;
    }

    /** The inverse of the app's EncryptionArithmetic.Encrypt for the static salts and each user's own salt. */
    public Map<String, String> decodeParas(String paras) {
        if (paras == null) return null;
        for (String salt : allSalts()) {
            if (!paras.endsWith(salt)) continue;
            String s = paras.substring(0, paras.length() - salt.length());
            int half = (s.length() + 1) / 2;
            StringBuilder b64 = new StringBuilder();
            for (int i = 0; i < half; i++) {
                b64.append(s.charAt(i));
                if (half + i < s.length()) b64.append(s.charAt(half + i));
            }
            try {
                String plain = new String(Base64.getDecoder().decode(b64.toString()), StandardCharsets.UTF_8);
                Map<String, String> m = new LinkedHashMap<>();
                for (String kv : plain.split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) m.put(kv.substring(0, eq), kv.substring(eq + 1));
                }
                if (!m.isEmpty()) return m;
            } catch (IllegalArgumentException ignored) {
                // not this salt
            }
        }
        return null;
    }

    private List<String> allSalts() {
        List<String> salts = new java.util.ArrayList<>(List.of(STATIC_SALTS));
        for (Map<String, Object> u : users) salts.add(str(u.get("Salt")));
        salts.sort((a, b) -> b.length() - a.length());
        return salts;
    }

    /** A user by user name or mobile number. */
    public Map<String, Object> findUser(String nameOrMobile) {
        if (nameOrMobile == null) return null;
        for (Map<String, Object> u : users) {
            if (nameOrMobile.equals(u.get("UserName")) || nameOrMobile.equals(u.get("Mobile"))) return u;
        }
        return null;
    }

    public Map<String, Object> userById(String uid) {
        for (Map<String, Object> u : users) if (str(u.get("Uid")).equals(uid)) return u;
        return null;
    }

    /** Starts a session for the user: a new token. */
    public String signIn(Map<String, Object> u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(str(u.get("Uid")), token);
        return token;
    }

    /** Gson reads JSON numbers as doubles: 1.0 is given back as "1". */
    public static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? "" : o.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            String name = headValue(head, "name");
            String fileName = headValue(head, "filename");
            if (name == null) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                r.files.put(name, bytes);
                r.fileNames.put(name, fileName);
            } else {
                r.form.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headValue(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** Runs the stand-in alone: java backend.BackendServer [port] [dataDir]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = new BackendServer(args.length > 1 ? args[1] : "stubs/server/data", System.out);
        System.out.println("backend stand-in on 127.0.0.1:" + s.start(port) + " (use it as the HTTP proxy)");
    }
}
