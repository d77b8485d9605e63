// Backend stand-in (for the app's real HTTP backend): people, follows and feeds:
// follow/like users, fans and follow lists, people nearby, feeds of followed experts,
// events and posts, a user's activity feed, block, report, and moderator bans.
package backend;

import java.util.*;
import java.util.stream.*;

final class People {
    static Store s() { return Store.get(); }

    static void register() {
        Backend.route("/user/(focus|notfocus)/(\\d+)", People::focus);
        Backend.route("/user/(like|notlike)/(\\d+)", People::like);
        Backend.route("/user/(\\d+)/fans", People::fans);
        Backend.route("/user/(\\d+)/focuslist", People::focuslist);
        Backend.route("/user/(\\d+)/focuslistall", People::focuslist);
        Backend.route("/user/nearby", People::nearby);
        Backend.route("/user/focusexperts", People::focusExperts);
        Backend.route("/user/focusevents", People::focusEvents);
        Backend.route("/user/postsmoments", People::postsMoments);
        Backend.route("/moment/index", People::moments);
        Backend.route("/user/blacklist/(\\d+)", People::block);
        Backend.route("/report/new", People::report);
        Backend.route("/user/delete", People::ban);
    }

    static Store.User need(String id) { Store.User u = s().user(id); if (u == null || u.banned) throw new Req.Fail("用户不存在"); return u; }

    /** NearByTree / FenSi: author fields plus babies and distance. */
    static Map<String, Object> person(Store.User u, Store.User viewer, double lat, double lon) {
        Map<String, Object> m = Views.author(u, viewer);
        m.put("babies", Views.babies(u));
        m.put("distance", Store.distance(lat, lon, u.lat, u.lon));
        m.put("introduction", u.introduction);
        return m;
    }

    static Object focus(Req r) {
        Store.User me = r.me(), u = need(r.g(2));
        if (u.id == me.id) return Backend.err("不能关注自己");
        boolean on = r.g(1).equals("focus");
        if (s().setRel("fu", me.id, u.id, on)) {
            if (on && u.isExpert()) s().moment(me.id, 4, u.id);
            if (!on) s().moments.removeIf(m -> m.ownerId == me.id && m.type == 4 && m.refId == u.id);
        }
        return Backend.ok(Json.o("is_focused", Views.b(on), "fans_num", String.valueOf(s().relTo("fu", u.id).size())));
    }

    /** like an expert. */
    static Object like(Req r) {
        Store.User me = r.me(), u = need(r.g(2));
        if (!u.isExpert()) return Backend.err("只能给专家点赞");
        if (u.id == me.id) return Backend.err("不能给自己点赞");
        boolean on = r.g(1).equals("like");
        s().setRel("lu", me.id, u.id, on);
        return Backend.ok(Json.o("is_like", Views.b(on), "like_num", String.valueOf(s().relTo("lu", u.id).size())));
    }

    static List<Store.User> users(List<Integer> ids) { return ids.stream().map(s().users::get).filter(u -> u != null && !u.banned).collect(Collectors.toList()); }

    /** data.fans. */
    static Object fans(Req r) {
        Store.User u = need(r.g(1)), viewer = r.user();
        return Backend.ok(Views.page(r, "fans", users(s().relTo("fu", u.id)), f -> person(f, viewer, Double.NaN, Double.NaN)));
    }

    /** /focuslist (the caller's own list: token required) and /focuslistall (anyone's): data.focus. */
    static Object focuslist(Req r) {
        Store.User viewer = r.path.endsWith("/focuslist") ? r.me() : r.user();
        Store.User u = need(r.g(1));
        return Backend.ok(Views.page(r, "focus", users(s().relFrom("fu", u.id)), f -> person(f, viewer, Double.NaN, Double.NaN)));
    }

    /** people with a known position, nearest first (position from the headers; mine is updated). */
    static Object nearby(Req r) {
        double lat = r.hdrDouble("latitude"), lon = r.hdrDouble("longitude");
        if (Double.isNaN(lat) || Double.isNaN(lon)) return Backend.err("无法获取您的位置");
        Store.User me = r.user();
        if (me != null) { me.lat = lat; me.lon = lon; }
        List<Store.User> l = s().users.values().stream().filter(u -> !u.banned && (me == null || u.id != me.id) && !Double.isNaN(u.lat))
                .sorted(Comparator.comparingDouble(u -> Store.km(lat, lon, u.lat, u.lon))).collect(Collectors.toList());
        return Backend.ok(Views.page(r, "users", l, u -> person(u, me, lat, lon)));
    }

    static Map<String, Object> momentBase(Store.Moment m) {
        return Json.o("moment_id", String.valueOf(m.id), "moment_type", String.valueOf(m.type), "moment_type_text", TYPE_TEXT[m.type],
                "moment_time", Store.date(m.time), "moment_friendly_time", Store.friendly(m.time));
    }
    static final String[] TYPE_TEXT = {"", "参与了帖子", "关注了活动", "加入了圈子", "关注了专家", "发表了帖子"};

    /** FocusProfessor. */
    static Map<String, Object> expertBrief(Store.User u, Store.User viewer) { return Views.author(u, viewer); }

