// Backend stand-in (for the app's real HTTP backend): accounts and sessions:
// phone login, verify codes, register, password reset, third-party login/bind, profile edit,
// logout, user profile, badge poll, Qiniu upload tokens.
package backend;

import java.util.*;

final class Account {
    static final String PHONE = "^1[3-9][0-9]{9}$";

    static void register() {
        Backend.route("/user/expert/login", Account::login);
        Backend.route("/user/verify", Account::verify);
        Backend.route("/user/register", Account::registerUser);
        Backend.route("/user/forget", Account::forget);
        Backend.route("/user/thirdlogin2", Account::thirdLogin);
        Backend.route("/user/thirdregister2", Account::thirdRegister);
        Backend.route("/user/update", Account::update);
        Backend.route("/user/logout", Account::logout);
        Backend.route("/user/profile/(\\d+)", Account::profile);
        Backend.route("/user/(\\d+)/fansnum", Account::fansnum);
        Backend.route("/uploadtoken", Uploads::token);
    }

    static Store s() { return Store.get(); }

    /** Login-shaped errors still carry an (empty) data.user: the screens read it before they look at res. */
    static Map<String, Object> fail(String msg) { Map<String, Object> e = Backend.err(msg); e.put("data", Json.o("user", Json.o(), "badges", Views.badges(null))); return e; }

    static Map<String, Object> session(Store.User u, String msg) {
        String t = s().newSession(u);
        Map<String, Object> env = Backend.ok(Json.o("user", Views.userInfo(u, t), "badges", Views.badges(u)));
        env.put("msg", msg);
        return env;
    }

    /** mobile + password. */
    static Object login(Req r) {
        String mobile = r.str("mobile"), pw = r.str("password");
        if (!mobile.matches(PHONE)) return fail("请输入正确的手机号");
        if (pw.isEmpty()) return fail("请输入密码");
        Store.User u = s().userByMobile(mobile);
        if (u == null) return fail("该手机号尚未注册");
        if (!u.password.equals(pw)) return fail("密码错误");
        if (u.banned) return fail("该账号已被封禁");
        return session(u, "登录成功");
    }

    /** a 4-digit code per phone, printed to the log (no SMS here). */
    static Object verify(Req r) {
        String mobile = r.str("mobile");
        if (!mobile.matches(PHONE)) return Backend.err("请输入正确的手机号");
        String code = String.format("%04d", Store.RND.nextInt(10000));
        s().codes.put(mobile, code);
        System.out.println("[backend] verify code for " + mobile + ": " + code);
        Map<String, Object> env = Backend.ok();
        env.put("msg", "验证码已发送");
        return env;
    }

    static String checkCode(Req r) {
        String mobile = r.str("mobile"), code = r.str("verify_code");
        if (!mobile.matches(PHONE)) return "请输入正确的手机号";
        if (!code.matches("^[0-9]{4}$")) return "请输入4位验证码";
        String want = s().codes.get(mobile);
        if (want == null || !want.equals(code)) return "验证码错误";
        return null;
    }

    static String checkPassword(String pw) { return pw.length() < 6 || pw.length() > 18 ? "密码长度为6-18位" : null; }

    static void setBabies(Store.User u, Req r) {
        List<Map<String, String>> in = r.babies();
        u.babies.clear();
        for (Map<String, String> b : in) {
            if (b.getOrDefault("birthday", "").isEmpty()) continue;
            String g = b.getOrDefault("gender", "0");
            if (!g.matches("[012]")) throw new Req.Fail("宝宝性别不正确");
            u.babies.add(Json.o("baby_id", String.valueOf(s().nextId()), "gender", g, "birthday", b.get("birthday"),
                    "friendly_birthday", b.getOrDefault("friendly_birthday", "")));
        }
    }

    /** verify_code, password, babies → a new parent account. */
    static Object registerUser(Req r) {
        String bad = checkCode(r);
        if (bad == null) bad = checkPassword(r.str("password"));
        if (bad != null) return fail(bad);
        if (s().userByMobile(r.str("mobile")) != null) return fail("该手机号已注册");
        Store.User u = new Store.User();
        u.mobile = r.str("mobile"); u.password = r.str("password");
        u.name = "用户" + u.mobile.substring(7); u.fresh = true;
        setBabies(u, r);
        s().addUser(u);
        s().codes.remove(u.mobile);
        return session(u, "注册成功");
    }

    /** verify_code + new_password. */
    static Object forget(Req r) {
        String bad = checkCode(r);
        if (bad == null) bad = checkPassword(r.str("new_password"));
        if (bad != null) return fail(bad);
        Store.User u = s().userByMobile(r.str("mobile"));
        if (u == null) return fail("该手机号尚未注册");
        u.password = r.str("new_password");
        s().codes.remove(u.mobile);
        return session(u, "密码已重置");
    }

    static String bindKey(Req r) {
        String type = r.str("login_type"), open = r.str("open_id");
        if (!type.matches("weixin|weibo|qq")) throw new Req.Fail("不支持的登录方式");
        if (open.isEmpty()) throw new Req.Fail("缺少open_id");
        return type + ":" + open;
    }

