/*
 * Robolectric tests of PayActivity against the test Backend. game() writes the account, a 6.00
 * PayInfo with serial G1001, and a callback into the XmwTimeData and XmwMatrix singletons. Each
 * test then builds the activity, taps through it with tap, which respects the double-tap guard,
 * and waits with await for work finished on background threads. What the game hears is checked
 * through heard, and server-side effects through page and Backend.field. FloatingWindowServiceTest
 * reuses await and page.
 */
package com.calribex.calribex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calribex.app.lib.R;
import com.calribex.control.Tools;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.model.PayInfo;
import com.calribex.view.XmwPayAdaper;
import com.misavio.bfsy.backend.Backend;
import com.switfpass.pay.activity.PayPlugin;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The SDK's pay screen as a game starts it: PayInfo and callback on XmwMatrix, then PayActivity. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    /**
     * Collects each callback as the code, a space and the message. It is a new builder per test,
     * so empty means the game heard nothing.
     */
    private final StringBuilder heard = new StringBuilder();

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void game() {
        Backend.reset();
        Tools.isFastClick(); // the clock starts again with each test: so does the double-tap guard
        XmwTimeData.getInstance().account = "panda1";
        XmwTimeData.getInstance().access_token = "token-panda1";
        XmwTimeData.getInstance().OAppId = "1001";
        PayInfo info = new PayInfo();
        info.setAmount("6.00");
        info.purchase_serial = "G1001";
        XmwMatrix.getInstance().payInfo = info;
        // The callback is written to the singleton each time, so it always points at the current
        // test's builder.
        XmwMatrix.getInstance().curcallback = (code, msg) -> heard.append(code).append(' ').append(msg);
    }

    /**
     * The condition is polled up to 200 times with 50 ms sleeps, about 10 s in all. The main
     * looper is idled after each sleep so answers posted from background threads are delivered.
     * The final call asserts, so a timeout fails with "timed out".
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    static String page(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter matches only the start of input, so next() returns the whole body.
            // An empty body makes next() throw.
            return in.useDelimiter("\\A").next();
        }
    }

    private static String text(PayActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a view after the double-tap guard's half second. */
    private static void tap(View v) {
        // Advances the looper clock by a second first, so the guard reset in game() sees this tap
        // as a new one.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
    }

    @Test
    public void showsAmountAndMethodsAndWeChatPayReportsNotPaid() throws Exception {
        PayActivity a = Robolectric.buildActivity(PayActivity.class).setup().get();
        assertEquals("￥6.00", text(a, R.id.payorderinfomsg));
        // Checks the coin figure the screen derives from the 6.00 amount.
        assertEquals("60枚", text(a, R.id.req_coin1));
        GridView grid = a.findViewById(R.id.xmwgridview);
        ListAdapter methods = grid.getAdapter();
        assertEquals(3, methods.getCount());
        assertEquals("微信支付", ((XmwPayAdaper.paytype) methods.getItem(0)).name);
        assertTrue(((XmwPayAdaper.paytype) methods.getItem(1)).ischecked); // Alipay by default
        // Checks both the adapter's flag and the drawn cell.
        assertTrue(grid.getChildAt(1).isActivated()); // and drawn as chosen

        tap(grid.getChildAt(0));
        // Idling lets the adapter redraw the cells, so activation can be checked per cell.
        shadowOf(getMainLooper()).idle();
        assertTrue(((XmwPayAdaper.paytype) methods.getItem(0)).ischecked);
        assertTrue(grid.getChildAt(0).isActivated());
        assertFalse(grid.getChildAt(1).isActivated());
        tap(a.findViewById(R.id.xmw_paygo));
        ShadowActivity shadow = shadowOf(a);
        // The order is created off the main thread, so the test waits until the activity starts
        // the PayPlugin screen for a result.
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        // the order was created on the server and handed to the SwiftPass stand-in
        Intent toPlugin = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PayPlugin.class.getName(), toPlugin.getComponent().getClassName());
        PayPlugin plugin = Robolectric.buildActivity(PayPlugin.class, toPlugin).setup().get();
        // Feeds PayPlugin's result code and intent back into PayActivity's onActivityResult, as
        // returning from that screen would.
        shadow.receiveResult(toPlugin, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());

        // The plugin's answer reaches the game as code 1, and the activity then finishes.
        assertEquals("1 未支付", heard.toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aUnionPayAnswerFromAnyoneIsNotPaid() throws Exception {
        PayActivity a = Robolectric.buildActivity(PayActivity.class).setup().get();
        // The broadcast carries a success code, yet the game must hear code 99.
        a.sendBroadcast(new Intent("com.calribex.payeco.broadcast").putExtra("respCode", "0000"));
        await(() -> heard.length() > 0);
        assertEquals("99 支付失败", heard.toString());
    }

    @Test
    public void alipayOrderRefusedByTheServerShowsItsMessage() throws Exception {
        // The backend refuses this token, so the order fails before any callback. The toast
        // carries the server's message and the activity stays open.
        XmwTimeData.getInstance().access_token = "expired";
        PayActivity a = Robolectric.buildActivity(PayActivity.class).setup().get();
        tap(a.findViewById(R.id.xmw_paygo));
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("登录已失效"));
        assertEquals("", heard.toString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void pandaCoinsPayWhenEnoughAndLowerTheBalance() throws Exception {
        PayActivity a = Robolectric.buildActivity(PayActivity.class).setup().get();
        // The message is handled on the main looper, so idle is needed before the panda-coin views
        // can be checked.
        XmwTimeData.getInstance().handler.sendEmptyMessage(9); // the SDK's panda-coin entry
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.xmw_ll_pandapay_enough).getVisibility());
        tap(a.findViewById(R.id.xmw_panda_paygo));
        await(() -> heard.length() > 0);

        assertEquals("0 支付成功", heard.toString());
        // The balance shown on the account home page must drop after the coin payment.
        assertTrue(page("https://m.sdkportal.example/sdk/v1/users/androidhome?access_token=token-panda1")
                .contains("熊猫币余额: 40枚"));
    }

    @Test
    public void pandaCoinsNotEnoughOfferTheOtherMethods() throws Exception {
        // A coin price that leaves panda1's balance short, so the not-enough panel appears instead
        // of the pay button.
        XmwMatrix.getInstance().payInfo.xmwAmount = 60;
        PayActivity a = Robolectric.buildActivity(PayActivity.class).setup().get();
        XmwTimeData.getInstance().handler.sendEmptyMessage(9);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.xmw_ll_pandapay_notenough).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.xmw_panda_paygo).getVisibility());

        tap(a.findViewById(R.id.xmw_panda_other));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.pay_view2).getVisibility());
        assertEquals(3, ((GridView) a.findViewById(R.id.xmwgridview)).getAdapter().getCount());
    }

    @Test
    public void afterACoinTopUpThePurchaseGetsAnOrderOfItsOwn() throws Exception {
        XmwMatrix.getInstance().payInfo.xmwAmount = 60;
        PayActivity a = Robolectric.buildActivity(PayActivity.class).setup().get();
        XmwTimeData.getInstance().handler.sendEmptyMessage(9);
        shadowOf(getMainLooper()).idle();
        tap(a.findViewById(R.id.xmw_panda_other));
        shadowOf(getMainLooper()).idle();
        // The first Alipay payment is the coin top-up; its failure toast marks the return to the
        // game's own purchase.
        tap(a.findViewById(R.id.xmw_paygo)); // panda coins by Alipay: not paid, back to the game's purchase
        await(() -> "支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        tap(a.findViewById(R.id.xmw_paygo)); // the purchase by Alipay
        // Backend.field reads the payment column of the sdk_orders row with serial G1001. Alipay
        // there shows the purchase got its own order.
        await(() -> "alipay".equals(Backend.field("sdk_orders", "purchase_serial", "G1001", "payment")));
    }

    @Test
    public void serverRefusesPandaCoinsBelowThePrice() throws Exception {
        // A different account and serial whose coin balance the server rejects, so no callback
        // reaches the game.
        XmwTimeData.getInstance().account = "panda2";
        XmwMatrix.getInstance().payInfo.purchase_serial = "G1002";
        PayActivity a = Robolectric.buildActivity(PayActivity.class).setup().get();
        XmwTimeData.getInstance().handler.sendEmptyMessage(9);
        tap(a.findViewById(R.id.xmw_panda_paygo));
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("熊猫币余额不足"));
        assertEquals("", heard.toString());
    }
}