    /** experts (expert_type 1) or 达人 (2) that I follow. */
    static Object focusExperts(Req r) {
        Store.User me = r.user();
        String type = r.has("expert_type") ? r.str("expert_type") : "1";
        if (!type.matches("[12]")) return Backend.err("expert_type 不正确");
        List<Store.User> l = me == null ? List.of() : users(s().relFrom("fu", me.id)).stream().filter(u -> Views.expertType(u).equals(type)).collect(Collectors.toList());
        return Backend.ok(Views.page(r, "experts_moments", l, u -> {
            Map<String, Object> m = Json.o("moment_id", String.valueOf(u.id), "moment_type", "4", "moment_type_text", TYPE_TEXT[4], "moment_time", Store.date(u.created),
                    "moment_friendly_time", Store.friendly(u.created));
            m.put("expert", expertBrief(u, me));
            return m;
        }));
    }

    /** events I follow. */
    static Object focusEvents(Req r) {
        Store.User me = r.user();
        List<Store.Event> l = me == null ? List.of() : s().relFrom("fe", me.id).stream().map(s().events::get).filter(Objects::nonNull).collect(Collectors.toList());
        return Backend.ok(Views.page(r, "events_moments", l, e -> Json.o("moment_id", String.valueOf(e.id), "moment_type", "2", "moment_type_text", TYPE_TEXT[2],
                "moment_friendly_time", e.eventTime, "event", Events.event(e, me, r.hdrDouble("latitude"), r.hdrDouble("longitude")))));
    }

    static String updated(Store.User me, Store.Post p) {
        Long seen = s().seen.get(me.id + ":" + p.id);
        return Views.b(seen == null || p.updated > seen);
    }

    /** posts I wrote or joined, most recently active first, with post_isupdata. */
    static Object postsMoments(Req r) {
        Store.User me = r.user();
        List<Store.Post> l = me == null ? List.of() : s().moments.stream().filter(m -> m.ownerId == me.id && (m.type == 1 || m.type == 5))
                .map(m -> s().posts.get(m.refId)).filter(Circles::visible).distinct()
                .sorted(Comparator.comparingLong((Store.Post p) -> p.updated).reversed()).collect(Collectors.toList());
        return Backend.ok(Views.page(r, "posts_moments", l, p -> {
            boolean mine = p.authorId == me.id;
            return Json.o("moment_id", String.valueOf(p.id), "moment_type", mine ? "5" : "1", "moment_type_text", TYPE_TEXT[mine ? 5 : 1],
                    "moment_time", Store.date(p.updated), "moment_friendly_time", Store.friendly(p.updated), "post", Circles.post(p, me), "post_isupdata", updated(me, p));
        }));
    }

    /** One moment with its post/event/circle/expert, or null when that is gone. */
    static Map<String, Object> moment(Store.Moment m, Store.User viewer) {
        Map<String, Object> v = momentBase(m);
        v.put("owner", Views.author(s().users.get(m.ownerId), viewer));
        switch (m.type) {
            case 1, 5 -> {
                Store.Post p = s().posts.get(m.refId);
                if (!Circles.visible(p)) return null;
                v.put("post", Circles.post(p, viewer));
                v.put("post_isupdata", viewer != null && viewer.id == m.ownerId ? updated(viewer, p) : "0");
            }
            case 2 -> { Store.Event e = s().events.get(m.refId); if (e == null) return null; v.put("event", Events.event(e, viewer, Double.NaN, Double.NaN)); }
            case 3 -> { Store.Circle c = s().circles.get(m.refId); if (c == null) return null; v.put("circle", Circles.circle(c, viewer)); }
            case 4 -> { Store.User u = s().users.get(m.refId); if (u == null || u.banned) return null; v.put("expert", expertBrief(u, viewer)); }
            default -> { return null; }
        }
        return v;
    }

    /** user_id → that user's moments, newest first. */
    static Object moments(Req r) {
        Store.User u = need(r.need("user_id", "缺少user_id")), viewer = r.user();
        List<Store.Moment> ms = s().moments.stream().filter(m -> m.ownerId == u.id)
                .sorted(Comparator.comparingLong((Store.Moment m) -> m.time).thenComparingInt(m -> s().moments.indexOf(m)).reversed()).collect(Collectors.toList());
        List<Map<String, Object>> all = new ArrayList<>();
        for (Store.Moment m : ms) { Map<String, Object> v = moment(m, viewer); if (v != null) all.add(v); }
        return Backend.ok(Views.page(r, "moments", all, x -> x));
    }

    static Object block(Req r) {
        Store.User me = r.me(), u = need(r.g(1));
        if (u.id == me.id) return Backend.err("不能拉黑自己");
        s().setRel("bl", me.id, u.id, true);
        s().setRel("fu", me.id, u.id, false);
        return Backend.ok();
    }

    /** report_type 1|2|3, be_reported. */
    static Object report(Req r) {
        Store.User me = r.me();
        if (!r.str("report_type").matches("[123]")) return Backend.err("请选择举报类型");
        Store.User u = need(r.str("be_reported"));
        s().reports.add(Json.o("reporter", String.valueOf(me.id), "be_reported", String.valueOf(u.id), "report_type", r.str("report_type"), "time", System.currentTimeMillis()));
        return Backend.ok();
    }

    /** a PostMaster bans a user (their posts disappear, their sessions end, login is refused). */
    static Object ban(Req r) {
        Store.User me = r.me();
        if (!me.postMaster) return Backend.err("没有权限");
        Store.User u = need(r.str("uid"));
        if (u.id == me.id) return Backend.err("不能封禁自己");
        u.banned = true;
        s().sessions.values().removeIf(id -> id == u.id);
        return Backend.ok();
    }
}
