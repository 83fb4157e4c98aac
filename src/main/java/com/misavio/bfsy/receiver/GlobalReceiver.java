/*
 * Handles three app-defined actions. A user change is only logged. The installed and uninstalled
 * actions carry a DownloadBean under "model". After an install, when the "deletePackage"
 * preference is on, the downloaded package file at the bean's path is removed; an uninstall is
 * only logged. getIntentFilter returns a filter for exactly these three actions, for registering
 * the receiver from code.
 */
package com.misavio.bfsy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.misavio.bfsy.bean.DownloadBean;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.SPUtil;

import java.io.File;

public class GlobalReceiver extends BroadcastReceiver {
    public static final String TAG = "GlobalReceiver";

    public static final String ACTION_ON_USER_CHANGED = "action:on user changed";
    public static final String ACTION_ON_APPLICATION_INSTALLED = "action:on application installed";
    public static final String ACTION_ON_APPLICATION_UNINSTALLED = "action:on game uninstalled";

    public SPUtil sp;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_ON_USER_CHANGED.equals(intent.getAction())) {
            onUserChanged();
        } else if (ACTION_ON_APPLICATION_INSTALLED.equals(intent.getAction())) {
            DownloadBean model = (DownloadBean) intent.getSerializableExtra("model");
            onApplicationChanged(context, model, true);
        } else if (ACTION_ON_APPLICATION_UNINSTALLED.equals(intent.getAction())) {
            DownloadBean model = (DownloadBean) intent.getSerializableExtra("model");
            onApplicationChanged(context, model, false);
        }
    }

    public void onUserChanged() {
        L.e("onUserChanged");
    }

    public void onApplicationChanged(Context context, final DownloadBean model, boolean installed) {
        L.e("接收到安装或卸载消息:" + installed + "," + model);
        // deletePackage defaults to false, so files are kept unless that setting was stored as
        // true.
        if (installed && SPUtil.getBoolean("deletePackage", false)) {
            // A null or empty path skips deletion altogether.
            if(!TextUtils.isEmpty(model.getPath())){
                File file = new File(model.getPath());
                if (file.exists()) {
                    file.delete();
                    L.e("删除");
                }
            }
        }
    }

    /**
     * The action strings are app-defined, so only broadcasts this app sends with them reach
     * onReceive through this filter.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ON_USER_CHANGED);
        filter.addAction(ACTION_ON_APPLICATION_INSTALLED);
        filter.addAction(ACTION_ON_APPLICATION_UNINSTALLED);
        return filter;
    }
}
