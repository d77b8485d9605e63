// Backend stand-in (for the app's real HTTP backend): circles and their posts:
// circle lists and joining, post lists, post detail with comments, posting, comments and replies,
// a comment thread, deleting by the author, and moderation by PostMaster users.
package backend;

import java.util.*;
import java.util.stream.*;

final class Circles {
    static Store s() { return Store.get(); }
    static final long DAY = 24 * 3600_000L;

    static void register() {
        Backend.route("/circle/index/v2", Circles::index);
        Backend.route("/circle/all", Circles::all);
        Backend.route("/circle/(focus|notfocus)/(\\d+)", Circles::focus);
        Backend.route("/post/index", Circles::posts);
        Backend.route("/post/new", Circles::newPost);
        Backend.route("/post/comment", Circles::comment);
        Backend.route("/post/delete", Circles::delete);
        Backend.route("/post/admin/delete", Circles::adminDelete);
        Backend.route("/post/admin/del_comment", Circles::adminDelComment);
        Backend.route("/post/admin/del_sub_comment", Circles::adminDelReply);
        Backend.route("/post/(\\d+)(?:/\\d+)?", Circles::detail);
        Backend.route("/comment/(\\d+)", Circles::thread);
    }

    // ---- views -----------------------------------------------------------------------------
    static Map<String, Object> circle(Store.Circle c, Store.User viewer) {
        long v1 = s().classes.values().stream().filter(k -> k.circleId == c.id && k.parentId == 0 && !k.meeting && k.vtp == 1).count();
        long v2 = s().classes.values().stream().filter(k -> k.circleId == c.id && k.parentId == 0 && !k.meeting && k.vtp == 2).count();
        return Json.o("circle_id", String.valueOf(c.id), "name", c.name, "introduction", c.introduction, "cover", c.cover,
                "follow_num", String.valueOf(s().relTo("fc", c.id).size()), "post_num", String.valueOf(visiblePosts(c.id).size()),
                "is_focused", Views.b(viewer != null && s().rel("fc", viewer.id, c.id)), "has_voice", Views.b(c.hasVoice || v1 + v2 > 0),
                "v1_num", String.valueOf(v1), "v2_num", String.valueOf(v2), "is_show", Views.b(c.show));
    }

    static boolean visible(Store.Post p) { if (p == null || p.deleted) return false; Store.User a = s().users.get(p.authorId); return a != null && !a.banned; }
    static List<Store.Post> visiblePosts(int circleId) { return s().posts.values().stream().filter(p -> p.circleId == circleId && visible(p)).collect(Collectors.toList()); }
    static List<Store.PostComment> comments(int postId) {
        List<Store.PostComment> l = s().comments.values().stream().filter(c -> c.postId == postId && !c.deleted).collect(Collectors.toList());
        Collections.reverse(l); return l; // newest first
    }
    static List<Store.Reply> replies(int commentId) {
        List<Store.Reply> l = s().replies.values().stream().filter(c -> c.commentId == commentId && !c.deleted).collect(Collectors.toList());
        Collections.reverse(l); return l;
    }

    /** Card / FocusPost / TZDetail: has_images and is_selected as "true"/"false" (read with Boolean.valueOf); no is_top (any is_top pins a card). */
    static Map<String, Object> post(Store.Post p, Store.User viewer) {
        List<Object> imgs = new ArrayList<>();
        for (String u : p.images) imgs.add(Json.o("url", u));
        return Json.o("post_id", String.valueOf(p.id), "circle_id", String.valueOf(p.circleId), "title", p.title, "content", p.content,
                "author", Views.author(s().users.get(p.authorId), viewer), "images", imgs, "has_images", String.valueOf(!p.images.isEmpty()),
                "created_at", Store.date(p.created), "updated_at", Store.date(p.updated), "friendly_time", Store.friendly(p.updated),
                "comment_count", String.valueOf(comments(p.id).size()), "is_selected", String.valueOf(p.selected),
                "is_latest", Views.b(System.currentTimeMillis() - p.created < DAY), "status", p.status,
                "share_link", Store.SHARE + "post/" + p.id, "share_image", p.images.isEmpty() ? Store.CDN + "appui/share_logo.png" : p.images.get(0), "share_cover", p.images.isEmpty() ? "" : p.images.get(0));
    }

    /** CardComment with its two newest replies. */
    static Map<String, Object> comment(Store.PostComment c, Store.User viewer) {
        List<Store.Reply> rs = replies(c.id);
        List<Object> first = new ArrayList<>();
        for (Store.Reply r : rs.subList(0, Math.min(2, rs.size()))) first.add(reply(r));
        return Json.o("post_comment_id", String.valueOf(c.id), "post_id", String.valueOf(c.postId), "content", c.content,
                "friendly_time", Store.friendly(c.created), "commented_at", Store.date(c.created), "author", Views.author(s().users.get(c.authorId), viewer),
                "subcomments_total", String.valueOf(rs.size()), "subcomments", first);
    }

