/*
 * Robolectric tests that drive the trade tab of MainActivity against the local Backend, which each
 * test starts and resets first so every test begins from the same data. openTradeTab must run
 * before any view lookup: it builds MainActivity, taps the tab and returns the fragment held in
 * MainActivity.cFmt, and the main field it sets is where pickGame and the intent checks read
 * started activities from. Rows are read through titles, which builds each adapter view. Answers
 * that arrive later are awaited with Net.until and settle before asserting. Tests that need a user
 * call Net.login before opening the tab.
 */
package com.misavio.bfsy.fmt;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.ui.LoginActivity;
import com.misavio.bfsy.ui.MainActivity;
import com.misavio.bfsy.ui.RoleDetailActivity;
import com.misavio.bfsy.ui.SelectGameActivity;
import com.misavio.bfsy.ui.WithdrawActivity;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The 交易 tab of the main screen: buy (sort, filter, pages, notice), sell, my trades and the balance. */
@RunWith(RobolectricTestRunner.class)
public class TradeFragmentTest {

    private MainActivity main;

    /**
     * Starting and then resetting puts the backend's data back to its starting state, so sales
     * created or cancelled by one test are gone in the next.
     */
    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    private TradeFragment openTradeTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // rb03 is the trade tab's button; idling the main looper runs the work the click posted
        // before cFmt is read.
        main.findViewById(R.id.rb03).performClick();
        shadowOf(getMainLooper()).idle();
        return MainActivity.cFmt;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The rows' titles as the list shows them. */
    private static List<String> titles(View page) {
        ListView lv = page.findViewById(R.id.lv);
        List<String> titles = new ArrayList<>();
        // getView with a null convertView inflates a fresh row for each position, so this reads
        // what the adapter binds, whether or not the row is laid out on screen.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            titles.add(text(lv.getAdapter().getView(i, null, lv), R.id.tv_title));
        }
        return titles;
    }

    /** Lets answers still on their way come in (a list shows the last answer that came). */
    private static void settle() throws InterruptedException {
        // Ten rounds of a 100 ms sleep plus a looper idle give roughly a second for late answers;
        // without this an earlier request's answer could land after the expected one and replace
        // it.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Picks a game in the screen that the tap opened. */
    private void pickGame(int index) throws Exception {
        // The picker is built from the intent that the last tap made main start, so a tap must
        // come right before each call.
        SelectGameActivity games = Robolectric.buildActivity(SelectGameActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView lv = games.findViewById(R.id.lv);
        // The list must hold all four games before an index is clicked, or the click could hit an
        // empty adapter.
        Net.until(() -> lv.getAdapter().getCount() == 4);
        // A negative index taps tv_all instead of a row, which the test uses to go back to every
        // game.
        if (index < 0) {
            games.findViewById(R.id.tv_all).performClick();
        } else {
            lv.performItemClick(null, index, index);
        }
        // Either choice must close the picker; isFinishing is true once finish has been called.
        assertTrue(games.isFinishing());
    }

    @Test
    public void buyListSortsFiltersAndPages() throws Exception {
        TradeFragment trade = openTradeTab();
        View buy = trade.buy.getView();
        // The first page holds ten rows.
        Net.until(() -> titles(buy).size() == 10);
        settle(); // the first show's several loads (page, spinners, resume) have all come
        Spinner money = buy.findViewById(R.id.sp_money);
        // The wait on the first title, followed by settle, lets any earlier load finish before the
        // first three titles are compared.
        money.setSelection(1);
        Net.until(() -> titles(buy).get(0).equals("仙剑满级号"));
        settle();
        assertEquals(Arrays.asList("仙剑满级号", "元宝号", "坐骑全收集"), titles(buy).subList(0, 3));
        money.setSelection(0);
        Net.until(() -> titles(buy).get(0).equals("低价号"));
        settle();
        assertEquals("帮主号", titles(buy).get(1));
        Spinner type = buy.findViewById(R.id.sp_type);
        // The listener is called directly so the load runs even if position 0 is already selected,
        // where setSelection would fire nothing.
        type.getOnItemSelectedListener().onItemSelected(type, null, 0, 0); // 最新发布
        Net.until(() -> titles(buy).get(0).equals("三国VIP号"));
        assertEquals(Arrays.asList("三国VIP号", "低价号", "帮主号"), titles(buy).subList(0, 3));

        // pulled up at the end: the last page, and no more after it
        PullToRefreshScrollView scv = buy.findViewById(R.id.scv);
        // Scrolling far past the content (100000 px) clamps to the bottom, so the following
        // negative pull is taken at the list's end.
        scv.getRefreshableView().scrollTo(0, 100000);
        Net.pull(scv, -300);
        // 12 = the 10 rows of page 1 plus 2 on page 2, which is the last, so the no-more footer
        // becomes visible.
        Net.until(() -> titles(buy).size() == 12);
        assertEquals(View.VISIBLE, buy.findViewById(R.id.tv_foot_nomore).getVisibility());

        // one game, a game with none for sale, then all again
        buy.findViewById(R.id.tv_select_game).performClick();
        // Index 1 is 三国霸业 with a single sale; index 2 has no sales, so the list empties and
        // null_layout shows instead.
        pickGame(1);
        Net.until(() -> titles(buy).equals(Arrays.asList("三国VIP号")));
        assertEquals("三国霸业", text(buy, R.id.tv_select_game));
        buy.findViewById(R.id.tv_select_game).performClick();
        pickGame(2);
        Net.until(() -> titles(buy).isEmpty());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.null_layout).getVisibility());
        buy.findViewById(R.id.tv_select_game).performClick();
        // Back to every game: ten rows again, the empty view hidden and the label reset to its
        // prompt.
        pickGame(-1);
        Net.until(() -> titles(buy).size() == 10);
        assertEquals(View.GONE, buy.findViewById(R.id.null_layout).getVisibility());
        assertEquals("选择游戏", text(buy, R.id.tv_select_game));

        // a row opens the account's detail
        ((ListView) buy.findViewById(R.id.lv)).performItemClick(null, 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(RoleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(titles(buy).get(1), Backend.field("sales", "sales_id", detail.getStringExtra("sales_id"), "title"));

        // the trade notice page
        trade.getView().findViewById(R.id.rl_info).performClick();
        Intent notice = shadowOf(main).getNextStartedActivity();
        assertEquals("交易须知", notice.getStringExtra("title"));
        // The notice's url is fetched with a blocking OkHttp call, and the page text is also the
        // assertion message, so a failure prints it.
        String page = new OkHttpClient().newCall(new Request.Builder().url(notice.getStringExtra("url")).build())
                .execute().body().string();
        assertTrue(page, page.contains("交易须知"));

        // 我的 needs a login: the login screen, and the page stays
        trade.getView().findViewById(R.id.rb_my).performClick();
        // Without a login, 我的 starts LoginActivity, and the ViewPager keeps item 0, the buy page.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ((ViewPager) trade.getView().findViewById(R.id.vp_content)).getCurrentItem());
    }

    /** The media store as the sell page reads it: each picked picture's file in the DATA column. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the projection, a query returns one row whose DATA is cacheDir/<last path
            // segment>.png; for a URI ending in /2 that is cacheDir/2.png, a file the test writes.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".png").getPath()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Only reads are used, so writes do nothing: insert returns null, and delete and update
         * report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void sellsASubAccountWithPictures() throws Exception {
        // Logging in before the tab opens lets the sale page submit and the 我的 page open.
        Net.login("player1", "123456");
        TradeFragment trade = openTradeTab();
        trade.getView().findViewById(R.id.rb_sale).performClick();
        shadowOf(getMainLooper()).idle();
        View sale = trade.sale.getView();
        // The checks run in a fixed order: with every field empty the title is reported first, and
        // choosing a sub-account before a game is refused.
        sale.findViewById(R.id.rl_sale).performClick();
        assertEquals("商品标题必须填写！", ShadowToast.getTextOfLatestToast());
        sale.findViewById(R.id.ll_slt_user).performClick();
        assertEquals("请先选择游戏", ShadowToast.getTextOfLatestToast());
        ((EditText) sale.findViewById(R.id.edt_title)).setText("仙剑小号一出售");
        ((EditText) sale.findViewById(R.id.edt_content)).setText("等级四十");
        ((EditText) sale.findViewById(R.id.edt_money)).append("12.5"); // typed: the cursor after it
        // tv_coin follows the typed amount: 12.5 shows as 125.0, ten times the money.
        assertEquals("125.0", text(sale, R.id.tv_coin));
        ((EditText) sale.findViewById(R.id.edt_server)).setText("二区");
        // Every text field is filled, but no sub-account is chosen yet.
        sale.findViewById(R.id.rl_sale).performClick();
        assertEquals("必须选择一个小号", ShadowToast.getTextOfLatestToast());

        sale.findViewById(R.id.ll_slt_game).performClick();
        pickGame(0);
        assertEquals("仙侠奇缘", text(sale, R.id.tv_game_name));
        // the sub-accounts not on sale yet
        sale.findViewById(R.id.ll_slt_user).performClick();
        // The dialog appears only after the backend answers, so the wait checks both that a dialog
        // exists and that it is showing.
        Net.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView smalls = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        assertEquals(2, smalls.getAdapter().getCount());
        smalls.performItemClick(null, 0, 0);
        assertEquals("仙剑小号一", text(sale, R.id.tv_get_small));
        sale.findViewById(R.id.rl_sale).performClick();
        // With the game and sub-account set, pictures are the remaining check, and none have been
        // picked yet.
        assertEquals("选图请3-9张", ShadowToast.getTextOfLatestToast());

        // three pictures from the picker, through the main screen's result 998
        Robolectric.setupContentProvider(Media.class, "media");
        ClipData clip = null;
        for (int i = 1; i <= 3; i++) {
            // The same image bytes are written as 1.png to 3.png in the cache dir, where Media
            // points, and each picture gets a content URI ending in its number.
            Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), i + ".png").toPath(), Base64.decode(
                    "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPwmvCIJMQwqmFUw/DVAABy2bwQ2TJ7BgAAAABJRU5ErkJggg==", 0));
            ClipData.Item item = new ClipData.Item(Uri.parse("content://media/external/images/media/" + i));
            // The first item creates the ClipData with its label and MIME type; the other two are
            // appended, giving one clip of three items.
            if (clip == null) {
                clip = new ClipData("pictures", new String[] {"image/png"}, item);
            } else {
                clip.addItem(item);
            }
        }
        GridView gv = sale.findViewById(R.id.gv);
        // Tapping cell 0 of the picture grid starts the picker for a result on main.
        gv.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Intent picked = new Intent();
        picked.setClipData(clip);
        // The result goes to main, which passes it on to the sale page; the grid then has four
        // cells, the three pictures and one more.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals(4, gv.getAdapter().getCount());
        sale.findViewById(R.id.rl_sale).performClick();
        // A successful submit clears the form, so the game label is back to its prompt.
        Net.until(() -> "提交成功！请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请选择游戏>", text(sale, R.id.tv_game_name));
        // 304 is the id the new sale gets in the reset backend; its images column is
        // comma-separated, with one entry per picture.
        assertEquals(3, Backend.field("sales", "sales_id", "304", "images").split(",").length);

        // for sale on the buy page (cheapest first) and in my sales
        View buy = trade.buy.getView();
        ((Spinner) buy.findViewById(R.id.sp_money)).setSelection(1);
        // With sp_money at position 1 the cheapest sale comes first, and the new sale at 12.5 is
        // that sale.
        Net.until(() -> !titles(buy).isEmpty() && titles(buy).get(0).equals("仙剑小号一出售"));
        trade.getView().findViewById(R.id.rb_my).performClick();
        shadowOf(getMainLooper()).idle();
        View my = trade.my.getView();
        // Inside 我的, rb_sale switches the list to the user's own sales, where the new one is row 0
        // with 出售中.
        my.findViewById(R.id.rb_sale).performClick();
        Net.until(() -> titles(my).contains("仙剑小号一出售"));
        ListView lv = my.findViewById(R.id.lv);
        assertEquals("出售中", text(lv.getAdapter().getView(0, null, lv), R.id.tv_sale_state));
    }

    @Test
    public void myTradesCancelASaleAndTheBalance() throws Exception {
        Net.login("player1", "123456");
        TradeFragment trade = openTradeTab();
        // 我的 opens on the bought list, whose rows hide the sale state badge.
        trade.getView().findViewById(R.id.rb_my).performClick();
        shadowOf(getMainLooper()).idle();
        View my = trade.my.getView();
        ListView lv = my.findViewById(R.id.lv);
        Net.until(() -> titles(my).equals(Arrays.asList("魔法学院号")));
        assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_sale_state).getVisibility());
        // a bought account's detail has no buy button
        lv.performItemClick(null, 0, 0);
        RoleDetailActivity bought = Robolectric.buildActivity(RoleDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, bought.findViewById(R.id.tv_buy).getVisibility());
        my.findViewById(R.id.rb_collect).performClick();
        Net.until(() -> titles(my).equals(Arrays.asList("VIP8号")));

        // my sales with their badges; cancel the one in review
        my.findViewById(R.id.rb_sale).performClick();
        // getChildAt needs rows that are laid out, so the wait also requires three child views and
        // not just three adapter items.
        Net.until(() -> titles(my).equals(Arrays.asList("待审核号", "星际舰队号", "三国VIP号")) && lv.getChildCount() == 3);
        assertEquals("审核中", text(lv.getChildAt(0), R.id.tv_sale_state));
        assertEquals("已成交", text(lv.getChildAt(1), R.id.tv_sale_state));
        // A sold sale has no delete icon.
        assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.iv_del_account).getVisibility());
        assertEquals("出售中", text(lv.getChildAt(2), R.id.tv_sale_state));
        // Tapping the state area of the 审核中 row asks for confirmation, and the positive button
        // sends the cancel.
        lv.getChildAt(0).findViewById(R.id.trade_sale_state_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Net.until(() -> "已取消".equals(text(lv.getAdapter().getView(0, null, lv), R.id.tv_sale_state)));
        assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
        // The backend row for sale 301, the one cancelled, now has status on.
        assertEquals("on", Backend.field("sales", "sales_id", "301", "status"));

        // the balance, and again after a withdrawal
        my.findViewById(R.id.rb_get).performClick();
        View panel = my.findViewById(R.id.ll_tx);
        // ll_tx is the balance panel; 1250 is player1's balance in the reset backend.
        Net.until(() -> text(panel, R.id.tv_money).equals("1250"));
        assertEquals("2.提现手续费为5%", text(panel, R.id.withdraw_charge_tv));
        my.findViewById(R.id.tv_tx).performClick();
        // The withdraw screen is started for a result, with the shown balance passed as its money
        // extra.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("1250", open.intent.getStringExtra("money"));
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, open.intent).setup().get();
        // tv_my_info is filled from the backend, so waiting for it ensures the screen has loaded
        // before the amount is sent.
        Net.until(() -> text(withdraw.getWindow().getDecorView(), R.id.tv_my_info).length() > 0);
        ((EditText) withdraw.findViewById(R.id.edt_money)).setText("100");
        withdraw.findViewById(R.id.tv_sure).performClick();
        Net.until(withdraw::isFinishing);
        // The withdraw screen's result code is handed back to main, which reloads the panel: 1250
        // − 100 = 1150.
        shadowOf(main).receiveResult(open.intent, shadowOf(withdraw).getResultCode(), null);
        Net.until(() -> text(panel, R.id.tv_money).equals("1150"));

        // with the network down, 已购 shows none of the sales left from before
        Backend.stop();
        try {
            my.findViewById(R.id.rb_has_buy).performClick();
            Net.until(() -> "请求有误，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            // The failed load empties the list rather than leaving the sales rows that were shown
            // before.
            assertEquals(Arrays.asList(), titles(my));
            assertEquals(View.VISIBLE, my.findViewById(R.id.null_layout).getVisibility());
        } finally {
            Backend.start();
        }
    }
}
