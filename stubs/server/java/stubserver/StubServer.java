// Part of the stand-in for the app's backend: the HTTP frame (routing, token check, JSON envelope, media).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

/** A small in-memory backend on 127.0.0.1:18080 that answers every path the app calls. */
public class StubServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static StubServer instance;

    /** A route: needs a logged-in user or not, answers JSON or a web page. */
    interface Handler {
        Response handle(Req r) throws Exception;
    }

    private static class Route {
        final boolean auth;
        final boolean page;
        final Handler handler;

        Route(boolean auth, boolean page, Handler handler) {
            this.auth = auth;
            this.page = page;
            this.handler = handler;
        }
    }

    final State state;
    private final Map<String, Route> routes = new HashMap<>();
    /** Paths whose next call answers HTTP 500, as a failing backend does (set through stub/fail). */
    private final Set<String> failing = new HashSet<>();
    private final NanoHTTPD http = new NanoHTTPD("127.0.0.1", PORT) {
        @Override
        public Response serve(IHTTPSession session) {
            return StubServer.this.serve(session);
        }
    };

    private StubServer(State state) {
        this.state = state;
        AccountApi.register(this);
        MeetingApi.register(this);
        BranchApi.register(this);
        ContestApi.register(this);
        Pages.register(this);
        open("stub/reset", r -> {
            state.reload();
            failing.clear();
            return ok();
        });
        open("stub/fail", r -> {
            failing.add(r.str("path"));
            return ok();
        });
    }

    /** Starts the server once per JVM (daemon thread) and returns it. */
    public static synchronized StubServer start() {
        if (instance == null) {
            String seed = System.getProperty("stub.seed", "stubs/server/seed.json");
            StubServer server = new StubServer(State.load(new File(seed)));
            try {
                server.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            } catch (IOException e) {
                // A copy of this class in another class loader (a test sandbox) may already serve the port.
                if (!answering()) {
                    throw new IllegalStateException("stand-in server cannot listen on " + PORT, e);
                }
            }
            instance = server;
        }
        return instance;
    }

    /** Puts the running server (whichever class loader started it) back to its seed. */
    public static void reset() {
        post("stub/reset");
    }

    /** Makes the running server answer the next call to the path (e.g. "user/myhonor") with HTTP 500. */
    public static void failNext(String path) {
        post("stub/fail?path=" + path);
    }

    private static void post(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
            c.setRequestMethod("POST");
            if (c.getResponseCode() != 200) {
                throw new IllegalStateException("stand-in server did not take " + path + ": " + c.getResponseCode());
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server is not running", e);
        }
    }

    private static boolean answering() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + "user/help_document").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            String type = c.getHeaderField("Content-Type");
            return c.getResponseCode() == 200 && type != null && type.startsWith("application/json");
        } catch (IOException e) {
            return false;
        }
    }

    /** JSON route that needs a valid token. */
    void json(String path, Handler h) {
        routes.put(path, new Route(true, false, h));
    }

    /** JSON route open to everyone (a token, when sent, is still checked). */
    void open(String path, Handler h) {
        routes.put(path, new Route(false, false, h));
    }

    /** Web page or form post; needs a valid token. */
    void page(String path, Handler h) {
        routes.put(path, new Route(true, true, h));
    }

    /** Web page open to everyone. */
    void openPage(String path, Handler h) {
        routes.put(path, new Route(false, true, h));
    }

    private Response serve(IHTTPSession session) {
        String path = session.getUri().replaceAll("^/+", "").replaceAll("/+$", "");
        try {
            if (path.startsWith("uploads/") || path.startsWith("static/")) {
                return media(path);
            }
            Route route = routes.get(path);
            synchronized (state) {
                if (failing.remove(path)) {
                    return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json; charset=utf-8",
                            GSON.toJson(envelope(0, 500, "服务器异常", null)));
                }
            }
            if (route == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json; charset=utf-8",
                        GSON.toJson(envelope(0, 404, "没有这个接口: " + path, null)));
            }
            Map<String, String> files = new HashMap<>();
            if (session.getMethod() == Method.POST) {
                // Bodies without a charset (okhttp multipart, browser forms) are UTF-8 here; nanohttpd would read ASCII.
                String type = session.getHeaders().get("content-type");
                if (type != null && !type.toLowerCase().contains("charset")) {
                    session.getHeaders().put("content-type", type + "; charset=UTF-8");
                }
                session.parseBody(files);
            }
            Req req = new Req(session.getParameters(), files);
            synchronized (state) {
                String token = req.str("token", null);
                if (token != null || route.auth) {
                    req.user = state.userByToken(token);
                    if (req.user == null) {
                        return route.page ? html("登录已过期", "<p class=warn>登录已过期，请重新登录</p>") : expired();
                    }
                }
                return route.handler.handle(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json; charset=utf-8",
                    GSON.toJson(envelope(0, 500, "服务器异常: " + e, null)));
        }
    }

    private Response media(String path) {
        byte[] bytes;
        synchronized (state) {
            bytes = path.startsWith("uploads/") ? state.uploads.get(path) : State.staticImage(path);
        }
        if (bytes == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "not found");
        }
        String mime = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' ? "image/png" : "image/jpeg";
        return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(bytes), bytes.length);
    }

    // ---- answers ----

    static Map<String, Object> envelope(int status, int errno, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("errno", errno);
        m.put("message", message);
        if (status != 1) {
            m.put("errmsg", message);
        }
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    static Response ok(Object data) {
        return jsonResponse(envelope(1, 0, "操作成功", data));
    }

    static Response ok() {
        return ok(null);
    }

    static Response fail(String message) {
        return jsonResponse(envelope(0, 1, message, null));
    }

    static Response expired() {
        return jsonResponse(envelope(4101, 4101, "登录已过期，请重新登录", null));
    }

    private static Response jsonResponse(Object body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", GSON.toJson(body));
    }

    /** A plain UTF-8 page. */
    static Response html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:12px;color:#333;font-size:15px}h2{color:#c62828;font-size:18px}"
                + "table{border-collapse:collapse;width:100%}td,th{border:1px solid #ddd;padding:6px;text-align:left}"
                + "textarea,input[type=text],input[type=number]{width:100%;box-sizing:border-box;padding:6px}"
                + "button{background:#c62828;color:#fff;border:0;padding:10px 24px;margin-top:12px;font-size:15px}"
                + ".muted{color:#888}.warn{color:#c62828}img.pic{max-width:45%;margin:4px}label{display:block;margin:6px 0}"
                + "</style></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
        return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", page);
    }

    /** The answer to a form post: alert("1") tells the app's web screen that the form is done. */
    static Response done(String message) {
        return html("提交成功", "<p>" + esc(message) + "</p><script>alert(\"1\");</script>");
    }

    /** The answer to a form post that is refused: the alert text becomes a toast, then the form comes back. */
    static Response refused(String message) {
        return html("提交失败", "<p class=warn>" + esc(message) + "</p><script>alert(" + GSON.toJson(message)
                + ");history.back();</script>");
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A LinkedHashMap from key/value pairs. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Page n (0 and 1 are both the first page) of size rows. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = (Math.max(page, 1) - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** A request's parameters (query, form or multipart text parts), its files and its caller. */
    static class Req {
        final Map<String, List<String>> params;
        final Map<String, String> files;
        State.User user;

        Req(Map<String, List<String>> params, Map<String, String> files) {
            this.params = params;
            this.files = files;
        }

        /** The trimmed value, or def when it is missing or empty. */
        String str(String name, String def) {
            List<String> v = params.get(name);
            String value = v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0).trim();
            return value.isEmpty() ? def : value;
        }

        String str(String name) {
            return str(name, "");
        }

        int num(String name, int def) {
            try {
                return Integer.parseInt(str(name, ""));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean flag(String name) {
            return "1".equals(str(name, ""));
        }

        /** The non-empty uploaded files named after one of the bases (nanohttpd names repeats img, img1, img2 ...). */
        List<byte[]> uploads(String... bases) throws IOException {
            List<String> keys = new ArrayList<>();
            for (String k : files.keySet()) {
                for (String b : bases) {
                    if (k.equals(b) || k.startsWith(b) && k.substring(b.length()).matches("\\d+")) {
                        keys.add(k);
                        break;
                    }
                }
            }
            keys.sort((a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
            List<byte[]> out = new ArrayList<>();
            for (String k : keys) {
                String path = files.get(k);
                if (path != null && !path.isEmpty()) {
                    out.add(Files.readAllBytes(new File(path).toPath()));
                }
            }
            return out;
        }
    }
}
