/*
 * Static helpers used across the app. Login state lives in SPUtil's store: isLogin needs both a
 * username and a token, checkLogin opens LoginActivity when either is missing, and toLogout
 * removes them together. Helpers without a Context use the App instance, and the package helpers
 * share getPackageInfo, which turns an empty name or a missing package into null. lastClickTime is
 * shared by every isFastClick caller.
 */
package com.misavio.bfsy.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.misavio.bfsy.App;
import com.misavio.bfsy.R;
import com.misavio.bfsy.ui.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 常用工具: 提示、登录状态、安装/打开应用、格式化
 */
public class T {

    /**
     * Time of the previous isFastClick call across all callers; it starts at 0, so the first call
     * is never fast.
     */
    private static long lastClickTime;

    public static void toast(String msg) {
        toast(App.getInstance(), msg);
    }

    public static void toast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toast_long(String msg) {
        toast_long(App.getInstance(), msg);
    }

    public static void toast_long(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }

    /** 统计事件 */
    public static void Statistics(String id, String event, String label) {
        // The map holds one pair, event to label, sent with id through the analytics library's
        // onEvent.
        Map<String, String> map = new HashMap<String, String>();
        map.put(event, label);
        MobclickAgent.onEvent(App.getInstance(), id, map);
    }

    /** 两次点击间隔不足500毫秒 */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Example: calls at 1000 ms and 1300 ms give false, then true; every call updates
        // lastClickTime, even a fast one, so taps every 400 ms keep counting as fast.
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    public static String getToken(String def) {
        return SPUtil.getString("token", def);
    }

    public static String getToken(Context ctx, String def) {
        return getToken(def);
    }

    public static boolean isToken(Context ctx) {
        return !TextUtils.isEmpty(getToken(""));
    }

    public static boolean isLogin(Context ctx) {
        // Both values must be non-empty; a username with no token counts as logged out.
        return !TextUtils.isEmpty(SPUtil.getString("username", "")) && isToken(ctx);
    }

    /** 已登录返回true, 否则打开登录页 */
    public static boolean checkLogin(Activity activity) {
        if (isLogin(activity)) {
            return true;
        }
        toLogin(activity);
        return false;
    }

    public static void toLogin(Context ctx) {
        // Goes through setOnc, which adds FLAG_ACTIVITY_NEW_TASK when ctx is not an Activity.
        setOnc(ctx, LoginActivity.class);
    }

    public static void toLogout() {
        // uuid and settings such as is_only_wifi are left alone, so the local device id survives a
        // logout.
        for (String key : new String[] {"token", "username", "password", "uid", "xmwid"}) {
            SPUtil.putString(key, null); // removed: the readers test for a missing value
        }
    }

    public static void setOnc(Context ctx, Class<?> cls) {
        setOnc(null, ctx, cls, false);
    }

    public static void setOnc(Object item, Context ctx, Class<?> cls) {
        setOnc(item, ctx, cls, false);
    }

    /** 打开cls, item作为字符串extra "item"传入; finish为true时关闭当前页 */
    public static void setOnc(Object item, Context ctx, Class<?> cls, boolean finish) {
        Intent intent = new Intent(ctx, cls);
        if (item != null) {
            // String.valueOf turns any object into its toString text, so the receiver reads item
            // with getStringExtra.
            intent.putExtra("item", String.valueOf(item));
        }
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
        // finish is ignored for a non-Activity context, which has no screen to close.
        if (finish && ctx instanceof Activity) {
            ((Activity) ctx).finish();
        }
    }

