// Backend stand-in (for the app's real HTTP backend): paid Q&A and messages:
// ask an expert, my/addressed questions, detail, answer, like an answer, the (unused) dialog
// list, delete a dialog, mark a message read, comment notifications, and feedback.
package backend;

import java.util.*;
import java.util.stream.*;

final class Consults {
    static Store s() { return Store.get(); }

    static void register() {
        Backend.route("/expert/consult/v2/commit", Consults::commit);
        Backend.route("/expert/consult/v2/list", Consults::list);
        Backend.route("/expert/consult/v2/details", Consults::details);
        Backend.route("/expert/consult/v2/answer", Consults::answer);
        Backend.route("/expert/consult/(like|unlike)/(\\d+)", Consults::like);
        Backend.route("/dialog/index", r -> { r.me(); return Backend.ok(Json.o("dialogs", new ArrayList<>(), "next", false)); });
        Backend.route("/dialog/delete/(\\d+)", r -> { r.me(); People.need(r.g(1)); return Backend.ok(); });
        Backend.route("/message/read/(\\d+)", r -> { r.me(); return Backend.err("消息不存在"); });
        Backend.route("/sns/notifications", Consults::notifications);
        Backend.route("/feedback/new", Consults::feedback);
    }

    /** Consult / ProfressorAanswer; an anonymous asker is hidden from everyone but themselves. */
    static Map<String, Object> view(Store.Consult c, Store.User viewer) {
        Store.User a = s().users.get(c.authorId), e = s().users.get(c.expertId);
        boolean hide = c.anonymous && (viewer == null || viewer.id != c.authorId);
        Map<String, Object> author = hide ? Json.o("user_id", "0", "name", "匿名用户", "avatar", Store.CDN + "appui/anonymous.png", "gender", "0", "is_expert", "0")
                : Views.author(a, viewer);
        Map<String, Object> expert = Views.author(e, viewer);
        if (e != null) { expert.put("expert_name", e.name); expert.put("expert_avatar", e.avatar); }
        return Json.o("consult_id", String.valueOf(c.id), "title", c.title, "issue", c.issue, "issue_at", Store.minute(c.issued),
                "answer", c.answer, "answer_at", c.answered ? Store.minute(c.answeredAt) : "", "is_answer", c.answered ? "true" : "false",
                "is_read", (viewer != null && viewer.id == c.expertId ? c.readByExpert : c.readByAuthor) ? "true" : "false",
                "anm", Views.b(c.anonymous), "like_num", String.valueOf(s().relTo("lc", c.id).size()),
                "is_like", Views.b(viewer != null && s().rel("lc", viewer.id, c.id)), "tag", e == null ? "" : e.tags, "author", author, "expert", expert);
    }

    /** title, issue (at least 100 characters), user_id (the expert), anm. */
    static Object commit(Req r) {
        Store.User me = r.me();
        Store.User e = Experts.needExpert(r.str("user_id"));
        if (e.id == me.id) return Backend.err("不能向自己咨询");
        if (!r.has("title")) return Backend.err("标题不能为空");
        if (r.str("issue").length() < 100) return Backend.err("咨询内容必须在100字以上");
        Store.Consult c = new Store.Consult();
        c.id = s().nextId(); c.authorId = me.id; c.expertId = e.id; c.title = r.str("title"); c.issue = r.str("issue");
        c.anonymous = r.str("anm").equals("1"); c.issued = System.currentTimeMillis();
        s().consults.put(c.id, c);
        Map<String, Object> env = Backend.ok(Json.o("consult", view(c, me)));
        env.put("msg", "提交成功");
        return env;
    }

    /** questions I asked and questions addressed to me, most recent activity first; also badges. */
    static Object list(Req r) {
        Store.User me = r.me();
        List<Store.Consult> l = s().consults.values().stream().filter(c -> c.authorId == me.id || c.expertId == me.id)
                .sorted(Comparator.comparingLong((Store.Consult c) -> Math.max(c.issued, c.answeredAt)).reversed()).collect(Collectors.toList());
        Map<String, Object> data = Views.page(r, "consults", l, c -> view(c, me));
        data.put("badges", Views.badges(me));
        return Backend.ok(data);
    }

    static Store.Consult need(String id) {
        Store.Consult c; try { c = s().consults.get(Integer.parseInt(id.trim())); } catch (Exception e) { c = null; }
        if (c == null) throw new Req.Fail("咨询不存在");
        return c;
    }

    /** data.consults is ONE object. Only the asker and the expert may read an unanswered one. */
    static Object details(Req r) {
        Store.User me = r.me();
        Store.Consult c = need(r.str("consult_id"));
        if (!c.answered && me.id != c.authorId && me.id != c.expertId) return Backend.err("没有权限查看");
        Map<String, Object> v = view(c, me);
        if (me.id == c.authorId && c.answered) c.readByAuthor = true;
        if (me.id == c.expertId) c.readByExpert = true;
        return Backend.ok(Json.o("consults", v));
    }

    /** answer, consult_id; only the addressed expert, once. */
    static Object answer(Req r) {
        Store.User me = r.me();
        Store.Consult c = need(r.str("consult_id"));
        if (c.expertId != me.id) return Backend.err("只能回答向您提出的咨询");
        if (c.answered) return Backend.err("该咨询已回答");
        if (!r.has("answer")) return Backend.err("回答内容不能为空");
        c.answer = r.str("answer"); c.answered = true; c.answeredAt = System.currentTimeMillis(); c.readByAuthor = false; c.readByExpert = true;
        Map<String, Object> env = Backend.ok(Json.o("consult", view(c, me)));
        env.put("msg", "回答成功");
        return env;
    }

    static Object like(Req r) {
        Store.User me = r.me();
        Store.Consult c = need(r.g(2));
        if (!c.answered) return Backend.err("该咨询尚未回答");
        s().setRel("lc", me.id, c.id, r.g(1).equals("like"));
        return Backend.ok(Json.o("is_like", Views.b(r.g(1).equals("like")), "like_num", String.valueOf(s().relTo("lc", c.id).size())));
    }

    /** comments on my posts / replies to me, newest first; listing marks them read. */
    static Object notifications(Req r) {
        Store.User me = r.me();
        List<Store.Notice> l = s().notices.stream().filter(n -> n.userId == me.id && Circles.visible(s().posts.get(n.postId))).collect(Collectors.toList());
        Collections.reverse(l);
        Map<String, Object> data = Views.page(r, "sns_notifications", l, n -> Json.o("id", String.valueOf(n.id), "post", Circles.post(s().posts.get(n.postId), me),
                "from", Views.author(s().users.get(n.fromId), me), "is_readed", Views.b(n.read), "notify_time", Store.friendly(n.time)));
        for (Store.Notice n : Store.page(l, r.page(), r.pagesize())) n.read = true;
        return Backend.ok(data);
    }

    /** content (the user is known when a token comes along). */
    static Object feedback(Req r) {
        if (!r.has("content")) return Backend.err("反馈内容不能为空");
        Store.User u = r.user();
        s().feedback.add(Json.o("user_id", u == null ? "" : String.valueOf(u.id), "content", r.str("content"), "time", System.currentTimeMillis()));
        Map<String, Object> env = Backend.ok();
        env.put("msg", "反馈成功");
        return env;
    }
}
