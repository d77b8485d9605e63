// Backend stand-in (for the app's real HTTP backend): experts: the experts home
// by category (categories share ids with circles), all experts of a category, search, reviews
// and an expert's public answered questions.
package backend;

import java.util.*;
import java.util.stream.*;

final class Experts {
    static Store s() { return Store.get(); }

    static void register() {
        Backend.route("/expert/index/v5", Experts::index);
        Backend.route("/expert/category/index/v3", Experts::category);
        Backend.route("/expert/search", Experts::search);
        Backend.route("/expert/comment", Experts::comment);
        Backend.route("/expert/(\\d+)/commentlist", Experts::comments);
        Backend.route("/expert/(\\d+)/consultlist", Experts::consults);
    }

    static List<Store.User> experts() {
        return s().users.values().stream().filter(u -> u.isExpert() && !u.banned)
                .sorted(Comparator.comparing((Store.User u) -> !u.recommended).thenComparingInt(u -> u.role).thenComparingInt(u -> u.id)).collect(Collectors.toList());
    }

    /** page of categories (pagesize categories each, 2 on the home page) with up to 4 experts; page 1 also slides. */
    static Object index(Req r) {
        Store.User viewer = r.user();
        List<Store.Circle> cats = s().circles.values().stream().filter(c -> c.category && experts().stream().anyMatch(u -> u.category == c.id)).collect(Collectors.toList());
        Map<String, Object> data = Views.page(r, "experts", cats, c -> Json.o("category_id", String.valueOf(c.id), "category_name", c.name,
                "e_list", experts().stream().filter(u -> u.category == c.id).limit(4).map(u -> (Object) Views.expert(u, viewer)).collect(Collectors.toList())));
        if (r.page() == 1) data.put("slides", Circles.slides("expert"));
        return Backend.ok(data);
    }

    /** category (= circle id), page [, pagesize]. */
    static Object category(Req r) {
        int cat = r.num("category", -1);
        if (!s().circles.containsKey(cat)) return Backend.err("分类不存在");
        Store.User viewer = r.user();
        Map<String, Object> data = Views.page(r, "experts", experts().stream().filter(u -> u.category == cat).collect(Collectors.toList()), u -> Views.expert(u, viewer));
        data.put("category_name", s().circles.get(cat).name);
        return Backend.ok(data);
    }

    /** keyword in name, tags or introduction. */
    static Object search(Req r) {
        String kw = r.str("keyword");
        Store.User viewer = r.user();
        List<Store.User> l = kw.isEmpty() ? List.of() : experts().stream().filter(u -> u.name.contains(kw) || u.tags.contains(kw) || u.introduction.contains(kw)).collect(Collectors.toList());
        return Backend.ok(Views.page(r, "user_list", l, u -> Views.expert(u, viewer)));
    }

    static Store.User needExpert(String id) {
        Store.User u = s().user(id);
        if (u == null || !u.isExpert() || u.banned) throw new Req.Fail("专家不存在");
        return u;
    }

    static Map<String, Object> review(Store.Review c, Store.User viewer) {
        return Json.o("expert_comment_id", String.valueOf(c.id), "content", c.content, "friendly_time", Store.friendly(c.created), "commented_at", Store.date(c.created),
                "author", Views.author(s().users.get(c.authorId), viewer), "images", new ArrayList<>());
    }

    /** user_id (the expert), content. */
    static Object comment(Req r) {
        Store.User me = r.me();
        Store.User e = needExpert(r.str("user_id"));
        if (!r.has("content")) return Backend.err("评论内容不能为空");
        if (e.id == me.id) return Backend.err("不能评论自己");
        Store.Review c = new Store.Review();
        c.id = s().nextId(); c.expertId = e.id; c.authorId = me.id; c.content = r.str("content"); c.created = System.currentTimeMillis();
        s().reviews.put(c.id, c);
        return Backend.ok(Json.o("expert_comment", review(c, me)));
    }

    /** newest first. */
    static Object comments(Req r) {
        Store.User e = needExpert(r.g(1)), viewer = r.user();
        List<Store.Review> l = s().reviews.values().stream().filter(c -> c.expertId == e.id)
                .sorted(Comparator.comparingLong((Store.Review c) -> c.created).thenComparingInt(c -> c.id).reversed()).collect(Collectors.toList());
        Map<String, Object> data = Views.page(r, "comments", l, c -> review(c, viewer));
        data.put("comments_total", String.valueOf(l.size()));
        return Backend.ok(data);
    }

    /** answered questions to this expert, newest answer first, with consults_total. */
    static Object consults(Req r) {
        Store.User e = needExpert(r.g(1)), viewer = r.user();
        List<Store.Consult> l = s().consults.values().stream().filter(c -> c.expertId == e.id && c.answered)
                .sorted(Comparator.comparingLong((Store.Consult c) -> c.answeredAt).reversed()).collect(Collectors.toList());
        Map<String, Object> data = Views.page(r, "consults", l, c -> Consults.view(c, viewer));
        data.put("consults_total", String.valueOf(l.size()));
        return Backend.ok(data);
    }
}
