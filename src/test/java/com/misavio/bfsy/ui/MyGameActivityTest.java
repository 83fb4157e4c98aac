/*
 * Robolectric tests of game downloads as player1: a game row's download button driving
 * DownloadService, the saved DownloadBean records, the install intent, and the downloading and
 * installed tabs of MyGameActivity. The test plays the system's part by feeding started service
 * intents into the one DownloadService kept in service. record therefore calls runServices on
 * every poll while it waits on the first saved record. Installed packages are created through the
 * package manager shadow, and tabs are found by fragment class.
 */
package com.misavio.bfsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misavio.bfsy.App;
import com.misavio.bfsy.Net;
import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.DownListAdapter;
import com.misavio.bfsy.backend.Backend;
import com.misavio.bfsy.bean.DownloadBean;
import com.misavio.bfsy.download.DownLoadUtil;
import com.misavio.bfsy.fmt.DownloadFragment;
import com.misavio.bfsy.fmt.GameFragment;
import com.misavio.bfsy.fmt.InstallFragment;
import com.misavio.bfsy.service.DownloadService;
import com.misavio.bfsy.utils.DatabaseHelper;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** Downloads: a game row's button, the download service, install, and the download manager's two tabs. */
@RunWith(RobolectricTestRunner.class)
public class MyGameActivityTest {

