// Backend stand-in (for the app's real HTTP backend): voice classes and video courses:
// classroom gallery, lists, search, carousels, intro/detail, chapters, the
// lecturer's room (sources, questions, uploads, outline/intro edits), rating, course and listening
// history, start/stop, and the lecture hall lists. Class state: 0 upcoming, 1 live, 2 ended; a
// class may start from START_EARLY before its planned time. Paths under /voice/{id}… are what
// AppConstant.getUrl(id, sfx) builds.
package backend;

import java.util.*;
import java.util.stream.*;

final class Voices {
    static Store s() { return Store.get(); }
    static final long START_EARLY = 30 * 60_000L;

    static void register() {
        Backend.route("/voice/index4", Voices::index4);
        Backend.route("/voice/all3", Voices::all3);
        Backend.route("/voice/search", Voices::search);
        Backend.route("/voice/slides3", Voices::slides3);
        Backend.route("/voice/icourse", Voices::icourse);
        Backend.route("/voice/focus/detail", Voices::history);
        Backend.route("/voice/expert/index", Voices::hallVoices);          // AppConstant.VOICEEXPERTINDEX
        Backend.route("/voice/state/tec/(\\d+)", Voices::stateTec);
        Backend.route("/voice/start/(\\d+)", Voices::start);
        Backend.route("/voice/stop/(\\d+)", Voices::stop);
        Backend.route("/voice/(\\d+)/slides2", Voices::slides2);
        Backend.route("/voice/(\\d+)/detail", r -> detail(r, false));
        Backend.route("/voice/(\\d+)/detail2", Voices::chapters);
        Backend.route("/voice/(\\d+)/source", Voices::source);
        Backend.route("/voice/(\\d+)/qa/index", Voices::qa);
        Backend.route("/voice/(\\d+)/upload", Voices::upload);
        Backend.route("/voice/(\\d+)/(outline|intro)/edit", Voices::edit);
        Backend.route("/voice/(\\d+)/evaluate", Voices::evaluate);
    }

    // ---- rules -----------------------------------------------------------------------------
    static Store.VoiceClass need(String id) {
        Store.VoiceClass c; try { c = s().classes.get(Integer.parseInt(id.trim())); } catch (Exception e) { c = null; }
        if (c == null) throw new Req.Fail("课程不存在");
        return c;
    }
    static Store.VoiceClass course(Store.VoiceClass c) { return c.parentId != 0 && s().classes.containsKey(c.parentId) ? s().classes.get(c.parentId) : c; }
    static boolean host(Store.User u, Store.VoiceClass c) { return u != null && (u.id == c.ownerId || u.id == c.guestId || u.id == course(c).ownerId); }
    static boolean paid(Store.User u, Store.VoiceClass c, String... types) {
        if (u == null) return false;
        int vid = course(c).id;
        for (Store.Order o : s().orders.values())
            if (o.paid && o.userId == u.id && (o.vid == vid || o.vid == c.id) && Arrays.asList(types).contains(o.productType)) return true;
        return false;
    }
    static boolean buyLive(Store.User u, Store.VoiceClass c) { return host(u, c) || course(c).price == 0 || paid(u, c, "voice", "discount"); }
    static boolean buyReplay(Store.User u, Store.VoiceClass c) { return host(u, c) || course(c).price2 == 0 || paid(u, c, "voice", "voice2", "discount", "discount2"); }
    /** May this user follow the class (listen live, or the replay once it ended)? */
    static boolean access(Store.User u, Store.VoiceClass c) { return c.meeting || (c.state == 2 ? buyReplay(u, c) : buyLive(u, c) || buyReplay(u, c)); }
    static boolean canStart(Store.VoiceClass c) { return System.currentTimeMillis() >= c.stime - START_EARLY; }
    static int chapterCount(Store.VoiceClass c) { return Math.max(1, course(c).chapters.size()); }

    // ---- views -----------------------------------------------------------------------------
    static String name(int uid) { Store.User u = s().users.get(uid); return u == null ? "" : u.name; }

