package com.misavio.bfsy.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The account-trading area of the backend replacement (trade.json): accounts for sale (sorted,
 * filtered by game, paged), their detail, favourites, unpaid orders (the payment channels are
 * stand-ins), selling one of the user's sub-accounts with pictures, the user's bought / favourite /
 * sold lists, cancelling a sale, the trade notice page, the coin balance, the payout account,
 * withdrawals and their records. A sale's status: 0 in review, 1 on sale, 2 in trade, 3 sold,
 * 4 cancelled.
 */
class Trade {

    private final Backend b;

    Trade(Backend backend) {
        b = backend;
        b.routes.put("/accountsales/get_account_sales_list", this::onSale);
        b.routes.put("/accountsales/get_account_sales_info", this::info);
        b.routes.put("/api/accountsales/add_collection", (Backend.Whole) this::collect);
        b.routes.put("/api/accountsales/create_order", (Backend.Whole) this::order);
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
        for (JsonObject u : b.rows("users")) {
            if (Backend.has(p, "access_token") && p.get("access_token").equals(Backend.text(u, "token"))) {
                return Backend.text(u, "id");
            }
        }
        throw new Backend.Fail(401, "invalid_token", "请先登录");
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

    /** A sale as the lists and the detail read it: its fields and its game's. */
    private JsonObject view(JsonObject sale) {
        JsonObject game = b.find("games", "id", Backend.text(sale, "client_id"), "游戏不存在");
        JsonObject v = sale.deepCopy();
        v.addProperty("gamename", Backend.text(game, "name"));
        v.addProperty("icon", Backend.text(game, "title_pic"));
        v.addProperty("title_pic", Backend.text(game, "title_pic"));
        v.addProperty("version_code", Backend.text(game, "version_code"));
        v.addProperty("gamesize", Backend.text(game, "size"));
        v.addProperty("share_url", Backend.text(game, "share_url"));
        return v;
    }

    /** On sale, of one game when client_id is sent; orderby 1 newest, 2 dearest, 3 cheapest first; paged. */
    private JsonElement onSale(Map<String, String> p) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : b.rows("trade_sales")) {
            if (Backend.text(s, "status").equals("1")
                    && (!Backend.has(p, "client_id") || Backend.text(s, "client_id").equals(p.get("client_id")))) {
                found.add(view(s));
            }
        }
        Comparator<JsonObject> price = Comparator.comparing(s -> Float.parseFloat(Backend.text(s, "sale_price")));
        int orderby = Backend.number(p, "orderby", 1);
        found.sort(orderby == 2 ? price.reversed() : orderby == 3 ? price
                : Comparator.comparing((JsonObject s) -> Backend.text(s, "sale_at")).reversed());
        return Backend.page(found, p, "data");
    }

    private JsonElement info(Map<String, String> p) {
        String id = Backend.need(p, "sales_id");
        JsonObject v = view(b.find("trade_sales", "sales_id", id, "该账号不存在"));
        boolean collected = false;
        if (Backend.has(p, "access_token")) {
            String user = user(p);
            collected = b.rows("trade_collections").stream().anyMatch(c ->
                    user.equals(Backend.text(c, "user")) && id.equals(Backend.text(c, "sales_id")));
        }
        v.addProperty("is_collection", collected ? 1 : 0);
        return v;
    }

    /** status 1 adds the sale to the user's favourites, 0 takes it out. */
    private JsonElement collect(Map<String, String> p) {
        String user = user(p);
        String id = b.find("trade_sales", "sales_id", Backend.need(p, "sales_id"), "该账号不存在").get("sales_id").getAsString();
        b.rows("trade_collections").removeIf(c -> user.equals(Backend.text(c, "user")) && id.equals(Backend.text(c, "sales_id")));
        if ("1".equals(p.get("status"))) {
            JsonObject c = new JsonObject();
            c.addProperty("user", user);
            c.addProperty("sales_id", id);
            b.rows("trade_collections").add(c);
        }
        return success();
    }

    /** Creates the order, unpaid, and answers its page: the payment channels cannot be reached here. */
    private JsonElement order(Map<String, String> p) {
        String user = user(p);
        JsonObject sale = b.find("trade_sales", "sales_id", Backend.need(p, "sales_id"), "该账号不存在");
        if (!Backend.text(sale, "status").equals("1")) {
            throw new Backend.Fail(400, "not_on_sale", "该账号已下架");
        }
        if (Backend.text(sale, "user").equals(user)) {
            throw new Backend.Fail(400, "own_sale", "不能购买自己出售的账号");
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", b.rows("trade_orders").size() + 1);
        order.addProperty("user", user);
        order.addProperty("sales_id", Backend.text(sale, "sales_id"));
        order.addProperty("amount", Backend.text(sale, "sale_price"));
        order.addProperty("payment", Backend.need(p, "payment"));
        order.addProperty("status", "unpaid");
        b.rows("trade_orders").add(order);
        return new JsonPrimitive("<html><body><h3>订单 " + Backend.text(order, "id") + "</h3><p>" + Backend.text(sale, "title")
                + "</p><p>金额: ￥" + Backend.text(sale, "sale_price") + "</p><p>支付方式: " + Backend.text(order, "payment")
                + "</p><p>未支付</p></body></html>");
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
        return b.rows("trade_sales").stream().anyMatch(s ->
                smallId.equals(Backend.text(s, "small_id")) && "012".contains(Backend.text(s, "status")));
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
        int id = b.rows("trade_sales").size() + 1;
        sale.addProperty("sales_id", String.valueOf(id));
        sale.addProperty("sale_id", "S" + id);
        sale.addProperty("user", user);
        sale.addProperty("small_id", smallId);
        sale.addProperty("client_id", p.get("client_id"));
        for (String f : new String[] {"title", "content", "sale_price", "server_id"}) {
            sale.addProperty(f, Backend.need(p, f));
        }
        sale.addProperty("money", Backend.text(small, "leiji_money"));
        sale.addProperty("images", p.getOrDefault("images[]", "").replace("/images/", "http://api.example/images/"));
        sale.addProperty("sale_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        sale.addProperty("status", 1);
        b.rows("trade_sales").add(sale);
        return success();
    }

    /** status 1: the user's sales, 2: favourites, 3: bought; "暂无!" when there are none. */
    private JsonElement mine(Map<String, String> p) {
        String user = user(p);
        String status = Backend.need(p, "status");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : b.rows("trade_sales")) {
            String id = Backend.text(s, "sales_id");
            if (status.equals("1") ? user.equals(Backend.text(s, "user"))
                    : status.equals("3") ? user.equals(Backend.text(s, "buyer"))
                    : b.rows("trade_collections").stream().anyMatch(c -> user.equals(Backend.text(c, "user")) && id.equals(Backend.text(c, "sales_id")))) {
                JsonObject v = view(s);
                v.addProperty("money", Backend.text(s, "sale_price"));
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
        JsonObject sale = b.find("trade_sales", "sales_id", Backend.need(p, "id"), "该账号不存在");
        if (!user.equals(Backend.text(sale, "user")) || !"01".contains(Backend.text(sale, "status"))) {
            throw new Backend.Fail(400, "cannot_cancel", "该出售不能撤销");
        }
        sale.addProperty("status", 4);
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
