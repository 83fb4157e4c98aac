/*
 * Robolectric tests of MyFirstRechargeActivity as player1, logged in against a freshly reset
 * Backend: paging through the first-recharge cards, a server error, and a row's buttons. open
 * builds the screen and keeps its list. rows counts adapter items minus footers, and first reads
 * the name on the first laid-out row. pullUp and the other drags act as a user's swipes on the
 * list and its pull layout.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.bean.DownloadBean;
import com.misavio.bfsy.service.DownloadService;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** 我的首冲: the user's first-recharge cards page by page; loading and refresh end on success and on error. */
@RunWith(RobolectricTestRunner.class)
public class MyFirstRechargeActivityTest {

    private Application app;
    private MyFirstRechargeActivity activity;
    private ListView plv;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        Net.login("player1", "123456");
        app = RuntimeEnvironment.getApplication();
    }

    private void open() {
        activity = Robolectric.buildActivity(MyFirstRechargeActivity.class, new Intent(app, MyFirstRechargeActivity.class)).setup().get();
        plv = (ListView) activity.findViewById(R.id.plv);
    }

    private String first() {
        return ((TextView) plv.getChildAt(0).findViewById(R.id.name)).getText().toString();
    }

    private int rows() {
        // The footer is an adapter item too, so it is subtracted: 11 items with one footer are 10
        // rows.
        return plv.getAdapter().getCount() - plv.getFooterViewsCount();
    }

    private void pullUp() {
        Net.drag(plv, 410, 0); // to the list's end
        // Only once the list is at its end does this drag on the pull layout count as a pull up
        // that loads the next page.
        Net.drag(activity.findViewById(R.id.pl), 400, 100);
    }

    @Test
    public void pagesAndClosesTheLoading() throws Exception {
        open();
        Net.until(() -> rows() == 10);
        // The loading dialog shown on open must be closed once the first page has arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("《星际战舰》首冲", first());
        pullUp();
        Net.until(() -> rows() == 11); // page 2 comes under page 1
        assertTrue(Backend.overTls("/first_charge/latest")); // the account goes over TLS
        // Position 10 is the first row of page 2, built through the adapter because it may be off
        // screen.
        assertEquals("《仙侠奇缘》首冲", ((TextView) plv.getAdapter().getView(10, null, plv).findViewById(R.id.name)).getText().toString());
        pullUp();
        // Page 2 held a single row, so a further pull finds no more and only shows the toast.
        assertEquals("已是最后一页！", ShadowToast.getTextOfLatestToast());
        Net.drag(plv, 0, 410); // back to the list's top
        Net.drag(activity.findViewById(R.id.pl), 100, 400); // refresh: page 1 again
        // A refresh replaces the list with page 1, so the count drops from 11 back to 10.
        Net.until(() -> rows() == 10);
    }

    @Test
    public void serverErrorClosesTheLoadingAndShowsTheEmptyView() throws Exception {
        // A username the backend does not know makes the request fail with the backend's error
        // text.
        SPUtil.putString("username", "ghost");
        open();
        Net.until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog and the empty view show that the error path ends the loading just as success
        // does.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.null_layout).getVisibility());
    }

    @Test
    public void useOffersTheDownloadOnWifiAndIconOpensTheGame() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made active before the screen opens, so the use button's
        // download is offered on Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        open();
        Net.until(() -> rows() == 10);
        plv.getChildAt(0).findViewById(R.id.btn).performClick();
        // DialogHelper holds the dialog it last showed; the wait needs that dialog to exist and be
        // showing.
        Net.until(() -> DialogHelper.getDialog() != null && DialogHelper.getDialog().isShowing());
        DialogHelper.getDialog().findViewById(R.id.dialog_btn0).performClick(); // 去安装
        // 去安装 starts DownloadService with the card's game as a DownloadBean extra.
        DownloadBean game = (DownloadBean) shadowOf(app).getNextStartedService().getSerializableExtra(DownloadService.KEY_MODEL);
        assertEquals("星际战舰", game.getTitle());
        assertEquals(3, game.getMgameid());
        // The icon opens the game's detail with the same id 3, passed as the string client_id.
        plv.getChildAt(0).findViewById(R.id.iv).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(NewGameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("client_id"));
    }
}