    private Application app;
    private DownloadService service;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Net.login("player1", "123456");
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots across tests, but each test has its own files folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Reflection reaches the private static field; clearing it makes the next URI lookup
        // resolve roots afresh.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Plays the system's part: hands each started service intent to the one running DownloadService. */
    private void runServices() {
        // Intents are handed over in the order they were started; the service is created on first
        // need and reused for the rest of the test, as the system keeps one instance.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) service = Robolectric.buildService(DownloadService.class).create().get();
            service.onStartCommand(i, 0, 1);
        }
    }

    private DownloadBean record(Check done) throws Exception {
        // Running services on each poll delivers intents started while waiting, such as those from
        // pause and continue taps.
        Net.until(() -> {
            runServices();
            return !DatabaseHelper.findAll(DownloadBean.class).isEmpty() && done.call(DatabaseHelper.findAll(DownloadBean.class).get(0));
        });
        return DatabaseHelper.findAll(DownloadBean.class).get(0);
    }

    interface Check {
        boolean call(DownloadBean b);
    }

    /** A tap on a game's download button (guarded by T.isFastClick). */
    private static void start(DownLoadUtil util, DownloadBean game) throws InterruptedException {
        // The 500 ms pause keeps two starts in one test from counting as a fast double tap.
        Thread.sleep(500);
        util.start(game, game.getTitle());
    }

    private static DownloadBean game(int id, String name, String file) {
        // The image and apk links are both named after the file key, so each game downloads its
        // own apk.
        return DownloadBean.create(name, "http://games.example/images/" + file + ".png", "120", "10",
                "http://games.example/files/" + file + ".apk", id);
    }

    /** A saved download as the service leaves it. */
    private DownloadBean saved(int state, String path) {
        // Progress 0.5 is what the manager later shows as 50%.
        DownloadBean b = game(2, "三国霸业", "sanguo");
        b.setState(state);
        b.setProgress(0.5f);
        b.setPath(path);
        b.setPackageName("com.example.sanguo");
        DatabaseHelper.saveOrUpdate(b);
        return b;
    }

    private MyGameActivity manager() {
        return Robolectric.buildActivity(MyGameActivity.class, new Intent(app, MyGameActivity.class)).setup().get();
    }

    private static <F> F tab(MyGameActivity a, Class<F> type) {
        for (Object f : a.getSupportFragmentManager().getFragments()) {
            // The first fragment of the given class is returned; if there is none, an
            // AssertionError naming the class is thrown.
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getName());
    }

    private static View group(GameFragment f, int id) {
        ExpandableListView list = f.getExpandableListView();
        // Group 0 is built fresh through the adapter, so its text reflects the records at this
        // moment; child works the same way for the delete row.
        return list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(id);
    }

    private static View child(GameFragment f, int id) {
        ExpandableListView list = f.getExpandableListView();
        return list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(id);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private void assertInstallIntent(String name) {
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is shared through the app's FileProvider under the apk root with the file name
        // URL-encoded, and the viewer gets read permission on that URI.
        assertEquals(Uri.parse("content://com.misavio.bfsy.fileprovider/apk/" + Uri.encode(name + ".apk")), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void gameRowDownloadsShowsProgressKeepsTheRecordAndInstalls() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // One row as the game list builds it: title, version code, and the DownloadBean under
        // model.
        List<Map<String, Object>> rows = New.list();
        Map<String, Object> row = New.map();
        row.put("title", "仙侠奇缘");
        row.put("versioncode", 1);
        row.put("model", game(1, "仙侠奇缘", "xianxia"));
        rows.add(row);
        final DownListAdapter adapter = new DownListAdapter(host, rows);
        final View view = adapter.getView(0, null, null);
        final List<String> shown = New.list();
        // Each broadcast re-binds the row view and logs the state, button text and progress, so
        // shown keeps the button's history.
        host.registerReceiver(new BroadcastReceiver() { // as the game list does
            @Override
            public void onReceive(Context c, Intent i) {
                new DownLoadUtil(host).onDownload((DownloadBean) i.getSerializableExtra("model"), rows, adapter);
                adapter.getView(0, view, null);
                shown.add(((DownloadBean) i.getSerializableExtra("model")).getState() + " "
                        + text(view.findViewById(R.id.btn_anzhuang)) + " " + ((ProgressBar) view.findViewById(R.id.pb)).getProgress());
            }
        }, new IntentFilter("xmw.bfsy.download"));
        Net.tap(view.findViewById(R.id.btn_anzhuang));

        DownloadBean done = record(b -> b.getState() == DownloadService.STATE_SUCCESS);
        // The last broadcast is the finished one: state 4, the button reads 可安装, and the bar is at
        // 100.
        assertEquals("4 可安装 100", shown.get(shown.size() - 1));
        File apk = new File(App.getApkDirectory(), "仙侠奇缘.apk");
        // The saved path is the title plus .apk under App.getApkDirectory().
        assertEquals(apk.getPath(), done.getPath());
        assertEquals("com.example.xianxia", done.getPackageName()); // read from the downloaded package
        // On success the service starts the install itself, without a tap.
        assertInstallIntent("仙侠奇缘");

        MyGameActivity manager = manager(); // as Settings and the recharge screens start it
        assertEquals("下载管理", text(manager.findViewById(R.id.v_title)));
        assertEquals("正在下载", text(manager.getTab().getChildAt(0)));
        assertEquals("已经安装", text(manager.getTab().getChildAt(1)));
        GameFragment downloads = tab(manager, DownloadFragment.class);
        assertEquals("仙侠奇缘", text(group(downloads, R.id.tv_name)));
        assertEquals("100%", text(group(downloads, R.id.tv_progress)));
        View button = group(downloads, R.id.v_download);
        assertEquals("安装", text(button));
        // 安装 in the manager starts the same install intent again.
        button.performClick();
        assertInstallIntent("仙侠奇缘");
    }

    @Test
    public void missingFileFailsAndRedownloadsFromTheManager() throws Exception {
        // No apk exists for this game, so the download ends failed, leaves no file and starts no
        // install.
        start(new DownLoadUtil(Robolectric.buildActivity(Activity.class).setup().get()), game(9, "无此游戏", "none"));
        DownloadBean failed = record(b -> b.getState() == DownloadService.STATE_FAILED);
        assertFalse(new File(App.getApkDirectory(), "无此游戏.apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());

        GameFragment downloads = tab(manager(), DownloadFragment.class);
        View button = group(downloads, R.id.v_download);
        assertEquals("重下", text(button));
        button.performClick();
        // 重下 starts the service again as a new task with the same download link.
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.FLAG_NEW_TASK, again.getIntExtra(DownloadService.KEY_FLAG, -1));
        assertEquals(failed.getDownlink(), ((DownloadBean) again.getSerializableExtra(DownloadService.KEY_MODEL)).getDownlink());
    }

    @Test
    public void pauseContinueAndDelete() throws Exception {
        // The record is saved in the loading state with no path yet, as if a download were
        // running.
        saved(DownloadService.STATE_LOADING, null);
        MyGameActivity manager = manager();
        GameFragment downloads = tab(manager, DownloadFragment.class);
        // Deletion is refused while the task is running.
        child(downloads, R.id.tv_delete).performClick();
        assertEquals("请先暂停任务后再进行删除操作!", ShadowToast.getTextOfLatestToast());

        assertEquals("暂停", text(group(downloads, R.id.v_download)));
        // 暂停 sends a stop to the service; record waits for STATE_STOP, and the saved progress of
        // 0.5 is kept.
        group(downloads, R.id.v_download).performClick();
        record(b -> b.getState() == DownloadService.STATE_STOP);
        assertEquals("继续", text(group(downloads, R.id.v_download)));
        assertEquals("50%", text(group(downloads, R.id.tv_progress)));

        // 继续 resumes the task and runs it to completion.
        group(downloads, R.id.v_download).performClick();
        DownloadBean done = record(b -> b.getState() == DownloadService.STATE_SUCCESS);
        assertEquals("安装", text(group(downloads, R.id.v_download)));
        // The install intent started on success is taken off the queue so later checks do not see
        // it.
        shadowOf(app).getNextStartedActivity();

        child(downloads, R.id.tv_delete).performClick();
        // dialog_btn0 confirms the delete; runServices then delivers any service intent the
        // confirmation started.
        DialogHelper.getDialog().findViewById(R.id.dialog_btn0).performClick();
        runServices();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(done.getPath()).exists());
        assertTrue(DatabaseHelper.findAll(DownloadBean.class).isEmpty());
        assertEquals(View.VISIBLE, downloads.getView().findViewById(R.id.null_layout).getVisibility());
    }

    @Test
    public void deletingATaskThatHasNoFileYetDropsItsRecord() throws Exception {
        // An empty path marks a task with no file yet; deleting it must still drop the record and
        // close the dialog.
        saved(DownloadService.STATE_STOP, "");
        GameFragment downloads = tab(manager(), DownloadFragment.class);
        child(downloads, R.id.tv_delete).performClick();
        DialogHelper.getDialog().findViewById(R.id.dialog_btn0).performClick();
        runServices();
        assertTrue(DatabaseHelper.findAll(DownloadBean.class).isEmpty());
        assertFalse(DialogHelper.getDialog().isShowing());
        assertEquals(View.VISIBLE, downloads.getView().findViewById(R.id.null_layout).getVisibility());
    }

    private Intent added(String pkg) {
        // The broadcast the system sends when a package is installed, carrying the package name in
        // a package: URI.
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
    }

    @Test
    public void installedGameMarksItsRecordAndDeletesThePackageWhenSet() throws Exception {
        start(new DownLoadUtil(Robolectric.buildActivity(Activity.class).setup().get()), game(2, "三国霸业", "sanguo"));
        DownloadBean done = record(b -> b.getState() == DownloadService.STATE_SUCCESS);
        File apk = new File(done.getPath());
        assertInstallIntent("三国霸业");
        GameFragment downloads = tab(manager(), DownloadFragment.class);
        assertEquals("安装", text(group(downloads, R.id.v_download)));

        // the system installs it and tells of the package inside; the setting is off (its default): the file stays
        app.sendBroadcast(added(done.getPackageName()));
        // The record's state moves to 6 while the APK is kept, because deletePackage is unset.
        Net.until(() -> DatabaseHelper.findAll(DownloadBean.class).get(0).getState() == 6);
        assertTrue(apk.exists());

        // With deletePackage on, the same broadcast removes both the record and the file, and the
        // downloads tab shows no groups.
        SPUtil.putBoolean("deletePackage", true);
        app.sendBroadcast(added(done.getPackageName()));
        Net.until(() -> DatabaseHelper.findAll(DownloadBean.class).isEmpty());
        assertFalse(apk.exists());
        assertEquals(0, downloads.getExpandableListView().getExpandableListAdapter().getGroupCount());
    }

    private void install(String pkg, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // A temp file gives the package a source path, and a main activity with a launcher filter
        // makes the package launchable.
        File file = File.createTempFile(pkg, ".apk");
        info.applicationInfo.publicSourceDir = file.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void installedTabListsThePlatformsGamesWithOpenAndUninstall() throws Exception {
        install("com.example.xianxia.xmw", "仙侠奇缘");
        install("com.example.magic.yxq", "魔法学院");
        // This third package must not be listed, so the tab ends up with two groups.
        install("com.example.other", "别的应用");
        InstallFragment installed = tab(manager(), InstallFragment.class);
        Net.until(() -> installed.groupData.size() == 2);
        // The order of the two groups is not fixed, so the index of 仙侠奇缘 is found from its title.
        int xianxia = "仙侠奇缘".equals(installed.groupData.get(0).get("Title")) ? 0 : 1;
        assertEquals("魔法学院", installed.groupData.get(1 - xianxia).get("Title"));
        assertEquals("版本1.0", installed.groupData.get(xianxia).get("Version"));

        ExpandableListView list = installed.getExpandableListView();
        View row = list.getExpandableListAdapter().getChildView(xianxia, 0, true, null, list);
        // The child row's start button launches the package's launcher activity; uninstall hands
        // the package to the system with ACTION_DELETE.
        row.findViewById(R.id.tv_start).performClick();
        assertEquals(new ComponentName("com.example.xianxia.xmw", "com.example.xianxia.xmw.Main"),
                shadowOf(app).getNextStartedActivity().getComponent());
        row.findViewById(R.id.tv_uninstall).performClick();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.xianxia.xmw", uninstall.getDataString());
    }

    @Test
    public void onlyOnWifiAsksBeforeDownloadingOnOtherNetworks() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // With is_only_wifi set on a mobile network, start asks first instead of starting the
        // service.
        SPUtil.putBoolean("is_only_wifi", true);
        DownLoadUtil util = new DownLoadUtil(Robolectric.buildActivity(Activity.class).setup().get());
        start(util, game(1, "仙侠奇缘", "xianxia"));
        DialogHelper.getDialog().findViewById(R.id.dialog_btn1).performClick(); // 下次再说
        // 下次再说 declines, so no service is started.
        assertNull(shadowOf(app).getNextStartedService());

        // A second start, 500 ms later, asks again; this time 继续下载 goes ahead.
        start(util, game(1, "仙侠奇缘", "xianxia"));
        DialogHelper.getDialog().findViewById(R.id.dialog_btn0).performClick(); // 继续下载
        assertEquals("仙侠奇缘", ((DownloadBean) shadowOf(app).getNextStartedService()
                .getSerializableExtra(DownloadService.KEY_MODEL)).getTitle());
    }
}
