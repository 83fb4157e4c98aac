/*
 * Drives the game search screen through Robolectric against the backend. Every test opens the
 * activity the same way, then works the hot-games grid, the live result list, the history chips or
 * the Enter key, and checks the intent the screen starts. The history test also depends on search
 * history surviving a second launch of the activity inside the same test.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search screen: hot games, live results, history kept across launches, Enter. */
@RunWith(RobolectricTestRunner.class)
public class SearchGameActivityTest {

    /**
     * Runs before each test so the counts the tests wait for, such as four hot games and one match
     * for 仙, come from the same backend data each time.
     */
    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    /** Started as the home tab's search bar starts it. */
    private SearchGameActivity open() {
        Intent it = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchGameActivity.class);
        return Robolectric.buildActivity(SearchGameActivity.class, it.putExtra("type", "normal")).setup().get();
    }

    /**
     * Checks that the latest started intent opens the game detail screen with the given client_id
     * and zk extras. getNextStartedActivity also removes that intent, so each call checks a newer
     * one.
     */
    private static void detail(SearchGameActivity a, String id, String zk) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewGameDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("client_id"));
        assertEquals(zk, next.getStringExtra("zk"));
    }

    private static Intent enter(SearchGameActivity a, String text) {
        EditText et = (EditText) a.findViewById(R.id.etSearch);
        et.setText(text);
        shadowOf(a).setCurrentFocus(et); // the finger on the field
        // The key event goes to the focused field. The returned intent is null when the screen
        // starts nothing, and that null is how blank input is detected.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void hotGamesResultsAndHistory() throws Exception {
        SearchGameActivity a = open();
        GridView hot = (GridView) a.findViewById(R.id.gv);
        // The grid fills only after the backend answers, so the test polls instead of asserting at
        // once. The hidden history block shows that nothing is stored yet.
        Net.until(() -> hot.getCount() == 4);
        assertEquals(View.GONE, a.findViewById(R.id.ll_cache).getVisibility());
        // the most downloaded game first
        shadowOf(hot).performItemClick(0);
        detail(a, "2", "10");
        ((EditText) a.findViewById(R.id.etSearch)).setText("仙");
        ListView lv = (ListView) a.findViewById(R.id.lv);
        // Setting the text is enough to fill the result list, with no Enter needed; one game
        // matches 仙.
        Net.until(() -> lv.getCount() == 1);
        shadowOf(lv).performItemClick(0);
        detail(a, "1", "8.5");
        // a new launch shows both, the last opened first; a chip opens its game; clear empties
        a = open();
        ViewGroup chips = (ViewGroup) a.findViewById(R.id.mFlowLayout);
        assertEquals(2, chips.getChildCount());
        assertEquals("仙侠奇缘", ((TextView) chips.getChildAt(0)).getText().toString());
        chips.getChildAt(1).performClick();
        detail(a, "2", "10");
        a.findViewById(R.id.tv_clear).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ll_cache).getVisibility());
        // A fresh launch after clearing shows that the clear was stored and not just hidden.
        assertEquals(0, open().<ViewGroup>findViewById(R.id.mFlowLayout).getChildCount());
    }

    @Test
    public void enterOpensResultsOrWebPageAndIgnoresBlank() throws Exception {
        SearchGameActivity a = open();
        // Whitespace-only text starts nothing. The spaces around " 三国 " are trimmed before the
        // name extra is set, and the launch's type "normal" is passed on as search_type.
        assertNull(enter(a, "   "));
        Intent list = enter(a, " 三国 ");
        assertEquals(GameNumActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(4, list.getIntExtra("type", 0));
        assertEquals("三国", list.getStringExtra("name"));
        assertEquals("normal", list.getStringExtra("search_type"));
        // Text that is a URL opens a page with it as the url extra, not the result list.
        Intent web = enter(a, "http://web.example/event/1");
        assertEquals("http://web.example/event/1", web.getStringExtra("url"));
    }
}
