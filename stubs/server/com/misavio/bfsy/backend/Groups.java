package com.misavio.bfsy.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The group-buying area of the backend replacement (groups.json): deals ("deals", a game's item at
 * a price for a group of `quantity`), the groups opened on them ("deal_groups", members by user id,
 * each with its end), the users' places in groups ("deal_orders"), buy-now orders ("pay_orders",
 * always unpaid: payment is a billing stand-in) and the support contacts ("customers"). A group
 * succeeds when it is full and fails when it ends first; every place taken counts as one sold.
 */
class Groups {

    private final Backend b;
    private final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    Groups(Backend backend) {
        b = backend;
        b.routes.put("/assemble/get_assemble", this::deals);
        b.routes.put("/assemble/get_assemble_info", p -> deal(deal(Backend.need(p, "group_buy_order_products_id"))));
        b.routes.put("/assemble/get_group_list", this::running);
        b.routes.put("/api/assemble/create_assemble", this::open);
        b.routes.put("/api/assemble/add_group", this::join);
        b.routes.put("/api/assemble/user_group_list", this::mine);
        b.routes.put("/api/assemble/group_infos", this::order);
        b.routes.put("/api/assemble/create_orders_pay_volumes", (Backend.Whole) this::pay);
        b.routes.put("/api/customers/latest", p -> b.rows("customers").get(b.rows("customers").size() - 1));
        b.saySuccess.add("/api/assemble/create_assemble");
        b.saySuccess.add("/api/assemble/add_group");
    }

    private JsonObject deal(String id) {
        return b.find("deals", "id", id, "该拼团商品不存在");
    }

    private boolean ended(JsonObject row) {
        return Backend.text(row, "end_at").compareTo(time.format(new Date())) <= 0;
    }

    /** A deal as the screens read it: its own fields under their names, and its game's name and icon. */
    private JsonObject deal(JsonObject d) {
        JsonObject game = b.find("games", "id", Backend.text(d, "client_id"), "游戏不存在");
        JsonObject v = d.deepCopy();
        String id = Backend.text(d, "id");
        v.addProperty("group_buy_order_products_id", id);
        v.addProperty("gamename", Backend.text(game, "name"));
        v.addProperty("images", Backend.text(game, "title_pic"));
        v.addProperty("images2", "http://shop-api.example/images/deal-" + id + ".png");
        v.addProperty("share_url", "http://share.example/group/" + id);
        return v;
    }

