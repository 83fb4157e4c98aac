/*
 * Exercises MainActivity's home tab, its four ViewPager pages, and a welfare fragment shown in a
 * bare FragmentActivity, all against the Backend reset before each test. home opens the main
 * screen on the rb01 tab, page jumps the pager and idles the main looper so the chosen page has a
 * view, and show attaches a fragment directly. Each test waits for data with Net.until, reads row
 * views built by the adapters, and taps items. started then takes the next Intent the host started
 * and checks its class and its string extras pair by pair. pullUp settles pending answers before
 * it scrolls to the end and pulls, so a late answer does not replace the page it adds.
 */
package com.misavio.bfsy.fmt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.ui.CardNumActivity;
import com.misavio.bfsy.ui.GameCollectionActivity;
import com.misavio.bfsy.ui.MainActivity;
import com.misavio.bfsy.ui.NewGameDetailActivity;
import com.misavio.bfsy.ui.OpenServerActivity;
import com.misavio.bfsy.ui.SearchGameActivity;
import com.misavio.bfsy.view.LineBreakLayout;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's home tab and its four pages, and the welfare page. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    /**
     * Set by home or show. started and the welfare test read the next started activity from it, so
     * a test must build its screen before it checks any start.
     */
    private FragmentActivity host;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    /** The home tab of MainActivity. */
    private View home() {
        host = Net.main();
        // Casts host back to MainActivity because the field is typed FragmentActivity so that it
        // can also hold show's plain host.
        return Net.tab((MainActivity) host, R.id.rb01, NewOneFragment.class);
    }

    /** One of the home tab's four pages (折扣, BT, 精品, 活动), swiped to. */
    private View page(int index) {
        ViewPager pages = (ViewPager) home().findViewById(R.id.vp_content);
        // Passing false for smoothScroll jumps straight to the page. The looper idle then runs the
        // pager's pending fragment work before getView is called on the page.
        pages.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pages.getAdapter()).getItem(index).getView();
    }

    /** The welfare page, which no screen of the app shows, in a plain activity. */
    private View show(Fragment page) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the add at once, so page.getView() on the next line returns the created
        // view and not a pending one.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page.getView();
    }

    /** A finger scrolls the page to its end and pulls up. */
    private void pullUp(View page) throws Exception {
        Net.settle(); // answers still on their way land first
        PullToRefreshScrollView scv = (PullToRefreshScrollView) page.findViewById(R.id.scv);
        // ScrollView clamps scrollTo to its range, so this large y lands at the bottom, where a
        // pull up is taken.
        scv.getRefreshableView().scrollTo(0, 100000);
        Net.pull(scv, -400);
    }

    /** The next screen started: its class and its string extras. */
    private void started(Class<?> screen, String... extras) {
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Extras come as name, value pairs: index i is the key and i + 1 the expected value, so an
        // odd count throws on the last key. Example: ("client_id", "1", "zk", "8.5") checks two
        // extras.
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], next.getStringExtra(extras[i]));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeTabSwitchesPagesAndOpensSearch() throws Exception {
        View v = home();
        ViewPager pages = (ViewPager) v.findViewById(R.id.vp_content);
        assertEquals(4, pages.getAdapter().getCount());
        // Tapping the BT button moves the pager to index 1, so the buttons line up with the pager
        // indexes in the order 折扣, BT, 精品, 活动.
        v.findViewById(R.id.rb_bt).performClick();
        assertEquals(1, pages.getCurrentItem());
        pages.setCurrentItem(0);
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_search).getVisibility());
        v.findViewById(R.id.tv_search).performClick();
        started(SearchGameActivity.class, "type", "normal");
    }

    @Test
    public void discountPageShowsNoticeBannerRecommendedAndGames() throws Exception {
        View v = page(0);
        final ListView lv = (ListView) v.findViewById(R.id.lv);
        final GridView grid = (GridView) v.findViewById(R.id.gv_tj);
        // The banner view is a ViewGroup whose first child is the ViewPager holding the slides.
        // The test reaches that pager by position, so it depends on the banner's child order.
        final ViewPager banner = (ViewPager) ((ViewGroup) v.findViewById(R.id.banner)).getChildAt(0);
        // the collection entry, then the discounted non-BT games 1 and 4
        final TextView notice = (TextView) v.findViewById(R.id.tv_notice_name);
        // All four conditions are waited on together because the list, grid, banner and notice
        // fill from separate answers that can arrive in any order. The list's 3 rows are one
        // collection row plus two games.
        Net.until(() -> lv.getCount() == 3 && grid.getCount() == 2 && banner.getAdapter() != null
                && notice.getText().length() > 0);
        assertEquals("【活动】新服开启", notice.getText().toString());
        // Position 1 is the first game, because position 0 is the collection entry.
        View game = lv.getAdapter().getView(1, null, lv);
        assertEquals("仙侠奇缘", text(game, R.id.tv_name));
        assertEquals("8.5折", text(game, R.id.tv_zk));
        assertEquals("下载", text(game, R.id.btn_anzhuang));
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_foot_nomore).getVisibility());
        // a banner opens its game; the notice, the collection row and "更多" open theirs
        assertEquals(2, banner.getAdapter().getCount());
        Thread.sleep(500);
        ((View) banner.getAdapter().instantiateItem(banner, 1)).performClick();
        started(NewGameDetailActivity.class, "client_id", "4");
        v.findViewById(R.id.ll_notice).performClick();
        started(com.misavio.bfsy.ui.WebViewActivity.class, "url", "http://web.example/notice/1");
        // Each tap is checked before the next because getNextStartedActivity removes the intent it
        // returns.
        shadowOf(lv).performItemClick(0);
        started(GameCollectionActivity.class, "id", "1");
        shadowOf(lv).performItemClick(1);
        started(NewGameDetailActivity.class, "client_id", "1", "zk", "8.5");
        shadowOf(grid).performItemClick(1);
        started(NewGameDetailActivity.class, "client_id", "2", "zk", "10");
        v.findViewById(R.id.tv_more_sc).performClick();
        started(GameCollectionActivity.class, "id", "1");
        // pulled up past the last page: nothing more
        pullUp(v);
        // Every row is already loaded, so this pull yields a toast instead of rows, and the count
        // stays 3.
        Net.until(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, lv.getCount());
    }

    @Test
    public void btPageShowsServerOpeningsAndHotBtGames() throws Exception {
        View v = page(1);
        final ListView lv = (ListView) v.findViewById(R.id.lv);
        Net.until(() -> lv.getCount() == 3);
        View kf = lv.getAdapter().getView(0, null, lv);
        assertEquals("开服表", text(kf, R.id.tv_name));
        // The entry's own button, not the row, opens OpenServerActivity, and it passes no extras,
        // so started is given none.
        kf.findViewById(R.id.btn_get).performClick();
        started(OpenServerActivity.class);
        // BT games, most downloaded first, with their tags as chips
        View game = lv.getAdapter().getView(1, null, lv);
        assertEquals("三国霸业", text(game, R.id.tv_name));
        LineBreakLayout tags = (LineBreakLayout) game.findViewById(R.id.home_item_1_lbl);
        // Child 1 of the tag layout is the game's second chip.
        assertEquals("国战", ((TextView) tags.getChildAt(1)).getText().toString());
        shadowOf(lv).performItemClick(2);
        started(NewGameDetailActivity.class, "client_id", "3", "zk", "7.0");
    }

    @Test
    public void recyclablePageListsGamesAndOpensOne() throws Exception {
        View v = page(2);
        final ListView lv = (ListView) v.findViewById(R.id.lv);
        // The page lists four games. Row 1 hides its status label, and game 3 opened here sends zk
        // "0", while the BT page sends "7.0" for the same game.
        Net.until(() -> lv.getCount() == 4);
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("30%回收", text(first, R.id.tv_point));
        assertEquals(View.GONE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_status).getVisibility());
        shadowOf(lv).performItemClick(2);
        started(NewGameDetailActivity.class, "client_id", "3", "zk", "0");
    }

    @Test
    public void welfarePageShowsEventsAndGifts() throws Exception {
        // show makes host the plain FragmentActivity, so started reads this page's starts from it.
        View v = show(new TwoFragment());
        final GridView events = (GridView) v.findViewById(R.id.gv_act);
        final ListView gifts = (ListView) v.findViewById(R.id.lv);
        Net.until(() -> events.getCount() == 2 && gifts.getCount() == 2);
        assertEquals("仙侠新手礼包", text(gifts.getAdapter().getView(0, null, gifts), R.id.title));
        shadowOf(events).performItemClick(1);
        started(com.misavio.bfsy.ui.WebViewActivity.class, "url", "http://web.example/event/2");
        v.findViewById(R.id.tag_more).performClick();
        Intent all = shadowOf(host).getNextStartedActivity();
        assertEquals(CardNumActivity.class.getName(), all.getComponent().getClassName());
        // type is an int extra, read with -1 as the default, so a missing extra fails the
        // comparison with 0 instead of passing.
        assertEquals(0, all.getIntExtra("type", -1));
        v.findViewById(R.id.iv_search).performClick();
        started(SearchGameActivity.class, "type", "normal");
    }

    @Test
    public void eventsPagePagesAndOpensAnEvent() throws Exception {
        View v = page(3);
        final ListView lv = (ListView) v.findViewById(R.id.lv);
        // Ten rows are the first page and twelve come after pullUp adds the second. The no-more
        // footer then shows because that page was the last.
        Net.until(() -> lv.getCount() == 10);
        pullUp(v);
        Net.until(() -> lv.getCount() == 12);
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_foot_nomore).getVisibility());
        shadowOf(lv).performItemClick(0);
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals("http://web.example/event/1", web.getStringExtra("url"));
        // Only the url and title extras are checked here, not the started class.
        assertEquals("活动详情", web.getStringExtra("title"));
    }
}
