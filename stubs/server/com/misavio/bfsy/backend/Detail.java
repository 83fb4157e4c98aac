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
 * The game-detail area of the backend replacement (detail.json): a game's gift packs with their
 * codes (claim one from stock, pick a claimed one), BT rebates (rechargeable dates, apply, records),
 * the game handbook, and sub-account buy-back (the user's sub-accounts of a game, recycle, records).
 * It also answers clients/info with the game's gift packs, the user's codes in them and whether the
 * user took the first-recharge voucher; the game's tags, events and server openings (all games' by
 * day: today, tomorrow, before); its accounts on sale, their detail, collecting one and an unpaid order.
 */
class Detail {

    private final Backend b;

    Detail(Backend backend) {
        b = backend;
        b.routes.put("/api/clients/info", this::info);
        b.routes.put("/api/cardnew/cardreceive", this::claim);
        b.routes.put("/api/cardnew/quest", this::pick);
        b.routes.put("/api/rebate/rebate", p -> Backend.page(mine(p, "rebates", true), p, "datainfo"));
        b.routes.put("/api/rebate/apply", (Backend.Whole) this::apply);
        b.routes.put("/api/rebate/record", p -> Backend.page(mine(p, "rebate_records", true), p, "datainfo"));
        b.routes.put("/api/handbook", p -> Backend.page(byGame(p, "handbooks", "game_id"), p, "datainfo"));
        b.routes.put("/api/accountsales/get_user_account_info", p -> array(mine(p, "small_accounts", false)));
        b.routes.put("/api/recycle/create", this::recycle);
        b.routes.put("/api/accountsales/select", this::recycles);
        b.routes.put("/api/clients/label", this::tags);
        b.routes.put("/api/firstpay/firstuser", (Backend.Whole) this::firstpay);
        b.routes.put("/api/activitysoles/activitlist", p -> Backend.page(byGame(p, "activities", "game_id"), p, "datainfo"));
        b.routes.put("/api/clients/openserver", this::openings);
        b.routes.put("/api/clients/openserver2", this::openingsByDay);
        b.routes.put("/accountsales/get_account_sales_list", this::sales);
        b.routes.put("/accountsales/get_account_sales_info", this::sale);
        b.routes.put("/api/accountsales/add_collection", this::collect);
        b.saySuccess.add("/api/accountsales/add_collection");
        b.routes.put("/api/accountsales/create_order", (Backend.Whole) this::order);
    }

    /** The id of the user whose access_token this is. */
    private String user(Map<String, String> p) {
        return Backend.text(b.signedUser(p), "id");
    }

