/*
 * Checks ChargeRecordActivity, the first-charge card record, logged in as player1. It covers
 * paging, what the use button does for a game that is not installed, already downloading or
 * installed, the icon opening the game's detail, and an error shown as the empty view. open builds
 * the activity and keeps its list in plv. rows counts data rows without the footer. The use
 * button's choice depends on the package manager and the stored downloads, so the second test
 * changes them between clicks in a fixed order.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.bean.DownloadBean;
import com.misavio.bfsy.service.DownloadService;
import com.misavio.bfsy.utils.DatabaseHelper;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 领取记录: the user's first-charge cards, and "use": open the game, offer its download, or send to the download manager. */
@RunWith(RobolectricTestRunner.class)
public class ChargeRecordActivityTest {

    private Application app;
    private ChargeRecordActivity activity;
    private ListView plv;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        Net.login("player1", "123456");
        app = RuntimeEnvironment.getApplication();
    }

    private void open() {
        activity = Robolectric.buildActivity(ChargeRecordActivity.class, new Intent(app, ChargeRecordActivity.class)).setup().get();
        plv = (ListView) activity.findViewById(R.id.plv);
    }

    /**
     * With the footer left out, 10 means one full page and 11 means one more card has loaded.
     */
    private int rows() {
        return plv.getAdapter().getCount() - plv.getFooterViewsCount();
    }

    @Test
    public void cardsPageByPageWithTheirValue() throws Exception {
        open(); // the first page comes by itself
        Net.until(() -> rows() == 10);
        View newest = plv.getChildAt(0);
        assertEquals("《星际战舰》首充", ((TextView) newest.findViewById(R.id.name)).getText().toString());
        assertEquals("6", ((TextView) newest.findViewById(R.id.tv_new_rmb)).getText().toString());
        plv.setSelection(9);
        Net.drag(plv, 300, 100);
        Net.until(() -> rows() == 11);
        // The footer is still there after the second page. Only the next load, which finds no more
        // cards, removes it.
        assertEquals(1, plv.getFooterViewsCount());
        plv.setSelection(10);
        Net.drag(plv, 300, 100); // no third page: the footer goes
        assertEquals(0, plv.getFooterViewsCount());
    }

    @Test
    public void useOpensOffersOrSendsToTheDownloadManager() throws Exception {
        open(); // the first page comes by itself
        Net.until(() -> rows() == 10);
        // 星际战舰 is not installed: the download is offered and goes to the service
        plv.getChildAt(0).findViewById(R.id.btn).performClick();
        // getDialog is checked for null first, because no dialog may exist yet right after the
        // click.
        Net.until(() -> DialogHelper.getDialog() != null && DialogHelper.getDialog().isShowing());
        DialogHelper.getDialog().findViewById(R.id.dialog_btn0).performClick(); // 去安装
        DownloadBean game = (DownloadBean) shadowOf(app).getNextStartedService().getSerializableExtra(DownloadService.KEY_MODEL);
        assertEquals("星际战舰", game.getTitle());
        assertEquals(3, game.getMgameid());
        // a download of it is stored: to the download manager
        DatabaseHelper.saveOrUpdate(game);
        plv.getChildAt(0).findViewById(R.id.btn).performClick();
        // peek leaves the started activity queued so the next line can take it.
        Net.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MyGameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请等待游戏下载完成！", ShadowToast.getTextOfLatestToast());
        // 三国霸业 is installed: it opens
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.sanguo";
        shadowOf(app.getPackageManager()).installPackage(installed);
        plv.getChildAt(1).findViewById(R.id.btn).performClick();
        Net.until(() -> "进入游戏即可充值！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void iconOpensTheGame() throws Exception {
        open(); // the first page comes by itself
        Net.until(() -> rows() == 10);
        // The icon in row 1, 三国霸业, opens the detail screen with client_id 2.
        plv.getChildAt(1).findViewById(R.id.iv).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(NewGameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("client_id"));
    }

    @Test
    public void serverErrorShowsTheEmptyView() throws Exception {
        // An unknown stored username makes the record request fail. The backend's message becomes
        // a toast, and the empty view shows its no-record text.
        SPUtil.putString("username", "ghost");
        open(); // the first page comes by itself
        Net.until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.null_layout).getVisibility());
        assertEquals("暂无首充记录!", ((TextView) activity.findViewById(R.id.null_text)).getText().toString());
    }
}