    static Map<String, Object> reply(Store.Reply r) {
        Store.User a = s().users.get(r.authorId), to = s().users.get(r.replyUserId);
        return Json.o("post_subcomment_id", String.valueOf(r.id), "post_comment_id", String.valueOf(r.commentId), "post_id", String.valueOf(r.postId),
                "subcomment_user_id", String.valueOf(r.authorId), "subcomment_user_name", a == null ? "" : a.name, "subcomment_is_expert", Views.b(a != null && a.isExpert()),
                "reply_user_id", to == null ? "" : String.valueOf(to.id), "reply_user_name", to == null ? "" : to.name, "reply_is_expert", Views.b(to != null && to.isExpert()),
                "content", r.content, "friendly_time", Store.friendly(r.created));
    }

    static List<Object> slides(String place) {
        List<Object> out = new ArrayList<>();
        for (Store.Slide sl : s().slides) if (sl.place.equals(place)) out.add(slide(sl));
        return out;
    }
    static Map<String, Object> slide(Store.Slide sl) {
        return Json.o("slide_id", String.valueOf(sl.id), "title", sl.title, "cover", sl.cover, "jumptype", sl.jumptype, "jumpto", sl.jumpto,
                "state", sl.state, "stime", sl.stime, "owner", sl.owner, "expert", sl.expert);
    }

    // ---- circles ---------------------------------------------------------------------------
    /** my circles, or the recommended ones when I follow none (is_recommented "1"). */
    static Object index(Req r) {
        Store.User u = r.user();
        List<Object> mine = new ArrayList<>();
        if (u != null) for (Store.Circle c : s().circles.values()) if (s().rel("fc", u.id, c.id) && c.show) mine.add(circle(c, u));
        if (!mine.isEmpty()) return Backend.ok(Json.o("is_recommented", "0", "circles", mine));
        List<Object> rec = new ArrayList<>();
        for (Store.Circle c : s().circles.values()) if (c.recommended && c.show) rec.add(circle(c, u));
        return Backend.ok(Json.o("is_recommented", "1", "circles", rec));
    }

    static Object all(Req r) {
        Store.User u = r.user();
        List<Object> l = new ArrayList<>();
        for (Store.Circle c : s().circles.values()) if (c.show) l.add(circle(c, u));
        return Backend.ok(Json.o("circles", l, "slides", slides("circle")));
    }

    static Object focus(Req r) {
        Store.User u = r.me();
        Store.Circle c = s().circles.get(Integer.parseInt(r.g(2)));
        if (c == null) return Backend.err("圈子不存在");
        boolean on = r.g(1).equals("focus");
        if (s().setRel("fc", u.id, c.id, on)) {
            if (on) s().moment(u.id, 3, c.id); else s().moments.removeIf(m -> m.ownerId == u.id && m.type == 3 && m.refId == c.id);
        }
        return Backend.ok(Json.o("is_focused", Views.b(on), "follow_num", String.valueOf(s().relTo("fc", c.id).size())));
    }

    // ---- posts -----------------------------------------------------------------------------
    /** page, type (all | selected), circle_id → circle, posts, top_posts (page 1), next. */
    static Object posts(Req r) {
        Store.Circle c = s().circles.get(r.num("circle_id", -1));
        if (c == null) return Backend.err("圈子不存在");
        Store.User u = r.user();
        List<Store.Post> all = visiblePosts(c.id).stream().filter(p -> !p.top && (!r.str("type").equals("selected") || p.selected))
                .sorted(Comparator.comparingLong((Store.Post p) -> p.updated).reversed()).collect(Collectors.toList());
        Map<String, Object> data = Views.page(r, "posts", all, p -> post(p, u));
        data.put("circle", circle(c, u));
        if (r.page() == 1) data.put("top_posts", visiblePosts(c.id).stream().filter(p -> p.top).map(p -> (Object) post(p, u)).collect(Collectors.toList()));
        return Backend.ok(data);
    }

    static Store.Post needPost(String id) {
        Store.Post p; try { p = s().posts.get(Integer.parseInt(id.trim())); } catch (Exception e) { p = null; }
        if (p == null || !visible(p)) throw new Req.Fail("帖子不存在或已被删除");
        return p;
    }

    /** badges, post, one page of comments (newest first), next. */
    static Object detail(Req r) {
        Store.Post p = needPost(r.g(1));
        Store.User u = r.user();
        if (u != null) s().seen.put(u.id + ":" + p.id, System.currentTimeMillis());
        Map<String, Object> data = Views.page(r, "comments", comments(p.id), c -> comment(c, u));
        data.put("post", post(p, u));
        data.put("badges", Views.badges(u));
        data.put("circle", s().circles.containsKey(p.circleId) ? circle(s().circles.get(p.circleId), u) : Json.o());
        return Backend.ok(data);
    }

