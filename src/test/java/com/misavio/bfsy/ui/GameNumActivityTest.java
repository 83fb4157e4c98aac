/*
 * Opens the game list with a type and the filter extra that type reads, then reads the names
 * shown. Type 0 reads listType, 1 genre, 2 character, 3 special_id and 4 name. With search_type
 * "normal" a tapped row opens the game's detail. With "buy_role" the tapped game is returned to
 * the caller with result code 101 and the screen finishes. A keyword with no match leaves the list
 * without games and shows the empty view.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.view.pull.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Game lists by type, genre, tag, collection and keyword; the pick-a-game mode; no result. */
@RunWith(RobolectricTestRunner.class)
public class GameNumActivityTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    private static GameNumActivity list(String searchType, int type, String key, String value) {
        // The filter goes under the key the given type reads, so type and key must agree.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GameNumActivity.class)
                .putExtra("type", type).putExtra(key, value).putExtra("search_type", searchType);
        return Robolectric.buildActivity(GameNumActivity.class, it).setup().get();
    }

    private static ListView rows(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.plv)).getRefreshableView();
    }

    /** The games' names as the rows show them. */
    private static String names(Activity a) throws Exception {
        ListView lv = rows(a);
        // Waits until at least one game row is there besides the footer, or the empty view shows;
        // without the second condition a no-match list would never meet the wait.
        Net.until(() -> lv.getAdapter().getCount() > 1 || a.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE);
        StringBuilder s = new StringBuilder();
        // Stops one short of the count so the footer is never read; with no games the loop does
        // not run and the result is "".
        for (int i = 0; i < lv.getAdapter().getCount() - 1; i++) { // the last row is the footer
            s.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.title)).getText()).append(' ');
        }
        // trim drops the space left after the last name.
        return s.toString().trim();
    }

    @Test
    public void listsByEachFilterAndOpensAGame() throws Exception {
        // The hot list holds all four games, in this order.
        assertEquals("三国霸业 仙侠奇缘 星际战舰 魔法学院", names(list("normal", 0, "listType", "hot")));
        assertEquals("星际战舰", names(list("normal", 1, "genre", "射击")));
        assertEquals("仙侠奇缘 魔法学院", names(list("normal", 2, "character", "回合")));
        assertEquals("三国霸业 星际战舰", names(list("normal", 3, "special_id", "2")));
        GameNumActivity a = list("normal", 4, "name", "魔法");
        assertEquals("魔法学院", names(a));
        // Row 0 is the only match for the keyword.
        shadowOf(rows(a)).performItemClick(0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("4", next.getStringExtra("client_id"));
        assertEquals("9.5", next.getStringExtra("zk"));
    }

    @Test
    public void pickModeReturnsTheGame() throws Exception {
        GameNumActivity a = list("buy_role", 4, "name", "星际");
        assertEquals("星际战舰", names(a));
        shadowOf(rows(a)).performItemClick(0);
        ShadowActivity sa = shadowOf(a);
        assertTrue(a.isFinishing());
        // 101 is the result code the pick mode sets.
        assertEquals(101, sa.getResultCode());
        assertEquals("3", sa.getResultIntent().getStringExtra("client_id"));
        assertEquals("星际战舰", sa.getResultIntent().getStringExtra("gamename"));
    }

    @Test
    public void noMatchShowsTheEmptyView() throws Exception {
        // An empty result means no game row was shown.
        assertEquals("", names(list("normal", 4, "name", "没有这个游戏")));
    }
}
