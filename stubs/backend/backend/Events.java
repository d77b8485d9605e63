// Backend stand-in (for the app's real HTTP backend): events: list with
// city/sort filters and top events, detail, posters, comments, follow, phone inquiries, search
// and autocomplete. The viewer's position comes in the longitude/latitude headers.
package backend;

import java.util.*;
import java.util.stream.*;

final class Events {
    static Store s() { return Store.get(); }

    static void register() {
        Backend.route("/event/index", Events::index);
        Backend.route("/event/search", Events::search);
        Backend.route("/event/autocomplete", Events::autocomplete);
        Backend.route("/event/comment", Events::comment);
        Backend.route("/event/dialog", Events::dialog);
        Backend.route("/event/(focus|notfocus)/(\\d+)", Events::focus);
        Backend.route("/event/(\\d+)/posters", Events::posters);
        Backend.route("/event/(\\d+)/commentlist", Events::comments);
        Backend.route("/event/(\\d+)", Events::detail);
        Backend.route("/tj/click", Events::click);
    }

    /** Tree / FocusAction. */
    static Map<String, Object> event(Store.Event e, Store.User viewer, double lat, double lon) {
        return Json.o("event_id", String.valueOf(e.id), "title", e.title, "cover", e.cover, "introduction", e.introduction, "intro_link", e.introLink,
                "price", String.valueOf(e.price), "event_time", e.eventTime, "event_time_list", e.eventTimeList, "event_address", e.address,
                "contact", e.contact, "latitude", String.valueOf(e.lat), "longitude", String.valueOf(e.lon), "city", e.city,
                "distance", Store.distance(lat, lon, e.lat, e.lon), "comment_count", String.valueOf(comments(e.id).size()),
                "is_focused", Views.b(viewer != null && s().rel("fe", viewer.id, e.id)), "share_link", Store.SHARE + "event/" + e.id,
                "share_image", e.cover, "etype", e.etype, "jump_url", e.jumpUrl, "top", Views.b(e.top), "price_id", "", "discount1", "", "discount2", "");
    }
    static Map<String, Object> event(Store.Event e, Req r) { return event(e, r.user(), r.hdrDouble("latitude"), r.hdrDouble("longitude")); }

    static List<Store.EventComment> comments(int eventId) {
        List<Store.EventComment> l = s().eventComments.values().stream().filter(c -> c.eventId == eventId).collect(Collectors.toList());
        Collections.reverse(l); return l;
    }

    static String cityOf(String c) { return c.replaceAll("市$", ""); }

    /** orderby (distance|start_time|price, may be absent), ordertype (0 asc|1 desc), city, page → events, page 1 also top_events. */
    static Object index(Req r) {
        String city = cityOf(r.str("city"));
        double lat = r.hdrDouble("latitude"), lon = r.hdrDouble("longitude");
        List<Store.Event> inCity = s().events.values().stream().filter(e -> city.isEmpty() || cityOf(e.city).equals(city)).collect(Collectors.toList());
        Comparator<Store.Event> cmp = switch (r.str("orderby")) {
            case "distance" -> Comparator.comparingDouble(e -> { double k = Store.km(lat, lon, e.lat, e.lon); return Double.isNaN(k) ? Double.MAX_VALUE : k; });
            case "price" -> Comparator.comparingInt(e -> e.price);
            case "start_time" -> Comparator.comparingLong(e -> e.start);
            case "" -> Comparator.comparingLong((Store.Event e) -> e.start).reversed();
            default -> throw new Req.Fail("不支持的排序方式");
        };
        if (r.str("ordertype").equals("1")) cmp = cmp.reversed();
        List<Store.Event> list = inCity.stream().filter(e -> !e.top).sorted(cmp.thenComparingInt(e -> e.id)).collect(Collectors.toList());
        Map<String, Object> data = Views.page(r, "events", list, e -> event(e, r));
        if (r.page() == 1) data.put("top_events", inCity.stream().filter(e -> e.top).map(e -> (Object) event(e, r)).collect(Collectors.toList()));
        return Backend.ok(data);
    }

