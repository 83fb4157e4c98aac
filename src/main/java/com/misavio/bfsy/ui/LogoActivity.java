/*
 * Splash screen that, once storage permission is available, records the screen size, reports a
 * device activation, fetches a start-screen ad picture and checks for an app update, then counts
 * down before opening MainActivity. onCreate and both permission callbacks lead into initBFReal,
 * and each calls it only after confirming storage permission. While that permission is missing,
 * the user is sent to the system settings page until it is granted or the app exits. The ad
 * picture is cached as a JPEG named after the banner title under App.PICTURE_PATH. The countdown
 * is driven by a Timer whose ticks pass through the handler, and it is started only when the
 * update check reports no update.
 */
package com.misavio.bfsy.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.misavio.bfsy.App;
import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.BFBanner;
import com.misavio.bfsy.callback.SimpleCallback;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.http.asynchttp.AsyncHttpConnection;
import com.misavio.bfsy.http.asynchttp.StringResponseHandler;
import com.misavio.bfsy.http.asynchttp.support.ParamsWrapper;
import com.misavio.bfsy.utils.DeviceUtil;
import com.misavio.bfsy.utils.Jump;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SPUtil;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.UpdateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LogoActivity extends BaseActivity
        implements View.OnClickListener {

    public String UMENG_CHANNEL = null;
    //倒计时广告页
    private TextView tv_time;
    private BFBanner banner;
    private Timer timer;
    private TimerTask task;
    private long aTime = 0;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private ImageView iv_adv;
    private float persent;
    private String adv_url;
    /**
     * Starting value of count, in seconds shown on the skip label.
     */
    public static final int MAX_TIME = 5;
    private int count = MAX_TIME;
    /**
     * Handles countdown ticks. arg1 holds the value of count before the tick decremented it, so
     * the label shows the new count, and a tick carrying 0 opens MainActivity. With count at 5,
     * the ticks at 1 to 5 seconds show 4, 3, 2, 1 and 0, and the tick at 6 seconds navigates.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (msg.arg1 == 0) {
                    stopLoop();
                    startActivity(new Intent(LogoActivity.this, MainActivity.class));
                    finish();
                } else {
                    tv_time.setText("跳过  " + count);
                }
            }
        }
    };
    private UpdateUtil updateUtil;
    public Activity instance;
    /**
     * Endpoint that sendAvtive posts the activation to.
     */
    public String activite_url = "http://api.gamebox.example/v2/devices/active";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_logo);
        instance = this;
        // Storage permission gates everything: without it no views are bound and no requests are
        // made. The dialog builder is created only on this branch, and goSetting relies on it.
        if (DeviceUtil.getInstance().selfPermissionGranted(LogoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            initBFReal();
        } else {
            builder = new AlertDialog.Builder(this, 5);
            ActivityCompat.requestPermissions(this, NEED_PERMISSIONS, INIT_PER_REQUEST_CODE);
        }
    }

    /**
     * Called only once storage permission is present, from onCreate or from either permission
     * callback. getScreenSize runs first so that persent is set, and setImageLoaderOption runs
     * before getBeginBanner so that options exists when the cached ad is displayed.
     */
    public void initBFReal() {
        getScreenSize();
        aTime = System.currentTimeMillis();
        iv_adv = (ImageView) findViewById(R.id.iv_adv);
        tv_time = (TextView) findViewById(R.id.tv_time);
        // Tapping the countdown label skips the wait. The timer is stopped first so that no later
        // tick also starts MainActivity.
        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLoop();
                startActivity(new Intent(LogoActivity.this, MainActivity.class));
                finish();
            }
        });
        iv_adv.setOnClickListener(this);
        App.getInstance();
        sendAvtive(App.client_id, T.getimei(instance), App.getInstance().getAgent());
        setImageLoaderOption();
        getBeginBanner();
        CheckUpdate();
    }

    /**
     * Stores the display size in App and derives persent as width over height, e.g. 1080 / 1920 =
     * 0.5625.
     */
    public void getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
        App.screenWidth_px = dm.widthPixels;
        App.screenHeigh_px = dm.heightPixels;
        persent = (float) App.screenWidth_px / (float) App.screenHeigh_px;
        System.out.print("当前设备屏幕宽度:" + App.screenWidth_px);
        System.out.print("当前设备屏幕高度:" + App.screenHeigh_px);
    }

    /**********************************权限 start*********************************/
    private static final String[] NEED_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };
    AlertDialog.Builder builder;

    public final int INIT_PER_REQUEST_CODE = 19619;
    public final int INIT_IMEI_CODE = 19618;
    public int initReadIMEICount = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty grantResults are ignored, which leaves the screen waiting. initReadIMEICount adds
        // up denied entries across callbacks and is reset only when a return from settings finds
        // storage granted.
        if (requestCode == INIT_PER_REQUEST_CODE && grantResults.length > 0) {
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    initReadIMEICount++;
                }
            }
            // Only storage is required to proceed; a denied phone-state permission on its own
            // still lets initialization run.
            if (DeviceUtil.getInstance().selfPermissionGranted(LogoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                initBFReal();
            } else {
                if (initReadIMEICount > 0) {
                    goSetting("存储权限申请", "没有会影响到游戏运行，请在设置权限中给予文件存储权限", INIT_IMEI_CODE);
                }
            }
        }
    }

    /**
     * Shows a non-cancelable dialog with two choices: open the app details settings page for
     * result with code, so that onActivityResult can recheck, or exit the process. It does nothing
     * when builder is null, which is the case when storage was already granted at onCreate. The
     * same builder is reconfigured on each call.
     */
    public void goSetting(String msgTitile, String msgContent, final int code) {
        if (builder != null) {
            builder.setTitle(msgTitile);
            builder.setMessage(msgContent);
            builder.setCancelable(false);
            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    // If starting the settings page throws, the exception is printed and the
                    // dialog is not dismissed.
                    try {
                        startActivityForResult(intent, code);
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNeutralButton("退出游戏", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    System.exit(0);

                }
            });
            builder.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings page rechecks storage. While it is still missing the dialog
        // is shown again, so the user cannot proceed without granting it.
        if (requestCode == INIT_IMEI_CODE) {
            if (DeviceUtil.getInstance().selfPermissionGranted(LogoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                initReadIMEICount = 0;
                initBFReal();
            } else {
                goSetting("权限申请", "没有会影响到游戏运行，请在设置权限中给予存储权限",
                        INIT_IMEI_CODE);
            }
        }
    }
    /**********************************权限 end*********************************/


    /**************************版本更新***************************/
    private void CheckUpdate() {
        // The callback receives a Boolean. When it is true the update prompt is shown and the
        // countdown is not started here; when it is false the countdown starts.
        final UpdateUtil updateUtil = new UpdateUtil();
        updateUtil.checkVersion(instance, new SimpleCallback() {
            @Override
            public void onCall(Object o) {
                if ((boolean) o) {
                    updateUtil.Tip();
                } else {
                    startTime();
                }
            }
        }, false);
    }


    /**********************************倒计时逻辑   start*********************************/
    private void startTime() {
        // Shows the label with the current count and replaces any running timer through stopLoop,
        // so at most one timer ticks. The task fires every 1000 ms after a 1000 ms delay on the
        // Timer thread and hops to the UI thread, so count only changes on the UI thread.
        tv_time.setVisibility(View.VISIBLE);
        tv_time.setText("跳过  " + count);
        stopLoop();
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        msg.what = 0;
                        // Post-decrement: the message carries the old value, while count already
                        // holds the new value that the handler displays.
                        msg.arg1 = count--;
                        handler.sendMessage(msg);
                    }
                });
            }
        };
        timer = new Timer();
        timer.schedule(task, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer and clearing queued messages keeps a pending tick from starting
        // MainActivity after this activity is destroyed.
        stopLoop();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Can be called repeatedly, or before any timer exists; it cancels the timer if there is one
     * and clears both fields.
     */
    private void stopLoop() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        timer = null;
        task = null;
    }

    /**************************跳转***************************/
    @Override
    public void onClick(View v) {
        // Acts on the first banner entry only. An h5 type with a non-empty jump URL passes that
        // URL and the entry's title to Jump.web. A game type opens NewGameDetailActivity with the
        // entry's jump URL as the client_id extra. Other types and a missing banner do nothing.
        if (v.getId() == R.id.iv_adv) {
            if (banner != null && banner.getData() != null) {
                if ("h5".equals(banner.getData().get(0).getJump_type())) {
                    if (banner != null && !TextUtils.isEmpty(banner.getData().get(0).getJump_url()) && !TextUtils.isEmpty(banner.getData().get(0).getJump_type())) {
                        if (banner.getData().get(0).getJump_type().equals("h5")) {
                            Jump.web(this, banner.getData().get(0).getJump_url(), banner.getData().get(0).getTitle());
                        }
                    }
                } else if ("game".equals(banner.getData().get(0).getJump_type())) {
                    Intent intent = new Intent();
                    intent.putExtra("client_id", banner.getData().get(0).getJump_url());
                    intent.putExtra("zk", "0");
                    intent.setClass(this, NewGameDetailActivity.class);
                    startActivity(intent);
                }
            }
        }
    }


    /******************************* 缓存载入***********************************************/
    private void getBeginBanner() {
        // Requests the start-screen banner with type 1. The response is used only when its first
        // entry has both a picture URL and a title; the title becomes the cache file name and is
        // stored under adv_pic_id.
        String url = "http://home.gamebox.example/api/screen";
        new WKHttp().get(url).addParams("type", 1).ok(new ZWKCallback() {
            @Override
            public void onSuccess(String result, int code, String desc) {
                banner = New.parse(result, BFBanner.class);
                if (banner == null || banner.getData() == null || banner.getData().get(0) == null || TextUtils.isEmpty(banner.getData().get(0).getTitle_pic()) || TextUtils.isEmpty(banner.getData().get(0).getTitle())) {
                    return;
                }
                File photo = pictureFile(banner.getData().get(0).getTitle());
                // pictureFile returns null for a title that would resolve outside the picture
                // folder, and then nothing is shown or downloaded.
                if (photo == null) {
                    return;
                }
                SPUtil.putString("adv_pic_id", banner.getData().get(0).getTitle());
                adv_url = banner.getData().get(0).getTitle_pic();
                boolean isFileExist = photo.exists();
                // A cached file is displayed from local storage. Otherwise the picture is only
                // downloaded here, and it is displayed on a later launch once the file exists.
                if (isFileExist) {
                    ImageLoader.getInstance().displayImage("file://" + App.PICTURE_PATH + "/" + banner.getData().get(0).getTitle() + ".jpg", iv_adv, options, animateFirstListener);
                } else {
                    downAsynFile(adv_url, banner.getData().get(0).getTitle());
                }
            }

            @Override
            public void onFail(String result, String errorMsg) {

            }
        });

    }


    /******************************* imgLoad start ***********************************************/
    private void setImageLoaderOption() {
        // Memory and disk caching; these options must be built before any displayImage call that
        // uses them.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading in the process. The
     * list is static and synchronized, so it is shared by every listener instance and survives
     * recreation of this screen.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /******************************* 下载图片 ******************************************************/
    private void downAsynFile(final String fileUrl, final String fileName) {
        // Downloads fileUrl into the cache file for fileName. The name of the last queued picture
        // is kept under adv_name; when it differs from fileName, that older file is deleted first,
        // so only the newest ad picture stays cached.
        final File target = pictureFile(fileName);
        if (target == null) {
            return;
        }
        //判断是否为空
        String agu = SPUtil.getString("adv_name", "");
        if (!TextUtils.isEmpty(agu)) {
            if (!fileName.equals(agu)) {
                File backfile = pictureFile(agu);
                if (backfile != null && backfile.exists()) {
                    backfile.delete();
                }
            }
        }
        OkHttpClient client = new OkHttpClient();
        Request resoust = new Request.Builder().url(fileUrl).build();
        Call call = client.newCall(resoust);
        // The response body is copied to the target file on OkHttp's callback thread in 2048-byte
        // chunks. A failed request is ignored, and write errors are only logged.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream ins;
                ins = response.body().byteStream();
                try {
                    FileOutputStream os = new FileOutputStream(target);
                    byte[] buffer = new byte[2048];// 缓冲区
                    int len;
                    while ((len = ins.read(buffer)) != -1) {
                        // 输出图片流
                        os.write(buffer, 0, len);
                    }
                    os.flush();
                } catch (Exception e) {
                    Log.i("e", e.toString());
                    e.printStackTrace();
                }
            }
        });
        File photo = new File(App.PICTURE_PATH + "/" + fileName + ".jpg");
        boolean isFileExist = photo.exists();
        if (isFileExist) {
            Bitmap bsourceBitmap = BitmapFactory.decodeFile(App.PICTURE_PATH + "/" + fileName + ".jpg");
            Bitmap bBitmap = Bitmap.createBitmap(bsourceBitmap, 0, 0, bsourceBitmap.getWidth(), (int) (bsourceBitmap.getWidth() * persent));
        }
        // The name is recorded as soon as the download is queued, so a later download with a
        // different name deletes this file.
        SPUtil.putString("adv_name", fileName);
    }

    /**
     * Maps a name to base/name.jpg under App.PICTURE_PATH and returns the file only if its
     * canonical path lies inside that folder. The base gets a trailing separator so that a sibling
     * folder sharing its prefix does not match. Example: name a gives base/a.jpg and is returned,
     * while name ../b resolves outside and yields null, as does any IOException.
     */
    private static File pictureFile(String name) {
        File file = new File(App.PICTURE_PATH + "/" + name + ".jpg");
        try {
            String basePath = new File(App.PICTURE_PATH + "/").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /******************************* 户统计 start ***********************************************/

    public void sendAvtive(String client_id, String imei, String agent_id) {
        // Posts client_id, imei and agent_id to activite_url through AsyncHttpConnection. The
        // response is only printed, with a success line for HTTP 200, and nothing else here
        // depends on it.
        System.out.println("发送统计！");
        AsyncHttpConnection connection = AsyncHttpConnection.getInstance();
        ParamsWrapper wrapper = new ParamsWrapper();
        wrapper.put("client_id", client_id);
        wrapper.put("imei", imei);
        wrapper.put("agent_id", agent_id);
        connection.Bpost(activite_url, wrapper, new StringResponseHandler() {
            @Override
            protected void onResponse(String response, URL url, int httpCode) {
                System.out.println("code:" + httpCode + " content:" + response);
                if (httpCode == 200) {
                    System.out.println("统计成功！");
                }
            }
        });
    }
}
