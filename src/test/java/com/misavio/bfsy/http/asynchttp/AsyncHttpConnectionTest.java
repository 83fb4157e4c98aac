/*
 * Calls the AsyncHttpConnection singleton's Bpost and get against the backend and checks what its
 * StringResponseHandler callback receives. The answer arrives on a worker thread. Answer records
 * the message, URL and code and releases a latch, and await blocks the test thread for up to 20
 * seconds. The backend is started once for the whole class, and no test resets it.
 */
package com.misavio.bfsy.http.asynchttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misavio.bfsy.App;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.http.asynchttp.support.ParamsWrapper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpConnectionTest {

    /**
     * The activation endpoint. It is kept as a constant so the URL handed back to the callback can
     * be compared with it.
     */
    private static final String ACTIVE = "http://api.gamebox.example/v2/devices/active";

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /** Holds the one answer that the worker thread delivers. */
    private static class Answer extends StringResponseHandler {
        /**
         * A count of one, so the first onResponse releases await.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * These fields are written on the worker thread before countDown. The latch's
         * happens-before ordering makes them visible to the test thread once await returns.
         */
        String message;
        URL url;
        int code;

        @Override
        protected void onResponse(String message, URL url, int code) {
            this.message = message;
            this.url = url;
            this.code = code;
            done.countDown();
        }

        Answer await() throws InterruptedException {
            // Fails with "no answer" instead of hanging when the callback never fires within 20
            // seconds.
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * Builds a ParamsWrapper from alternating keys and values. For example, ("page", "1", "items",
     * "10") puts page=1 and items=10. An odd number of arguments reads past the end and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static ParamsWrapper params(String... pairs) {
        ParamsWrapper wrapper = new ParamsWrapper();
        for (int i = 0; i < pairs.length; i += 2) {
            wrapper.put(pairs[i], pairs[i + 1]);
        }
        return wrapper;
    }

    @Test
    public void deviceActivationPostReachesTheBackend() throws Exception {
        Answer answer = new Answer();
        AsyncHttpConnection.getInstance().Bpost(ACTIVE,
                params("client_id", App.client_id, "imei", "860000000000001"), answer);
        answer.await();

        assertEquals(200, answer.code);
        assertEquals(new URL(ACTIVE), answer.url);
        JSONObject device = new JSONObject(answer.message).getJSONObject("data");
        assertEquals("860000000000001", device.getString("imei"));
        // Bpost adds the app's channel itself
        assertEquals(App.Agent, device.getString("agent_id"));
    }

    @Test
    public void getSendsItsParamsAsAnEncodedQueryOverHttps() throws Exception {
        Answer answer = new Answer();
        // The Chinese keyword must reach the backend intact for exactly one game to match, so the
        // one-row assertion also checks how the query is encoded.
        AsyncHttpConnection.getInstance().get("https://games.example/api/clients/v2",
                params("keyword", "仙侠", "page", "1", "items", "10"), answer);
        answer.await();

        assertEquals(200, answer.code);
        assertEquals(new URL("https://games.example/api/clients/v2"), answer.url);
        JSONObject data = new JSONObject(answer.message).getJSONObject("data");
        assertEquals(1, data.getJSONArray("datainfo").length());
        assertEquals("仙侠奇缘", data.getJSONArray("datainfo").getJSONObject(0).getString("name"));
    }

    @Test
    public void unreachableServerIsReportedAsTimeout1002() throws Exception {
        Answer answer = new Answer();
        // Port 1 on the placeholder host gives no answer. The connection reports this through the
        // callback as code 1002 with the message "timeout" instead of throwing.
        AsyncHttpConnection.getInstance().get("http://api.example:1/api/screen", answer);
        answer.await();

        assertEquals(1002, answer.code);
        assertEquals("timeout", answer.message);
    }
}
