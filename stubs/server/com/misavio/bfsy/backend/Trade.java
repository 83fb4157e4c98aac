package com.misavio.bfsy.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The account-trading area of the backend replacement (trade.json): the games to trade in, selling
 * one of the user's sub-accounts with pictures, the user's bought / favourite / sold lists,
 * cancelling a sale, the trade notice page, the coin balance, the payout account, withdrawals and
 * their records. The accounts on sale ("sales", with "collections" and the list, detail and order
 * routes) are the game-detail area's (Detail); a sale's status there is one of STATUS, whose index
 * is the number the app reads.
 */
class Trade {

    private static final List<String> STATUS = Arrays.asList("review", "on", "trading", "sold", "cancelled");

    private final Backend b;

    Trade(Backend backend) {
        b = backend;
        b.routes.put("/accountsales/get_account", p -> games());
        b.routes.put("/api/accountsales/create", (Backend.Whole) this::sell);
        b.routes.put("/api/accountsales/select_small", this::smalls);
        b.routes.put("/api/accountsales/select_user_account_info", (Backend.Whole) this::mine);
        b.routes.put("/accountsales/edit_small", (Backend.Whole) this::cancel);
        b.routes.put("/api/accountsales/user_withdrawal", p -> wallet(user(p)));
        b.routes.put("/api/accountsales/apply_withdrawal", (Backend.Whole) this::withdraw);
        b.routes.put("/api/accountsales/get_user_bank", this::banks);
        b.routes.put("/api/accountsales/user_bind_bank", this::bind);
        b.routes.put("/tradeNotice/index.html", (Backend.Whole) p -> new JsonPrimitive(
                "<html><body><h3>交易须知</h3><p>账号出售前需绑定手机, 交易完成后平台币可提现.</p></body></html>"));
        b.routes.put("/api/accountsales/withdrawal", p -> Backend.page(owned("trade_withdrawals", user(p)), p, "data"));
    }

    /** The id of the user whose access_token this is. */
    private String user(Map<String, String> p) {
        return Backend.text(b.signedUser(p), "id");
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.addProperty("error", "success");
        return answer;
    }

