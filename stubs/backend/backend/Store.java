// Backend stand-in (for the app's real HTTP backend): the in-memory data it keeps (users,
// sessions, verify codes, follows/likes, circles, posts, consults, events, videos, classes,
// orders, uploads…). One instance at a time; Backend serialises all access to it.
package backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

public final class Store {
    private static Store current;
    public static synchronized Store get() { if (current == null) reset(); return current; }
    public static synchronized void reset() { current = new Store(); Seed.fill(current); }

    static final SecureRandom RND = new SecureRandom();
    public static String hex(int bytes) { byte[] b = new byte[bytes]; RND.nextBytes(b); StringBuilder sb = new StringBuilder(); for (byte x : b) sb.append(String.format("%02x", x)); return sb.toString(); }
    public static final String CDN = "http://cdn.sharehost.example/";
    public static final String SHARE = "http://app.sharehost.example/";
    public long now() { return System.currentTimeMillis(); }

    // ---- entities ------------------------------------------------------------------------
    public static final class User {
        public int id; public String mobile = "", password = "", name = "", gender = "0", avatar = "", background = "", introduction = "";
        public String cityId = "", provinceId = "", cityName = "", provinceName = "";
        public int role = 1;            // 1 user, 2 expert, 3 达人
        public String tags = "", cover = "";
        public int category;            // expert category (= a circle id)
        public boolean postMaster, pro, recommended, todayExpert;
        public double lat = Double.NaN, lon = Double.NaN;
        public String hxPassword = hex(6);
        public List<Map<String, Object>> babies = new ArrayList<>(), lectures = new ArrayList<>(), articles = new ArrayList<>(), books = new ArrayList<>();
        public boolean thirdLogin, fresh, banned;
        public long created = System.currentTimeMillis();
        public boolean isExpert() { return role == 2 || role == 3; }
        public String location() { return !cityName.isEmpty() ? cityName : provinceName; }
    }

    public static final class Circle {
        public int id; public String name = "", introduction = "", cover = "";
        public boolean hasVoice, recommended = true, show = true, category; // category: also an expert category
        public int sort;
    }

    public static final class Post {
        public int id, circleId, authorId; public String title = "", content = ""; public List<String> images = new ArrayList<>();
        public long created, updated; public boolean top, selected, deleted; public String status = "1";
    }

    public static final class PostComment { public int id, postId, authorId; public String content = ""; public long created; public boolean deleted; }

    public static final class Reply { public int id, commentId, postId, authorId, replyUserId; public String content = ""; public long created; public boolean deleted; }

    public static final class Notice { public int id, userId, postId, fromId; public long time; public boolean read; }

    /** An activity-feed entry: type 1 post joined (commented), 2 event followed, 3 circle joined, 4 expert followed, 5 post published. */
    public static final class Moment { public int id, ownerId, type, refId; public long time; }

    public static final class Review { public int id, expertId, authorId; public String content = ""; public long created; }

    public static final class Consult {
        public int id, authorId, expertId; public String title = "", issue = "", answer = ""; public boolean anonymous, answered, readByAuthor = true, readByExpert;
        public long issued, answeredAt;
    }

    public static final class Event {
        public int id; public String title = "", cover = "", introduction = "", introLink = "", eventTime = "", eventTimeList = "", address = "", contact = "", city = "北京", etype = "1", jumpUrl = "";
        public int price; public long start; public double lat, lon; public boolean top; public List<Map<String, Object>> posters = new ArrayList<>();
    }

    public static final class EventComment { public int id, eventId, authorId; public String content = ""; public long created; }

    public static final class Slide {
        public int id; public String place = "", title = "", cover = "", jumptype = "", jumpto = "", state = "", stime = "", owner = "", expert = "";
    }

    public static final class Video {
        public int id; public String title = "", introduction = "", url = "", cover = ""; public long created; public boolean hot = true;
    }

    public static final class VideoComment { public int id, videoId, authorId; public String content = ""; public List<String> images = new ArrayList<>(); public long created; }

    /** A voice class (vtp 1), a video course (vtp 2, chapters in `chapters`) or a meeting (meeting=true). */
    public static final class VoiceClass {
        public int id, ownerId, circleId, guestId, vtp = 1;
        public boolean meeting, recommended = true;
        public String title = "", cover = "", image = "", intro = "", outline = "", jumptype = "voice";
        public int state = 1;               // 0 live, 1 upcoming, 2 ended
        public long stime, htime;            // planned start, actual start
        public int price, price2;            // cents: live / replay
        public List<Map<String, Object>> discount = new ArrayList<>(), timeline = new ArrayList<>();
        public List<Integer> chapters = new ArrayList<>();
        public int parentId;                 // chapter of a course
        public int listeners, buyLiveMax = 0, buyReplayMax = 0;
        public List<Map<String, Object>> sources = new ArrayList<>(), qa = new ArrayList<>(), ratings = new ArrayList<>(), members = new ArrayList<>(), giftLog = new ArrayList<>();
        public Map<String, Integer> gifts = new LinkedHashMap<>();
        public String serverName = "", serverPwd = hex(4), streamToken = hex(8);
    }

    public static final class Order {
        public String outTradeNo, prepayId, nonce, productType, productId; public int userId, vid, num, totalFee; public long created; public boolean paid;
    }

