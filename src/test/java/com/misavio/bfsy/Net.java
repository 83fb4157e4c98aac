/*
 * Static helpers shared by the app's tests. until and settle pump the Robolectric main looper
 * while real background threads finish. tap, pull, drag and scrollToEnd send user input to
 * buttons, lists and PullToRefreshBase views. main, tab and login set up MainActivity, its tab
 * fragments and a stored session. Most helpers idle the looper themselves, so callers can assert
 * right away.
 */
package com.misavio.bfsy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.ui.MainActivity;
import com.misavio.bfsy.utils.SPUtil;
import com.misavio.bfsy.view.pull.PullToRefreshBase;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Test support: waits for the app's background HTTP, and logs a stored user in as the login screen does. */
public class Net {

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds of 50 ms, about 10 s, checking right after each idle so a condition
        // that is already true costs no sleep.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // The last check asserts, so a timeout fails with "timed out" and not silently.
        assertTrue("timed out", condition.call());
    }

    /** Runs the main looper until no app request is on its way (no thread in WKHttp), so no answer outlives the test. */
    public static void settle() throws Exception {
        // Any live thread with a stack frame whose class name starts with WKHttp's name counts as
        // a request on its way. This also matches nested classes such as WKHttp$1.
        until(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith(WKHttp.class.getName()))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a button that T.isFastClick guards: a user's taps are more than half a second apart. */
    public static void tap(View button) throws InterruptedException {
        Thread.sleep(500);
        button.performClick();
    }

    /** A finger's pull on a pull-to-refresh view: down from its top (refresh) or up from its end (more). */
    public static void pull(PullToRefreshBase<?> view, boolean up) {
        View inner = view.getRefreshableView();
        // The list is moved to its first or last row, or the scroll view to its top or bottom, so
        // the pulling edge cannot scroll any further.
        if (inner instanceof ListView) {
            ((ListView) inner).setSelection(up ? ((ListView) inner).getCount() - 1 : 0);
        } else {
            ((ScrollView) inner).fullScroll(up ? View.FOCUS_DOWN : View.FOCUS_UP);
        }
        shadowOf(Looper.getMainLooper()).idle(); // laid out: the list knows whether it is at its end
        // A pull down moves 100, 120, 450, 450. The label reaches (450 - 100) / 2 = 175 px, which
        // meets the 60 dp threshold wherever the density is below about 2.9.
        drag(view, up ? 400 : 100, up ? 50 : 450);
    }

    /** A scroll of a list to its last row that comes to rest there (a list's "load more"). */
    public static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The listener is called directly with IDLE, the state PullToRefreshListView waits for
        // before reporting the last row.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A finger drag over a view, from one height to another (a pull, or a drag to a list's end). */
    public static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // The first move is 20 px in the drag's direction, then comes the full drag, then the
        // release at the same height. For example, from 100 to 450 gives 100, 120, 450, 450.
        float[] ys = {from, from + Math.signum(to - from) * 20, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // The events are 10 ms apart at x = 10, all sharing the DOWN time t.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 10, ys[i], 0));
        }
        // Idling runs what the release posted, such as a listener's refresh work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity as the splash starts it (its trade tab is static: a new screen makes a new one). */
    public static MainActivity main() {
        MainActivity.cFmt = null;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps one of MainActivity's four tabs and gives the view of the page it shows. */
    public static View tab(MainActivity main, int radio, Class<? extends Fragment> page) {
        main.findViewById(radio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Fragments of other tabs may also be listed, so only a visible instance of the requested
        // class counts.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError(page.getSimpleName() + " is not shown");
    }

    /** Logs in at the backend and keeps token and username where LoginActivity keeps them. */
    public static void login(String account, String password) throws Exception {
        // The call is synchronous and the whole body is read. A body without data.access_token
        // makes JSONObject throw.
        String body = new OkHttpClient().newCall(new Request.Builder()
                .url("http://api.example/api/users/login?account=" + account + "&password=" + password).build())
                .execute().body().string();
        SPUtil.putString("token", new JSONObject(body).getJSONObject("data").getString("access_token"));
        SPUtil.putString("username", account);
    }

    /** A finger pulling a pull-to-refresh view down (dy > 0) or up (dy < 0) by dy pixels and letting go. */
    public static void pull(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        // Integer division sets the first move. For dy = 400 the points are 300, 340, 700, 700;
        // for dy = -200 they are 300, 280, 100, 100.
        int[] ys = {300, 300 + dy / 10, 300 + dy, 300 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
            v.dispatchTouchEvent(e);
            // Each event is returned to the pool once it has been dispatched; drag does not
            // recycle its events.
            e.recycle();
        }
    }
}
