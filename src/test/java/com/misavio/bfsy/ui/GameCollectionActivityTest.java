/*
 * Opens the collection screen for a collection id and checks what it shows. In the first test a
 * web game is added to collection 1, so the collection lists three games. A client game's row
 * opens the detail screen with its id and discount. The web game's 开始 button needs a login before
 * it opens its url. A pull-up at the bottom of the scroll view then asks for another page, which
 * turns out empty. An unknown id shows the empty page together with the server error toast.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A game collection: banner and description, its games, download or play, the end of the list. */
@RunWith(RobolectricTestRunner.class)
public class GameCollectionActivityTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void showsTheCollectionAndOpensItsGames() throws Exception {
        // specials [1] puts the game in collection 1, and its down_url is what the play button
        // hands on.
        Backend.add("games", "{\"id\":9,\"name\":\"网页仙途\",\"gener\":\"角色扮演\",\"specials\":[1],\"size\":\"0\","
                + "\"discount\":\"0\",\"firstpay\":\"0\",\"title_pic\":\"\",\"descript\":\"点开就玩\","
                + "\"down_url\":\"http://web.example/h5/xiantu\"}");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GameCollectionActivity.class).putExtra("id", "1");
        GameCollectionActivity a = Robolectric.buildActivity(GameCollectionActivity.class, it).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.lv);
        // Three rows, with the added web game last at position 2.
        Net.until(() -> lv.getCount() == 3);
        assertEquals("编辑精选的好玩游戏", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        View game = lv.getAdapter().getView(0, null, lv), web = lv.getAdapter().getView(2, null, lv);
        // The row shows the discount as 8.5 followed by 折, while the detail intent carries the
        // bare 8.5.
        assertEquals("8.5折", ((TextView) game.findViewById(R.id.tv_zk)).getText().toString());
        assertEquals("120M | 角色扮演", ((TextView) game.findViewById(R.id.tv_info)).getText().toString());
        game.findViewById(R.id.btn_anzhuang).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("1", detail.getStringExtra("client_id"));
        assertEquals("8.5", detail.getStringExtra("zk"));
        // a web game plays after login
        TextView play = (TextView) web.findViewById(R.id.btn_anzhuang);
        assertEquals("开始", play.getText().toString());
        play.performClick();
        // Not logged in, the play button opens LoginActivity instead of the game.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Net.login("player1", "123456");
        // The same row view is clicked again and now opens the game, so the login is checked at
        // click time and the row need not be rebuilt.
        play.performClick();
        assertEquals("http://web.example/h5/xiantu", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        // the last page was shown: a pull-up finds nothing more
        PullToRefreshScrollView scv = (PullToRefreshScrollView) a.findViewById(R.id.scv);
        // Scrolled far past the end so the view sits at its bottom, where a pull-up asks for the
        // next page.
        scv.getRefreshableView().scrollTo(0, 100000);
        Net.pull(scv, -400);
        Net.until(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        // The empty page adds no rows.
        assertEquals(3, lv.getCount());
    }

    @Test
    public void unknownCollectionShowsTheEmptyPage() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GameCollectionActivity.class).putExtra("id", "99");
        GameCollectionActivity a = Robolectric.buildActivity(GameCollectionActivity.class, it).setup().get();
        // Waits for the empty page, since the failure is known only once the server has answered.
        Net.until(() -> a.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE);
        assertEquals("获取服务器数据失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }
}
