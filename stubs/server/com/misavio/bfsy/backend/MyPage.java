package com.misavio.bfsy.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's page (mypage.json): coin records, messages, gift codes, coupons,
 * invite earnings (claimed into a cash-out once a payee is set), feedback, share tickets, the
 * invite pages, and the app's own newest version for the update check. Per-user data is keyed by
 * the user whose access_token comes with the request (coin records by the account sent).
 */
class MyPage {

    private final Backend b;

    MyPage(Backend backend) {
        b = backend;
        b.routes.put("/api/distributors/find", p -> {
            JsonObject d = new JsonObject();
            String open = b.lookup("distributors", "agent_id", String.valueOf(p.get("agent_id")), "open_invite");
            d.addProperty("open_invite", open.isEmpty() ? "0" : open);
            return d;
        });
        b.routes.put("/api/users/detail", this::coinRecords);
        b.routes.put("/api/hints/latest", p -> hints(p, "0"));
        b.routes.put("/api/hints/history", p -> hints(p, "1"));
        b.routes.put("/api/cardnew/cardme", p -> Backend.page(mine("user_cards", p, null), p, "datainfo"));
        b.routes.put("/api/firstpay/firstlist1", this::coupons);
        b.routes.put("/api/firstpay/firstlist", this::firstCards);
        b.routes.put("/api/invite/statistics", this::statistics);
        b.routes.put("/api/invite/invites", p -> Backend.page(mine("invites", p, null), p, "data"));
        b.routes.put("/api/invite/receivable", this::receivable);
        b.routes.put("/api/invite/chargerv2", this::claim);
        b.routes.put("/api/users/userticket", p -> add("tickets", p, "share_id", Backend.need(p, "share_id")));
        b.routes.put("/api/feedbacks/add", this::feedback);
        b.routes.put("/api/clients/version", p -> b.find("versions", "client_id", Backend.need(p, "client_id"), "无此应用"));
        b.routes.put("/H5/inviteshare", (Backend.Whole) p -> new JsonPrimitive("<html><body><h3>邀请好友</h3><p>好友注册并充值, 您可获得充值返利收益.</p></body></html>"));
        b.routes.put("/H5/inviteshare2", (Backend.Whole) p -> new JsonPrimitive("<html><body><h3>我的邀请码</h3><p>" + user(p)
                + "</p><button onclick=\"xmwhome.toShare(1)\">分享</button></body></html>"));
    }

    /** The id of the user whose access_token this is (Backend.signedUser). */
    private String user(Map<String, String> p) {
        return Backend.text(b.signedUser(p), "id");
    }

