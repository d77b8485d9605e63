// Backend stand-in (for the app's real HTTP backend): meetings, the multi-speaker voice rooms:
// intro, joining (Mumble server and members; the caller's role is 1 host,
// 2 guest, 3 listener), questions, countdown, start and stop, the lecture hall's meeting tab and
// rating. Paths under /meeting/{id}… are what AppConstant.getMeetingUrl(id, sfx) builds.
package backend;

import java.util.*;
import java.util.stream.*;

final class Meetings {
    static Store s() { return Store.get(); }

    static void register() {
        Backend.route("/meeting/index", Meetings::hall);                       // AppConstant.MEETINGINDEX
        Backend.route("/meeting/detail/(\\d+)", r -> Voices.detail(r, true));
        Backend.route("/meeting/server/(\\d+)", Meetings::server);
        Backend.route("/meeting/countdown/(\\d+)", Meetings::countdown);
        Backend.route("/meeting/start/(\\d+)", Meetings::start);
        Backend.route("/meeting/stop/(\\d+)", Meetings::stop);
        Backend.route("/meeting/(\\d+)/qa/index", Meetings::qa);
        Backend.route("/meeting/(\\d+)/evaluate", Voices::evaluate);
    }

    static Store.VoiceClass need(String id) {
        Store.VoiceClass c = Voices.need(id);
        if (!c.meeting) throw new Req.Fail("访谈不存在");
        return c;
    }

    static Map<String, Object> member(Store.VoiceClass c, int uid, String role) {
        Store.User u = s().users.get(uid);
        return Json.o("uid", String.valueOf(uid), "name", u == null ? "" : u.name, "avatar", u == null ? "" : u.avatar, "role", role,
                "speaker", "u" + uid, "online", "0", "isspeak", "0", "isqianmai", "0", "isClick", "0");
    }

    /** MeetingServer; `avatar` holds the members (host, guests) as a JSON array; uname is the caller's own user name (= user id, also the Easemob name), name its Mumble name, room the voice server's one channel (the Jumble stand-in's "meeting"). */
    static Object server(Req r) {
        Store.VoiceClass c = need(r.g(1));
        Store.User u = r.user();
        if (c.state == 2) return Backend.err("访谈已结束");
        String role = u == null ? "3" : u.id == c.ownerId ? "1" : u.id == c.guestId ? "2" : "3";
        List<Object> members = new ArrayList<>();
        members.add(member(c, c.ownerId, "1"));
        if (c.guestId != 0) members.add(member(c, c.guestId, "2"));
        members.addAll(c.members);
        if (u != null && role.equals("3")) s().history.put(u.id + ":" + c.id, System.currentTimeMillis());
        Store.User host = s().users.get(c.ownerId);
        return Backend.ok(Json.o("server", "127.0.0.1", "port", "64738", "name", u == null ? "guest" + Store.hex(3) : "u" + u.id, "pwd", c.serverPwd,
                "room", "meeting", "token", c.streamToken, "role", role, "total_listeners", String.valueOf(c.listeners),
                "state", c.state == 1 ? "1" : "0", "uname", u == null ? "" : String.valueOf(u.id), "hname", host == null ? "" : host.name, "avatar", members, "share", Store.SHARE + "meeting/" + c.id));
    }

    static Object qa(Req r) { need(r.g(1)); return Voices.qa(r); }

    /** seconds until the meeting may start (≤ 0: now). */
    static Object countdown(Req r) {
        Store.VoiceClass c = need(r.g(1));
        if (c.state == 2) return Backend.err("访谈已结束");
        long left = c.state == 1 ? 0 : (c.stime - Voices.START_EARLY - System.currentTimeMillis()) / 1000;
        return Backend.ok(Json.o("countdown", left));
    }

    static Store.VoiceClass hosted(Req r) {
        Store.User u = r.me();
        Store.VoiceClass c = need(r.g(1));
        if (u.id != c.ownerId) throw new Req.Fail("只有主持人可以操作");
        return c;
    }

    /** 0 too early | 1 started. */
    static Object start(Req r) {
        Store.VoiceClass c = hosted(r);
        if (c.state == 2) return Backend.err("访谈已结束");
        if (c.state != 1 && !Voices.canStart(c)) return Backend.ok(Json.o("state", "0"));
        if (c.state != 1) { c.state = 1; c.htime = System.currentTimeMillis(); }
        return Backend.ok(Json.o("state", "1"));
    }

    /** 0 not started | 1 ended. */
    static Object stop(Req r) { return Voices.end(hosted(r)); }

    /** page 1 meeting_list = live/upcoming meetings; every page meeting_list2 = ended ones, newest first. */
    static Object hall(Req r) {
        Store.User u = r.user();
        List<Store.VoiceClass> past = Voices.tops().filter(c -> c.meeting && c.state == 2).sorted(Voices.ORDER).collect(Collectors.toList());
        Map<String, Object> data = Views.page(r, "meeting_list2", past, c -> Voices.index(c, u));
        if (r.page() == 1) data.put("meeting_list", Voices.tops().filter(c -> c.meeting && c.state != 2).sorted(Voices.ORDER).map(c -> (Object) Voices.index(c, u)).collect(Collectors.toList()));
        return Backend.ok(data);
    }
}
