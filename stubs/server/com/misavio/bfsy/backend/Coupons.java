package com.misavio.bfsy.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The older fragments' area (seed coupons.json): the coupons the user of the access_token has claimed,
 * newest first, paged (领取记录's 我的优惠券 tab).
 */
class Coupons {

    private final Backend b;

    Coupons(Backend backend) {
        b = backend;
        b.routes.put("/v1/discount_coupon/latest", this::coupons);
    }

    private JsonElement coupons(Map<String, String> p) {
        String user = Backend.text(b.signedUser(p), "id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : b.rows("discount_coupons")) {
            if (Backend.text(c, "user_id").equals(user)) {
                found.add(0, c);
            }
        }
        return Backend.page(found, p, "data");
    }
}
