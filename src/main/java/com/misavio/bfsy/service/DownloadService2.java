/*
 * Downloads install packages in a background IntentService and reports their progress to the rest
 * of the app. Callers send intents through the static download, stop and update helpers, and
 * onHandleIntent reads the flag and the DownloadBean to start, stop or re-read a task. Running
 * tasks live in the static tasks map, keyed by download link, and each entry pairs the bean with
 * its HTTP handler. InnerDownloadListener changes the bean on every HTTP callback and posts it to
 * mHandler. That handler saves it through DatabaseHelper, broadcasts it on the "xmw.bfsy.download"
 * action, and drops the task from the map once it has succeeded.
 */
package com.misavio.bfsy.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.IntentService;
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
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DownloadService2
        extends IntentService {
    /**
     * 当apk已经下载完成就会返回这样的错误
     */
    public static String EXCEPTION_DOWNLOADED_COMPLETELY = "maybe the file has downloaded completely";


    public static final String TAG = "DownloadService";
    /**
     * Flags travel under KEY_FLAG. An intent without that extra reads as 0 and is therefore
     * handled as FLAG_NEW_TASK.
     */
    public static final int FLAG_NEW_TASK = 0;
    public static final int FLAG_STOP_TASK = 1;

    public static final int FLAG_UPDATE_TASK = -5;

    /**
     * These states are stored on DownloadBean. allNotRunning counts only START and LOADING as
     * running.
     */
    public static final int STATE_NORMAL = 0;//正常
    public static final int STATE_START = 1;//开始
    public static final int STATE_LOADING = 2;//正在下载
    public static final int STATE_STOP = 3;//停止
    public static final int STATE_SUCCESS = 4;//完成
    public static final int STATE_FAILED = 5;//失败

    /**
     * Intent附加数据的key
     */
    public static final String KEY_MODEL = "model";
    public static final String KEY_TAG = "tag";
    public static final String KEY_FLAG = "flag";


    /**
     * The map is static, so tasks outlive a single onHandleIntent call within the process. It is
     * keyed by the bean's untrimmed download link. Entries are added in addTask and removed only
     * when a SUCCESS bean passes through UpdateDownLoadState.
     */
    private static Map<String, ModelWrapper> tasks = Collections.synchronizedMap(new HashMap<String, ModelWrapper>());

    /**
     * Bound clients use this binder to reach the service instance and call stopTask or addTask
     * directly.
     */
    private Binder mBinder = new DownloadServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class DownloadServiceBinder
            extends Binder {
        public DownloadService2 getService() {
            return DownloadService2.this;
        }
    }

    public DownloadService2() {
        super("DownloadService");

    }

    private Downloader mDownloader = new Downloader();


    /**
     * Saves the bean, broadcasts it under KEY_MODEL and forgets the task once it has succeeded. It
     * runs on the main thread when called from mHandler, and on the worker thread for
     * FLAG_UPDATE_TASK.
     */
    public void UpdateDownLoadState(
            DownloadBean downloadb) {

        DatabaseHelper.saveOrUpdate(downloadb);
        Intent intent = new Intent("xmw.bfsy.download");
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_MODEL, downloadb);
        intent.putExtras(bundle);
        sendBroadcast(intent);
        L.e("发送广播：" + downloadb.getTitle());
        if (STATE_SUCCESS == downloadb.getState()) {
            tasks.remove(downloadb.getDownlink());
        }

    }


    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    DownloadBean downloadb = (DownloadBean) msg.getData().get(KEY_MODEL);
                    UpdateDownLoadState(downloadb);
                    break;
            }
        }
    };


    @Override
    protected void onHandleIntent(Intent intent) {

        // Defaults to 0 (FLAG_NEW_TASK) if reading the extra fails.
        int flag = 0;
        try {
            flag = intent.getIntExtra(KEY_FLAG, 0);
        } catch (Exception e) {
            L.e(e.toString());
        }

        DownloadBean bean = null;
        try {
            intent.getSerializableExtra(KEY_TAG);
            bean = (DownloadBean) intent.getSerializableExtra(KEY_MODEL);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        if (bean != null) {
            switch (flag) {
                case FLAG_NEW_TASK:
                    L.e("开始" + bean.getTitle() + "下载");
                    // Stops any handler still running for the same link, so an earlier download of
                    // it does not keep going next to the new one. addTask then replaces the map
                    // entry.
                    stopTask(bean.getDownlink());//防止存在之前下载的
                    addTask(bean);
                    break;
                case FLAG_STOP_TASK:
                    L.e("停止" + bean.getTitle() + "下载");
                    stopTask(bean.getDownlink());
                    break;
                case FLAG_UPDATE_TASK:
                    try {
                        // Looks up the stored copy by mgameid and rebroadcasts it. If no row
                        // matches or the query throws, nothing is sent.
                        DownloadBean b = App.getInstance().getDatabase()
                                .findFirst(Selector.from(DownloadBean.class).where("mgameid", "=", bean.getMgameid()));
                        if (b != null)
                            UpdateDownLoadState(b);

                    } catch (DbException e) {
                    }
                    break;
            }
        }
    }


    public static void download(Context activity,
                                DownloadBean bean) {
        download(activity, bean, null);
    }

    /**
     * Only queues an intent. The service later stops any existing task for the same link and then
     * starts a new one.
     */
    public static void download(Context activity,
                                DownloadBean bean, Serializable tag) {

        Bundle extras = new Bundle();
        extras.putInt(KEY_FLAG, FLAG_NEW_TASK);
        extras.putSerializable(KEY_MODEL, bean);
        extras.putSerializable(KEY_TAG, tag);
        Intent service = new Intent(activity, DownloadService2.class);
        service.putExtras(extras);
        activity.startService(service);
    }

    public static void stop(Context activity,
                            DownloadBean model) {
        stop(activity, model, null);
    }

    public static void stop(Context activity,
                            DownloadBean bean, Serializable tag) {
        Bundle extras = new Bundle();
        extras.putInt(KEY_FLAG, FLAG_STOP_TASK);
        extras.putSerializable(KEY_MODEL, bean);
        extras.putSerializable(KEY_TAG, tag);
        Intent service = new Intent(activity, DownloadService2.class);
        service.putExtras(extras);
        activity.startService(service);
    }

    public static void update(Activity activity,
                              DownloadBean model) {
        update(activity, model, null);
    }

    /**
     * Unlike download and stop, this returns quietly when the activity or the bean is null.
     */
    public static void update(Activity activity,
                              DownloadBean bean, Serializable tag) {
        if (activity == null) {
            return;
        }
        if (bean == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putInt(KEY_FLAG, FLAG_UPDATE_TASK);
        extras.putSerializable(KEY_MODEL, bean);
        extras.putSerializable(KEY_TAG, tag);
        Intent service = new Intent(activity, DownloadService2.class);
        service.putExtras(extras);
        activity.startService(service);
    }

    /**
     * 添加任务
     */
    public void addTask(DownloadBean model) {
        L.e("添加下载");

        String apkPath = apkPath(model.getTitle());
        // The request uses the trimmed link, but the map key is the untrimmed one, so stopTask
        // must get exactly the string the bean holds.
        HttpHandler<File> handler = mDownloader.download(model.getDownlink().trim(), apkPath,
                true, new InnerDownloadListener(model));
        ModelWrapper modelWrapper = new ModelWrapper();
        modelWrapper.handler = handler;
        modelWrapper.model = model;
        tasks.put(model.getDownlink(), modelWrapper);
        // The path is set after the request starts. The listener holds this same bean, and
        // onSuccess later overwrites the path with the real result file.
        model.setPath(apkPath);
    }

    /**
     * apk文件路径，始终位于apk目录之内
     */
    private static String apkPath(String title) {
        // Builds <apk dir>/<title>.apk and keeps it only if its canonical form stays under the apk
        // directory. Example: title "a/../../x" escapes the directory, so the fallback keeps only
        // the last name part and gives <apk dir>/x.apk. An IOException also returns the fallback.
        String dir = String.valueOf(App.getApkDirectory());
        String path = dir + File.separator + title + ".apk";
        String fallback = dir + File.separator + new File(title + ".apk").getName();
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            if (!target.startsWith(base + File.separator)) {
                return fallback;
            }
        } catch (IOException e) {
            return fallback;
        }
        return path;
    }


    /**
     * 停止相同下载链接的任务
     */
    public void stopTask(String downlink) {
        L.e("stoptask");
        // Only stops the HTTP handler. The entry stays in the map, and any state change arrives
        // through the listener callbacks.
        ModelWrapper remove = tasks.get(downlink);
        if (remove != null && remove.handler != null) {
            remove.handler.stop();
        }
    }

    /**
     * 下载所有任务
     */
    public static void downloadAll(Context context) {
        // Sends a fresh download intent for every tracked bean. Each one stops and then restarts
        // its link.
        if (!tasks.isEmpty()) {
            for (ModelWrapper modelWrapper : tasks.values()) {
                download(context, modelWrapper.model);
            }
        }
    }

    /**
     * 停止所有任务
     */
    public static void stopAll() {
        //如果当前有任务则停止所有任务
        if (!tasks.isEmpty()) {
            // Wrappers without a handler are skipped. Their beans keep their current state.
            for (ModelWrapper modelWrapper : tasks.values()) {
                if (modelWrapper.handler != null) {
                    modelWrapper.handler.stop();
                }
            }
        }
    }

    /**
     * 是否所有任务都不在运行(开始、加载中)
     *
     * @return true,表示不再有任务还在执行
     */
    public static boolean allNotRunning() {
        // An empty map returns true.
        for (ModelWrapper modelWrapper : tasks.values()) {
            if (modelWrapper.model != null) {
                int state = modelWrapper.model.getState();
                if (state == STATE_LOADING || state == STATE_START) {//只要有任务正在运行则返回false
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 提供一个包装模型
     */
    public static class ModelWrapper {
        /**
         * The bean is shared with the task's InnerDownloadListener, so its state here always
         * reflects the latest callback.
         */
        DownloadBean model;
        HttpHandler<File> handler;

        @Override
        public int hashCode() {
            // Hash and equality follow the wrapped bean. A wrapper with no bean is not equal to
            // any wrapper, including itself.
            return model == null ? super.hashCode() : model.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ModelWrapper) {
                ModelWrapper modelWrapper = (ModelWrapper) o;
                return model != null && modelWrapper.model != null && model.equals(modelWrapper.model);
            }
            return false;
        }
    }


    /**
     * One listener is created per task, holding the same bean as the map entry. Each callback
     * updates that bean first and then posts a what = 1 message to mHandler.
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
        public void onLoading(long total, long current, boolean isUp) {
            super.onLoading(total, current, isUp);
            // Progress is a fraction from 0 to 1. For example, 2,500,000 of 10,000,000 bytes gives
            // 0.25. Because this is float division, a total of 0 gives NaN or infinity instead of
            // throwing.
            model.setProgress(current / Float.valueOf(total));
            model.setState(STATE_LOADING);
            String s = Formatter.formatFileSize(App.getInstance(), total);
            model.setSize(s);
            // A new Message is built each time because a Message that has been sent cannot be sent
            // again.
            message = new Message();
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putSerializable(DownloadService2.KEY_MODEL, model);
            message.setData(bundle);

            mHandler.sendMessage(message);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            model.setState(STATE_SUCCESS);
            model.setPath(responseInfo.result.getPath());

            // The package name is read from the downloaded file before the install screen is
            // launched.
            model.setPackageName(T.getApplicationPackageName(DownloadService2.this, model.getPath()));

            T.install(getApplicationContext(), model.getPath());
            message = new Message();
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putSerializable(DownloadService2.KEY_MODEL, model);
            message.setData(bundle);
            mHandler.sendMessage(message);

            System.gc();
        }


        @Override
        public void onStopped() {
            super.onStopped();
            L.e("service:http连接stop");
            model.setState(STATE_STOP);
            message = new Message();
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putSerializable(DownloadService2.KEY_MODEL, model);
            message.setData(bundle);
            mHandler.sendMessage(message);

        }

        @Override
        public void onFailure(HttpException e, String s) {
            // When the downloader says the file is already complete and it exists and passes
            // T.checkApkIntegrity, the task becomes a success. If that file is broken, it is
            // deleted and a new download is queued. If the file is missing, the state stays
            // FAILED. Any other failure deletes the partial file. The path comes from apkPath with
            // the same title that addTask used.
            model.setState(STATE_FAILED);
            model.setMessage(s);
            String apkPath = apkPath(model.getTitle());
            if (EXCEPTION_DOWNLOADED_COMPLETELY.equals(s)) {
                File apkFile = new File(apkPath);
                //本地apk存在
                if (apkFile.exists()) {
                    if (T.checkApkIntegrity(DownloadService2.this, apkPath)) {
                        //进到这里说明apk包已下载完毕并完整可用
                        model.setState(STATE_SUCCESS);
                        model.setPath(apkPath);
                        model.setProgress(1.0f);
                        model.setPackageName(T.getApplicationPackageName(DownloadService2.this, model.getPath()));
                    } else {//本地apk不完整要删除任务重新下载
                        apkFile.delete();
                        // A new intent is queued for the same bean, while this callback still
                        // broadcasts FAILED below before that task starts.
                        download(DownloadService2.this, model);
                    }
                }
            } else {
                //删除本地apk，防止已下载不完整的安装包
                new File(apkPath).delete();
            }
            // The toast is shown only when the failure was not resolved as an already completed,
            // intact file.
            if (model.getState() != STATE_SUCCESS) {
                T.toast("下载出错,换个游戏再试试吧！");
            }

            message = new Message();
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putSerializable(DownloadService2.KEY_MODEL, model);
            message.setData(bundle);
            mHandler.sendMessage(message);

        }
    }


}
