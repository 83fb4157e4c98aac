/*
 * Reacts to system package added and removed broadcasts by matching the intent data, "package:"
 * plus a name, against this app's own package and against stored DownloadBean rows. When this app
 * itself is installed, the file at T.getXMWHomePath() is removed. When another package is
 * installed, the first matching download record gets state 6; if "deletePackage" is on, its apk
 * file and then its record are also removed. When another package is uninstalled, the first
 * matching record and its apk file are removed whatever that setting is.
 */
package com.misavio.bfsy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.misavio.bfsy.bean.DownloadBean;
import com.misavio.bfsy.utils.DatabaseHelper;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.SPUtil;
import com.misavio.bfsy.utils.T;

import java.io.File;
import java.util.List;

public class PackageReceiver extends BroadcastReceiver {
    public PackageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String str = intent.getDataString();
        // Intent data has the form "package:<name>", so the full string is compared rather than
        // the bare package name.
        if (str != null && str.equals("package:com.misavio.bfsy")) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                L.i("安装xmw.bfsy,完成后删除安装包!");
                File file = new File(T.getXMWHomePath());
                if (file.exists()) {
                    file.delete();
                    L.e("删除");
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED
                    .equals(intent.getAction())) {
                L.i("卸载xmw.bfsy！");
            }
        } else {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                L.e("接收到程序安装消息:" + intent.getAction());
                List<DownloadBean> list = DatabaseHelper.findAll(DownloadBean.class);
                // Records are matched by package name, which DownloadService fills from the apk
                // after a successful download; a record without one never matches.
                for (DownloadBean model : list) {
                    String dataStr = intent.getDataString();
                    if (dataStr!=null&&dataStr.equals("package:" + model.getPackageName())) {
                        // 6 lies outside DownloadService's STATE_ values 0 to 5; with
                        // deletePackage off, the record stays saved in this state.
                        model.setState(6);
                        DatabaseHelper.saveOrUpdate(model);
                        if (SPUtil.getBoolean("deletePackage", false)) {
                            if(!TextUtils.isEmpty(model.getPath()))
                        {
                            File file = new File(model.getPath());
                            if (file.exists()) {
                                file.delete();
                                L.e("删除");
                            }
                        }
                            // refresh deletes the row just saved, so with deletePackage on, no
                            // record remains after the install.
                            refresh(model);
                        }
                        // Only the first record with this package name is handled; any further
                        // ones are left as they are.
                        break;
                    }
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED
                    .equals(intent.getAction())) {
                L.e("接收到程序卸载消息:" + intent.getAction());
                List<DownloadBean> list = DatabaseHelper.findAll(DownloadBean.class);
                for (DownloadBean model : list) {
                    String dataStr = intent.getDataString();
                    if (dataStr!=null&&dataStr.equals("package:" + model.getPackageName())) {
                        // Unlike the install branch, removal here does not consult deletePackage.
                        DatabaseHelper.delete(model);
                        if(!TextUtils.isEmpty(model.getPath()))
                        {
                            File file = new File(model.getPath());
                            if (file.exists()) {
                                file.delete();
                                L.e("删除");
                            }
                        }
                        break;
                    }
                }
            }
        }
    }


    public void refresh(DownloadBean model) {

        DatabaseHelper.delete(model);
    }

    /**
     * addDataScheme is required because package broadcasts carry a package: data URI, and a filter
     * without a scheme matches only intents that have no data.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        return filter;
    }
}
