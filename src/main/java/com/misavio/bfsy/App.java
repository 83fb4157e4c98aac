/*
 * Sets up the app process. It records itself as the static instance, reads the channel and client
 * id from manifest meta-data, creates the picture folders and starts the shared image loader.
 * Other code reaches the database, the bitmap loader and the apk folder through that instance, so
 * these work only after onCreate has run.
 */
package com.misavio.bfsy;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class App extends Application {

    /** channel (manifest meta-data AGENT) */
    public static String Agent = "";
    /** this app's own id on the backend (manifest meta-data CLIENT_ID) */
    public static String client_id = "";
    public static int screenWidth_px;
    public static int screenHeigh_px;
    /** where pictures such as the launch ad are kept */
    public static String PICTURE_PATH;
    /** where files copied out of the assets are kept */
    public static String Assets_PICTURE_PATH;
    public static boolean isDestroy;

    private static App instance;
    private DbUtils database;
    private final BitmapUtils bitmapUtils = new BitmapUtils();

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so that getInstance and getApkDirectory work for anything started below.
        instance = this;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                // String.valueOf keeps numeric meta-data usable, turning an Integer 123 into
                // "123". A missing key gives the text "null". Without any meta-data, both fields
                // keep "".
                Agent = String.valueOf(meta.get("AGENT"));
                client_id = String.valueOf(meta.get("CLIENT_ID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PICTURE_PATH = dir("picture").getPath();
        Assets_PICTURE_PATH = dir("assets").getPath();
        // Must run before any displayImage call, such as the one in QuickAdapter.bind, because the
        // loader throws when it is used uninitialised.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /** the app's database (downloads, request cache), one SQLite file opened on first use */
    public synchronized DbUtils getDatabase() {
        if (database == null) {
            // Lazy and synchronized, so concurrent first callers still share one DbUtils over the
            // same file.
            database = DbUtils.create(this, "bfsy.db");
        }
        return database;
    }

    public BitmapUtils getBitmapUtils() {
        return bitmapUtils;
    }

    public String getAgent() {
        return Agent;
    }

    /** where downloaded game packages are kept */
    public static File getApkDirectory() {
        return instance.dir("apk");
    }

    private File dir(String name) {
        File base = getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files directory is used instead. mkdirs does nothing when the folder already exists.
        File dir = new File(base != null ? base : getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
