package com.misavio.bfsy.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The older API's screens (seed old.json): the rebate hall's game list (v1/clients, filters by name,
 * initial letter and genre, newest or most downloaded), download counts, a user's first-charge cards,
 * game info, the top-spender ranking, the VIP shop (goods, the user's level from experience, its pages)
 * and the bonus picture sets with likes.
 */
class OldScreens {

    /** The rebate hall's genre filter a..e, as the screen lists them. */
    private static final String[] GENRES = {"角色", "卡牌", "策略", "养成", "模拟"};

    private final Backend b;

    OldScreens(Backend backend) {
        b = backend;
        b.routes.put("/v1/clients", this::clients);
        b.routes.put("/v1/clients/info", p -> client(b.find("games", "id", Backend.need(p, "id"), "游戏不存在")));
        b.routes.put("/baifan/task/info", (Backend.Whole) p -> client(b.find("games", "id", Backend.need(p, "client_id"), "游戏不存在")));
        b.routes.put("/v1/statistics/clients/download", this::downloaded);
        b.routes.put("/statistics/clients/download", this::downloaded);
        b.routes.put("/v1/first_charge/latest", this::firstCharges);
        b.routes.put("/first_charge/latest", this::firstCharges);
        b.routes.put("/v1/rank/pay", this::rank);
        b.routes.put("/v1/goods", p -> Backend.page(b.rows("goods"), p, "data"));
        b.routes.put("/v1/vip", this::vip);
        b.routes.put("/v1/pictures", this::pictures);
        b.routes.put("/v1/pictures/good", this::like);
        b.routes.put("/goods/detail", (Backend.Whole) this::goodsPage);
        b.routes.put("/goods/record", (Backend.Whole) this::recordPage);
        b.routes.put("/vip/gift", (Backend.Whole) p -> levelsPage(p, true));
        b.routes.put("/vip/rule", (Backend.Whole) p -> levelsPage(p, false));
    }

    /** A game as the old screens read it. */
    private static JsonObject client(JsonObject g) {
        JsonObject c = new JsonObject();
        c.addProperty("id", g.get("id").getAsInt());
        c.addProperty("title", Backend.text(g, "name"));
        c.addProperty("name", Backend.text(g, "name"));
        c.addProperty("titlepic", Backend.text(g, "title_pic"));
        c.addProperty("downtotal", Backend.text(g, "downtotal"));
        c.addProperty("size", Backend.text(g, "size"));
        c.addProperty("content", Backend.text(g, "descript"));
        c.addProperty("downlink", Backend.text(g, "down_url"));
        c.addProperty("first_charge", Backend.text(g, "firstpay"));
        c.addProperty("packagename", Backend.text(g, "packagename"));
        return c;
    }

    private JsonElement clients(Map<String, String> p) {
        List<JsonObject> found = new ArrayList<>();
        int genre = Backend.has(p, "genre") ? "abcde".indexOf(p.get("genre")) : -1;
        for (JsonObject g : b.rows("games")) {
            String id = Backend.text(g, "id");
            if ((Backend.has(p, "name") && !Backend.text(g, "name").contains(p.get("name")))
                    || (Backend.has(p, "first_charter") && !b.lookup("letters", "id", id, "first_charter").equalsIgnoreCase(p.get("first_charter")))
                    || (Backend.has(p, "genre") && (genre < 0 || !Backend.text(g, "gener").contains(GENRES[genre])))) {
                continue;
            }
            found.add(client(g));
        }
        if ("created_at".equals(p.get("orderBy"))) {
            Collections.reverse(found);
        } else if ("downtotal".equals(p.get("orderBy"))) {
            found.sort((x, y) -> Integer.parseInt(Backend.text(y, "downtotal")) - Integer.parseInt(Backend.text(x, "downtotal")));
        }
        return Backend.page(found, p, "data");
    }

    private JsonElement downloaded(Map<String, String> p) {
        JsonObject g = b.find("games", "id", Backend.need(p, "client_id"), "游戏不存在");
        g.addProperty("downtotal", String.valueOf(Integer.parseInt(Backend.text(g, "downtotal")) + 1));
        return client(g);
    }

    private void user(String account) {
        b.find("users", "username", account, "用户不存在");
    }

    /** The user's first-charge cards, newest first. */
    private JsonElement firstCharges(Map<String, String> p) {
        String account = Backend.need(p, "account");
        user(account);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : b.rows("first_charges")) {
            if (Backend.text(c, "account").equals(account)) {
                found.add(0, c);
            }
        }
        return Backend.page(found, p, "data");
    }

    /** Payers by what they have paid, most first: one page of the plain array. */
    private JsonElement rank(Map<String, String> p) {
        List<JsonObject> payers = new ArrayList<>(b.rows("payers"));
        payers.sort((x, y) -> y.get("accumulation").getAsInt() - x.get("accumulation").getAsInt());
        return Backend.page(payers, p, "data").get("data");
    }

    private JsonObject level(String account) {
        int experience = 0;
        for (JsonObject v : b.rows("vip")) {
            if (Backend.text(v, "account").equals(account)) {
                experience = v.get("experience").getAsInt();
            }
        }
        JsonObject level = null;
        for (JsonObject l : b.rows("vip_levels")) {
            if (l.get("experience").getAsInt() <= experience) {
                level = l;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("experience", experience);
        answer.addProperty("bf_level_id", level.get("level").getAsInt());
        List<JsonObject> levels = b.rows("vip_levels");
        answer.addProperty("next_level_experience", levels.get(Math.min(level.get("level").getAsInt() + 1, levels.size() - 1)).get("experience").getAsInt());
        return answer;
    }

    /** The user's VIP data: name (nickname, else phone), avatar, level and experience. */
    private JsonElement vip(Map<String, String> p) {
        JsonObject u = b.find("users", "username", Backend.need(p, "account"), "用户不存在");
        JsonObject answer = level(Backend.text(u, "username"));
        for (String[] f : new String[][] {{"nickname", "nickname"}, {"mobile", "phone"}}) {
            if (!Backend.text(u, f[0]).isEmpty()) {
                answer.addProperty(f[1], Backend.text(u, f[0]));
            }
        }
        answer.addProperty("avatar", Backend.text(u, "avatar"));
        return answer;
    }

    private JsonObject set(Map<String, String> p) {
        return b.find("pictures", "id", Backend.need(p, "id"), "图集不存在");
    }

    /** A picture set: each picture, its likes, and whether the account has liked it (1). */
    private JsonElement pictures(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : set(p).getAsJsonArray("pics")) {
            JsonObject pic = e.getAsJsonObject();
            JsonObject v = new JsonObject();
            v.addProperty("pic", Backend.text(pic, "pic"));
            v.addProperty("good", pic.get("good").getAsInt());
            v.addProperty("is_good", Backend.has(p, "account") && Backend.contains(pic.get("likers"), p.get("account")) ? 1 : 0);
            list.add(v);
        }
        return list;
    }

    /** One like per account and picture. */
    private JsonElement like(Map<String, String> p) {
        String account = Backend.need(p, "account");
        user(account);
        JsonArray pics = set(p).getAsJsonArray("pics");
        int index = Backend.number(p, "index", -1);
        if (index < 0 || index >= pics.size()) {
            throw new Backend.Fail(400, "invalid_request", "图片不存在");
        }
        JsonObject pic = pics.get(index).getAsJsonObject();
        if (Backend.contains(pic.get("likers"), account)) {
            throw new Backend.Fail(400, "invalid_request", "已经赞过了");
        }
        pic.getAsJsonArray("likers").add(account);
        pic.addProperty("good", pic.get("good").getAsInt() + 1);
        return pic;
    }

    private static JsonPrimitive html(String title, StringBuilder body) {
        return new JsonPrimitive("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>");
    }

    private JsonElement goodsPage(Map<String, String> p) {
        JsonObject g = b.find("goods", "id", Backend.need(p, "id"), "商品不存在");
        return html(Backend.text(g, "name"), new StringBuilder("<img src=\"").append(Backend.text(g, "titlepic"))
                .append("\"><h3>").append(Backend.text(g, "name")).append("</h3><p>Vip").append(Backend.text(g, "bf_level_id"))
                .append("以上</p><p>价格: ").append(Backend.text(g, "costCoin")).append("</p><p>剩余: ").append(Backend.text(g, "renum")).append("</p>"));
    }

    private JsonElement recordPage(Map<String, String> p) {
        StringBuilder list = new StringBuilder("<ul>");
        for (JsonObject o : b.rows("shop_orders")) {
            if (Backend.text(o, "account").equals(p.get("account"))) {
                list.append("<li>").append(b.lookup("goods", "id", Backend.text(o, "goods_id"), "name")).append(" ").append(Backend.text(o, "created_at")).append("</li>");
            }
        }
        return html("购买记录", list.length() > 4 ? list.append("</ul>") : new StringBuilder("<p>暂无购买记录</p>"));
    }

    /** The VIP levels with their experience, or with their gifts and the account's own level marked. */
    private JsonElement levelsPage(Map<String, String> p, boolean gifts) {
        int mine = gifts && Backend.has(p, "account") ? level(p.get("account")).get("bf_level_id").getAsInt() : -1;
        StringBuilder list = new StringBuilder("<ul>");
        for (JsonObject l : b.rows("vip_levels")) {
            list.append("<li>Vip").append(Backend.text(l, "level")).append(": ").append(gifts ? Backend.text(l, "gift") : "经验" + Backend.text(l, "experience"))
                    .append(l.get("level").getAsInt() <= mine ? " (可领取)" : "").append("</li>");
        }
        return html(gifts ? "VIP礼包" : "VIP规则", list.append("</ul>"));
    }
}
