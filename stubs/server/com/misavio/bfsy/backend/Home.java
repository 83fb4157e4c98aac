package com.misavio.bfsy.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home area of the backend replacement (seed home.json): the home pages' feeds (the discount and
 * BT game lists with their feed entries: a collection, the server openings), game collections
 * (specials), the notice, events, the recyclable games and the gift packs of all games.
 */
class Home {

    private final Backend b;
    private final Backend.Route games;

    Home(Backend backend) {
        b = backend;
        games = b.routes.get("/api/clients/v2");
        b.routes.put("/api/clients/v2", p -> Backend.has(p, "bt") ? feed(p) : games.answer(p));
        b.routes.put("/api/clients/specialset", this::special);
        b.routes.put("/api/activits/activit", p -> b.find("notices", "id", Backend.need(p, "id"), "没有此活动"));
        b.routes.put("/api/activits/activitlist", p -> Backend.page(b.rows("events"), p, "datainfo"));
        b.routes.put("/accountsales/get_recycle", this::recyclable);
        b.routes.put("/api/cardnew/cardlist", this::gifts);
    }

    /** A home page's list (bt=true: the BT page, else the discount page): its feed entries, then its games, paged. */
    private JsonElement feed(Map<String, String> p) {
        Map<String, String> all = new HashMap<>(p);
        all.put("page", "1");
        all.put("items", "100000");
        List<JsonObject> rows = new ArrayList<>();
        String place = "true".equals(p.get("bt")) ? "bt" : "discount";
        for (JsonObject f : b.rows("feeds")) {
            if (Backend.text(f, "place").equals(place)) {
                rows.add(f);
            }
        }
        for (JsonElement g : games.answer(all).getAsJsonObject().getAsJsonArray("datainfo")) {
            rows.add(g.getAsJsonObject());
        }
        return Backend.page(rows, p, "datainfo");
    }

    /** One collection: its title, picture and description, and its games, paged. */
    private JsonElement special(Map<String, String> p) {
        JsonObject set = b.find("specials", "id", Backend.need(p, "id"), "没有此合集");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : b.rows("games")) {
            if (Backend.contains(g.get("specials"), Backend.text(set, "id"))) {
                JsonObject detail = new JsonObject();
                for (String f : new String[] {"title_pic", "descript", "size", "down_url", "firstpay"}) {
                    detail.add(f, g.get(f));
                }
                detail.add("genre_cn", g.get("gener"));
                JsonObject client = new JsonObject();
                client.addProperty("id", Backend.text(g, "id"));
                client.add("name", g.get("name"));
                client.add("discount", g.get("discount"));
                client.add("clientdetail", detail);
                JsonObject row = new JsonObject();
                row.addProperty("client_id", Backend.text(g, "id"));
                row.add("client", client);
                rows.add(row);
            }
        }
        JsonObject answer = Backend.page(rows, p, "datainfo");
        answer.add("specialset", set);
        return answer;
    }

    /** The games whose accounts the box buys back, paged: recycle_switch 1 with the share paid (proportion). */
    private JsonElement recyclable(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : b.rows("games")) {
            JsonObject row = new JsonObject();
            row.addProperty("client_id", Backend.text(g, "id"));
            row.addProperty("game_id", Backend.text(g, "id"));
            row.add("gamename", g.get("name"));
            row.add("jianjie", g.get("descript"));
            row.add("image", g.get("title_pic"));
            row.addProperty("recycle_switch", Integer.parseInt(Backend.text(g, "proportion_status")));
            row.add("proportion", g.get("proportion"));
            rows.add(row);
        }
        return Backend.page(rows, p, "data");
    }

    /**
     * The gift packs of all games or of one (client_id), newest first for type=new, most claimed
     * first for type=hot, paged; status is the user's code in the pack ("0": none).
     */
    private JsonElement gifts(Map<String, String> p) {
        JsonObject u = b.tokenUser(p);
        String user = u == null ? "" : Backend.text(u, "id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject card : b.rows("cards")) {
            if (Backend.has(p, "client_id") && !p.get("client_id").equals(Backend.text(card, "game_id"))) {
                continue;
            }
            JsonObject g = Detail.gift(card, user), client = new JsonObject(), detail = new JsonObject();
            g.addProperty("status", g.has("code") ? Backend.text(g, "code") : "0");
            detail.add("title_pic", b.find("games", "id", Backend.text(card, "game_id"), "游戏不存在").get("title_pic"));
            client.add("clientdetail", detail);
            g.add("client", client);
            rows.add(g);
        }
        if ("hot".equals(p.get("type"))) {
            rows.sort((x, y) -> (y.get("total").getAsInt() - y.get("remun").getAsInt()) - (x.get("total").getAsInt() - x.get("remun").getAsInt()));
        } else if ("new".equals(p.get("type"))) {
            rows.sort((x, y) -> y.get("id").getAsInt() - x.get("id").getAsInt());
        }
        return Backend.page(rows, p, "data");
    }
}
