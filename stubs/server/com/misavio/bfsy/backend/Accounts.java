package com.misavio.bfsy.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The account area of the backend replacement: users (accounts.json) with login tokens, register by
 * phone or username, SMS codes (kept in the "sms" collection, one a phone, as if sent), password
 * reset, phone binding/changing, profile edits, avatar upload, XMW account linking, real-name data.
 */
class Accounts {

    private final Backend b;
    private final Random random = new Random();

    Accounts(Backend backend) {
        b = backend;
        b.routes.put("/api/captcha_codes", this::sendCode);
        b.routes.put("/api/verification/refresh", p -> image());
        b.routes.put("/api/users/register", p -> create(p, "mobile", Backend.need(p, "mobile"), true));
        b.routes.put("/api/users", p -> create(p, "username", Backend.need(p, "username"), false));
        b.routes.put("/api/users/login", this::login);
        b.routes.put("/api/users/info", p -> view(user(p)));
        b.routes.put("/api/users/profile", this::profile);
        b.routes.put("/api/users/password/find", this::findPassword);
        b.routes.put("/api/users/mobile/remove", this::removeMobile);
        b.routes.put("/api/users/mobile/banding", this::setMobile);
        b.routes.put("/api/users/mobile/change", this::setMobile);
        b.routes.put("/api/users/userupload", this::avatar);
        b.routes.put("/api/users/bindxmw", this::bindXmw);
        b.routes.put("/v1/users/avatar", this::realName);
    }

    private JsonObject byField(String field, String value) {
        for (JsonObject u : b.rows("users")) {
            if (!value.isEmpty() && value.equals(Backend.text(u, field))) {
                return u;
            }
        }
        return null;
    }

    /** The user whose access_token this is; a token that is no longer issued has expired (410, as WKHttp reads it). */
    JsonObject user(Map<String, String> p) {
        if (!Backend.has(p, "access_token")) {
            throw new Backend.Fail(401, "invalid_token", "请先登录");
        }
        JsonObject u = byField("token", p.get("access_token"));
        if (u == null) {
            throw new Backend.Fail(410, "token_expired", "登录已过期, 请重新登录");
        }
        return u;
    }

    /** is_verified=true: the phone must belong to a user (password reset, changing phone); false: it must be free. */
    private JsonElement sendCode(Map<String, String> p) {
        String mobile = Backend.need(p, "mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new Backend.Fail(400, "invalid_mobile", "手机号格式不正确");
        }
        boolean known = byField("mobile", mobile) != null;
        if ("true".equals(p.get("is_verified")) != known) {
            throw new Backend.Fail(400, "invalid_mobile", known ? "该手机号已被使用" : "该手机号未注册");
        }
        b.rows("sms").removeIf(s -> Backend.text(s, "mobile").equals(mobile));
        JsonObject sms = new JsonObject();
        sms.addProperty("mobile", mobile);
        sms.addProperty("code", String.format("%06d", random.nextInt(1000000)));
        b.rows("sms").add(sms);
        JsonObject answer = new JsonObject();
        answer.addProperty("mobile", mobile);
        return answer;
    }

    /** Refuses a captcha that is not the last code sent to this phone; a right one is used up. */
    private void checkCode(String mobile, Map<String, String> p) {
        String captcha = Backend.need(p, "captcha");
        if (!b.rows("sms").removeIf(s -> Backend.text(s, "mobile").equals(mobile) && Backend.text(s, "code").equals(captcha))) {
            throw new Backend.Fail(400, "invalid_captcha", "验证码错误");
        }
    }

    private JsonElement image() {
        JsonObject answer = new JsonObject();
        answer.addProperty("img", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2"
                + "AAAAFklEQVR42mPwmvCIJMQwqmFUw/DVAABy2bwQ2TJ7BgAAAABJRU5ErkJggg==");
        return answer;
    }

    /** Registers by phone (with its SMS code) or by username; the name must be free. */
    private JsonElement create(Map<String, String> p, String field, String name, boolean byPhone) {
        String password = Backend.need(p, "password");
        if (byField("username", name) != null || byField("mobile", name) != null) {
            throw new Backend.Fail(400, "user_exists", "该账号已被注册");
        }
        if (byPhone) {
            checkCode(name, p);
        }
        if (password.length() < 6) {
            throw new Backend.Fail(400, "invalid_password", "密码不能少于6位");
        }
        JsonObject u = new JsonObject();
        u.addProperty("id", b.rows("users").size() + 1);
        u.addProperty("username", name);
        u.addProperty("mobile", byPhone ? name : "");
        u.addProperty("password", password);
        b.rows("users").add(u);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", Backend.text(u, "id"));
        return answer;
    }