    /** 是否隐藏下载入口(渠道设置) */
    public static boolean isHideDownload() {
        // The value comes from the bool resource hide_download, so it is fixed by the build's
        // resources and needs no network.
        return App.getInstance().getResources().getBoolean(R.bool.hide_download);
    }

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null and so false; a connected mobile network also gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void closeInputMethod(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static int dip2px(float dp) {
        return dip2px(App.getInstance(), dp);
    }

    public static int dip2px(Context ctx, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 is 5.0, cast to 5; a bare cast would give 4.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Map<String, Object> screensize(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        Map<String, Object> map = new HashMap<String, Object>();
        // Keys w and h hold the screen's pixel sizes as boxed Integers.
        map.put("w", dm.widthPixels);
        map.put("h", dm.heightPixels);
        return map;
    }

    public static boolean IsAppInstall(Context ctx, String packageName) {
        return getPackageInfo(ctx, packageName) != null;
    }

    public static boolean checkIsAppInstall(Context ctx, String packageName) {
        return IsAppInstall(ctx, packageName);
    }

    public static int getAppVersionCode(Context ctx, String packageName) {
        PackageInfo info = getPackageInfo(ctx, packageName);
        // 0 means the package is not installed or the name was empty.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context ctx) {
        PackageInfo info = getPackageInfo(ctx, ctx.getPackageName());
        // An empty string when the app's own package info can't be read.
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context ctx, String packageName) {
        // An empty or null name returns null at once; a name PackageManager doesn't know also
        // gives null, through NameNotFoundException.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return ctx.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void openApplication(Context ctx, String packageName) {
        // Null covers both an empty name and a package with no launcher activity, so either case
        // shows the not-installed toast.
        Intent intent = TextUtils.isEmpty(packageName) ? null : ctx.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            toast(ctx, "应用未安装");
            return;
        }
        // NEW_TASK lets the launch work from any context and opens the other app in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /** 通过FileProvider安装apk */
    public static void install(Context ctx, String apkPath) {
        File file = new File(apkPath);
        if (!file.exists()) {
            toast(ctx, "安装包不存在");
            return;
        }
        // The authority is the package name plus .fileprovider and must match the provider
        // declared in the manifest; FileProvider throws IllegalArgumentException for a file
        // outside its configured paths.
        Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // GRANT_READ_URI_PERMISSION lets the installer open the content URI, which it could not
        // read otherwise.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ctx.startActivity(intent);
    }

    public static void uninstall(Context ctx, String packageName) {
        // Starts the system uninstall prompt; the user still has to confirm it.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /** 安装包能被解析 */
    public static boolean checkApkIntegrity(Context ctx, String apkPath) {
        // getPackageArchiveInfo returns null for a file it cannot parse, such as a missing or
        // truncated apk.
        return ctx.getPackageManager().getPackageArchiveInfo(apkPath, 0) != null;
    }

    public static String getApplicationPackageName(Context ctx, String apkPath) {
        // A null path or an archive that can't be parsed gives null.
        PackageInfo info = apkPath == null ? null : ctx.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }

    public static void copyToClipboard(Context ctx, String text) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label only describes the clip; the toast confirms the copy to the user.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        toast(ctx, "已复制到剪贴板");
    }

    /** 打开QQ会话 */
    public static void QQ(Context ctx, String qq) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
        // resolveActivity is null when no installed app handles the scheme, and startActivity
        // would then throw ActivityNotFoundException.
        if (intent.resolveActivity(ctx.getPackageManager()) == null) {
            toast(ctx, "请先安装QQ");
            return;
        }
        ctx.startActivity(intent);
    }

    /** 设备号; 无权限时用本机UUID */
    @SuppressWarnings("deprecation")
    public static String getimei(Context ctx) {
        try {
            // getDeviceId throws SecurityException without READ_PHONE_STATE and can also return
            // null or empty; all of these fall back to getUUID.
            String imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (SecurityException e) {
            L.e("no READ_PHONE_STATE");
        }
        return getUUID();
    }

    /** 本机唯一标识, 首次生成后保存 */
    public static String getUUID() {
        // The first call saves a random UUID under key uuid and later calls return it, so the
        // value stays the same until the app's data is cleared.
        String uuid = SPUtil.getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SPUtil.putString("uuid", uuid);
        }
        return uuid;
    }

    /** 138****1234 */
    public static String spitphone(String phone) {
        // Null or shorter input comes back unchanged.
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        // Keeps characters 0 to 2 and everything from index 7: 01234567890 becomes 012****7890,
        // and longer input keeps its whole tail.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** 昵称, 用户名, 手机号中第一个不为空的 */
    public static String getName(String nickname, String username, String phone) {
        for (String s : new String[]{nickname, username, phone}) {
            // The text null counts as empty, so a stored or parsed "null" string is skipped;
            // example: ("null", "", "abc") returns abc.
            if (!TextUtils.isEmpty(s) && !"null".equals(s)) {
                return s;
            }
        }
        return "";
    }

    public static boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** 自身更新包的路径 */
    public static String getXMWHomePath() {
        return App.getApkDirectory() + File.separator + "bfsy.apk";
    }

    public static String getSize(long size) {
        // Uses the system formatter, so units and rounding follow the device locale and platform.
        return Formatter.formatFileSize(App.getInstance(), size);
    }

    public static int roundProgress(double progress) {
        // Turns a 0 to 1 fraction into a whole percent: 0.456 times 100 is 45.6, rounded to 46.
        return (int) Math.round(progress * 100);
    }

    public static String roundFloat(float f) {
        // Rounds to one decimal: 3.14 times 10 is 31.4, rounded to 31, divided by 10 gives 3.1; a
        // whole number prints with .0, as 3.0.
        return String.valueOf(Math.round(f * 10) / 10f);
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                // %02x keeps each byte's leading zero, so a digest gives exactly 32 lowercase hex
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, a null input included, returns an empty string.
            return "";
        }
    }

    public static String millisecondToTime(long ms, String format) {
        // Uses the default locale and time zone; an invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(format).format(new Date(ms));
    }

    public static long TimeToMillisecond(String time, String format) {
        try {
            // Text that doesn't match the pattern returns 0, the epoch, so 0 also stands for a
            // failed parse.
            return new SimpleDateFormat(format).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static boolean matchesUrl(String s) {
        // matches needs the whole string to be a URL, not just a part of it.
        return s != null && Patterns.WEB_URL.matcher(s).matches();
    }

    /** "data:image/png;base64,...." 转图片 */
    public static Bitmap stringtoBitmap_split(String s) {
        // Takes everything after the first comma, or the whole string when there is none, since
        // indexOf gives -1 and -1 plus 1 is 0; bytes that are no image give a null Bitmap.
        byte[] bytes = Base64.decode(s.substring(s.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** 把assets中的文件复制到App.Assets_PICTURE_PATH下 */
    public static File deepFile(Context ctx, String assetPath) {
        File file = new File(App.Assets_PICTURE_PATH, assetPath);
        // An existing file is returned as it is, so the asset is copied only once.
        if (file.exists()) {
            return file;
        }
        // Creates the parent directories before the copy.
        file.getParentFile().mkdirs();
        try {
            InputStream in = ctx.getAssets().open(assetPath);
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the asset, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            return file;
        } catch (Exception e) {
            // On any failure the error is logged and null is returned.
            L.e("deepFile " + assetPath + ": " + e);
            return null;
        }
    }
}
