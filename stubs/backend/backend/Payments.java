// Backend stand-in (for the app's real HTTP backend and WeChat Pay's server side): the leaf
// (tip gift) catalogue, orders (they stay UNPAID until a test calls
// /__stub/pay?out_trade_no=…), my spending and an expert's income. Money in cents.
package backend;

import java.util.*;
import java.util.stream.*;

final class Payments {
    static Store s() { return Store.get(); }

    static void register() {
        Backend.route("/wxpay/leafs", r -> Backend.ok(Json.o("detail", s().leaves)));
        Backend.route("/wxpay/order", Payments::order);
        Backend.route("/wxpay/payments", Payments::payments);
        Backend.route("/wxpay/revenues", Payments::revenues);
        Backend.route("/pay/orderquery", Payments::query);   // WeChat Pay's server, asked by the WeChat stand-in
    }

    static Map<String, Object> leaf(String id) {
        for (Map<String, Object> l : s().leaves) if (l.get("leaf_id").equals(id)) return l;
        return null;
    }

    /** Unit price × number, with the best course discount (products {num, value}: value applies from num copies up). */
    static int fee(Store.VoiceClass c, String type, int num) {
        Store.VoiceClass k = Voices.course(c);
        int unit = type.endsWith("2") ? k.price2 : k.price;
        double factor = 1;
        if (type.startsWith("discount")) {
            List<Map<String, Object>> ds = new ArrayList<>(k.discount);
            ds.sort(Comparator.comparingDouble((Map<String, Object> d) -> Double.parseDouble(String.valueOf(d.get("num")))).reversed());
            for (Map<String, Object> d : ds) if (num >= Double.parseDouble(String.valueOf(d.get("num")))) { factor = Double.parseDouble(String.valueOf(d.get("value"))); break; }
        }
        return (int) Math.floor(unit * factor * num);
    }

    /** vid, product_id, product_type (voice|voice2|discount|discount2|leaf), product_num → PayInfo (unpaid). */
    static Object order(Req r) {
        Store.User u = r.me();
        String type = r.str("product_type"), pid = r.str("product_id");
        int num = r.num("product_num", 0);
        if (type.isEmpty() && !r.header("product_type").isEmpty()) return Backend.err("缺少商品信息"); // sent as headers: not accepted
        if (num < 1) return Backend.err("购买数量不正确");
        Store.VoiceClass c = Voices.need(r.has("vid") ? r.str("vid") : pid);
        int fee;
        switch (type) {
            case "leaf" -> {
                Map<String, Object> l = leaf(pid);
                if (l == null) return Backend.err("树叶不存在");
                if (c.ownerId == u.id) return Backend.err("不能给自己打赏");
                fee = Integer.parseInt((String) l.get("price")) * num;
            }
            case "voice", "voice2", "discount", "discount2" -> {
                if (!pid.equals(String.valueOf(c.id))) return Backend.err("商品不存在");
                if (c.meeting || (c.vtp == 2) != type.startsWith("discount")) return Backend.err("商品类型不正确");
                if (Voices.host(u, c)) return Backend.err("不能购买自己的课程");
                boolean replay = type.endsWith("2");
                if ((replay ? Voices.course(c).price2 : Voices.course(c).price) == 0) return Backend.err("免费课程无需购买");
                if (replay ? Voices.buyReplay(u, c) : Voices.buyLive(u, c)) return Backend.err("您已购买过此课程");
                int max = c.vtp == 2 ? Voices.chapterCount(c) : 1;
                if (num > max) return Backend.err("没有更多的课了");
                fee = fee(c, type, num);
                if (fee <= 0) return Backend.err("免费课程无需购买");
            }
            default -> { return Backend.err("商品类型不正确"); }
        }
        Store.Order o = new Store.Order();
        o.outTradeNo = Store.fmt(System.currentTimeMillis(), "yyyyMMddHHmmss") + Store.hex(4);
        o.prepayId = "wx" + Store.hex(14); o.nonce = Store.hex(16);
        o.userId = u.id; o.vid = c.id; o.productType = type; o.productId = pid; o.num = num; o.totalFee = fee; o.created = System.currentTimeMillis();
        s().orders.put(o.outTradeNo, o);
        System.out.println("[backend] order " + o.outTradeNo + " " + type + " " + pid + " x" + num + " = " + fee + " cents (unpaid)");
        return Backend.ok(Json.o("return_code", "SUCCESS", "return_msg", "OK", "result_code", "SUCCESS", "appid", "wx_app_id", "mch_id", "1230000109",
                "prepay_id", o.prepayId, "nonce_str", o.nonce, "trade_type", "APP", "timestamp", String.valueOf(o.created / 1000),
                "total_fee", String.valueOf(fee), "out_trade_no", o.outTradeNo));
    }

