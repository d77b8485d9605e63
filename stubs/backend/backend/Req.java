// Backend stand-in (for the app's real HTTP backend): one parsed request (path, Host, headers,
// query + form/multipart parameters, uploaded files), with the small checks every handler uses.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import java.io.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;

public final class Req {
    /** A logical error: answered as {"res":"error","msg":…} with HTTP 200. */
    public static final class Fail extends RuntimeException {
        public Fail(String msg) { super(msg, null, false, false); }
    }

    public final String method, path, host;
    public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** Came over https. */
    boolean tls;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public Matcher m; // set by the router: path groups

    Req(String method, String path, String host) { this.method = method; this.path = path; this.host = host; }

    static Req of(HttpExchange ex) throws IOException {
        // The raw target keeps a literal "//voice/…" (URI would read "voice" as an authority).
        String raw = ex.getRequestURI().toString();
        if (raw.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) { int i = raw.indexOf('/', raw.indexOf("://") + 3); raw = i < 0 ? "/" : raw.substring(i); }
        String query = null;
        int q = raw.indexOf('?');
        if (q >= 0) { query = raw.substring(q + 1); raw = raw.substring(0, q); }
        String path = dec(raw).replaceAll("/{2,}", "/");
        String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("").replaceAll(":\\d+$", "").toLowerCase();
        Req r = new Req(ex.getRequestMethod().toUpperCase(), path, host);
        r.tls = ex instanceof HttpsExchange;
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k, v.isEmpty() ? "" : v.get(0)));
        if (query != null) r.form(query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = r.headers.getOrDefault("Content-Type", "");
        if (ct.toLowerCase().startsWith("multipart/form-data")) r.multipart(body, ct);
        else if (body.length > 0) r.form(new String(body, StandardCharsets.UTF_8));
        return r;
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); } catch (Exception e) { return s; }
    }

    private void form(String s) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            k = URLDecoder.decode(k, StandardCharsets.UTF_8);
            for (int n = 0; n < 3 && k.contains("%"); n++) k = Req.dec(k); // keys the app encoded twice
            params.put(k, URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void multipart(byte[] body, String ct) {
        String b = null;
        for (String part : ct.split(";")) { part = part.trim(); if (part.startsWith("boundary=")) b = part.substring(9).replace("\"", ""); }
        if (b == null) return;
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0) break;
            String hdrs = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delim, hdrEnd + 4);
            if (next < 0) break;
            byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
            String name = attr(hdrs, "name"), filename = attr(hdrs, "filename");
            if (name != null) {
                if (filename != null || name.equals("file")) files.put(name, content);
                else params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String hdrs, String a) {
        java.util.regex.Matcher mm = java.util.regex.Pattern.compile("(?i)[; ]" + a + "=\"([^\"]*)\"").matcher(hdrs);
        return mm.find() ? mm.group(1) : null;
    }

    private static int indexOf(byte[] h, byte[] n, int from) {
        outer:
        for (int i = Math.max(0, from); i <= h.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- accessors -------------------------------------------------------------------------
    public String g(int i) { return m.group(i); }
    public String str(String k) { String v = params.get(k); return v == null || v.equals("null") ? "" : v.trim(); }
    public boolean has(String k) { return !str(k).isEmpty(); }
    public String need(String k, String msg) { if (!has(k)) throw new Fail(msg); return str(k); }
    public int num(String k, int def) { try { return Integer.parseInt(str(k)); } catch (Exception e) { return def; } }
    public String header(String k) { String v = headers.get(k); return v == null || v.equals("null") ? "" : v.trim(); }
    public double hdrDouble(String k) { try { return Double.parseDouble(header(k)); } catch (Exception e) { return Double.NaN; } }
    public int page() { return Math.max(1, num("page", 1)); }
    public int pagesize() { int s = num("pagesize", 10); return s <= 0 ? 10 : s; }

    /** The signed-in user from the sesstoken header (or a "sesstoken" parameter), or null. */
    public Store.User user() {
        String t = header("sesstoken");
        if (t.isEmpty()) t = str("sesstoken");
        return t.isEmpty() ? null : Store.get().userByToken(t);
    }

    /** The signed-in user, or a logical error when the token is missing or unknown. */
    public Store.User me() {
        Store.User u = user();
        if (u == null) throw new Fail("请先登录");
        return u;
    }

    /** babies[i]['gender'|'birthday'|'friendly_birthday'] (quotes optional) → one map per index, in index order. */
    public List<Map<String, String>> babies() {
        TreeMap<Integer, Map<String, String>> out = new TreeMap<>();
        java.util.regex.Pattern p = java.util.regex.Pattern.compile("babies\\[(\\d+)\\]\\[['\"]?(\\w+)['\"]?\\]");
        params.forEach((k, v) -> {
            Matcher mm = p.matcher(k);
            if (mm.matches()) out.computeIfAbsent(Integer.parseInt(mm.group(1)), x -> new LinkedHashMap<>()).put(mm.group(2), v);
        });
        return new ArrayList<>(out.values());
    }

    /** images[i] values in index order. */
    public List<String> indexed(String name) {
        TreeMap<Integer, String> out = new TreeMap<>();
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(name) + "\\[(\\d*)\\]");
        int[] n = {10000};
        params.forEach((k, v) -> {
            Matcher mm = p.matcher(k);
            if (mm.matches() && !v.isEmpty()) out.put(mm.group(1).isEmpty() ? n[0]++ : Integer.parseInt(mm.group(1)), v);
        });
        return new ArrayList<>(out.values());
    }

    /** What /__stub/requests shows for this request. */
    Map<String, Object> record() {
        Map<String, Object> fs = new LinkedHashMap<>();
        files.forEach((k, v) -> fs.put(k, v.length + " bytes"));
        return Json.o("method", method, "host", host, "path", path, "params", new LinkedHashMap<>(params),
                "files", fs, "headers", new LinkedHashMap<>(headers), "tls", tls, "time", System.currentTimeMillis());
    }
}
