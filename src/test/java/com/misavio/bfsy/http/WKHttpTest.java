/*
 * Exercises WKHttp's builder (get, addParams, ok) against the backend and checks which ZWKCallback
 * branch an answer reaches. call starts the request and waits until either slot of answer is set:
 * answer[0] holds success data and answer[1] the failure message. Each test reads the slot for the
 * branch it expects. Backend.reset before each test gives every test the same data.
 */
package com.misavio.bfsy.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.utils.SPUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WKHttp, the client most screens use, against the backend replacement on placeholder hosts. */
@RunWith(RobolectricTestRunner.class)
public class WKHttpTest {

    /**
     * Index 0 takes onSuccess's data and index 1 takes onFail's message. Both start null in each
     * new test instance, which the wait in call relies on.
     */
    private final String[] answer = new String[2];

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    private void call(WKHttp http) throws Exception {
        http.ok(new ZWKCallback() {
            @Override
            public void onSuccess(String data, int code, String msg) {
                answer[0] = data;
            }

            @Override
            public void onFail(String msg, String father) {
                answer[1] = msg;
            }
        });
        // Returns as soon as either branch has fired. If the other branch fired, the slot the test
        // reads is null and its JSONObject or equality check fails.
        Net.until(() -> answer[0] != null || answer[1] != null);
    }

    @Test
    public void pageOfGamesOverHttps() throws Exception {
        call(new WKHttp().get("https://games.example/api/clients/v2").addParams("page", 1).addParams("items", 2));
        JSONObject data = new JSONObject(answer[0]).getJSONObject("data");
        assertEquals(2, data.getJSONArray("datainfo").length());
        assertEquals(2, data.getJSONObject("pagination").getInt("total"));
    }

    @Test
    public void errorAnswerReachesOnFailWithItsDescription() throws Exception {
        call(new WKHttp().get("http://api.gamebox.example/api/clients/info").addParams("game_id", 999));
        assertEquals("游戏不存在", answer[1]);
    }

    @Test
    public void emptyPageIsNoData() throws Exception {
        call(new WKHttp().get("http://games.example/api/clients/v2").addParams("page", 1).addParams("keyword", "没有这个游戏"));
        // A keyword that matches no game gives an empty page. WKHttp reports that through onFail,
        // not as a success with no rows.
        assertEquals("无数据", answer[1]);
    }

    @Test
    public void expiredTokenLogsInAgainWithTheStoredAccount() throws Exception {
        SPUtil.putString("username", "player1");
        SPUtil.putString("password", "123456");
        // The stored token is refused. The test passes only if the request is retried after a
        // login with the stored username and password, and the fresh token replaces the old one in
        // SPUtil.
        SPUtil.putString("token", "expired");
        call(new WKHttp().get("http://api.example/api/users/info"));
        assertEquals("player1", new JSONObject(answer[0]).getJSONObject("data").getString("username"));
        assertNotEquals("expired", SPUtil.getString("token", ""));
        assertTrue(SPUtil.getString("token", "").length() > 0);
    }
}
