/*
 * Drives BackMoneyActivity, the game list, against reset backend data. It covers typed search, the
 * letter and genre popups, the newest and most-downloaded sorts, a row's download button and the
 * download badge, the dialog for an installed game, and opening a game's detail. setUp opens the
 * activity and waits for the first page of four games, which every test relies on before it acts.
 * names reads the visible data rows, shows waits until they equal an expected string, and pick
 * clicks an item in the latest popup.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.bean.DownloadBean;
import com.misavio.bfsy.service.DownloadService;
import com.misavio.bfsy.utils.DatabaseHelper;
import com.misavio.bfsy.utils.DialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** 返利大厅: the game list with its search, letter and genre filters and sorts, downloads and the badge. */
@RunWith(RobolectricTestRunner.class)
public class BackMoneyActivityTest {

    private Application app;
    private BackMoneyActivity activity;
    private ListView plv;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots across tests, but each test has its own files folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = Robolectric.buildActivity(BackMoneyActivity.class, new Intent(app, BackMoneyActivity.class)).setup().get();
        plv = (ListView) activity.findViewById(R.id.plv);
        shows("仙侠奇缘 三国霸业 星际战舰 魔法学院"); // the first page comes by itself
    }

    private String names() throws Exception {
        StringBuilder s = new StringBuilder();
        // Footer rows are skipped. Each data row is a Map whose tv_name entry is the game name,
        // and names are joined by single spaces to match the strings passed to shows.
        for (int i = 0; i < plv.getAdapter().getCount() - plv.getFooterViewsCount(); i++) {
            s.append(((Map<?, ?>) plv.getItemAtPosition(i)).get("tv_name")).append(' ');
        }
        return s.toString().trim();
    }

    private void shows(String expected) throws Exception {
        // Compares the whole ordered list, so a single call checks both the filter and the sort
        // order.
        Net.until(() -> expected.equals(names()));
    }

    private void pick(int popupList, int pos) {
        // Only the most recent popup window is searched, so pick must follow the click that opened
        // the intended popup. The item click is sent with a null view.
        AdapterView<?> list = (AdapterView<?>) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(popupList);
        list.performItemClick(null, pos, pos);
    }

    @Test
    public void searchFiltersAndSorts() throws Exception {
        ((EditText) activity.findViewById(R.id.etSearch)).setText("三国");
        activity.findViewById(R.id.tv_search).performClick();
        shows("三国霸业");
        activity.findViewById(R.id.tv_letter).performClick();
        // The result no longer honours the 三国 search, so choosing a letter replaces the earlier
        // filter instead of narrowing it.
        pick(R.id.gv, 23); // X
        shows("仙侠奇缘 星际战舰");
        activity.findViewById(R.id.tv_type).performClick();
        Thread.sleep(500);
        // Likewise the genre replaces the letter filter, since 魔法学院 is not among the X games.
        pick(R.id.mlv, 1); // 卡牌
        shows("魔法学院");
        // Sorting by newest lists all four games again, so a sort also drops the genre filter.
        activity.findViewById(R.id.tv_new).performClick();
        shows("魔法学院 星际战舰 三国霸业 仙侠奇缘");
        activity.findViewById(R.id.tv_downloadcount).performClick();
        shows("三国霸业 仙侠奇缘 星际战舰 魔法学院");
    }

    @Test
    public void downloadGoesToTheServiceAndTheBadgeCountsIt() throws Exception {
        activity.findViewById(R.id.tv_downloadcount).performClick();
        shows("三国霸业 仙侠奇缘 星际战舰 魔法学院");
        // Child 0 is the first visible row, 三国霸业 under the download-count sort.
        TextView down = (TextView) plv.getChildAt(0).findViewById(R.id.tv_down);
        down.performClick();
        assertEquals("下载中", down.getText().toString());
        Intent start = shadowOf(app).getNextStartedService();
        DownloadBean game = (DownloadBean) start.getSerializableExtra(DownloadService.KEY_MODEL);
        assertEquals("三国霸业", game.getTitle());
        assertEquals(2, game.getMgameid());
        // Robolectric only records started services, so the recorded intent is passed to a service
        // built by hand. The wait then needs the backend's downtotal for game 2 to read 8801 and
        // the stored download with id 1 to reach STATE_SUCCESS.
        Robolectric.buildService(DownloadService.class).create().get().onStartCommand(start, 0, 1);
        Net.until(() -> Backend.field("games", "id", "2", "downtotal").equals("8801")
                && DatabaseHelper.findById(DownloadBean.class, 1) != null && DatabaseHelper.findById(DownloadBean.class, 1).getState() == DownloadBean.STATE_SUCCESS);
        // Advancing the main looper by one second lets delayed UI work run before the badge is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The badge is the second child of ll_right's parent. It should show 1 for the one stored
        // download.
        View badge = ((ViewGroup) activity.findViewById(R.id.ll_right).getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", ((TextView) badge).getText().toString());
        assertFalse(((TextView) plv.getChildAt(0).findViewById(R.id.tv_down)).isEnabled()); // a stored download: 下载中
    }

    @Test
    public void installedGameAsksBeforeDownloadingAgain() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.sanguo";
        // With this package installed, the download click shows a dialog instead of starting the
        // service at once.
        shadowOf(app.getPackageManager()).installPackage(installed);
        activity.findViewById(R.id.tv_downloadcount).performClick();
        shows("三国霸业 仙侠奇缘 星际战舰 魔法学院");
        plv.getChildAt(0).findViewById(R.id.tv_down).performClick();
        DialogHelper.getDialog().findViewById(R.id.dialog_btn1).performClick(); // 下次再说
        // Declining starts no service. The second click, confirmed with dialog_btn0, starts one
        // for the same game.
        assertNull(shadowOf(app).getNextStartedService());
        plv.getChildAt(0).findViewById(R.id.tv_down).performClick();
        DialogHelper.getDialog().findViewById(R.id.dialog_btn0).performClick(); // 去下载
        assertEquals("三国霸业", ((DownloadBean) shadowOf(app).getNextStartedService().getSerializableExtra(DownloadService.KEY_MODEL)).getTitle());
    }

    @Test
    public void rowOpensTheGame() throws Exception {
        activity.findViewById(R.id.tv_new).performClick();
        shows("魔法学院 星际战舰 三国霸业 仙侠奇缘");
        Thread.sleep(500);
        // Position 1 under the newest sort is 星际战舰, and the detail screen receives its client_id
        // 3.
        plv.performItemClick(plv.getChildAt(1), 1, 1);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(NewGameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("client_id"));
    }
}