    // ---- tables --------------------------------------------------------------------------
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> sessions = new HashMap<>();
    public final Map<String, String> codes = new HashMap<>();           // mobile → last verify code
    public final Map<String, Integer> thirdBindings = new HashMap<>();  // login_type:open_id → uid
    public final Set<String> rel = new LinkedHashSet<>();               // follows, likes, blocks (see rel())
    public final Map<Integer, Circle> circles = new LinkedHashMap<>();
    public final Map<Integer, Post> posts = new LinkedHashMap<>();
    public final Map<Integer, PostComment> comments = new LinkedHashMap<>();
    public final Map<Integer, Reply> replies = new LinkedHashMap<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<Moment> moments = new ArrayList<>();
    public final Map<Integer, Review> reviews = new LinkedHashMap<>();
    public final Map<Integer, Consult> consults = new LinkedHashMap<>();
    public final Map<Integer, Event> events = new LinkedHashMap<>();
    public final Map<Integer, EventComment> eventComments = new LinkedHashMap<>();
    public final List<Slide> slides = new ArrayList<>();
    public final Map<Integer, Video> videos = new LinkedHashMap<>();
    public final Map<Integer, VideoComment> videoComments = new LinkedHashMap<>();
    public final Map<Integer, VoiceClass> classes = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, Long> seen = new HashMap<>();              // uid:postId → last viewed
    public final Map<String, Long> history = new LinkedHashMap<>();     // uid:vid → last listened
    public final Map<String, byte[]> files = new HashMap<>();           // qiniu key → bytes
    public final Map<String, String> uploadTokens = new HashMap<>();    // token → key prefix it was issued with
    public final Set<String> wxCodes = new HashSet<>();                 // WeChat sign-in codes already exchanged
    public final Map<String, String> wxTokens = new HashMap<>();        // WeChat access token → openid
    public final List<Map<String, Object>> leaves = new ArrayList<>();
    public final List<Map<String, Object>> feedback = new ArrayList<>(), reports = new ArrayList<>(), heartbeats = new ArrayList<>(), inquiries = new ArrayList<>();
    public final List<Map<String, Object>> clicks = new ArrayList<>();
    public Map<String, Object> version = new LinkedHashMap<>();
    private int seq = 1000;
    public int nextId() { return ++seq; }
    public void seqAtLeast(int n) { seq = Math.max(seq, n); }

    // ---- relations: kind ∈ {fu user→user, fc user→circle, fe user→event, lu like expert, lc like consult, bl block} --
    public boolean rel(String kind, int a, int b) { return rel.contains(kind + ":" + a + ":" + b); }
    public boolean setRel(String kind, int a, int b, boolean on) { return on ? rel.add(kind + ":" + a + ":" + b) : rel.remove(kind + ":" + a + ":" + b); }
    public List<Integer> relFrom(String kind, int a) { return relScan(kind, a, true); }
    public List<Integer> relTo(String kind, int b) { return relScan(kind, b, false); }
    private List<Integer> relScan(String kind, int id, boolean from) {
        List<Integer> out = new ArrayList<>();
        for (String s : rel) {
            String[] p = s.split(":");
            if (p[0].equals(kind) && Integer.parseInt(p[from ? 1 : 2]) == id) out.add(Integer.parseInt(p[from ? 2 : 1]));
        }
        Collections.reverse(out); // newest first
        return out;
    }

    // ---- users and sessions ----------------------------------------------------------------
    public User userByToken(String t) { Integer id = sessions.get(t); return id == null ? null : users.get(id); }
    public User userByMobile(String m) { for (User u : users.values()) if (m.equals(u.mobile)) return u; return null; }
    public User user(String id) { try { return users.get(Integer.parseInt(id.trim())); } catch (Exception e) { return null; } }
    public String newSession(User u) { String t = hex(16); sessions.put(t, u.id); return t; }
    public User addUser(User u) { if (u.id == 0) u.id = nextId(); users.put(u.id, u); return u; }

    public void moment(int owner, int type, int ref) { Moment m = new Moment(); m.id = nextId(); m.ownerId = owner; m.type = type; m.refId = ref; m.time = now(); moments.add(m); }

    // ---- uploads ---------------------------------------------------------------------------
    /** An absolute file URL for what the app sends as an image/avatar/url value (a qiniu key or a URL). */
    public static String fileUrl(String v) {
        if (v == null || v.isEmpty()) return "";
        if (v.matches("^[a-zA-Z]+://.*") || v.startsWith("/")) return v;
        return CDN + v;
    }

    // ---- formatting ------------------------------------------------------------------------
    public static String fmt(long t, String pattern) { return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(t)); }
    public static String date(long t) { return fmt(t, "yyyy-MM-dd HH:mm:ss"); }
    public static String minute(long t) { return fmt(t, "yyyy-MM-dd HH:mm"); }
    public static String friendly(long t) {
        long d = (System.currentTimeMillis() - t) / 1000;
        if (d < 60) return "刚刚";
        if (d < 3600) return d / 60 + "分钟前";
        if (d < 86400) return d / 3600 + "小时前";
        if (d < 86400 * 30) return d / 86400 + "天前";
        return fmt(t, "yyyy-MM-dd");
    }
    public static String distance(double lat1, double lon1, double lat2, double lon2) {
        double km = km(lat1, lon1, lat2, lon2);
        if (Double.isNaN(km)) return "";
        return km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.US, "%.1fkm", km);
    }
    public static double km(double lat1, double lon1, double lat2, double lon2) {
        if (Double.isNaN(lat1) || Double.isNaN(lon1) || Double.isNaN(lat2) || Double.isNaN(lon2)) return Double.NaN;
        double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lon2 - lon1) * r / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
    }

    /** One page (1-based) of a list. */
    public static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        return new ArrayList<>(all.subList(from, to));
    }
    public static boolean hasNext(List<?> all, int page, int size) { return (long) page * size < all.size(); }
}
