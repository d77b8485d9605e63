// Backend stand-in (for the app's real HTTP backend): app start-up calls: update check,
// usage heartbeat and the time sync no-op.
package backend;

import java.util.*;

final class App {
    static void register() {
        Backend.route("/update", App::update);
        Backend.route("/tj/hb", App::heartbeat);
        Backend.route("/get_voice_time/?", r -> Backend.ok(Json.o("time", System.currentTimeMillis())));
    }

    /** GET app.sharehost.example/…: the pages behind share links, event intro_link and jump links (a WebView loads them). */
    static Object sharePage(Req r) {
        String title = "育儿专家";
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/(event|post|video|voice|meeting|expert)/(\\d+)").matcher(r.path);
        if (m.matches()) {
            Store s = Store.get(); int id = Integer.parseInt(m.group(2));
            Object t = switch (m.group(1)) {
                case "event" -> s.events.containsKey(id) ? s.events.get(id).title : null;
                case "post" -> s.posts.containsKey(id) ? s.posts.get(id).title : null;
                case "video" -> s.videos.containsKey(id) ? s.videos.get(id).title : null;
                case "expert" -> s.users.containsKey(id) ? s.users.get(id).name : null;
                default -> s.classes.containsKey(id) ? s.classes.get(id).title : null;
            };
            if (t == null) return new Backend.Raw(404, "text/html; charset=utf-8", "<html><body>页面不存在</body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            title = t.toString();
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
        return new Backend.Raw(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** data → VersionDownLoad{version, info, pub_date, url, level}. The latest release is never older than the caller. */
    static Object update(Req r) {
        Store s = Store.get();
        if (!r.has("platform")) throw new Req.Fail("缺少platform");
        Map<String, Object> v = new LinkedHashMap<>(s.version);
        String sent = r.str("version");
        if (!sent.isEmpty() && compare(sent, String.valueOf(v.get("version"))) > 0) v.put("version", sent);
        return Backend.ok(v);
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }
    private static int num(String s) { try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (Exception e) { return 0; } }

    /** records the heartbeat (uid is taken from the session when one is sent). */
    static Object heartbeat(Req r) {
        Store.User u = r.user();
        Map<String, Object> hb = new LinkedHashMap<>(r.params);
        hb.put("session_uid", u == null ? "" : String.valueOf(u.id));
        hb.put("time", System.currentTimeMillis());
        Store.get().heartbeats.add(hb);
        return Backend.ok();
    }
}
