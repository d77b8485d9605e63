// Backend stand-in (for the app's real HTTP backend): videos: a video with the
// hot list, related hot videos, comments and commenting.
package backend;

import java.util.*;
import java.util.stream.*;

final class Videos {
    static Store s() { return Store.get(); }

    static void register() {
        Backend.route("/video/hot", Videos::hot);
        Backend.route("/video/comment", Videos::comment);
        Backend.route("/video/(\\d+)/commentlist", Videos::comments);
        Backend.route("/video/(\\d+)", Videos::detail);
    }

    static Map<String, Object> video(Store.Video v) {
        return Json.o("video_id", String.valueOf(v.id), "title", v.title, "introduction", v.introduction, "url", v.url, "cover", v.cover,
                "created_at", Store.fmt(v.created, "yyyy-MM-dd"), "share_image", v.cover, "share_cover", v.cover, "share_link", Store.SHARE + "video/" + v.id);
    }

    static Store.Video need(String id) {
        Store.Video v; try { v = s().videos.get(Integer.parseInt(id.trim())); } catch (Exception e) { v = null; }
        if (v == null) throw new Req.Fail("视频不存在");
        return v;
    }

    static List<Store.Video> hotExcept(int id) {
        return s().videos.values().stream().filter(v -> v.hot && v.id != id).sorted(Comparator.comparingLong((Store.Video v) -> v.created).reversed()).collect(Collectors.toList());
    }

    /** data.video + data.hot_videos (first 10 others). */
    static Object detail(Req r) {
        Store.Video v = need(r.g(1));
        return Backend.ok(Json.o("video", video(v), "hot_videos", hotExcept(v.id).stream().limit(10).map(x -> (Object) video(x)).collect(Collectors.toList())));
    }

    /** page, pagesize, video_id (left out of the list). */
    static Object hot(Req r) { return Backend.ok(Views.page(r, "hot_videos", hotExcept(r.num("video_id", -1)), Videos::video)); }

    static Map<String, Object> comment(Store.VideoComment c, Store.User viewer) {
        List<Object> photos = c.images.stream().map(u -> (Object) Json.o("url", u, "thumb", u)).collect(Collectors.toList());
        return Json.o("video_comment_id", String.valueOf(c.id), "video_id", String.valueOf(c.videoId), "content", c.content, "author", Views.author(s().users.get(c.authorId), viewer),
                "images", photos, "photos", photos, "commented_at", Store.date(c.created), "friendly_time", Store.friendly(c.created));
    }

    /** newest first. */
    static Object comments(Req r) {
        Store.Video v = need(r.g(1));
        Store.User viewer = r.user();
        List<Store.VideoComment> l = s().videoComments.values().stream().filter(c -> c.videoId == v.id).collect(Collectors.toList());
        Collections.reverse(l);
        return Backend.ok(Views.page(r, "comments", l, c -> comment(c, viewer)));
    }

    /** video_id, content (images[i] qiniu keys optional). */
    static Object comment(Req r) {
        Store.User me = r.me();
        Store.Video v = need(r.str("video_id"));
        if (!r.has("content")) return Backend.err("评论内容不能为空");
        Store.VideoComment c = new Store.VideoComment();
        for (String k : r.indexed("images")) c.images.add(Store.fileUrl(k));
        c.id = s().nextId(); c.videoId = v.id; c.authorId = me.id; c.content = r.str("content"); c.created = System.currentTimeMillis();
        s().videoComments.put(c.id, c);
        return Backend.ok(Json.o("video_comment", comment(c, me)));
    }
}