    /** VoiceIndex. */
    static Map<String, Object> index(Store.VoiceClass c, Store.User viewer) {
        Store.User o = s().users.get(c.ownerId);
        Store.Circle ci = s().circles.get(c.circleId);
        String type = c.meeting ? "meeting" : "voice";
        Map<String, Object> m = Json.o("vid", String.valueOf(c.id), "mid", String.valueOf(c.id), "title", c.title, "cover", c.cover, "image", c.image,
                "expert", o == null ? "" : o.name, "owner", String.valueOf(c.ownerId), "avatar", o == null ? "" : o.avatar, "uid", String.valueOf(c.ownerId),
                "uname", o == null ? "" : o.name, "gid", c.guestId == 0 ? "" : String.valueOf(c.guestId), "gname", name(c.guestId),
                "mtype", type, "jumptype", type, "jumpto", String.valueOf(c.id), "jump", "", "vtp", String.valueOf(c.vtp),
                "state", String.valueOf(c.state), "stime", Store.minute(c.stime), "htime", c.htime == 0 ? "" : Store.minute(c.htime),
                "price", String.valueOf(course(c).price), "price2", String.valueOf(course(c).price2), "total_listeners", String.valueOf(c.listeners),
                "circle_id", String.valueOf(c.circleId), "name", ci == null ? "" : ci.name);
        if (ci != null) { Map<String, Object> cv = Circles.circle(ci, viewer); m.put("p_num", cv.get("post_num")); m.put("v1_num", cv.get("v1_num")); m.put("v2_num", cv.get("v2_num")); }
        return m;
    }

    /** VideoClassRoom: VoiceIndex plus texts, timeline, discounts and the viewer's purchases. */
    static Map<String, Object> room(Store.VoiceClass c, Store.User viewer) {
        Map<String, Object> m = index(c, viewer);
        int n = chapterCount(c);
        m.put("intro", c.intro); m.put("outline", c.outline);
        m.put("tl", Json.o("cover", c.cover, "act", c.timeline));
        m.put("discount", course(c).discount);
        m.put("has_buy_live", Views.b(buyLive(viewer, c))); m.put("has_buy_replay", Views.b(buyReplay(viewer, c)));
        m.put("has_buy_v2_live", Views.b(c.vtp == 2 && (host(viewer, c) || paid(viewer, c, "discount"))));
        m.put("has_buy_v2_replay", Views.b(c.vtp == 2 && (host(viewer, c) || paid(viewer, c, "discount", "discount2"))));
        m.put("buy_total_num", String.valueOf(c.vtp == 2 ? n : 1));
        m.put("buy_live_max_num", String.valueOf(c.vtp == 2 ? n : 1)); m.put("buy_replay_max_num", String.valueOf(c.vtp == 2 ? n : 1));
        m.put("buy_live_num", "0"); m.put("buy_replay_num", "0");
        m.put("start_time", Store.minute(c.stime)); m.put("last_time", ""); m.put("ltime", "");
        m.put("url", c.state == 2 && access(viewer, c) ? Store.CDN + "media/voice" + c.id + ".mp3" : ""); // the replay
        m.put("share", Store.SHARE + "voice/" + c.id);
        return m;
    }

    static Map<String, Object> video(Store.Video v) {
        return Json.o("vid", String.valueOf(v.id), "mid", String.valueOf(v.id), "title", v.title, "cover", v.cover, "image", v.cover, "mtype", "video", "jumptype", "video",
                "jumpto", String.valueOf(v.id), "state", "2", "stime", Store.minute(v.created), "price", "0", "price2", "0", "expert", "", "owner", "");
    }

    static Stream<Store.VoiceClass> tops() { return s().classes.values().stream().filter(c -> c.parentId == 0); }
    static Comparator<Store.VoiceClass> ORDER = Comparator.comparingInt((Store.VoiceClass c) -> c.state == 1 ? 0 : c.state == 0 ? 1 : 2)
            .thenComparingLong(c -> c.state == 2 ? -c.stime : c.stime);