    /** The user's rows of a table, of one kind when kind is given. */
    private List<JsonObject> mine(String table, Map<String, String> p, String kind) {
        String id = user(p);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : b.rows(table)) {
            if (Backend.text(r, "user_id").equals(id) && (kind == null || Backend.text(r, "kind").equals(kind))) {
                found.add(r);
            }
        }
        return found;
    }

    private JsonObject add(String table, Map<String, String> p, String... fields) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", user(p));
        for (int i = 0; i < fields.length; i += 2) {
            row.addProperty(fields[i], fields[i + 1]);
        }
        b.rows(table).add(row);
        return row;
    }

    /** Recharge orders (type=order) or purchases of the account (username or phone), paged. */
    private JsonElement coinRecords(Map<String, String> p) {
        String account = Backend.need(p, "account");
        String id = "";
        for (JsonObject u : b.rows("users")) {
            if (account.equals(Backend.text(u, "username")) || account.equals(Backend.text(u, "mobile"))) {
                id = Backend.text(u, "id");
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : b.rows("coin_records")) {
            if (Backend.text(r, "user_id").equals(id) && Backend.text(r, "type").equals(p.get("type"))) {
                found.add(r);
            }
        }
        return Backend.page(found, p, "datainfo");
    }

    /** Unread (latest) or read (history) messages, paged; a page past the last one is empty. */
    private JsonElement hints(Map<String, String> p, String read) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject h : b.rows("hints")) {
            if (Backend.text(h, "read").equals(read)) {
                found.add(h);
            }
        }
        JsonObject page = Backend.page(found, p, "datainfo");
        return page.getAsJsonArray("datainfo").size() == 0 ? new JsonObject() : page;
    }

    /** First-pay coupons (items1 a page) and group vouchers (items2 a page), the same page of each. */
    private JsonElement coupons(Map<String, String> p) {
        JsonObject firstpay = Backend.page(mine("coupons", p, "firstpay"), pageOf(p, "items1"), "firstpay_data");
        JsonObject group = Backend.page(mine("coupons", p, "group"), pageOf(p, "items2"), "volume_data");
        JsonObject info = new JsonObject();
        info.add("firstpay", firstpay);
        info.add("grouppayvolume", group);
        JsonObject d = new JsonObject();
        d.add("datainfo", info);
        return d;
    }

    private static Map<String, String> pageOf(Map<String, String> p, String items) {
        Map<String, String> q = new java.util.HashMap<>(p);
        q.put("items", p.get(items));
        return q;
    }

    /** The first-pay cards, and the sum of the unused coupons as vouchers. */
    private JsonElement firstCards(Map<String, String> p) {
        BigDecimal vouchers = BigDecimal.ZERO;
        for (JsonObject c : mine("coupons", p, null)) {
            if (!Backend.text(c, "is_use").equals("1")) {
                vouchers = vouchers.add(new BigDecimal(c.has("money") ? Backend.text(c, "money")
                        : Backend.text(c.getAsJsonObject("firstcard"), "money")));
            }
        }
        JsonObject d = Backend.page(mine("coupons", p, "firstpay"), p, "datainfo");
        d.addProperty("vouchers", vouchers.toPlainString());
        return d;
    }

    private static BigDecimal sum(List<JsonObject> rows, String field) {
        BigDecimal s = new BigDecimal("0.00");
        for (JsonObject r : rows) {
            s = s.add(new BigDecimal(Backend.text(r, field)));
        }
        return s;
    }

    /** Pending (the invitees' unclaimed income), cashing and cashed sums, the total, and the payee. */
    private JsonElement statistics(Map<String, String> p) {
        List<JsonObject> invites = mine("invites", p, null);
        List<JsonObject> cashing = new ArrayList<>(), cashed = new ArrayList<>();
        for (JsonObject c : mine("invite_cash", p, null)) {
            (Backend.text(c, "status").equals("cashed") ? cashed : cashing).add(c);
        }
        JsonObject d = new JsonObject();
        d.addProperty("pending", sum(invites, "pending_income").toPlainString());
        d.addProperty("cashing", sum(cashing, "amount").toPlainString());
        d.addProperty("cashed", sum(cashed, "amount").toPlainString());
        d.addProperty("total_money", sum(invites, "total_income").toPlainString());
        List<JsonObject> payee = mine("receivables", p, null);
        if (!payee.isEmpty()) {
            d.add("receivable", payee.get(0));
        }
        return d;
    }

    /** Sets (or replaces) the Alipay payee of the user's earnings. */
    private JsonElement receivable(Map<String, String> p) {
        String name = Backend.need(p, "name"), account = Backend.need(p, "account"), mobile = Backend.need(p, "mobile");
        b.rows("receivables").removeAll(mine("receivables", p, null));
        return add("receivables", p, "name", name, "account", account, "mobile", mobile);
    }

    /** Claims the pending income into a cash-out to the payee. */
    private JsonElement claim(Map<String, String> p) {
        if (mine("receivables", p, null).isEmpty()) {
            throw new Backend.Fail(400, "no_receivable", "请先设置收款信息");
        }
        List<JsonObject> invites = mine("invites", p, null);
        BigDecimal pending = sum(invites, "pending_income");
        if (pending.signum() == 0) {
            throw new Backend.Fail(400, "nothing_pending", "可提现金额为0元");
        }
        for (JsonObject i : invites) {
            i.addProperty("pending_income", "0.00");
        }
        return add("invite_cash", p, "status", "cashing", "amount", pending.toPlainString());
    }

    private JsonElement feedback(Map<String, String> p) {
        String content = Backend.need(p, "content");
        return add("feedbacks", p, "content", content, "contact", Backend.need(p, "contact"),
                "device", String.valueOf(p.get("device")), "images", String.valueOf(p.get("images")));
    }
}