    private List<JsonObject> byGame(Map<String, String> p, String table, String param) {
        String game = Backend.need(p, param);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : b.rows(table)) {
            if (game.equals(Backend.text(row, "game_id"))) {
                found.add(row);
            }
        }
        return found;
    }

    /** The user's rows of a table for the game sent as game_id (or client_id). */
    private List<JsonObject> mine(Map<String, String> p, String table, boolean gameId) {
        String user = user(p);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : byGame(p, table, gameId ? "game_id" : "client_id")) {
            if (user.equals(Backend.text(row, "user")) && !row.has("recycled")) {
                found.add(row);
            }
        }
        return found;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A gift pack as the lists read it: stock left (remun) of all codes (total), and the user's code if any. */
    static JsonObject gift(JsonObject card, String user) {
        JsonObject g = card.deepCopy();
        g.remove("codes");
        g.remove("claimed");
        int left = card.getAsJsonArray("codes").size();
        g.addProperty("remun", left);
        g.addProperty("total", left + card.getAsJsonArray("claimed").size());
        for (JsonElement c : card.getAsJsonArray("claimed")) {
            if (c.getAsJsonObject().get("user").getAsString().equals(user)) {
                g.addProperty("code", c.getAsJsonObject().get("code").getAsString());
            }
        }
        return g;
    }

    private JsonElement info(Map<String, String> p) {
        JsonObject game = Backend.view(b.find("games", "id", Backend.need(p, "game_id"), "游戏不存在"));
        String user = "";
        try {
            user = user(p);
        } catch (Backend.Fail notLoggedIn) {
            // a visitor sees the packs without codes
        }
        JsonArray gifts = new JsonArray();
        for (JsonObject card : byGame(p, "cards", "game_id")) {
            gifts.add(gift(card, user));
        }
        game.add("giftlist", gifts);
        if (!user.isEmpty()) {
            game.addProperty("is_receive_firstpay", took(user, Backend.text(game, "id")) ? "1" : "0");
        }
        return game;
    }

    /** Gives the user a code of the pack from its stock, or the code already given. */
    private JsonElement claim(Map<String, String> p) {
        String user = user(p);
        JsonObject card = b.find("cards", "id", Backend.need(p, "cardnews_id"), "礼包不存在");
        String code = Backend.text(gift(card, user), "code");
        if (code.isEmpty()) {
            if (card.getAsJsonArray("codes").size() == 0) {
                throw new Backend.Fail(400, "sold_out", "礼包已领完, 可以淘号");
            }
            code = card.getAsJsonArray("codes").remove(0).getAsString();
            JsonObject claimed = new JsonObject();
            claimed.addProperty("user", user);
            claimed.addProperty("code", code);
            card.getAsJsonArray("claimed").add(claimed);
            JsonObject mine = new JsonObject(), cardnew = new JsonObject(); // the user's gift box (我的礼包)
            cardnew.add("img_url", b.find("games", "id", Backend.text(card, "game_id"), "游戏不存在").get("title_pic"));
            for (String f : new String[] {"name", "start_time", "end_time"}) {
                cardnew.add(f, card.get(f));
            }
            mine.addProperty("user_id", user);
            mine.addProperty("cardnews_id", Backend.text(card, "id"));
            mine.addProperty("card_code", code);
            mine.add("cardnew", cardnew);
            b.rows("user_cards").add(0, mine);
        }
        JsonObject answer = new JsonObject(), cardnew = new JsonObject(), cardCode = new JsonObject();
        cardnew.addProperty("card_text", Backend.text(card, "card_text"));
        cardCode.addProperty("card_code", code);
        answer.add("cardnew", cardnew);
        answer.add("cardnew_code", cardCode);
        return answer;
    }

    /** 淘号: one of the codes already given out, taken in turn. */
    private JsonElement pick(Map<String, String> p) {
        user(p);
        JsonObject card = b.find("cards", "id", Backend.need(p, "cardnews_id"), "礼包不存在");
        JsonArray claimed = card.getAsJsonArray("claimed");
        if (claimed.size() == 0) {
            throw new Backend.Fail(400, "no_code", "暂无可淘的号");
        }
        int turn = card.has("picked") ? card.get("picked").getAsInt() + 1 : 0;
        card.addProperty("picked", turn);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", claimed.get(turn % claimed.size()).getAsJsonObject().get("code").getAsString());
        answer.addProperty("content", Backend.text(card, "card_text"));
        return answer;
    }

    /** Applies for the rebate of one recharge day (ratio_id) once: it becomes a pending record. */
    private JsonElement apply(Map<String, String> p) {
        String user = user(p);
        JsonObject rebate = b.find("rebates", "id", Backend.need(p, "ratio_id"), "返利不存在");
        if (!user.equals(Backend.text(rebate, "user"))) {
            throw new Backend.Fail(403, "forbidden", "不是您的充值记录");
        }
        if (!"0".equals(Backend.text(rebate, "status"))) {
            throw new Backend.Fail(400, "applied", "已经申请过该福利");
        }
        rebate.addProperty("status", "1");
        JsonObject record = rebate.deepCopy();
        record.addProperty("id", b.rows("rebate_records").size() + 1);
        b.rows("rebate_records").add(record);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.addProperty("msg", "申请成功, 请等待审核");
        answer.add("data", record);
        return answer;
    }

    /** Buys back one of the user's sub-accounts of the game: a pending record, the account leaves the list. */
    private JsonElement recycle(Map<String, String> p) {
        String small = Backend.need(p, "small_id");
        for (JsonObject account : mine(p, "small_accounts", false)) {
            if (small.equals(Backend.text(account, "small_id"))) {
                account.addProperty("recycled", true);
                JsonObject record = new JsonObject(), times = new JsonObject();
                times.addProperty("date", now());
                record.addProperty("user", Backend.text(account, "user"));
                record.addProperty("status", 0);
                record.add("times", times);
                record.addProperty("gamename", Backend.text(b.find("games", "id", p.get("client_id"), "游戏不存在"), "name"));
                record.addProperty("money", Backend.text(account, "leiji_money"));
                record.addProperty("recycle_price", Backend.need(p, "recycle_price"));
                b.rows("recycles").add(0, record);
                return record;
            }
        }
        throw new Backend.Fail(400, "invalid_small_id", "请选择要回收的小号");
    }

    /** The user's buy-back records, newest first, one page. */
    private JsonElement recycles(Map<String, String> p) {
        String user = user(p);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : b.rows("recycles")) {
            if (user.equals(Backend.text(r, "user"))) {
                found.add(r);
            }
        }
        return Backend.page(found, p, "data").get("data");
    }

    private JsonElement tags(Map<String, String> p) {
        JsonArray tags = new JsonArray();
        for (JsonElement t : b.find("games", "id", Backend.need(p, "game_id"), "游戏不存在").getAsJsonArray("tags")) {
            JsonObject tag = new JsonObject();
            tag.add("title", t);
            tags.add(tag);
        }
        if (tags.size() == 0) {
            throw new Backend.Fail(404, "not_found", "暂无标签");
        }
        return tags;
    }

    private boolean took(String user, String game) {
        for (JsonObject f : b.rows("coupons")) {
            if (user.equals(Backend.text(f, "user_id")) && game.equals(Backend.text(f, "game_id"))) {
                return true;
            }
        }
        return false;
    }

    /** The game's first-recharge voucher, once per user, into the user's coupons (代金券): status and msg at the top. */
    private JsonElement firstpay(Map<String, String> p) {
        String user = user(p);
        JsonObject game = b.find("games", "id", Backend.need(p, "game_id"), "游戏不存在");
        JsonObject answer = new JsonObject();
        if (!game.has("firstcard") || took(user, Backend.text(game, "id"))) {
            answer.addProperty("status", 0);
            answer.addProperty("msg", game.has("firstcard") ? "已领取过了" : "该游戏没有首充活动");
            return answer;
        }
        JsonObject voucher = new JsonObject();
        voucher.addProperty("user_id", user);
        voucher.addProperty("kind", "firstpay");
        voucher.addProperty("is_use", "0");
        voucher.addProperty("game_id", Backend.text(game, "id"));
        voucher.addProperty("game_name", Backend.text(game, "name"));
        voucher.add("firstcard", game.get("firstcard"));
        b.rows("coupons").add(voucher);
        answer.addProperty("status", 1);
        answer.addProperty("msg", "领取成功");
        answer.add("data", voucher);
        return answer;
    }

    /** A server's opening time: its day (0 today, 1 tomorrow, -n n days ago) at its time. */
    private static String opens(JsonObject server) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()
                + server.get("day").getAsLong() * 24 * 3600 * 1000)) + " " + Backend.text(server, "time");
    }

    private JsonElement openings(Map<String, String> p) {
        JsonArray found = new JsonArray();
        for (JsonObject s : byGame(p, "servers", "game_id")) {
            JsonObject row = new JsonObject();
            row.addProperty("title", Backend.text(s, "server_name"));
            row.addProperty("open_time", opens(s));
            found.add(row);
        }
        return found;
    }

    /** status 1: today's openings, 2: tomorrow's (by time), else the past ones (newest first); paged. */
    private JsonElement openingsByDay(Map<String, String> p) {
        String status = Backend.need(p, "status");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : b.rows("servers")) {
            int day = s.get("day").getAsInt();
            if ("1".equals(status) ? day == 0 : "2".equals(status) ? day == 1 : day < 0) {
                JsonObject game = b.find("games", "id", Backend.text(s, "game_id"), "游戏不存在"), row = new JsonObject();
                row.addProperty("id", Backend.text(game, "id"));
                row.addProperty("discount", Backend.text(game, "discount"));
                row.addProperty("gamename", Backend.text(game, "name"));
                row.addProperty("title_pic", Backend.text(game, "title_pic"));
                row.addProperty("genre_id", Backend.text(game, "gener"));
                row.addProperty("gamesize", Backend.text(game, "size"));
                row.addProperty("server_name", Backend.text(s, "server_name"));
                row.addProperty("server_time", opens(s));
                row.add("title", s.get("tags"));
                found.add(row);
            }
        }
        found.sort((x, y) -> (status.equals("1") || status.equals("2") ? 1 : -1)
                * Backend.text(x, "server_time").compareTo(Backend.text(y, "server_time")));
        JsonObject answer = new JsonObject();
        answer.add("dataInfo", Backend.page(found, p, "list").get("list"));
        return answer;
    }

    /** An account on sale as the lists read it: the sale and its game's name and icon. */
    private JsonObject saleView(JsonObject sale) {
        JsonObject game = b.find("games", "id", Backend.text(sale, "client_id"), "游戏不存在"), v = sale.deepCopy();
        v.addProperty("gamename", Backend.text(game, "name"));
        v.addProperty("icon", Backend.text(game, "title_pic"));
        v.addProperty("title_pic", Backend.text(game, "title_pic"));
        v.addProperty("version_code", Backend.text(game, "version_code"));
        v.addProperty("gamesize", Backend.text(game, "size"));
        v.addProperty("share_url", "http://share.example/sale/" + Backend.text(sale, "sales_id"));
        return v;
    }

    /** Accounts on sale, of one game when client_id is sent; orderby 1 newest, 2 dearest, 3 cheapest first; paged. */
    private JsonElement sales(Map<String, String> p) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : b.rows("sales")) {
            if ("on".equals(Backend.text(s, "status"))
                    && (!Backend.has(p, "client_id") || p.get("client_id").equals(Backend.text(s, "client_id")))) {
                found.add(saleView(s));
            }
        }
        int orderby = Backend.number(p, "orderby", 1);
        found.sort((x, y) -> orderby == 1 ? Backend.text(y, "sale_at").compareTo(Backend.text(x, "sale_at"))
                : (orderby == 2 ? -1 : 1) * Double.compare(Double.parseDouble(Backend.text(x, "sale_price")),
                        Double.parseDouble(Backend.text(y, "sale_price"))));
        return Backend.page(found, p, "data");
    }

    private boolean collected(String user, String sales) {
        for (JsonObject c : b.rows("collections")) {
            if (user.equals(Backend.text(c, "user")) && sales.equals(Backend.text(c, "sales_id"))) {
                return true;
            }
        }
        return false;
    }

    /** One account on sale; is_collection for the user of the access_token, if any. */
    private JsonElement sale(Map<String, String> p) {
        JsonObject v = saleView(b.find("sales", "sales_id", Backend.need(p, "sales_id"), "该商品不存在"));
        String user = "";
        try {
            user = user(p);
        } catch (Backend.Fail notLoggedIn) {
            // a visitor has collected nothing
        }
        v.addProperty("is_collection", collected(user, Backend.text(v, "sales_id")) ? 1 : 0);
        return v;
    }

    /** status 1 collects the account for the user, 0 takes it out of the collection. */
    private JsonElement collect(Map<String, String> p) {
        String user = user(p), sales = Backend.text(b.find("sales", "sales_id", Backend.need(p, "sales_id"), "该商品不存在"), "sales_id");
        boolean add = "1".equals(Backend.need(p, "status"));
        if (add == collected(user, sales)) {
            throw new Backend.Fail(400, "unchanged", add ? "已经收藏过了" : "尚未收藏");
        }
        if (add) {
            JsonObject c = new JsonObject();
            c.addProperty("user", user);
            c.addProperty("sales_id", sales);
            b.rows("collections").add(c);
        } else {
            b.rows("collections").removeIf(c -> user.equals(Backend.text(c, "user")) && sales.equals(Backend.text(c, "sales_id")));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("sales_id", sales);
        answer.addProperty("status", add ? 1 : 0);
        return answer;
    }

    /** An order for an account on sale, at its price, left unpaid (payment is a stand-in): an HTML page. */
    private JsonElement order(Map<String, String> p) {
        String user = user(p), payment = Backend.need(p, "payment");
        JsonObject sale = b.find("sales", "sales_id", Backend.need(p, "sales_id"), "该商品不存在");
        if (!"on".equals(Backend.text(sale, "status"))) {
            throw new Backend.Fail(400, "sold", "该商品已售出");
        } else if (user.equals(Backend.text(sale, "user"))) {
            throw new Backend.Fail(400, "own", "不能购买自己出售的账号");
        } else if (Double.parseDouble(Backend.need(p, "amount")) != Double.parseDouble(Backend.text(sale, "sale_price"))) {
            throw new Backend.Fail(400, "invalid_amount", "金额与商品价格不符");
        } else if (!payment.equals("xmw_alipay") && !payment.equals("weixin_kj")) {
            throw new Backend.Fail(400, "invalid_payment", "不支持的支付方式");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(b.rows("trade_orders").size() + 1));
        o.addProperty("user", user);
        o.addProperty("sales_id", Backend.text(sale, "sales_id"));
        o.addProperty("amount", Backend.text(sale, "sale_price"));
        o.addProperty("payment", payment);
        o.addProperty("status", "unpaid");
        b.rows("trade_orders").add(o);
        return new JsonPrimitive("<html><body><h3>订单 " + Backend.text(o, "id") + "</h3><p>" + Backend.text(sale, "title")
                + " ￥" + Backend.text(sale, "sale_price") + "（" + (payment.equals("weixin_kj") ? "微信" : "支付宝")
                + "）</p><p>未支付：支付服务暂不可用</p></body></html>");
    }
}
