/*
 * Settings screen: two sliding switches persist boolean preferences through SPUtil, and clickable
 * rows open feedback or the games list, wipe caches, or run an update check. initView attaches
 * each switch's listener before restoring its saved state, then registers this activity as click
 * handler for four rows, which onClick dispatches by view id. Cache clearing walks directories
 * with the recursive static deleteDir and then empties the image loader's memory cache.
 */
package com.misavio.bfsy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.misavio.bfsy.R;
import com.misavio.bfsy.callback.SimpleCallback;
import com.misavio.bfsy.utils.SPUtil;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.UpdateUtil;
import com.misavio.bfsy.view.SlideSwitch;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl01;
    private RelativeLayout rl02;
    private RelativeLayout rl03;
    private RelativeLayout rl04;
    private RelativeLayout rl05;
    private RelativeLayout rl06;
    private ImageView iv_back;
    private TextView tv_ver;
    private SlideSwitch switch_btn;
    private SlideSwitch switch_btn2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        StatusBarCompat.compat(this);
        setTitle("设置");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // The toolbar back icon and onLeftClick both route to onBackPressed, so either control
        // closes the screen.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initView();
    }
    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        onBackPressed();
    }

    private void initView() {
        tv_ver = (TextView) findViewById(R.id.tv_ver);
        rl01 = (RelativeLayout) findViewById(R.id.rl01);
        rl02 = (RelativeLayout) findViewById(R.id.rl02);
        rl03 = (RelativeLayout) findViewById(R.id.rl03);
        rl04 = (RelativeLayout) findViewById(R.id.rl04);
        rl05 = (RelativeLayout) findViewById(R.id.rl05);
        rl06 = (RelativeLayout) findViewById(R.id.rl06);
        switch_btn = (SlideSwitch) findViewById(R.id.switch_btn);
        switch_btn2 = (SlideSwitch) findViewById(R.id.switch_btn2);
        // Concatenating with an empty string turns the returned version value into a String for
        // setText, whatever its type.
        tv_ver.setText(""+ T.getAppVersionName(this));

        //省流量模式
        switch_btn.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                // Each toggle writes the new state at once, so the stored key follows every change
                // of the switch.
                SPUtil.putBoolean("is_only_wifi", true);
            }

            @Override
            public void close() {
                SPUtil.putBoolean("is_only_wifi", false);
            }
        });
        // State is restored after the listener is attached; a key never written reads as false, so
        // the switch starts off on first launch.
        switch_btn.setState(SPUtil.getBoolean("is_only_wifi", false));

        switch_btn2.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                SPUtil.putBoolean("deletePackage", true);
            }

            @Override
            public void close() {
                SPUtil.putBoolean("deletePackage", false);
            }
        });
        // Same pattern for the second switch, persisted under its own key with a false default.
        switch_btn2.setState(SPUtil.getBoolean("deletePackage", false));

        // Only these four rows are routed to onClick.
        rl03.setOnClickListener(this);
        rl04.setOnClickListener(this);
        rl05.setOnClickListener(this);
        rl06.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl03:
                startActivity(new Intent(this, FeedbackAddActivity.class));
                break;
            case R.id.rl04:
                // deleteDir removes the cache root itself after its contents, not just the entries
                // inside it.
                deleteDir(getCacheDir());
                // The external cache is touched only while external storage is mounted.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    deleteDir(getExternalCacheDir());
                }
                ImageLoader.getInstance().clearMemoryCache();
                T.toast("清除缓存成功");
                break;
            case R.id.rl05:
                // Declared final so the anonymous callback can call Tip on the same instance that
                // ran the check.
                final UpdateUtil updateUtil = new UpdateUtil();
                updateUtil.checkVersion(this, new SimpleCallback() {
                    @Override
                    public void onCall(Object o) {
                        // The callback value is unboxed as a boolean, so it must be a non-null
                        // Boolean; true hands over to Tip, false shows a toast.
                        if ((boolean) o) {
                            updateUtil.Tip();
                        } else {
                            T.toast("已是最新版本!");
                        }
                    }
                });
                break;
            case R.id.rl06:
                startActivity(new Intent(this, MyGameActivity.class));
                break;
        }
    }

    /**
     * Depth-first delete: children go before their directory, and the walk stops at the first
     * failed deletion, returning false and leaving the rest in place. Example: cache/img/a.png
     * deletes a.png, then img, then cache. A null argument counts as success and a plain file is
     * just deleted. If list() returns null, the directory itself is still attempted, which fails
     * while it holds entries.
     */
    private static boolean deleteDir(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            if(children != null) {
                for (String aChildren : children) {
                    boolean success = deleteDir(new File(file, aChildren));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return file == null ? true : file.delete();
    }
}
