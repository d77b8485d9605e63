// Backend stand-in (for the app's real HTTP backend): the test hooks under /__stub/ (any host):
// GET requests (recorded calls), GET code?mobile= (last verify code), POST pay?out_trade_no=
// (or prepay_id=…: marks an order paid and applies it), POST reset (reseed, forget recorded calls),
// POST version?version= (publishes a new app release).
package backend;

import java.util.*;

final class Hooks {
    static Object handle(Req r) {
        synchronized (Store.class) {
            switch (r.path) {
                case "/__stub/requests": {
                    List<Map<String, Object>> copy;
                    synchronized (Backend.recorded) { copy = new ArrayList<>(Backend.recorded); }
                    return Backend.Raw.json(200, copy);
                }
                case "/__stub/code": {
                    String c = Store.get().codes.get(r.str("mobile"));
                    return c == null ? Backend.Raw.json(404, Json.o("error", "no code for " + r.str("mobile"))) : Backend.Raw.json(200, Json.o("mobile", r.str("mobile"), "code", c));
                }
                case "/__stub/pay": {
                    Store.Order o = Store.get().orders.get(r.str("out_trade_no"));
                    if (o == null) o = Store.get().orders.values().stream().filter(x -> x.prepayId.equals(r.str("prepay_id"))).findFirst().orElse(null);
                    if (o == null) return Backend.Raw.json(404, Json.o("error", "no order " + r.str("out_trade_no")));
                    Payments.markPaid(o);
                    return Backend.Raw.json(200, Json.o("out_trade_no", o.outTradeNo, "paid", true));
                }
                case "/__stub/version": {
                    // the release's own file, served under its key on the CDN
                    String key = "apk/zenratro-" + r.str("version") + ".apk";
                    Store.get().version.put("version", r.str("version"));
                    Store.get().version.put("url", Store.CDN + key);
                    Store.get().files.put(key, ("release " + r.str("version")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    return Backend.Raw.json(200, Store.get().version);
                }
                case "/__stub/reset": {
                    Sockets.closeAll();
                    Store.reset();
                    Backend.recorded.clear();
                    return Backend.Raw.json(200, Json.o("reset", true));
                }
                default: return Backend.Raw.json(404, Json.o("error", "unknown hook " + r.path));
            }
        }
    }
}