    // ---- lists -----------------------------------------------------------------------------
    /** classrooms (circles with classes) I follow, else the recommended ones; each shows its next class. */
    static Object index4(Req r) {
        Store.User u = r.user();
        List<Store.Circle> rooms = s().circles.values().stream().filter(c -> tops().anyMatch(k -> k.circleId == c.id && !k.meeting)).collect(Collectors.toList());
        List<Store.Circle> mine = u == null ? List.of() : rooms.stream().filter(c -> s().rel("fc", u.id, c.id)).collect(Collectors.toList());
        boolean rec = mine.isEmpty();
        List<Object> slides = new ArrayList<>();
        for (Store.Circle c : rec ? rooms.stream().filter(x -> x.recommended).collect(Collectors.toList()) : mine) {
            Store.VoiceClass k = tops().filter(x -> x.circleId == c.id && !x.meeting).sorted(ORDER).findFirst().orElse(null);
            Map<String, Object> m = index(k, u);
            m.put("cover", c.cover); m.put("circle_id", String.valueOf(c.id)); m.put("name", c.name);
            slides.add(m);
        }
        if (rec) for (Store.Slide sl : s().slides) if (sl.place.equals("classroom")) slides.add(Circles.slide(sl));
        return Backend.ok(Json.o("is_recommented", Views.b(rec), "slides", slides));
    }

    /** vtp voice (classes and meetings) | voice2 (video courses). */
    static Object all3(Req r) {
        Store.User u = r.user();
        String vtp = r.has("vtp") ? r.str("vtp") : "voice";
        if (!vtp.matches("voice2?")) return Backend.err("vtp 不正确");
        List<Store.VoiceClass> l = tops().filter(c -> vtp.equals("voice2") ? !c.meeting && c.vtp == 2 : c.meeting || c.vtp == 1).sorted(ORDER).collect(Collectors.toList());
        return Backend.ok(Views.page(r, "slides", l, c -> index(c, u)));
    }

    static Object search(Req r) {
        String kw = r.str("keyword");
        Store.User u = r.user();
        List<Store.VoiceClass> l = kw.isEmpty() ? List.of() : tops().filter(c -> c.title.contains(kw) || c.intro.contains(kw) || name(c.ownerId).contains(kw)).sorted(ORDER).collect(Collectors.toList());
        return Backend.ok(Views.page(r, "slides", l, c -> index(c, u)));
    }

    static Object carousel(Req r, int circleId) {
        Store.User u = r.user();
        return Backend.ok(Json.o("slides", tops().filter(c -> c.circleId == circleId && !c.meeting).sorted(ORDER).map(c -> (Object) room(c, u)).collect(Collectors.toList())));
    }
    /** vid, vtp → the classes of that class's circle. */
    static Object slides3(Req r) { return carousel(r, need(r.need("vid", "缺少vid")).circleId); }
    /** {V}(circle_id, "/slides2"). */
    static Object slides2(Req r) {
        int id = Integer.parseInt(r.g(1));
        if (!s().circles.containsKey(id)) return Backend.err("圈子不存在");
        return carousel(r, id);
    }

    /** shareSign + detail, for classes and meetings. */
    static Object detail(Req r, boolean meeting) {
        Store.VoiceClass c = need(r.g(1));
        if (c.meeting != meeting) return Backend.err(meeting ? "访谈不存在" : "课程不存在");
        Store.User u = r.user();
        Map<String, Object> share = Json.o("title", c.title, "desc", c.intro.length() > 40 ? c.intro.substring(0, 40) : c.intro, "imgurl", c.image.isEmpty() ? c.cover : c.image,
                "shareurl", Store.SHARE + (meeting ? "meeting/" : "voice/") + c.id, "durl", Store.SHARE + "download", "dtype", "1");
        return Backend.ok(Json.o("shareSign", share, "detail", room(c, u)));
    }

    /** chapters of a video course. */
    static Object chapters(Req r) {
        Store.VoiceClass c = need(r.g(1));
        Store.User u = r.user();
        List<Store.VoiceClass> l = c.chapters.stream().map(s().classes::get).filter(Objects::nonNull).collect(Collectors.toList());
        return Backend.ok(Views.page(r, "info_list", l, k -> room(k, u)));
    }

