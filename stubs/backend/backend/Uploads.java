// Backend stand-in (for Qiniu's upload host upload.qiniu.com and the app's file CDN
// cdn.sharehost.example): issues upload tokens, takes multipart uploads (token, key, file)
// and serves the stored bytes back at http://cdn.sharehost.example/<key>. Seed art (keys under
// seed/, leaf/, appui/, apk/, media/) is served as small placeholder files.
package backend;

import java.security.MessageDigest;
import java.util.*;

final class Uploads {
    static Store s() { return Store.get(); }

    /** data{upload_token, qiniu_key}; the token allows keys that start with qiniu_key. */
    static Object token(Req r) {
        String key = "u/" + Store.fmt(System.currentTimeMillis(), "yyyyMMdd") + "/" + Store.hex(8);
        String token = Store.hex(16);
        s().uploadTokens.put(token, key);
        return Backend.ok(Json.o("upload_token", token, "qiniu_key", key));
    }

    /** POST upload.qiniu.com/ multipart: token, key, file → {"key","hash"}; 401 on a bad token. */
    static Object put(Req r) throws Exception {
        if (!r.method.equals("POST")) return Backend.Raw.json(405, Json.o("error", "only POST"));
        String allowed = s().uploadTokens.get(r.str("token"));
        if (allowed == null) return Backend.Raw.json(401, Json.o("error", "bad token"));
        String key = r.has("key") ? r.str("key") : allowed;
        if (!key.startsWith(allowed)) return Backend.Raw.json(401, Json.o("error", "key doesn't match with scope"));
        byte[] data = r.files.get("file");
        if (data == null) return Backend.Raw.json(400, Json.o("error", "file is empty"));
        s().files.put(key, data);
        byte[] h = MessageDigest.getInstance("SHA-1").digest(data);
        String hash = Base64.getUrlEncoder().withoutPadding().encodeToString(h);
        System.out.println("[backend] stored upload " + key + " (" + data.length + " bytes)");
        return Backend.Raw.json(200, Json.o("key", key, "hash", hash));
    }

    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** GET cdn.sharehost.example/<key>. */
    static Object serve(Req r) {
        String key = r.path.startsWith("/") ? r.path.substring(1) : r.path;
        byte[] data = s().files.get(key);
        if (data == null && key.matches("(seed|leaf|appui|apk|media)/.*")) data = key.matches(".*\\.(mp4|mp3|apk|amr)$") ? new byte[16] : PNG;
        if (data == null) return Backend.Raw.json(404, Json.o("error", "no such file"));
        return new Backend.Raw(200, type(key, data), data);
    }

    static String type(String key, byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P') return "image/png";
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
        if (key.endsWith(".mp4")) return "video/mp4";
        if (key.endsWith(".mp3")) return "audio/mpeg";
        if (key.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }
}