    /** WeChat Pay's order query by prepay_id: trade_state SUCCESS (paid) or NOTPAY. */
    static Object query(Req r) {
        // Looks the order up by prepay_id only; WeChat Pay's public order query takes
        // transaction_id or out_trade_no instead and does not accept a prepay_id.
        Store.Order o = s().orders.values().stream().filter(x -> x.prepayId.equals(r.str("prepay_id"))).findFirst().orElse(null);
        // An order that is not found gives trade_state NOTEXIST in this stub, unlike WeChat Pay,
        // which reports an unknown order as a failed call with err_code ORDERNOTEXIST and no
        // trade_state. The stub also leaves out the sign and the other fields that WeChat Pay
        // returns.
        return Json.o("return_code", "SUCCESS", "trade_state", o == null ? "NOTEXIST" : o.paid ? "SUCCESS" : "NOTPAY");
    }

    /** Marks an order paid and applies it (hook /__stub/pay): a class counts as bought, leaves reach the class. */
    static void markPaid(Store.Order o) {
        if (o.paid) return;
        o.paid = true;
        Store.VoiceClass c = s().classes.get(o.vid);
        Store.User u = s().users.get(o.userId);
        if (c == null || u == null) return;
        if (o.productType.equals("leaf")) {
            c.gifts.merge(o.productId, o.num, Integer::sum);
            Map<String, Object> l = leaf(o.productId);
            c.giftLog.add(Json.o("lid", o.productId, "lurl", l == null ? "" : l.get("image"), "lname", l == null ? "" : l.get("name"), "lnum", String.valueOf(o.num),
                    "name", u.name, "avatar", u.avatar, "owner", String.valueOf(u.id), "vid", String.valueOf(c.id), "lat", Store.minute(System.currentTimeMillis())));
            Sockets.gift(c, c.giftLog.get(c.giftLog.size() - 1));
        } else {
            c.listeners++;
            s().history.put(u.id + ":" + c.id, System.currentTimeMillis());
        }
    }

    static String title(Store.Order o) {
        Store.VoiceClass c = s().classes.get(o.vid);
        if (!o.productType.equals("leaf")) return c == null ? "" : c.title;
        Map<String, Object> l = leaf(o.productId);
        return (l == null ? "树叶" : l.get("name")) + "打赏" + (c == null ? "" : " · " + c.title);
    }

    /** my paid orders, newest first; data.total_payments (cents). */
    static Object payments(Req r) {
        Store.User u = r.me();
        List<Store.Order> l = s().orders.values().stream().filter(o -> o.paid && o.userId == u.id).sorted(Comparator.comparingLong((Store.Order o) -> o.created).reversed()).collect(Collectors.toList());
        Map<String, Object> data = Views.page(r, "payments", l, o -> {
            Store.VoiceClass c = s().classes.get(o.vid);
            return Json.o("title", title(o), "image", c == null ? "" : c.image, "stime", c == null ? "" : Store.minute(c.stime), "vid", String.valueOf(o.vid),
                    "total_fee", String.valueOf(o.totalFee), "product_type", o.productType, "product_id", o.productId, "product_num", String.valueOf(o.num),
                    "created_at", Store.date(o.created), "expert", c == null ? "" : Voices.name(c.ownerId), "out_trade_no", o.outTradeNo);
        });
        data.put("total_payments", String.valueOf(l.stream().mapToLong(o -> o.totalFee).sum()));
        return Backend.ok(data);
    }

    /** per class I own, the paid orders' counts and sums, course_revenues the class's whole; data.total_revenues (cents). */
    static Object revenues(Req r) {
        Store.User u = r.me();
        List<Store.VoiceClass> mine = Voices.tops().filter(c -> c.ownerId == u.id).sorted(Comparator.comparingLong((Store.VoiceClass c) -> c.stime).reversed()).collect(Collectors.toList());
        long total = 0;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.VoiceClass c : mine) {
            Set<Integer> ids = new HashSet<>(c.chapters); ids.add(c.id);
            List<Store.Order> os = s().orders.values().stream().filter(o -> o.paid && ids.contains(o.vid)).collect(Collectors.toList());
            long live = sum(os, "voice"), replay = sum(os, "voice2"), gift = sum(os, "leaf"), course = sum(os, "discount") + sum(os, "discount2");
            long all = live + replay + gift + course;
            total += all;
            rows.add(Json.o("vid", String.valueOf(c.id), "title", c.title, "image", c.image, "stime", Store.minute(c.stime), "price", String.valueOf(c.price), "price2", String.valueOf(c.price2),
                    "live_count", String.valueOf(count(os, "voice")), "live_revenues", String.valueOf(live), "replay_count", String.valueOf(count(os, "voice2")),
                    "replay_revenues", String.valueOf(replay), "gift_count", String.valueOf(count(os, "leaf")), "gift_revenues", String.valueOf(gift), "course_revenues", String.valueOf(all)));
        }
        Map<String, Object> data = Views.page(r, "voices", rows, x -> x);
        data.put("total_revenues", String.valueOf(total));
        return Backend.ok(data);
    }
    static long sum(List<Store.Order> os, String t) { return os.stream().filter(o -> o.productType.equals(t)).mapToLong(o -> o.totalFee).sum(); }
    static long count(List<Store.Order> os, String t) { return os.stream().filter(o -> o.productType.equals(t)).count(); }
}
