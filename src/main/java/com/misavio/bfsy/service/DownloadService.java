/*
 * Runs APK downloads as an Android service. Callers use the static download, stop and update
 * helpers, which pack a flag and a DownloadBean into an intent. onStartCommand dispatches on that
 * flag to addTask, stopTask or a database re-read. Each started download gets an
 * InnerDownloadListener whose callbacks change the bean's state and post it to mHandler, which
 * saves and broadcasts it through UpdateDownLoadState on the main thread. The static tasks map,
 * keyed by download URL, is shared by the instance methods and the static bulk helpers, and a
 * restart must stop the old task before adding the new one.
 */
package com.misavio.bfsy.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Formatter;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.misavio.bfsy.App;
import com.misavio.bfsy.bean.DownloadBean;
import com.misavio.bfsy.http.Downloader;
import com.misavio.bfsy.utils.DatabaseHelper;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.T;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadService extends Service {
    public static final String TAG = "DownloadService";

    public static final String KEY_FLAG = "flag";
    public static final String KEY_MODEL = "model";
    public static final String KEY_TAG = "tag";

    // 正常
    public static final int STATE_NORMAL = 0;

    // 开始
    public static final int STATE_START = 1;

    // 下载中
    public static final int STATE_LOADING = 2;

    // 暂停
    public static final int STATE_STOP = 3;

    // 完成
    public static final int STATE_SUCCESS = 4;

    // 失败
    public static final int STATE_FAILED = 5;

    // 开始
    public static final int FLAG_NEW_TASK = 0;
    // 停止
    public static final int FLAG_STOP_TASK = 1;
    /**
     * Sent by update; onStartCommand then reloads the stored record by mgameid and rebroadcasts
     * it, without touching any download.
     */
    public static final int FLAG_UPDATE_TASK = -5;

    /**
     * Local binder that gives same-process clients this instance through getService.
     */
    private Binder mBinder = new DownloadServiceBinder();

    private Downloader mDownloader = new Downloader();

    // key : downloadUrl
    private static Map<String, ModelWrapper> tasks = Collections.synchronizedMap(new HashMap<String, ModelWrapper>());

    // 停止运行中的任务时记下，以便再继续
    private static List<ModelWrapper> list = new ArrayList<>();

    /**
     * onFailure compares the failure message with this exact text to tell an already complete file
     * apart from other errors.
     */
    public static String EXCEPTION_DOWNLOADED_COMPLETELY = "maybe the file has downloaded completely";

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * Every state change ends here: the bean is saved, then sent as the "model" extra of an
     * "xmw.bfsy.download" broadcast, which DownLoadReceiver passes on. Once a successful task is
     * removed from tasks, later stop or bulk calls no longer touch it.
     */
    public void UpdateDownLoadState(DownloadBean model) {
        DatabaseHelper.saveOrUpdate(model);
        Intent intent = new Intent("xmw.bfsy.download");
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        intent.putExtras(bundle);
        sendBroadcast(intent);
        L.e("发送广播：" + model.getTitle() + "-" + model.getState());
        if (STATE_SUCCESS == model.getState()) {
            tasks.remove(model.getDownlink());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If intent is null the lookups below throw and the exceptions are swallowed, leaving flag
        // at FLAG_NEW_TASK and model null, so no case runs.
        int flag = 0;
        try {
            flag = intent.getIntExtra(KEY_FLAG, FLAG_NEW_TASK);
        } catch (Exception e) {
        }
        DownloadBean model = null;
        try {
            model = (DownloadBean) intent.getSerializableExtra(KEY_MODEL);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        if (model != null)
            switch (flag) {
                case FLAG_UPDATE_TASK:
                    DownloadBean item = null;
                    try {
                        // Only the passed bean's mgameid is used, and the broadcast carries the
                        // stored row; a missing row or a DbException is ignored without a
                        // broadcast.
                        item = App.getInstance().getDatabase().findFirst(Selector.from(DownloadBean.class).where("mgameid", "=", model.getMgameid()));
                        if (item != null) {
                            UpdateDownLoadState(item);
                        }
                    } catch (DbException e) {
                    }
                    break;
                case FLAG_NEW_TASK:
                    L.e("开始" + model.getTitle() + "下载");
                    // Stopping first halts any handler still running for this URL before addTask
                    // replaces its tasks entry, as addTask's note requires.
                    stopTask(model.getDownlink());
                    addTask(model);
                    break;

                case FLAG_STOP_TASK:
                    L.e("停止" + model.getTitle() + "下载");
                    stopTask(model.getDownlink());
                    // stopTask changes only the bean held in tasks, so the state is also set on
                    // the bean that came with the intent before it is saved.
                    model.setState(STATE_STOP);
                    // a download deleted from the manager stays deleted
                    if (DatabaseHelper.findById(DownloadBean.class, model.getId()) != null) UpdateDownLoadState(model);
                    break;


            }
        return super.onStartCommand(intent, flags, startId);
    }

    // ---------------------- 供外部调用 -----------------------

    public static void download(Context context, DownloadBean model) {
        Intent intent = new Intent(context, DownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FLAG, FLAG_NEW_TASK);
        bundle.putSerializable(KEY_MODEL, model);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    public static void stop(Context context, DownloadBean model) {
        Intent intent = new Intent(context, DownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FLAG, FLAG_STOP_TASK);
        bundle.putSerializable(KEY_MODEL, model);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * Returns quietly on a null activity or bean, whereas download and stop pass a null bean on
     * and onStartCommand then skips it.
     */
    public static void update(Activity context, DownloadBean model) {
        if (context == null) {
            return;
        }
        if (model == null) {
            return;
        }
        Intent intent = new Intent(context, DownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FLAG, FLAG_UPDATE_TASK);
        bundle.putSerializable(KEY_MODEL, model);
        intent.putExtras(bundle);
        context.startService(intent);
    }


    /**
     * 添加下载任务
     * <p/>
     * 如果要重复下载，请先停止下载({@link #stopTask(String)})
     *
     * @param model
     */
    public void addTask(DownloadBean model) {
        L.e("添加下载");
        // A null path means the title would place the file outside the apk directory, so the task
        // fails at once with a broadcast and no request is made.
        String apkPath = apkPathFor(model);
        if (apkPath == null) {
            model.setState(STATE_FAILED);
            UpdateDownLoadState(model);
            return;
        }
        HttpHandler<File> handler = mDownloader.download(model.getDownlink().trim(), apkPath, true, new InnerDownloadListener(model));
        ModelWrapper intervalWrapper = new ModelWrapper();
        intervalWrapper.handler = handler;
        intervalWrapper.model = model;

        // The key is the untrimmed link, which is what stopTask and UpdateDownLoadState look up,
        // while the request itself uses the trimmed link. put replaces any earlier wrapper for the
        // same URL.
        tasks.put(model.getDownlink(), intervalWrapper);
        // The path is set after the request starts; on success the listener writes it again from
        // the response.
        model.setPath(apkPath);

    }

    /**
     * Builds "<apk dir>/<title>.apk" and returns it only when its canonical form stays inside the
     * apk directory, otherwise null. Example: with directory /sdcard/apk, title Game gives
     * /sdcard/apk/Game.apk, whose canonical path starts with /sdcard/apk/, so it is returned;
     * title ../Game resolves to /sdcard/Game.apk and yields null. The appended separator keeps
     * /sdcard/apk2/x.apk from matching /sdcard/apk. An IOException during canonicalisation also
     * gives null.
     */
    private static String apkPathFor(DownloadBean model) {
        String dirPath = App.getApkDirectory() + File.separator;
        String apkPath = dirPath + model.getTitle() + ".apk";
        try {
            String base = new File(dirPath).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return new File(apkPath).getCanonicalPath().startsWith(base) ? apkPath : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The entry stays in tasks, and an unknown URL does nothing. The state is set before stop so
     * that allNotRunning reports it at once; the listener's onStopped later saves and broadcasts
     * the change.
     */
    public void stopTask(String downloadUrl) {
        L.e("stoptask");
        ModelWrapper intervalWrapper = tasks.get(downloadUrl);
        if (intervalWrapper != null && intervalWrapper.handler != null) {
            intervalWrapper.model.setState(STATE_STOP);
            intervalWrapper.handler.stop();
        }
    }

    /**
     * Re-sends FLAG_NEW_TASK for every remembered task, including stopped and failed ones;
     * completed tasks have already left the map.
     */
    public static void downloadAll(Context context) {
        if (!tasks.isEmpty()) {
            for (ModelWrapper intervalWrapper : tasks.values()) {
                download(context, intervalWrapper.model);
            }
        }
    }

    public static void stopAll() {
        if (!tasks.isEmpty()) {
            for (ModelWrapper intervalWrapper : tasks.values()) {
                if (intervalWrapper.handler != null) {
                    intervalWrapper.model.setState(STATE_STOP);
                    intervalWrapper.handler.stop();
                }
            }
        }
    }

    /**
     * Only tasks in STATE_START or STATE_LOADING are stopped and remembered, so tasks that were
     * already paused or failed are not resumed by startRuningAll.
     */
    public static void stopRuningAll() {
        list.clear();
        if (!tasks.isEmpty()) {
            for (ModelWrapper intervalWrapper : tasks.values()) {
                if (intervalWrapper.handler != null) {
                    if (intervalWrapper.model.getState() == STATE_LOADING || intervalWrapper.model.getState() == STATE_START) {
                        intervalWrapper.model.setState(STATE_STOP);
                        intervalWrapper.handler.stop();
                        list.add(intervalWrapper);
                    }
                }
            }
        }
    }

    /**
     * Nothing restarts when tasks is empty. The list keeps its entries until the next
     * stopRuningAll, so each call re-sends the same tasks.
     */
    public static void startRuningAll(Context context) {
        if (!tasks.isEmpty()) {
            if (list != null && list.size() > 0) {
                for (ModelWrapper intervalWrapper : list) {
                    download(context, intervalWrapper.model);
                }
            }
        }
    }

    /**
     * An empty map counts as all stopped, and wrappers with a null bean are skipped.
     */
    public static boolean allNotRunning() {
        for (ModelWrapper intervalWrapper : tasks.values()) {
            if (intervalWrapper.model != null) {
                if (intervalWrapper.model.getState() == STATE_LOADING || intervalWrapper.model.getState() == STATE_START)
                    return false;
            }
        }
        return true;
    }

    /**
     * One listener is created per addTask and holds the same bean instance as the tasks wrapper,
     * so the state set here is what the static helpers see. Callbacks never broadcast directly;
     * each posts a what=1 message so that UpdateDownLoadState runs on mHandler's thread.
     */
    private class InnerDownloadListener extends RequestCallBack<File> {
        private DownloadBean model;
        private Message message;

        public InnerDownloadListener(DownloadBean model) {
            this.model = model;
        }

        @Override
        public void onStart() {
            super.onStart();
            model.setState(STATE_START);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            super.onLoading(total, current, isUploading);
            // The fraction runs from 0 to 1; for example, 5242880 of 10485760 bytes gives 0.5.
            float progress = (float) current / total;
            String totalsize = Formatter.formatFileSize(App.getInstance(), total);
            String sizeTemp = model.getSize();
            L.e("onLoading sizeTemp:" + sizeTemp);
            L.e("onLoading totalsize:" + totalsize);
            if (sizeTemp != null) {
                // A stored size in MB that differs from the formatted total of this response is
                // treated as a changed file, for example a stored "12.00 MB" against "15.00 MB".
                // The partial file is deleted, the new size is stored and the download is issued
                // again, and the next run passes this check because the sizes then match. With no
                // partial file there is no restart and the task stays failed.
                if (sizeTemp.contains("MB") && !sizeTemp.equals(totalsize)) {
                    L.e("onLoading出错的情况");
                    model.setState(STATE_FAILED);
                    model.setMessage("网络出错");
                    String apkPath = apkPathFor(model);
                    if (apkPath != null) {
                        File apkFile = new File(apkPath);
                        if (apkFile.exists()) {
                            apkFile.delete();
                            model.setSize(totalsize);
                            download(DownloadService.this, model);
                        }
                    }
                    // The failed state is broadcast even when a restart was just requested; the
                    // restart's own callbacks overwrite it later.
                    message = new Message();
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(KEY_MODEL, model);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                } else {
                    model.setSize(totalsize);
                    model.setProgress(progress);
                    model.setState(STATE_LOADING);
                    message = new Message();
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(KEY_MODEL, model);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            } else {
                model.setSize(totalsize);
                model.setProgress(progress);
                model.setState(STATE_LOADING);
                message = new Message();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putSerializable(KEY_MODEL, model);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
            L.e("onLoading size:" + model.getSize());
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // The path comes from the response file. The package name is read from the apk so that
            // PackageReceiver can match it after installation. The install is started before the
            // success broadcast removes the task from tasks.
            model.setState(STATE_SUCCESS);
            model.setPath(responseInfo.result.getPath());
            model.setPackageName(T.getApplicationPackageName(DownloadService.this, model.getPath()));
            T.install(getApplicationContext(), model.getPath());
            message = new Message();
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_MODEL, model);
            message.setData(bundle);
            mHandler.sendMessage(message);
            System.gc();
        }

        @Override
        public void onStopped() {
            super.onStopped();
            L.e("service:http连接stop");
            // Reached after handler.stop() from stopTask or the bulk helpers; this is where the
            // stopped state is saved and broadcast.
            model.setState(STATE_STOP);
            message = new Message();
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_MODEL, model);
            message.setData(bundle);
            mHandler.sendMessage(message);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // There are three outcomes. With no valid path, no file is touched. When the message
            // says the file is already complete, an intact apk is reported as success without
            // starting an install, and a broken one is deleted and downloaded again. Any other
            // error deletes the partial file, so the next attempt starts from nothing. In every
            // case the bean's current state is broadcast.
            model.setState(STATE_FAILED);
            model.setMessage(msg);
            String apkPath = apkPathFor(model);
            if (apkPath == null) {
                // 路径无效，不处理本地文件
            } else if (EXCEPTION_DOWNLOADED_COMPLETELY.equals(msg)) {
                // If the file is absent, the state stays STATE_FAILED and nothing restarts.
                File apkFile = new File(apkPath);
                if (apkFile.exists()) {
                    // 安装包完整则认为下载完成，否则删除后重新下载
                    if (T.checkApkIntegrity(DownloadService.this, apkPath)) {
                        model.setState(STATE_SUCCESS);
                        model.setPath(apkPath);
                        model.setProgress(1f);
                        model.setPackageName(T.getApplicationPackageName(DownloadService.this, apkPath));
                    } else {
                        apkFile.delete();
                        download(DownloadService.this, model);
                    }
                }
            } else {
                new File(apkPath).delete();
            }
            message = new Message();
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_MODEL, model);
            message.setData(bundle);
            mHandler.sendMessage(message);
        }
    }

    /**
     * Created with the no-argument constructor while the service is being instantiated on the main
     * thread, so it is bound to the main looper, and UpdateDownLoadState runs there whatever
     * thread the download callbacks use.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                DownloadBean model = (DownloadBean) msg.getData().get(KEY_MODEL);
                UpdateDownLoadState(model);
            }
        }
    };

    /**
     * Pairs a running request with its bean. Equality and hash follow the bean, and a wrapper with
     * a null bean is never equal to anything, not even itself.
     */
    public static class ModelWrapper {
        HttpHandler<File> handler;
        DownloadBean model;

        @Override
        public boolean equals(Object o) {
            if (o instanceof ModelWrapper) {
                ModelWrapper interval = (ModelWrapper) o;
                if (model != null && interval.model != null) {

                    return model.equals(interval.model);
                }
            }

            return false;
        }

        @Override
        public int hashCode() {
            return model == null ? super.hashCode() : model.hashCode();
        }
    }

    /**
     * Returned by onBind; getService hands a bound client this service instance.
     */
    public class DownloadServiceBinder extends Binder {
        public DownloadService getService() {

            return DownloadService.this;
        }
    }
}
