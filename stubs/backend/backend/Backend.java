// Backend stand-in (for the app's real HTTP backend, its Qiniu upload host and its CDN): a
// plain-JDK server on 127.0.0.1:80 (http) and :443 (https, when -Dstub.keystore names a JKS with
// password "changeit"). Endpoints are keyed by path only; the Host header picks the Qiniu upload
// (upload.qiniu.com, path "/") and the file CDN (cdn.sharehost.example). Answers use the app's
// envelope {"res":"success"|"error","msg":…,"data":{…}}, HTTP 200 also for logical errors.
//
// WebSockets (ws://…/meeting/{vid}, ws://…/voice/{vid}, port 80): JDK's HttpServer cannot hand
// over a socket, so Sockets is the front door on port 80; it answers Upgrade requests itself and
// pipes every other connection to this HttpServer, bound on an internal port.
package backend;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Pattern;
import javax.net.ssl.*;

public final class Backend {
    public interface Handler { Object handle(Req r) throws Exception; }
    /** A non-envelope answer (files, Qiniu replies, hook output). */
    public record Raw(int status, String type, byte[] body) {
        public static Raw json(int status, Object v) { return new Raw(status, "application/json; charset=utf-8", Json.write(v).getBytes(StandardCharsets.UTF_8)); }
    }
    private record Route(Pattern p, Handler h) {}

    private static final List<Route> routes = new ArrayList<>();
    static final List<Map<String, Object>> recorded = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;

    /** Registers a handler for a path regex (full match; groups reachable through Req.g). */
    public static void route(String regex, Handler h) { routes.add(new Route(Pattern.compile(regex), h)); }

    static {
        App.register(); Account.register(); People.register(); Experts.register(); Consults.register();
        Circles.register(); Events.register(); Videos.register(); Voices.register(); Meetings.register(); Payments.register();
        WeChat.register();
    }

    // ---- envelope --------------------------------------------------------------------------
    public static Map<String, Object> ok(Object data) {
        Map<String, Object> env = Json.o("res", "success", "msg", "成功", "data", data == null ? new LinkedHashMap<>() : data);
        if (data instanceof Map<?, ?> d) // mirror paging flags and totals at the top level too
            d.forEach((k, v) -> { String key = String.valueOf(k); if (key.equals("next") || key.startsWith("total_")) env.put(key, v); });
        return env;
    }
    public static Map<String, Object> ok() { return ok(null); }
    public static Map<String, Object> err(String msg) { return Json.o("res", "error", "msg", msg, "data", new LinkedHashMap<>()); }

    // ---- life cycle ------------------------------------------------------------------------
    public static synchronized void start() {
        if (http != null) return;
        // Bound from a daemon thread: the servers' dispatcher threads inherit that, so the
        // stand-in never keeps a JVM alive on its own (main() blocks by itself).
        Throwable[] failure = {null};
        Thread t = new Thread(() -> { try { bind(); } catch (Throwable e) { failure[0] = e; } }, "backend-start");
        t.setDaemon(true);
        t.start();
        try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        if (failure[0] != null) {
            stop();
            throw new IllegalStateException("backend stand-in could not start: " + failure[0], failure[0]);
        }
    }

    private static void bind() throws Exception {
        int httpPort = Integer.getInteger("stub.http.port", 80), httpsPort = Integer.getInteger("stub.https.port", 443);
        pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
        Store.get();
        HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 64);
        h.createContext("/", Backend::exchange); h.setExecutor(pool); h.start(); http = h;
        Sockets.listen(httpPort, h.getAddress().getPort());
        String ks = System.getProperty("stub.keystore");
        if (ks != null && !ks.isEmpty()) {
            KeyStore store = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(ks)) { store.load(in, "changeit".toCharArray()); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, "changeit".toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS"); ctx.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 64);
            s.setHttpsConfigurator(new HttpsConfigurator(ctx));
            s.createContext("/", Backend::exchange); s.setExecutor(pool); s.start(); https = s;
        }
        System.out.println("[backend] listening on 127.0.0.1:" + httpPort + (https != null ? " and https :" + httpsPort : " (http only)"));
    }

    public static synchronized void stop() {
        Sockets.stop();
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null; https = null; pool = null;
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    // ---- dispatch --------------------------------------------------------------------------
    private static void exchange(HttpExchange ex) {
        Object out;
        Req r = null;
        try {
            r = Req.of(ex);
            out = dispatch(r);
        } catch (Req.Fail f) {
            out = err(f.getMessage());
        } catch (Throwable t) {
            System.out.println("[backend] " + (r == null ? "?" : r.method + " " + r.path) + " failed: " + t);
            t.printStackTrace(System.out);
            out = Raw.json(500, err("服务器错误: " + t));
        }
        try {
            Raw raw = out instanceof Raw x ? x : Raw.json(200, out);
            ex.getResponseHeaders().set("Content-Type", raw.type());
            ex.sendResponseHeaders(raw.status(), raw.body().length == 0 ? -1 : raw.body().length);
            if (raw.body().length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(raw.body()); }
        } catch (IOException ignored) {
        } finally { ex.close(); }
    }

    static Object dispatch(Req r) throws Exception {
        if (r.path.startsWith("/__stub/")) return Hooks.handle(r);
        recorded.add(r.record());
        synchronized (Store.class) {
            if (r.host.equals("upload.qiniu.com") || r.host.startsWith("upload") && r.path.equals("/")) return Uploads.put(r);
            if (r.host.equals("cdn.sharehost.example")) return Uploads.serve(r);
            if (r.host.equals("app.sharehost.example")) return App.sharePage(r);
            for (Route rt : routes) {
                r.m = rt.p().matcher(r.path);
                if (r.m.matches()) return rt.h().handle(r);
            }
        }
        System.out.println("[backend] no endpoint for " + r.method + " " + r.host + r.path);
        return Raw.json(404, err("no such endpoint: " + r.path));
    }
}
