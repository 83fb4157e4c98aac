/*
 * Robolectric tests that run FloatingWindowService with the show operation against the test
 * Backend. Before each test a game session is written to the XmwTimeData singleton. The package on
 * top is faked through the shadow ActivityManager, and the windows the service adds are read back
 * from the shadow WindowManager. One test follows the button's panel into AccountActivity and
 * checks the backend counted exactly one device report. The other checks that the service adds
 * nothing while another package is on top.
 */
package com.calribex.calribex;

import static android.os.Looper.getMainLooper;
import static com.calribex.calribex.PayActivityTest.await;
import static com.calribex.calribex.PayActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calribex.app.lib.R;
import com.calribex.data.XmwTimeData;
import com.calribex.webview.AccountActivity;
import com.misavio.bfsy.backend.Backend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The SDK's floating button as a game starts it: session on XmwTimeData, then the service with the show operation. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The account page address expected to reach AccountActivity; it carries the token that game()
     * sets.
     */
    private static final String HOME = "https://m.sdkportal.example/sdk/v1/users/androidhome?access_token=token-panda1";

    @BeforeClass
    public static void startBackend() {
        // The backend is started once per class, and reset before each test so state from one test
        // does not leak into the next.
        Backend.start();
    }

    @Before
    public void game() {
        Backend.reset();
        // The singleton outlives each test, so every field the service reads is written here
        // again.
        XmwTimeData s = XmwTimeData.getInstance();
        s.PackageName = "com.example.game";
        s.account = "panda1";
        s.access_token = "token-panda1";
        s.OAppId = "1001";
        s.ahost = null; // set at sign-in
    }

    /** The app on top, as the activity manager reports it. */
    private void onTop(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".MainActivity");
        // setTasks replaces the whole task list, so the one task given here is the top one.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private List<View> windows() {
        // Lists every view added to the window manager, that is, the windows the service has
        // opened.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The window that holds the floating button, or null. */
    private View button() {
        for (View w : windows()) {
            if (w.findViewById(R.id.xm_btn) != null) {
                return w;
            }
        }
        return null;
    }

    private void start() {
        // create and startCommand with start id 1 drive the service's onCreate and onStartCommand.
        // Idling the main looper afterwards runs whatever they posted.
        Robolectric.buildService(FloatingWindowService.class,
                new Intent().putExtra(FloatingWindowService.OPERATION, FloatingWindowService.OPERATION_SHOW)).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void buttonShowsOverTheGameAndItsPanelOpensTheAccountPage() throws Exception {
        onTop("com.example.game");
        start();
        XmwTimeData.getInstance().ahost = "http://api.paysvc.example/v1"; // the game signs in
        FloatingWindowService.islogin = true;
        // Advances the paused looper clock by a second so the service's delayed work runs after
        // the sign-in values are in place.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View button = button();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(2, windows().size()); // the button and its drop target

        View xm = button.findViewById(R.id.xm_btn);
        // A DOWN and an UP at the same point with no move in between are delivered as a tap on the
        // button.
        xm.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        xm.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.VISIBLE, button.findViewById(R.id.xmw_xmt_msg).getVisibility());
        button.findViewById(R.id.xmw_xmt_title1).performClick();

        // Takes the intent the panel's click started, and checks its title and URL extras before
        // building the activity from it.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("账号", web.getStringExtra("title"));
        assertEquals(HOME, web.getStringExtra("titleurl"));
        // setup drives the activity through create, start and resume, which loads the URL into its
        // WebView.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, web).setup().get();
        WebView page = (WebView) ((ViewGroup) account.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(HOME, shadowOf(page).getLastLoadedUrl());

        // the device report after the login, once however long the button polls
        await(() -> page(HOME).contains("上报"));
        // A further five seconds of looper time must not add a second report.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(page(HOME).contains("上报1次"));
    }

    @Test
    public void buttonWaitsWhileAnotherAppIsOnTop() {
        onTop("com.other.app");
        start();
        assertTrue(windows().isEmpty());

        // Switching the top package later shows the service checks again rather than giving up
        // after the first start.
        onTop("com.example.game"); // the next polls build the button, then show it
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, button().getVisibility());
    }
}
