package com.misavio.bfsy.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

/**
 * The SDK part's server (api.paysvc.example/v1, m.sdkportal.example): orders of the pay screen,
 * panda-coin payment, the floating button's device report and its account and VIP pages. Its
 * answers are whole JSON objects (serial, status, error_description at the top) or HTML pages.
 * Orders are created unpaid: the pay channels are stand-ins. Ten panda coins make one yuan.
 */
class PayArea {

    private final Backend b;

    PayArea(Backend b) {
        this.b = b;
        b.routes.put("/v1/orders", (Backend.Whole) this::order);
        b.routes.put("/v1/purchases/pay", (Backend.Whole) this::payWithCoins);
        b.routes.put("/v1/devices", (Backend.Whole) this::device);
        b.routes.put("/sdk/v1/users/androidhome", (Backend.Whole) p -> page(p, "账号"));
        b.routes.put("/sdk/v1/users/androidvip", (Backend.Whole) p -> page(p, "尊享"));
    }

    /** The signed-in account: the token must be the account's (by account when sent, else by token). */
    private JsonObject signedIn(Map<String, String> p) {
        String token = Backend.need(p, "access_token");
        JsonObject a = Backend.has(p, "account") ? b.find("sdk_accounts", "account", p.get("account"), "账号不存在")
                : b.find("sdk_accounts", "access_token", token, "登录已失效，请重新登录");
        if (!token.equals(Backend.text(a, "access_token"))) {
            throw new Backend.Fail(401, "invalid_token", "登录已失效，请重新登录");
        }
        return a;
    }

    /**
     * A new unpaid order of a game purchase (purchase_serial) or, without it, of panda coins. The
     * sign is the MD5 of account, amount, client_id, payment, purchase_serial (when sent) and
     * timestamp as "k=v" joined by "&".
     */
    private JsonElement order(Map<String, String> p) {
        JsonObject account = signedIn(p);
        String signed = "account=" + Backend.text(account, "account") + "&amount=" + Backend.need(p, "amount")
                + "&client_id=" + Backend.need(p, "client_id") + "&payment=" + Backend.need(p, "payment")
                + (Backend.has(p, "purchase_serial") ? "&purchase_serial=" + p.get("purchase_serial") : "")
                + "&timestamp=" + Backend.need(p, "timestamp");
        if (!md5(signed).equals(p.get("sign"))) {
            throw new Backend.Fail(400, "invalid_sign", "签名错误");
        }
        if (Backend.has(p, "purchase_serial")) {
            b.find("sdk_purchases", "serial", p.get("purchase_serial"), "订单不存在");
        }
        JsonObject order = new JsonObject();
        order.addProperty("serial", "X" + p.get("timestamp") + (b.rows("sdk_orders").size() + 1));
        for (String field : new String[] {"account", "client_id", "amount", "payment", "purchase_serial", "timestamp", "sign"}) {
            order.addProperty(field, p.get(field));
        }
        order.addProperty("status", "unpaid");
        b.rows("sdk_orders").add(order);
        return order;
    }

    /** Pays a game purchase from the account's panda coins, when they are enough. */
    private JsonElement payWithCoins(Map<String, String> p) {
        JsonObject purchase = b.find("sdk_purchases", "serial", Backend.need(p, "serial"), "订单不存在");
        if (!Backend.text(purchase, "account").equals(Backend.need(p, "account"))
                || !Backend.text(purchase, "client_id").equals(Backend.need(p, "client_id"))) {
            throw new Backend.Fail(403, "forbidden", "订单不属于该账号");
        }
        if ("paid".equals(Backend.text(purchase, "status"))) {
            throw new Backend.Fail(409, "paid", "订单已支付");
        }
        JsonObject account = b.find("sdk_accounts", "account", p.get("account"), "账号不存在");
        long cost = Math.round(Double.parseDouble(Backend.text(purchase, "amount")) * 10);
        long coins = account.get("coins").getAsLong();
        if (coins < cost) {
            throw new Backend.Fail(402, "insufficient_coins", "熊猫币余额不足");
        }
        account.addProperty("coins", coins - cost);
        purchase.addProperty("status", "paid");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("serial", Backend.text(purchase, "serial"));
        answer.addProperty("coins", coins - cost);
        return answer;
    }

    /** Records the device an account plays on (one record per account and device id). */
    private JsonElement device(Map<String, String> p) {
        String account = Backend.need(p, "account");
        String imei = Backend.need(p, "imei");
        JsonObject device = null;
        for (JsonObject d : b.rows("sdk_devices")) {
            if (Backend.text(d, "account").equals(account) && Backend.text(d, "imei").equals(imei)) {
                device = d;
            }
        }
        if (device == null) {
            device = new JsonObject();
            b.rows("sdk_devices").add(device);
        }
        for (String field : new String[] {"client_id", "account", "imei", "mac", "name", "platform"}) {
            device.addProperty(field, p.get(field));
        }
        device.addProperty("reports", (device.has("reports") ? device.get("reports").getAsInt() : 0) + 1);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        return answer;
    }

    /** The account page (coins, devices) or the VIP page, of the token's account. */
    private JsonElement page(Map<String, String> p, String title) {
        JsonObject a = signedIn(p);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><h3>").append(Backend.text(a, "account")).append("</h3>");
        if ("尊享".equals(title)) {
            html.append("<p>VIP等级: ").append(Backend.text(a, "vip")).append("</p>");
        } else {
            html.append("<p>熊猫币余额: ").append(Backend.text(a, "coins")).append("枚</p><ul>");
            for (JsonObject d : b.rows("sdk_devices")) {
                if (Backend.text(d, "account").equals(Backend.text(a, "account"))) {
                    html.append("<li>").append(Backend.text(d, "name")).append(" (").append(Backend.text(d, "platform"))
                            .append(") 上报").append(Backend.text(d, "reports")).append("次</li>");
                }
            }
            html.append("</ul>");
        }
        return new JsonPrimitive(html.append("</body></html>").toString());
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