    static Store.Event need(String id) {
        Store.Event e; try { e = s().events.get(Integer.parseInt(id.trim())); } catch (Exception x) { e = null; }
        if (e == null) throw new Req.Fail("活动不存在");
        return e;
    }

    static Object detail(Req r) { return Backend.ok(Json.o("event", event(need(r.g(1)), r))); }

    static Object posters(Req r) { return Backend.ok(Json.o("posters", need(r.g(1)).posters)); }

    static Map<String, Object> commentView(Store.EventComment c, Store.User viewer) {
        return Json.o("id", String.valueOf(c.id), "event_id", String.valueOf(c.eventId), "content", c.content, "author", Views.author(s().users.get(c.authorId), viewer),
                "friendly_time", Store.friendly(c.created), "commented_at", Store.date(c.created), "images", new ArrayList<>());
    }

    static Object comments(Req r) {
        Store.Event e = need(r.g(1));
        Store.User u = r.user();
        Map<String, Object> data = Views.page(r, "comments", comments(e.id), c -> commentView(c, u));
        data.put("comments_total", String.valueOf(comments(e.id).size()));
        return Backend.ok(data);
    }

    /** event_id, content. The screen toasts `res` on failure, so errors put the reason there. */
    static Object comment(Req r) {
        Store.User u = r.user();
        String why = u == null ? "请先登录" : !r.has("content") ? "评论内容不能为空" : null;
        Store.Event e = null;
        if (why == null) { try { e = need(r.str("event_id")); } catch (Req.Fail f) { why = f.getMessage(); } }
        if (why != null) return Json.o("res", why, "msg", why, "data", Json.o());
        Store.EventComment c = new Store.EventComment();
        c.id = s().nextId(); c.eventId = e.id; c.authorId = u.id; c.content = r.str("content"); c.created = System.currentTimeMillis();
        s().eventComments.put(c.id, c);
        return Backend.ok(Json.o("event_comment", commentView(c, u)));
    }

    static Object focus(Req r) {
        Store.User u = r.me();
        Store.Event e = need(r.g(2));
        boolean on = r.g(1).equals("focus");
        if (s().setRel("fe", u.id, e.id, on)) {
            if (on) s().moment(u.id, 2, e.id); else s().moments.removeIf(m -> m.ownerId == u.id && m.type == 2 && m.refId == e.id);
        }
        return Backend.ok(Json.o("is_focused", Views.b(on)));
    }

    /** logs a phone inquiry. */
    static Object dialog(Req r) {
        Store.User u = r.user();
        if (r.has("event_id")) need(r.str("event_id"));
        s().inquiries.add(Json.o("event_id", r.str("event_id"), "mobile", r.str("mobile"), "user_id", u == null ? "" : String.valueOf(u.id), "time", System.currentTimeMillis()));
        return Backend.ok();
    }

    /** The click log of TongJiHttpUtils: id, type (1 = an event opened through its external link). */
    static Object click(Req r) {
        if (r.str("type").equals("1")) need(r.str("id"));
        s().clicks.add(Json.o("id", r.str("id"), "type", r.str("type"), "time", System.currentTimeMillis()));
        return Backend.ok();
    }

    static boolean matches(Store.Event e, String kw) { return e.title.contains(kw) || e.introduction.contains(kw) || e.address.contains(kw); }

    /** keyword, page. */
    static Object search(Req r) {
        String kw = r.str("keyword");
        List<Store.Event> l = kw.isEmpty() ? List.of() : s().events.values().stream().filter(e -> matches(e, kw)).collect(Collectors.toList());
        return Backend.ok(Views.page(r, "events", l, e -> event(e, r)));
    }

    /** data.auto_complete = titles containing the keyword (at most 10). */
    static Object autocomplete(Req r) {
        String kw = r.str("keyword");
        List<String> l = kw.isEmpty() ? List.of() : s().events.values().stream().filter(e -> matches(e, kw)).map(e -> e.title).distinct().limit(10).collect(Collectors.toList());
        return Backend.ok(Json.o("auto_complete", l));
    }
}
