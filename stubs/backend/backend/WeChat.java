// Backend stand-in (for WeChat's OAuth server, api.weixin.qq.com): the two calls WXEntryImpl makes
// after a WeChat sign-in. A code (handed to the app by the WeChat app) is exchanged once for an
// access token of the WeChat user it stands for; the token then reads that user's profile. Answers
// use WeChat's own shapes ({"errcode":…,"errmsg":…} on errors), not the app backend's envelope.
package backend;

import java.util.*;

final class WeChat {
    static void register() {
        Backend.route("/sns/oauth2/access_token", WeChat::accessToken);
        Backend.route("/sns/userinfo", WeChat::userInfo);
    }

    static Object error(int code, String msg) { return Backend.Raw.json(200, Json.o("errcode", code, "errmsg", msg)); }

    /** appid, secret, code, grant_type=authorization_code → access_token, openid (the user the code stands for). */
    static Object accessToken(Req r) {
        if (!r.host.equals("api.weixin.qq.com")) return Backend.Raw.json(404, Backend.err("no such endpoint: " + r.path));
        if (!r.has("appid") || !r.has("secret")) return error(41002, "appid or secret missing");
        if (!r.str("grant_type").equals("authorization_code")) return error(40002, "invalid grant_type");
        String code = r.str("code");
        if (code.isEmpty() || !Store.get().wxCodes.add(code)) return error(40163, "code been used or invalid");
        String openid = "o" + Integer.toHexString(code.hashCode() & 0x7fffffff), token = Store.hex(16);
        Store.get().wxTokens.put(token, openid);
        return Backend.Raw.json(200, Json.o("access_token", token, "expires_in", 7200, "refresh_token", Store.hex(16), "openid", openid,
                "scope", "snsapi_userinfo", "unionid", "u" + openid));
    }

    /** access_token, openid → the WeChat profile (nickname, sex 1 male / 2 female, headimgurl). */
    static Object userInfo(Req r) {
        if (!r.host.equals("api.weixin.qq.com")) return Backend.Raw.json(404, Backend.err("no such endpoint: " + r.path));
        String openid = Store.get().wxTokens.get(r.str("access_token"));
        if (openid == null || !openid.equals(r.str("openid"))) return error(40001, "invalid access_token");
        return Backend.Raw.json(200, Json.o("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4), "sex", 1,
                "province", "北京", "city", "北京", "country", "中国", "headimgurl", Store.CDN + "seed/wx" + openid + ".png", "privilege", Json.a(), "unionid", "u" + openid));
    }
}
