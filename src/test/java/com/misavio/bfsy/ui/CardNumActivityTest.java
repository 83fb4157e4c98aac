/*
 * Checks CardNumActivity, the gift-pack list, against reset backend data. It covers paging through
 * all packs, the hot and new orders, one game's packs with a claim, and the empty view. open
 * builds the intent the same way Jump.card does from a plain activity, so the extras match real
 * navigation, and adds a game for type 3. rows returns the list inside the pull-to-refresh view.
 * text renders a row through the adapter so rows that are off screen can be read too.
 */
package com.misavio.bfsy.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.utils.Jump;
import com.misavio.bfsy.view.pull.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gift list: all, hot, new and one game's packs, paging, a claim that reloads its row, none. */
@RunWith(RobolectricTestRunner.class)
public class CardNumActivityTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    /** Opened as Jump.card opens it (type 0..2), or with one game (type 3). */
    private static CardNumActivity open(int type) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Jump.card(from, type);
        Intent it = shadowOf(from).getNextStartedActivity();
        // For type 3, the game's id and name are put on the intent that Jump.card produced, and
        // the name becomes the title read in claimReloadsTheRow.
        if (type == 3) {
            it.putExtra("type", 3).putExtra("client_id", "1").putExtra("name", "仙侠奇缘");
        }
        return Robolectric.buildActivity(CardNumActivity.class, it).setup().get();
    }

    private static ListView rows(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.plv)).getRefreshableView();
    }

    private static String text(ListView lv, int row, int id) {
        // getView with a null convertView inflates a fresh row, so the text reflects the adapter's
        // current data whether or not the row is on screen.
        return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
    }

    @Test
    public void listsPagesHotNewAndOneGame() throws Exception {
        // Adds ten packs for game 2, each with one code and no claims, so the list runs past one
        // page.
        for (int i = 3; i <= 12; i++) {
            Backend.add("cards", "{\"id\":" + i + ",\"game_id\":2,\"name\":\"三国礼包" + i
                    + "\",\"card_text\":\"银两\",\"codes\":[\"SG-" + i + "\"],\"claimed\":[]}");
        }
        CardNumActivity a = open(0);
        ListView lv = rows(a);
        Net.until(() -> lv.getCount() == 11); // ten packs and the footer
        lv.setSelection(10);
        shadowOf(getMainLooper()).idle();
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, 0);
        // The second page adds two packs, giving 13 rows with the footer. The footer text then
        // says there are no more.
        Net.until(() -> lv.getCount() == 13);
        assertEquals("没有更多了~", ((TextView) a.findViewById(R.id.tv_foot)).getText().toString());
        // hot: the most claimed first; new: the newest first
        ListView hot = rows(open(1)), fresh = rows(open(2));
        Net.until(() -> hot.getCount() > 1 && fresh.getCount() > 1);
        assertEquals("仙侠至尊礼包", text(hot, 0, R.id.title));
        // Pack 12 was added last, so it comes first in the new order.
        assertEquals("三国礼包12", text(fresh, 0, R.id.title));
    }

    @Test
    public void claimReloadsTheRow() throws Exception {
        // The claim needs a logged-in user. Before it, the first row offers a claim and the second
        // row does not.
        Net.login("player1", "123456");
        CardNumActivity a = open(3);
        assertEquals("仙侠奇缘", ((TextView) a.findViewById(R.id.v_title)).getText().toString());
        ListView lv = rows(a);
        Net.until(() -> lv.getCount() == 3);
        assertEquals("领取", text(lv, 0, R.id.card_get));
        assertEquals("淘号", text(lv, 1, R.id.card_get));
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.card_get).performClick();
        // After the claim the list is loaded again. The first row's button text and its remaining
        // share are therefore read from the reloaded data.
        Net.until(() -> "复制".equals(text(lv, 0, R.id.card_get)));
        assertEquals("剩余50%", text(lv, 0, R.id.card_renum));
    }

    @Test
    public void noPacksShowsTheEmptyView() throws Exception {
        Backend.clear("cards");
        CardNumActivity a = open(0);
        Net.until(() -> a.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE);
    }
}
