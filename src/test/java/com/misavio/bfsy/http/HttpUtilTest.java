/*
 * Sends requests through HttpUtil.myRequest to the in-process backend started by Backend.start and
 * checks what reaches a Handler on the main looper. The handler copies each message into got[0],
 * because the Looper recycles a Message once handleMessage returns. The tests then wait with
 * Net.until until that slot fills or a toast appears.
 */
package com.misavio.bfsy.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.backend.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** HttpUtil, the older client (okhttp 2 with HttpRequestBuilder), against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    /**
     * Null until the handler stores a message. JUnit builds a new instance for each test, so every
     * test starts with it null.
     */
    private final Message[] got = new Message[1];
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            got[0] = Message.obtain(msg);
        }
    };

    @Before
    public void backend() {
        Backend.start();
    }

    @Test
    public void answerReachesTheHandlerUnderItsWhat() throws Exception {
        HttpUtil.myRequest(new HttpRequestBuilder().url("https://games.example/api/clients/info").addParams("game_id", "1"),
                HttpRequestBuilder.HttpMethod.GET, handler, 7);
        // myRequest returns before the answer arrives, so the test waits for the handler. The
        // message's what must be the 7 passed in, and obj must be the raw JSON text of the answer.
        Net.until(() -> got[0] != null);
        assertEquals(7, got[0].what);
        assertEquals("1", new JSONObject((String) got[0].obj).getJSONObject("data").getString("id"));
    }

    @Test
    public void errorIsToastedOrHandedOnAs404ForTag999() throws Exception {
        HttpUtil.myRequest(new HttpRequestBuilder().url("http://games.example/api/clients/info").addParams("game_id", "999"),
                HttpRequestBuilder.HttpMethod.GET, handler, 7);
        // Without a trailing tag, the error body's message becomes a toast and nothing reaches the
        // handler, which the null check below confirms.
        Net.until(() -> "游戏不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(got[0] == null);

        // The same request with 999 as the last argument hands the error on instead: what becomes
        // the HTTP status 404 and obj holds the error body.
        HttpUtil.myRequest(new HttpRequestBuilder().url("http://games.example/api/clients/info").addParams("game_id", "999"),
                HttpRequestBuilder.HttpMethod.GET, handler, 7, 999);
        Net.until(() -> got[0] != null);
        assertEquals(404, got[0].what);
        assertEquals("not_found", new JSONObject((String) got[0].obj).getString("error"));
    }
}