    // ---- the lecturer's room -----------------------------------------------------------------
    static Map<String, Object> server(Store.VoiceClass c, Store.User u) {
        return Json.o("server", "127.0.0.1", "port", "1935", "point", "live/" + c.id, "name", u == null ? "" : "u" + u.id, "pwd", c.serverPwd,
                "auth", host(u, c) ? "1" : "0", "token", c.streamToken, "uid", u == null ? "" : String.valueOf(u.id), "url", "", "total_listeners", String.valueOf(c.listeners));
    }

    /** page 1 carries outline and server; source is paged (10). */
    static Object source(Req r) {
        Store.User u = r.me();
        Store.VoiceClass c = need(r.g(1));
        if (!host(u, c) && !access(u, c)) return Backend.err("请先购买此课程");
        if (!host(u, c)) s().history.put(u.id + ":" + c.id, System.currentTimeMillis());
        Map<String, Object> data = Views.page(r, "source", c.sources, x -> x);
        if (r.page() == 1) { data.put("outline", c.outline); data.put("server", server(c, u)); }
        return Backend.ok(data);
    }

    /** questions newest first, with qa_count. */
    static Object qa(Req r) {
        Store.VoiceClass c = need(r.g(1));
        List<Map<String, Object>> l = new ArrayList<>(c.qa);
        Collections.reverse(l);
        Map<String, Object> data = Views.page(r, "qa", l, x -> x);
        data.put("qa_count", c.qa.size());
        return Backend.ok(data);
    }

    /** url (qiniu key), uid, tp (1 image | 2 video). */
    static Object upload(Req r) {
        Store.User u = r.me();
        Store.VoiceClass c = need(r.g(1));
        if (!host(u, c)) return Backend.err("只有主讲人可以上传");
        String key = r.need("url", "缺少url"), tp = r.str("tp");
        if (!tp.matches("[12]")) return Backend.err("tp 不正确");
        if (!key.contains("://") && !s().files.containsKey(key)) return Backend.err("文件上传失败,请重试");
        Map<String, Object> src = Json.o("url", Store.fileUrl(key), "tp", tp, "uid", String.valueOf(u.id), "vid", String.valueOf(c.id), "videoid", "");
        c.sources.add(src);
        return Backend.ok(src);
    }

    /** content → data.outline | data.intro. */
    static Object edit(Req r) {
        Store.User u = r.me();
        Store.VoiceClass c = need(r.g(1));
        if (!host(u, c)) return Backend.err("只有主讲人可以编辑");
        if (!r.has("content")) return Backend.err("内容不能为空");
        if (r.g(2).equals("outline")) c.outline = r.str("content"); else c.intro = r.str("content");
        return Backend.ok(Json.o(r.g(2), r.str("content")));
    }

    /** Classes and meetings alike: content, star 1–5 → VoicePinglun. */
    static Object evaluate(Req r) {
        Store.User u = r.me();
        Store.VoiceClass c = need(r.g(1));
        if (c.meeting != r.path.startsWith("/meeting/")) return Backend.err("课程不存在");
        int star = r.num("star", 0);
        if (star < 1 || star > 5) return Backend.err("请选择评分");
        if (!access(u, c) && !host(u, c)) return Backend.err("请先购买此课程");
        long now = System.currentTimeMillis();
        Map<String, Object> p = Json.o("star", String.valueOf(star), "content", r.str("content"), "avatar", u.avatar, "name", u.name, "uid", String.valueOf(u.id),
                "t", Store.minute(now), "time", Store.minute(now));
        c.ratings.add(p);
        s().history.put(u.id + ":" + c.id, now);
        return Backend.ok(p);
    }

    // ---- histories ---------------------------------------------------------------------------
    static Map<String, Object> brief(Store.VoiceClass c) {
        return Json.o("vid", String.valueOf(c.id), "title", c.title, "cover", c.cover, "stime", Store.minute(c.stime), "share", Store.SHARE + "voice/" + c.id,
                "mtype", c.meeting ? "meeting" : "voice", "state", String.valueOf(c.state));
    }

