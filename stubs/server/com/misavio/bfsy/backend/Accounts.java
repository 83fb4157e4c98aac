package com.misavio.bfsy.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The account area of the backend replacement: users (accounts.json) with login tokens, register by
 * phone or username, SMS codes (kept in the "sms" collection, one a phone, as if sent), password
 * reset, phone binding/changing, profile edits, avatar upload, XMW account linking, real-name data,
 * and the login captcha of a device after repeated wrong passwords ("captchas").
 */
class Accounts {

    private final Backend b;
    private final Random random = new Random();

    Accounts(Backend backend) {
        b = backend;
        b.routes.put("/api/captcha_codes", this::sendCode);
        b.routes.put("/api/verification/refresh", p -> picture(guard(Backend.need(p, "device"))));
        b.routes.put("/api/users/register", p -> create(p, "mobile", Backend.need(p, "mobile"), true));
        b.routes.put("/api/users", p -> create(p, "username", Backend.need(p, "username"), false));
        b.routes.put("/api/users/login", this::login);
        b.routes.put("/api/users/info", p -> view(b.signedUser(p)));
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

    /** The login guard of a device (its wrong passwords and captcha code), null without a device. */
    private JsonObject guard(String device) {
        if (device == null || device.isEmpty()) {
            return null;
        }
        for (JsonObject g : b.rows("captchas")) {
            if (device.equals(Backend.text(g, "device"))) {
                return g;
            }
        }
        JsonObject g = new JsonObject();
        g.addProperty("device", device);
        g.addProperty("failures", 0);
        b.rows("captchas").add(g);
        return g;
    }

    /** A new random code for the device, drawn as seven-segment digits over noise lines: {"img": a PNG data URL}. */
    private JsonObject picture(JsonObject guard) {
        String code = String.format("%04d", random.nextInt(10000));
        guard.addProperty("code", code);
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < code.length(); i++) {
            int x = 8 + i * 23, y = 4 + random.nextInt(5), digit = SEGMENTS[code.charAt(i) - '0'];
            g.setColor(new Color(random.nextInt(140), random.nextInt(140), random.nextInt(140)));
            for (int s = 0; s < 7; s++) {
                if ((digit >> s & 1) != 0) {
                    g.fillRect(x + SEGMENT[s][0], y + SEGMENT[s][1], SEGMENT[s][2], SEGMENT[s][3]);
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(150 + random.nextInt(100), 150 + random.nextInt(100), 150 + random.nextInt(100)));
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("img", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()));
        return answer;
    }

    /** Segments a-g lit by each digit, and where each lies in a 16 x 28 cell (x, y, width, height). */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final int[][] SEGMENT = {{2, 0, 12, 3}, {13, 2, 3, 12}, {13, 14, 3, 12}, {2, 25, 12, 3},
            {0, 14, 3, 12}, {0, 2, 3, 12}, {2, 12, 12, 3}};

    /** A failed login that carries a new captcha of the device, as LoginActivity reads it (data.verify). */
    private Backend.Fail withCaptcha(Backend.Fail fail, JsonObject guard) {
        JsonObject verify = picture(guard), data = new JsonObject();
        verify.addProperty("need_verify", 1);
        data.add("verify", verify);
        fail.data = data;
        return fail;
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

    /**
     * account is a username or a bound phone; a new token each time. After three wrong passwords
     * from one device, its logins must send the code of its latest captcha until one succeeds.
     */
    private JsonElement login(Map<String, String> p) {
        String account = Backend.need(p, "account");
        JsonObject guard = guard(p.get("device"));
        if (guard != null && guard.get("failures").getAsInt() >= 3) {
            if (!Backend.has(p, "captcha")) {
                throw new Backend.Fail(400, "captcha_required", "验证码必须填写.");
            }
            if (!p.get("captcha").equals(Backend.text(guard, "code"))) {
                throw withCaptcha(new Backend.Fail(400, "invalid_captcha", "图形验证码错误"), guard);
            }
        }
        JsonObject u = byField("username", account);
        if (u == null) {
            u = byField("mobile", account);
        }
        if (u == null) {
            throw new Backend.Fail(400, "invalid_user", "用户不存在");
        }
        if (!Backend.text(u, "password").equals(p.get("password"))) {
            Backend.Fail wrong = new Backend.Fail(400, "invalid_password", "密码错误");
            if (guard != null) {
                guard.addProperty("failures", guard.get("failures").getAsInt() + 1);
                throw guard.get("failures").getAsInt() >= 3 ? withCaptcha(wrong, guard) : wrong;
            }
            throw wrong;
        }
        b.rows("captchas").remove(guard);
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
            if (u.has(f)) { // a field the user never set is left out, as the profile screens read it
                profile.addProperty(f, Backend.text(u, f));
            }
        }
        v.add("profile", profile);
        JsonObject wallet = new JsonObject(); // the user's wallet (mypage.json); all at 0 until there is one
        wallet.addProperty("user_id", Backend.text(u, "id"));
        for (String f : new String[] {"coin", "experience", "level_id"}) {
            wallet.addProperty(f, "0");
        }
        wallet.addProperty("accumulation", "0.00");
        for (JsonObject w : b.rows("wallets")) {
            if (Backend.text(w, "user_id").equals(Backend.text(u, "id"))) {
                wallet = w;
            }
        }
        v.add("wallet", wallet);
        return v;
    }

    private JsonElement profile(Map<String, String> p) {
        JsonObject u = b.signedUser(p);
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
        JsonObject u = b.signedUser(p);
        checkCode(Backend.text(u, "mobile"), p);
        u.addProperty("mobile", "");
        return view(u);
    }

    /** Binds a free phone to a user without one, with the code sent to it. */
    private JsonElement setMobile(Map<String, String> p) {
        JsonObject u = b.signedUser(p);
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
        JsonObject u = b.signedUser(p);
        u.addProperty("avatar", "http://api.example" + Backend.need(p, "avatar"));
        return view(u);
    }

    /** Links an account of the XMW platform (its accounts in xmw_accounts) to the user. */
    private JsonElement bindXmw(Map<String, String> p) {
        JsonObject u = b.signedUser(p);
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
        JsonObject u = b.signedUser(p);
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
