package com.misavio.bfsy.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The game-detail area of the backend replacement (detail.json): a game's gift packs with their
 * codes (claim one from stock, pick a claimed one), BT rebates (rechargeable dates, apply, records),
 * the game handbook, and sub-account buy-back (the user's sub-accounts of a game, recycle, records).
 * It also answers clients/info with the game's gift packs and the user's codes in them.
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
    }

    /** The id of the user whose access_token this is. */
    private String user(Map<String, String> p) {
        for (JsonObject u : b.rows("users")) {
            if (Backend.has(p, "access_token") && p.get("access_token").equals(Backend.text(u, "token"))) {
                return Backend.text(u, "id");
            }
        }
        throw new Backend.Fail(401, "invalid_token", "登录已过期, 请重新登录");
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
    private JsonObject gift(JsonObject card, String user) {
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
}
