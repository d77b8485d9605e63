// Backend stand-in (for the app's real HTTP backend): the JSON shapes of users that several
// areas share (author, full user record, profile, badges, babies), seen by a given viewer.
package backend;

import java.util.*;

final class Views {
    static Store s() { return Store.get(); }
    static String b(boolean v) { return v ? "1" : "0"; }
    static String expertType(Store.User u) { return u.role == 2 ? "1" : u.role == 3 ? "2" : ""; }

    /** Author / Card / NearByTree / FenSi / FocusProfessor / SmsFromEntity shape. */
    static Map<String, Object> author(Store.User u, Store.User viewer) {
        if (u == null) return Json.o("user_id", "", "name", "已注销用户", "avatar", "", "gender", "0", "role", "1", "is_expert", "0", "is_pro", "0", "location", "", "is_focused", "0");
        return Json.o("user_id", String.valueOf(u.id), "name", u.name, "gender", u.gender, "avatar", u.avatar,
                "role", String.valueOf(u.role), "is_expert", b(u.isExpert()), "is_pro", b(u.pro), "expert_type", expertType(u),
                "tags", u.tags, "location", u.location(), "is_focused", b(viewer != null && s().rel("fu", viewer.id, u.id)));
    }

    /** The user as the app stores it after login (UserInfo), with the session token it must send. */
    static Map<String, Object> userInfo(Store.User u, String token) {
        Map<String, Object> m = author(u, null);
        m.put("introduction", u.introduction); m.put("background", u.background);
        m.put("city_id", u.cityId); m.put("province_id", u.provinceId); m.put("city_name", u.cityName); m.put("province_name", u.provinceName);
        m.put("babies", babies(u)); m.put("sesstoken", token);
        m.put("new_user", b(u.fresh));
        m.put("third_login", b(u.thirdLogin)); m.put("PostMaster", b(u.postMaster));
        m.put("easemob", Json.o("username", String.valueOf(u.id), "password", u.hxPassword));
        m.put("fans_num", String.valueOf(s().relTo("fu", u.id).size()));
        return m;
    }

    static List<Object> babies(Store.User u) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> bb : u.babies) out.add(new LinkedHashMap<>(bb));
        return out;
    }

    /** Expert fields (ExpertEntity / ConsultItem / ProlEntity). */
    static Map<String, Object> expert(Store.User u, Store.User viewer) {
        Map<String, Object> m = author(u, viewer);
        m.put("introduction", u.introduction); m.put("cover", u.cover); m.put("background", u.background);
        m.put("category", String.valueOf(u.category)); m.put("city_id", u.cityId); m.put("city_name", u.cityName);
        m.put("province_id", u.provinceId); m.put("province_name", u.provinceName);
        m.put("fans_num", String.valueOf(s().relTo("fu", u.id).size()));
        m.put("like_num", String.valueOf(s().relTo("lu", u.id).size()));
        m.put("comments_num", String.valueOf(s().reviews.values().stream().filter(c -> c.expertId == u.id).count()));
        m.put("is_like", b(viewer != null && s().rel("lu", viewer.id, u.id)));
        m.put("is_recommended", b(u.recommended)); m.put("is_today_expert", b(u.todayExpert));
        m.put("share_link", Store.SHARE + "expert/" + u.id); m.put("share_image", u.avatar);
        m.put("expert_name", u.name); m.put("expert_avatar", u.avatar);
        return m;
    }

    /** E9 profile (ProfresorEntity): expert fields, babies, and for experts lectures/articles/books. */
    static Map<String, Object> profile(Store.User u, Store.User viewer) {
        Map<String, Object> m = expert(u, viewer);
        m.put("babies", babies(u));
        if (u.isExpert()) { m.put("lectures", u.lectures); m.put("articles", u.articles); m.put("books", u.books); }
        return m;
    }

    /** Red-dot counters: unread comment notices, and consults waiting for me (expert) or answered and unread (asker). */
    static Map<String, Object> badges(Store.User u) {
        int sns = 0, consult = 0;
        if (u != null) {
            for (Store.Notice n : s().notices) if (n.userId == u.id && !n.read) sns++;
            for (Store.Consult c : s().consults.values()) {
                if (c.expertId == u.id && !c.answered) consult++;
                if (c.authorId == u.id && c.answered && !c.readByAuthor) consult++;
            }
        }
        return Json.o("dialog_badge", "0", "sns_badge", String.valueOf(sns), "message_badge", "0", "consult_badge", String.valueOf(consult), "consult2_badge", "0");
    }

    /** A paged list under `key`, with data.next. */
    static <T> Map<String, Object> page(Req r, String key, List<T> all, java.util.function.Function<T, Object> view) {
        int page = r.page(), size = r.pagesize();
        List<Object> items = new ArrayList<>();
        for (T t : Store.page(all, page, size)) items.add(view.apply(t));
        return Json.o(key, items, "next", Store.hasNext(all, page, size));
    }
}