    private List<JsonObject> owned(String table, String user) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : b.rows(table)) {
            if (user.equals(Backend.text(r, "user"))) {
                rows.add(0, r);
            }
        }
        return rows;
    }

    private JsonElement games() {
        JsonArray games = new JsonArray();
        for (JsonObject g : b.rows("games")) {
            JsonObject v = new JsonObject();
            v.addProperty("client_id", Backend.text(g, "id"));
            v.addProperty("game_id", Backend.text(g, "id"));
            v.addProperty("gamename", Backend.text(g, "name"));
            games.add(v);
        }
        return games;
    }

    /** The sub-account is on sale or in trade already. */
    private boolean listed(String smallId) {
        return b.rows("sales").stream().anyMatch(s ->
                smallId.equals(Backend.text(s, "small_id")) && STATUS.indexOf(Backend.text(s, "status")) < 3);
    }

    /** The user's sub-accounts of a game that are not on sale. */
    private JsonElement smalls(Map<String, String> p) {
        String user = user(p);
        JsonArray found = new JsonArray();
        for (JsonObject s : b.rows("small_accounts")) {
            String id = Backend.text(s, "small_id");
            if (user.equals(Backend.text(s, "user")) && Backend.text(s, "game_id").equals(p.get("client_id")) && !listed(id)) {
                JsonObject v = new JsonObject();
                v.addProperty("username", Backend.text(s, "username"));
                v.addProperty("user_small_id", id);
                found.add(v);
            }
        }
        return found;
    }

    /** Puts one of the user's sub-accounts on sale with its pictures (images[]). */
    private JsonElement sell(Map<String, String> p) {
        String user = user(p);
        String smallId = Backend.need(p, "small_id");
        JsonObject small = b.find("small_accounts", "small_id", smallId, "小号不存在");
        if (!user.equals(Backend.text(small, "user")) || !Backend.text(small, "game_id").equals(Backend.need(p, "client_id"))) {
            throw new Backend.Fail(403, "forbidden", "不是您在该游戏的小号");
        }
        if (listed(smallId)) {
            throw new Backend.Fail(400, "listed", "该小号已在出售");
        }
        JsonObject sale = new JsonObject();
        int id = b.rows("sales").stream().mapToInt(s -> Integer.parseInt(Backend.text(s, "sales_id"))).max().orElse(0) + 1;
        sale.addProperty("sales_id", String.valueOf(id));
        sale.addProperty("sale_id", String.valueOf(id));
        sale.addProperty("user", user);
        sale.addProperty("small_id", smallId);
        sale.addProperty("client_id", p.get("client_id"));
        for (String f : new String[] {"title", "content", "sale_price", "server_id"}) {
            sale.addProperty(f, Backend.need(p, f));
        }
        sale.addProperty("money", Backend.text(small, "leiji_money"));
        sale.addProperty("images", p.getOrDefault("images[]", "").replace("/images/", "http://api.example/images/"));
        sale.addProperty("sale_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        sale.addProperty("status", "on");
        b.rows("sales").add(sale);
        return success();
    }

    /** status 1: the user's sales, 2: favourites, 3: bought; "暂无!" when there are none. */
    private JsonElement mine(Map<String, String> p) {
        String user = user(p);
        String status = Backend.need(p, "status");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : b.rows("sales")) {
            String id = Backend.text(s, "sales_id");
            if (status.equals("1") ? user.equals(Backend.text(s, "user"))
                    : status.equals("3") ? user.equals(Backend.text(s, "buyer"))
                    : b.rows("collections").stream().anyMatch(c -> user.equals(Backend.text(c, "user")) && id.equals(Backend.text(c, "sales_id")))) {
                JsonObject game = b.find("games", "id", Backend.text(s, "client_id"), "游戏不存在");
                JsonObject v = s.deepCopy();
                v.addProperty("gamename", Backend.text(game, "name"));
                v.addProperty("icon", Backend.text(game, "title_pic"));
                v.addProperty("money", Backend.text(s, "sale_price"));
                v.addProperty("status", STATUS.indexOf(Backend.text(s, "status")));
                found.add(0, v);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        if (found.isEmpty()) {
            answer.addProperty("error_description", "暂无!");
        } else {
            JsonArray data = new JsonArray();
            found.forEach(data::add);
            answer.add("data", data);
        }
        return answer;
    }

    /** Takes the user's own sale off, while in review or on sale. */
    private JsonElement cancel(Map<String, String> p) {
        String user = user(p);
        JsonObject sale = b.find("sales", "sales_id", Backend.need(p, "id"), "该账号不存在");
        if (!user.equals(Backend.text(sale, "user")) || STATUS.indexOf(Backend.text(sale, "status")) > 1) {
            throw new Backend.Fail(400, "cannot_cancel", "该出售不能撤销");
        }
        sale.addProperty("status", "cancelled");
        JsonObject answer = success();
        answer.addProperty("data", Backend.text(sale, "sales_id"));
        return answer;
    }

    private JsonObject wallet(String user) {
        return b.find("trade_wallets", "user", user, "没有平台币账户");
    }

    /** Takes money coins off the balance to the user's payout account; the record waits for review. */
    private JsonElement withdraw(Map<String, String> p) {
        String user = user(p);
        JsonObject bank = b.find("trade_banks", "id", Backend.need(p, "bank_id"), "请先绑定收款账号");
        if (!user.equals(Backend.text(bank, "user"))) {
            throw new Backend.Fail(403, "forbidden", "请先绑定收款账号");
        }
        int money = Backend.number(p, "money", 0);
        JsonObject wallet = wallet(user);
        int coin = wallet.get("coin").getAsInt();
        if (money <= 0 || money > coin) {
            throw new Backend.Fail(400, "invalid_money", "提现平台币超出余额");
        }
        wallet.addProperty("coin", coin - money);
        JsonObject record = new JsonObject();
        record.addProperty("user", user);
        record.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        record.addProperty("status", 0);
        record.addProperty("money", String.valueOf(money));
        record.addProperty("actual_money", String.valueOf(money * (100 - wallet.get("withdraw_charge").getAsInt()) / 1000f));
        b.rows("trade_withdrawals").add(record);
        return success();
    }

    /** The user's payout accounts; none: no data. */
    private JsonElement banks(Map<String, String> p) {
        JsonArray found = new JsonArray();
        owned("trade_banks", user(p)).forEach(found::add);
        return found.size() == 0 ? JsonNull.INSTANCE : found;
    }

    /** Binds a payout account, or edits the user's own one (bank_id). */
    private JsonElement bind(Map<String, String> p) {
        String user = user(p);
        String[] fields = {"bank_card_number", "user_name", "phone"};
        for (String f : fields) {
            Backend.need(p, f);
        }
        JsonObject bank;
        if (Backend.has(p, "bank_id")) {
            bank = b.find("trade_banks", "id", p.get("bank_id"), "收款账号不存在");
            if (!user.equals(Backend.text(bank, "user"))) {
                throw new Backend.Fail(403, "forbidden", "不是您的收款账号");
            }
        } else {
            bank = new JsonObject();
            bank.addProperty("id", b.rows("trade_banks").size() + 1);
            bank.addProperty("user", user);
            bank.addProperty("bank_name", "支付宝");
            bank.addProperty("bank_openname", "");
            b.rows("trade_banks").add(bank);
        }
        for (String f : fields) {
            bank.addProperty(f, p.get(f));
        }
        return bank;
    }
}