    /** account is a username or a bound phone; a new token each time. */
    private JsonElement login(Map<String, String> p) {
        String account = Backend.need(p, "account");
        JsonObject u = byField("username", account);
        if (u == null) {
            u = byField("mobile", account);
        }
        if (u == null) {
            throw new Backend.Fail(400, "invalid_user", "用户不存在");
        }
        if (!Backend.text(u, "password").equals(p.get("password"))) {
            throw new Backend.Fail(400, "invalid_password", "密码错误");
        }
        u.addProperty("token", UUID.randomUUID().toString());
        JsonObject answer = new JsonObject();
        answer.addProperty("id", Backend.text(u, "id"));
        answer.addProperty("access_token", Backend.text(u, "token"));
        return answer;
    }

    /** The user as UserInfoBean reads it. */
    private JsonElement view(JsonObject u) {
        JsonObject v = new JsonObject();
        for (String f : new String[] {"id", "username", "mobile", "xmw_open_id"}) {
            v.addProperty(f, Backend.text(u, f));
        }
        v.addProperty("is_valid_mobile", Backend.text(u, "mobile").isEmpty() ? "0" : "1");
        JsonObject profile = new JsonObject();
        profile.addProperty("user_id", Backend.text(u, "id"));
        for (String f : new String[] {"nickname", "gender", "qq", "avatar", "name", "id_card"}) {
            profile.addProperty(f, Backend.text(u, f));
        }
        v.add("profile", profile);
        JsonObject wallet = new JsonObject(); // the user's wallet (mypage.json), when there is one
        for (JsonObject w : b.rows("wallets")) {
            if (Backend.text(w, "user_id").equals(Backend.text(u, "id"))) {
                wallet = w;
            }
        }
        v.add("wallet", wallet);
        return v;
    }

    private JsonElement profile(Map<String, String> p) {
        JsonObject u = user(p);
        for (String f : new String[] {"nickname", "gender", "qq"}) {
            if (Backend.has(p, f)) {
                u.addProperty(f, p.get(f));
            }
        }
        return view(u);
    }

    private JsonElement findPassword(Map<String, String> p) {
        String mobile = Backend.need(p, "mobile");
        JsonObject u = byField("mobile", mobile);
        if (u == null) {
            throw new Backend.Fail(400, "invalid_user", "该手机号未注册");
        }
        checkCode(mobile, p);
        u.addProperty("password", Backend.need(p, "password"));
        JsonObject answer = new JsonObject();
        answer.addProperty("id", Backend.text(u, "id"));
        return answer;
    }

    /** Step 1 of changing the phone: the code sent to the bound phone unbinds it. */
    private JsonElement removeMobile(Map<String, String> p) {
        JsonObject u = user(p);
        checkCode(Backend.text(u, "mobile"), p);
        u.addProperty("mobile", "");
        return view(u);
    }

    /** Binds a free phone to a user without one, with the code sent to it. */
    private JsonElement setMobile(Map<String, String> p) {
        JsonObject u = user(p);
        String mobile = Backend.need(p, "mobile");
        if (!Backend.text(u, "mobile").isEmpty()) {
            throw new Backend.Fail(400, "mobile_bound", "已绑定手机号, 请先解绑");
        }
        checkCode(mobile, p);
        if (byField("mobile", mobile) != null) {
            throw new Backend.Fail(400, "invalid_mobile", "该手机号已被使用");
        }
        u.addProperty("mobile", mobile);
        return view(u);
    }

    private JsonElement avatar(Map<String, String> p) {
        JsonObject u = user(p);
        u.addProperty("avatar", "http://api.example" + Backend.need(p, "avatar"));
        return view(u);
    }

    /** Links an account of the XMW platform (its accounts in xmw_accounts) to the user. */
    private JsonElement bindXmw(Map<String, String> p) {
        JsonObject u = user(p);
        for (JsonObject x : b.rows("xmw_accounts")) {
            if (Backend.text(x, "account").equals(p.get("account")) && Backend.text(x, "password").equals(p.get("password"))) {
                u.addProperty("xmw_open_id", Backend.text(x, "open_id"));
                return view(u);
            }
        }
        throw new Backend.Fail(400, "invalid_xmw", "星河账号或密码错误");
    }

    /** Real-name data: a name and an 18-character ID number (the avatar file when one is sent). */
    private JsonElement realName(Map<String, String> p) {
        JsonObject u = user(p);
        if (Backend.has(p, "avatar")) {
            return avatar(p);
        }
        if (!Backend.has(p, "name") || !Backend.need(p, "id_card").matches("\\d{17}[\\dXx]")) {
            throw new Backend.Fail(400, "invalid_request", "请填写正确的姓名和身份证号");
        }
        u.addProperty("name", p.get("name"));
        u.addProperty("id_card", p.get("id_card"));
        return view(u);
    }
}