    /** a bound account logs in; an unknown one gets data.user with an empty user_id (→ bind a phone). */
    static Object thirdLogin(Req r) {
        String key = bindKey(r);
        Integer uid = s().thirdBindings.get(key);
        if (uid != null && s().users.containsKey(uid) && s().users.get(uid).banned) return fail("该账号已被封禁");
        if (uid != null && s().users.containsKey(uid)) return session(s().users.get(uid), "登录成功");
        Map<String, Object> env = Backend.ok(Json.o("user", Json.o("user_id", "", "name", r.str("name"), "avatar", r.str("avatar"), "gender", r.str("gender")),
                "badges", Views.badges(null)));
        env.put("msg", "请绑定手机号");
        return env;
    }

    /** bind the third-party account to a phone (an existing phone account, or a new one). */
    static Object thirdRegister(Req r) {
        String key = bindKey(r);
        String bad = checkCode(r);
        if (bad != null) return fail(bad);
        Store.User u = s().userByMobile(r.str("mobile"));
        if (u == null) {
            u = new Store.User();
            u.mobile = r.str("mobile");
            u.name = r.has("name") ? r.str("name") : "用户" + u.mobile.substring(7); u.fresh = true; u.avatar = Store.fileUrl(r.str("avatar"));
            u.gender = r.str("gender").matches("[012]") ? r.str("gender") : "0";
            setBabies(u, r);
            s().addUser(u);
        } else if (!r.babies().isEmpty() && u.babies.isEmpty()) setBabies(u, r);
        u.thirdLogin = true;
        s().thirdBindings.put(key, u.id);
        s().codes.remove(u.mobile);
        return session(u, "绑定成功");
    }

    /** avatar (qiniu key or URL), name, gender, introduction, city_id, babies. */
    static Object update(Req r) {
        Store.User u = r.me();
        if (r.has("avatar")) {
            String a = r.str("avatar");
            if (!a.contains("://") && !s().files.containsKey(a)) return fail("头像上传失败,请重试");
            u.avatar = Store.fileUrl(a);
        }
        if (r.has("name")) {
            if (r.str("name").length() > 20) return fail("昵称不能超过20个字");
            u.name = r.str("name");
        }
        if (r.has("gender")) { if (!r.str("gender").matches("[012]")) return fail("性别不正确"); u.gender = r.str("gender"); }
        if (r.params.containsKey("introduction")) u.introduction = r.str("introduction");
        if (r.has("city_id")) setCity(u, r.str("city_id"));
        if (!r.babies().isEmpty()) setBabies(u, r);
        u.fresh = false;
        String t = r.header("sesstoken").isEmpty() ? r.str("sesstoken") : r.header("sesstoken");
        Map<String, Object> env = Backend.ok(Json.o("user", Views.userInfo(u, t), "badges", Views.badges(u)));
        env.put("msg", "个人信息保存成功");
        return env;
    }

    /** A few province/city codes; any other id is kept as sent. */
    static final Map<String, String[]> CITIES = new HashMap<>();
    static {
        String[][] t = {{"110000", "", "北京"}, {"110100", "110000", "北京"}, {"310000", "", "上海"}, {"310100", "310000", "上海"},
                {"440000", "", "广东"}, {"440100", "440000", "广州"}, {"440300", "440000", "深圳"}, {"330000", "", "浙江"},
                {"330100", "330000", "杭州"}, {"320000", "", "江苏"}, {"320100", "320000", "南京"}, {"510000", "", "四川"}, {"510100", "510000", "成都"}};
        for (String[] c : t) CITIES.put(c[0], c);
        try { // and the provinces and cities the app ships (assets/city_list.json), under their ids there
            for (Object o : (List<?>) Json.parse(java.nio.file.Files.readString(java.nio.file.Path.of("src/main/assets/city_list.json")))) {
                Map<?, ?> p = (Map<?, ?>) o;
                CITIES.put((String) p.get("province_id"), new String[]{(String) p.get("province_id"), "", (String) p.get("name")});
                for (Object c : (List<?>) p.get("cities")) CITIES.put((String) ((Map<?, ?>) c).get("city_id"), new String[]{(String) ((Map<?, ?>) c).get("city_id"), (String) p.get("province_id"), (String) ((Map<?, ?>) c).get("name")});
            }
        } catch (java.io.IOException e) { System.out.println("[backend] no city list: " + e); }
    }
    static void setCity(Store.User u, String id) {
        String[] c = CITIES.get(id);
        if (c == null) { u.cityId = id; return; }
        if (c[1].isEmpty()) { u.provinceId = id; u.provinceName = c[2]; u.cityId = ""; u.cityName = ""; }
        else { u.cityId = id; u.cityName = c[2]; u.provinceId = c[1]; u.provinceName = CITIES.get(c[1])[2]; }
    }

    /** ends this session. */
    static Object logout(Req r) {
        String t = r.header("sesstoken");
        if (!t.isEmpty()) s().sessions.remove(t);
        return Backend.ok(Json.o("badges", Views.badges(null)));
    }

    /** data.user → profile of any user, seen by the caller. */
    static Object profile(Req r) {
        Store.User u = s().user(r.g(1));
        if (u == null) return Backend.err("用户不存在");
        return Backend.ok(Json.o("user", Views.profile(u, r.user())));
    }

    /** badges of the user in the path (the app sends no token here). */
    static Object fansnum(Req r) {
        Store.User u = s().user(r.g(1));
        if (u == null) return Backend.err("用户不存在");
        return Backend.ok(Json.o("badges", Views.badges(u), "fans_num", String.valueOf(s().relTo("fu", u.id).size()), "version", s().version.get("version")));
    }
}