    /** my own classes with the leaves they received; next is the string "true"/"false". */
    static Object icourse(Req r) {
        Store.User u = r.me();
        if (!u.isExpert() && !u.pro) return Backend.err("只有专家可以查看");
        List<Store.VoiceClass> l = tops().filter(c -> c.ownerId == u.id || c.guestId == u.id).sorted(Comparator.comparingLong((Store.VoiceClass c) -> c.stime).reversed()).collect(Collectors.toList());
        Map<String, Object> gifts = new LinkedHashMap<>();
        for (Map<String, Object> leaf : s().leaves) {
            String id = (String) leaf.get("leaf_id");
            gifts.put(id, String.valueOf(l.stream().mapToInt(c -> c.gifts.getOrDefault(id, 0)).sum()));
        }
        Map<String, Object> data = Views.page(r, "voices", l, Voices::brief);
        data.put("next", String.valueOf(data.get("next")));
        data.put("gifts", gifts);
        return Backend.ok(data);
    }

    /** classes I listened to, most recent first. */
    static Object history(Req r) {
        Store.User u = r.me();
        List<Map.Entry<String, Long>> es = s().history.entrySet().stream().filter(e -> e.getKey().startsWith(u.id + ":"))
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed()).collect(Collectors.toList());
        List<Store.VoiceClass> l = es.stream().map(e -> s().classes.get(Integer.parseInt(e.getKey().split(":")[1]))).filter(Objects::nonNull).collect(Collectors.toList());
        Map<String, Object> data = Views.page(r, "focus", l, Voices::brief);
        data.put("next", String.valueOf(data.get("next")));
        return Backend.ok(data);
    }

    // ---- start / stop (the lecturer) ----------------------------------------------------------
    static Store.VoiceClass own(Req r) {
        Store.User u = r.me();
        Store.VoiceClass c = need(r.g(1));
        if (c.meeting) throw new Req.Fail("课程不存在");
        if (!host(u, c)) throw new Req.Fail("只有主讲人可以操作");
        return c;
    }
    /** 0 too early | 1 may start | 2 ended. */
    static Object stateTec(Req r) { Store.VoiceClass c = own(r); return Backend.ok(Json.o("state", c.state == 2 ? "2" : c.state == 1 || canStart(c) ? "1" : "0")); }
    /** 0 too early | 1 started (live) | 2 ended. */
    static Object start(Req r) {
        Store.VoiceClass c = own(r);
        if (c.state == 2) return Backend.ok(Json.o("state", "2"));
        if (c.state != 1 && !canStart(c)) return Backend.ok(Json.o("state", "0"));
        if (c.state != 1) { c.state = 1; c.htime = System.currentTimeMillis(); }
        return Backend.ok(Json.o("state", "1"));
    }
    /** 0 not live | 1 stopped (now ended). */
    static Object stop(Req r) { return end(own(r)); }
    /** Ends a live class or meeting: 0 not live | 1 stopped (now ended). */
    static Object end(Store.VoiceClass c) {
        if (c.state != 1) return Backend.ok(Json.o("state", "0"));
        c.state = 2;
        return Backend.ok(Json.o("state", "1"));
    }

    // ---- lecture hall (AppConstant.VOICEEXPERTINDEX) -----------------------------------------
    /** page 1 voice_list1 = live/upcoming classes; every page voice_list2 = ended classes and videos, newest first. */
    static Object hallVoices(Req r) {
        Store.User u = r.user();
        List<Map.Entry<Long, Map<String, Object>>> past = new ArrayList<>();
        tops().filter(c -> !c.meeting && c.state == 2).forEach(c -> past.add(Map.entry(c.stime, index(c, u))));
        s().videos.values().forEach(v -> past.add(Map.entry(v.created, video(v))));
        past.sort(Map.Entry.<Long, Map<String, Object>>comparingByKey().reversed());
        Map<String, Object> data = Views.page(r, "voice_list2", past, Map.Entry::getValue);
        if (r.page() == 1) data.put("voice_list1", tops().filter(c -> !c.meeting && c.state != 2).sorted(ORDER).map(c -> (Object) index(c, u)).collect(Collectors.toList()));
        return Backend.ok(data);
    }
}