    /** All deals, paged by pagination.current (as the 拼团 tab sends the page) and items. */
    private JsonElement deals(Map<String, String> p) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject d : b.rows("deals")) {
            all.add(deal(d));
        }
        if (Backend.has(p, "pagination.current")) {
            p.put("page", p.get("pagination.current"));
        }
        return Backend.page(all, p, "data");
    }

    private JsonObject group(JsonObject g) {
        JsonObject d = deal(Backend.text(g, "product_id"));
        JsonObject v = new JsonObject();
        v.addProperty("group_buy_states_id", Backend.text(g, "id"));
        v.addProperty("group_buy_product_id", Backend.text(d, "id"));
        v.addProperty("client_id", Backend.text(d, "client_id"));
        v.addProperty("username", Backend.text(g, "username"));
        v.addProperty("quantity", Backend.text(d, "quantity"));
        v.addProperty("join_quantity", String.valueOf(g.getAsJsonArray("members").size()));
        v.addProperty("end_at", Backend.text(g, "end_at"));
        return v;
    }

    /** "1" full, "2" ended before it filled, "0" still open. */
    private String state(JsonObject g) {
        JsonObject v = group(g);
        return Backend.text(v, "join_quantity").equals(Backend.text(v, "quantity")) ? "1" : ended(g) ? "2" : "0";
    }

    /** The groups of a deal that can still be joined, the soonest to end first. */
    private JsonElement running(Map<String, String> p) {
        String product = Backend.need(p, "group_buy_product_id");
        List<JsonObject> open = new ArrayList<>();
        for (JsonObject g : b.rows("deal_groups")) {
            if (Backend.text(g, "product_id").equals(product) && state(g).equals("0")) {
                open.add(group(g));
            }
        }
        open.sort((x, y) -> Backend.text(x, "end_at").compareTo(Backend.text(y, "end_at")));
        JsonArray list = new JsonArray();
        open.forEach(list::add);
        return list;
    }

    /** The user takes a place in the group: a new order, one more sold. */
    private JsonObject take(JsonObject user, JsonObject g) {
        JsonObject d = deal(Backend.text(g, "product_id"));
        g.getAsJsonArray("members").add(Backend.text(user, "id"));
        d.addProperty("join_quantity", String.valueOf(Integer.parseInt(Backend.text(d, "join_quantity")) + 1));
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(b.rows("deal_orders").size() + 1));
        o.addProperty("user_id", Backend.text(user, "id"));
        o.addProperty("group_id", Backend.text(g, "id"));
        o.addProperty("start_at", time.format(new Date()));
        b.rows("deal_orders").add(o);
        return order(o);
    }

    /** Opens a group on a running deal; it ends a day later, or with the deal. */
    private JsonElement open(Map<String, String> p) {
        JsonObject user = b.signedUser(p);
        JsonObject d = deal(Backend.need(p, "group_buy_product_id"));
        if (ended(d)) {
            throw new Backend.Fail(200, "ended", "该拼团活动已结束");
        }
        String day = time.format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        JsonObject g = new JsonObject();
        g.addProperty("id", String.valueOf(b.rows("deal_groups").size() + 1));
        g.addProperty("product_id", Backend.text(d, "id"));
        g.addProperty("username", Backend.text(user, "username"));
        g.add("members", new JsonArray());
        g.addProperty("end_at", day.compareTo(Backend.text(d, "end_at")) < 0 ? day : Backend.text(d, "end_at"));
        b.rows("deal_groups").add(g);
        return take(user, g);
    }

    /** Joins an open group once; refusals answer 200 with their reason, as the deal page shows them. */
    private JsonElement join(Map<String, String> p) {
        JsonObject user = b.signedUser(p);
        JsonObject g = b.find("deal_groups", "id", Backend.need(p, "group_buy_states_id"), "该团不存在");
        if (g.getAsJsonArray("members").contains(new JsonPrimitive(Backend.text(user, "id")))) {
            throw new Backend.Fail(200, "joined", "您已在该团中");
        } else if (!state(g).equals("0")) {
            throw new Backend.Fail(200, "closed", "该团已结束");
        }
        return take(user, g);
    }

    /** An order as 我的拼团 and its detail read it. */
    private JsonObject order(JsonObject o) {
        JsonObject g = b.find("deal_groups", "id", Backend.text(o, "group_id"), "该团不存在");
        JsonObject v = deal(deal(Backend.text(g, "product_id")));
        v.addProperty("group_buy_orders_id", Backend.text(o, "id"));
        v.addProperty("group_buy_product_id", Backend.text(g, "product_id"));
        v.addProperty("group_buy_states_id", Backend.text(g, "id"));
        v.addProperty("join_quantity", String.valueOf(g.getAsJsonArray("members").size()));
        v.addProperty("start_at", Backend.text(o, "start_at"));
        v.addProperty("status", state(g));
        return v;
    }

    /** The user's orders, newest first, paged by page/items. */
    private JsonElement mine(Map<String, String> p) {
        String uid = Backend.text(b.signedUser(p), "id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : b.rows("deal_orders")) {
            if (Backend.text(o, "user_id").equals(uid)) {
                list.add(0, order(o));
            }
        }
        // the list is the answer's data itself: 我的拼团 reads no pagination
        return Backend.page(list, p, "data").get("data");
    }

    private JsonElement order(Map<String, String> p) {
        JsonObject o = b.find("deal_orders", "id", Backend.need(p, "group_buy_orders_id"), "订单不存在");
        if (!Backend.text(o, "user_id").equals(Backend.text(b.signedUser(p), "id"))) {
            throw new Backend.Fail(404, "not_found", "订单不存在");
        }
        return order(o);
    }

    /** Buy now: an order at the deal's price, left unpaid (no payment service here), shown as a page. */
    private JsonElement pay(Map<String, String> p) {
        JsonObject user = b.signedUser(p);
        JsonObject d = deal(Backend.need(p, "group_buy_order_product_id"));
        String payment = Backend.need(p, "payment");
        if (ended(d)) {
            throw new Backend.Fail(400, "ended", "该拼团活动已结束");
        } else if (Double.parseDouble(Backend.need(p, "money")) != Double.parseDouble(Backend.text(d, "money"))) {
            throw new Backend.Fail(400, "invalid_money", "金额与商品价格不符");
        } else if (!payment.equals("xmw_alipay") && !payment.equals("weixin_kj")) {
            throw new Backend.Fail(400, "invalid_payment", "不支持的支付方式");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(b.rows("pay_orders").size() + 1));
        o.addProperty("user_id", Backend.text(user, "id"));
        o.addProperty("product_id", Backend.text(d, "id"));
        o.addProperty("money", Backend.text(d, "money"));
        o.addProperty("payment", payment);
        o.addProperty("status", "unpaid");
        b.rows("pay_orders").add(o);
        return new JsonPrimitive("<html><body><h3>订单 " + Backend.text(o, "id") + "</h3><p>" + Backend.text(d, "title")
                + " ￥" + Backend.text(d, "money") + "（" + (payment.equals("weixin_kj") ? "微信" : "支付宝")
                + "）</p><p>未支付：支付服务暂不可用</p></body></html>");
    }
}