    /** images[i] (qiniu keys), title, content, circle_id. */
    static Object newPost(Req r) {
        Store.User u = r.me();
        Store.Circle c = s().circles.get(r.num("circle_id", -1));
        if (c == null) return Backend.err("圈子不存在");
        if (!r.has("title")) return Backend.err("标题不能为空");
        if (!r.has("content")) return Backend.err("内容不能为空");
        if (r.str("title").length() > 50) return Backend.err("标题不能超过50个字");
        Store.Post p = new Store.Post();
        for (String k : r.indexed("images")) {
            if (!k.contains("://") && !s().files.containsKey(k)) return Backend.err("图片上传失败,请重试");
            p.images.add(Store.fileUrl(k));
        }
        p.id = s().nextId(); p.circleId = c.id; p.authorId = u.id; p.title = r.str("title"); p.content = r.str("content");
        p.created = p.updated = System.currentTimeMillis();
        s().posts.put(p.id, p);
        s().moment(u.id, 5, p.id);
        s().seen.put(u.id + ":" + p.id, p.created);
        Map<String, Object> env = Backend.ok(Json.o("post", post(p, u)));
        env.put("msg", "发帖成功");
        return env;
    }

    static void notifyPost(Store.Post p, int to, int from) {
        if (to == from || to == 0) return;
        Store.Notice n = new Store.Notice(); n.id = s().nextId(); n.userId = to; n.postId = p.id; n.fromId = from; n.time = System.currentTimeMillis();
        s().notices.add(n);
    }

    /** post_id + content → CardComment; with post_comment_id (and reply_user_id) → Subcomment. */
    static Object comment(Req r) {
        Store.User u = r.me();
        Store.Post p = needPost(r.str("post_id"));
        String content = r.str("content");
        if (content.isEmpty()) return Backend.err("评论内容不能为空");
        long now = System.currentTimeMillis();
        if (!s().moments.stream().anyMatch(m -> m.ownerId == u.id && (m.type == 1 || m.type == 5) && m.refId == p.id)) s().moment(u.id, 1, p.id);
        p.updated = now;
        s().seen.put(u.id + ":" + p.id, now);
        if (!r.has("post_comment_id")) {
            Store.PostComment c = new Store.PostComment();
            c.id = s().nextId(); c.postId = p.id; c.authorId = u.id; c.content = content; c.created = now;
            s().comments.put(c.id, c);
            notifyPost(p, p.authorId, u.id);
            Map<String, Object> env = Backend.ok(Json.o("post_comment", comment(c, u)));
            env.put("msg", "评论成功");
            return env;
        }
        Store.PostComment c = s().comments.get(r.num("post_comment_id", -1));
        if (c == null || c.deleted || c.postId != p.id) return Backend.err("评论不存在或已被删除");
        Store.Reply rp = new Store.Reply();
        rp.id = s().nextId(); rp.commentId = c.id; rp.postId = p.id; rp.authorId = u.id; rp.content = content; rp.created = now;
        if (r.has("reply_user_id")) {
            Store.User to = s().user(r.str("reply_user_id"));
            if (to == null) return Backend.err("回复的用户不存在");
            rp.replyUserId = to.id;
        }
        s().replies.put(rp.id, rp);
        notifyPost(p, rp.replyUserId != 0 ? rp.replyUserId : c.authorId, u.id);
        Map<String, Object> env = Backend.ok(Json.o("post_comment", reply(rp)));
        env.put("msg", "回复成功");
        return env;
    }

    /** data.comment + a page of its replies (newest first). */
    static Object thread(Req r) {
        Store.PostComment c = s().comments.get(Integer.parseInt(r.g(1)));
        if (c == null || c.deleted) return Backend.err("评论不存在或已被删除");
        Store.User u = r.user();
        Map<String, Object> data = Views.page(r, "subcomments", replies(c.id), Circles::reply);
        data.put("comment", comment(c, u));
        return Backend.ok(data);
    }

    /** the author deletes a post. */
    static Object delete(Req r) {
        Store.User u = r.me();
        Store.Post p = needPost(r.str("post_id"));
        if (p.authorId != u.id) return Backend.err("只能删除自己的帖子");
        p.deleted = true;
        return Backend.ok();
    }

    static Store.User master(Req r) { Store.User u = r.me(); if (!u.postMaster) throw new Req.Fail("没有权限"); return u; }

    static Object adminDelete(Req r) { master(r); needPost(r.str("post_id")).deleted = true; return Backend.ok(); }

    /** post_id, comment_id. */
    static Object adminDelComment(Req r) {
        master(r);
        Store.Post p = needPost(r.str("post_id"));
        Store.PostComment c = s().comments.get(r.num("comment_id", -1));
        if (c == null || c.deleted || c.postId != p.id) return Backend.err("评论不存在");
        c.deleted = true;
        return Backend.ok();
    }

    /** post_id, comment_id, sub_comment_id. */
    static Object adminDelReply(Req r) {
        master(r);
        Store.Post p = needPost(r.str("post_id"));
        Store.Reply rp = s().replies.get(r.num("sub_comment_id", -1));
        if (rp == null || rp.deleted || rp.postId != p.id || rp.commentId != r.num("comment_id", -1)) return Backend.err("回复不存在");
        rp.deleted = true;
        return Backend.ok();
    }
}
