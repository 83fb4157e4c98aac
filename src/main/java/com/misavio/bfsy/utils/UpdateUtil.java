/*
 * Checks for a newer build and, if the user agrees, downloads and installs it. checkVersion stores
 * the context and, from the server's answer, the version name and download URL in fields, then
 * hands the callback a Boolean. Tip() reads those fields, so it must only run after a check has
 * succeeded on the same instance. The later callback links the two steps: when the check ran with
 * tell == false, declining in Tip() still reports false to the waiting caller, so the screen that
 * asked can carry on.
 */
package com.misavio.bfsy.utils;

import android.content.Context;
import android.view.View;

import com.misavio.bfsy.App;
import com.misavio.bfsy.callback.SimpleCallback;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新: asks the server for the newest version of this app (its own App.client_id) and tells the
 * callback, as a Boolean, whether its versioncode is above the installed one. Tip() then offers it;
 * the package is downloaded to T.getXMWHomePath() and installed.
 */
public class UpdateUtil {

    /**
     * ctx, version and url are filled by checkVersion and read later by Tip() and its download
     * callbacks.
     */
    private Context ctx;
    private String version, url;
    /** The splash's check (tell == false): 以后再说 goes on there as "no update". */
    private SimpleCallback later;

    public void checkVersion(Context ctx, SimpleCallback callback) {
        checkVersion(ctx, callback, true);
    }

    /** tell: a failed check is shown to the user; otherwise (the splash) the callback hears false and goes on */
    public void checkVersion(final Context ctx, final SimpleCallback callback, final boolean tell) {
        this.ctx = ctx;
        // Only a silent check keeps the callback for Tip(); a user-started check has nobody
        // waiting on a refusal.
        later = tell ? null : callback;
        new WKHttp().get("http://api.example/api/clients/version").addParams("client_id", App.client_id).ok(new WKCallback() {
            @Override
            public void onSuccess(String result, int code, String msg) {
                try {
                    JSONObject data = new JSONObject(result).getJSONObject("data");
                    version = data.optString("version_name");
                    url = data.optString("down_url");
                    // A missing versioncode reads as 0 and gives false. For example, a server code
                    // of 12 against an installed 11 gives true, and an equal code gives false.
                    callback.onCall(data.optInt("versioncode") > T.getAppVersionCode(ctx, ctx.getPackageName()));
                } catch (JSONException e) {
                    // Inside this anonymous callback, onFail is the override below, so a malformed
                    // body takes the same path as a network failure.
                    onFail("检查更新失败", "");
                }
            }

            @Override
            public void onFail(String msg, String father) {
                // The callback is not called when tell is true, so a user-started check ends at
                // the toast.
                if (tell) {
                    T.toast("检查更新失败");
                } else {
                    callback.onCall(false);
                }
            }
        });
    }

    public void Tip() {
        final DialogHelper.ThreeButtonDialog dialog = new DialogHelper.ThreeButtonDialog(ctx, "发现新版本", "立即更新", "以后再说");
        dialog.setMessage("新版本 " + version + " 已发布, 是否更新?");
        dialog.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v, int which) {
                dialog.dismiss();
                if (which == 0) {
                    T.toast("正在下载新版本...");
                    // The download target comes from T.getXMWHomePath(); FileCallBack is given its
                    // parent folder and its file name separately.
                    File apk = new File(T.getXMWHomePath());
                    OkHttpUtils.get().url(url).build().execute(new FileCallBack(apk.getParent(), apk.getName()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            T.toast("下载失败, 请稍后再试");
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            // The installer gets the path that the download callback reports, not
                            // the path built above.
                            T.install(ctx, response.getPath());
                        }
                    });
                } else if (later != null) {
                    later.onCall(false);
                }
            }
        });
        dialog.show();
    }
}
