/*
 * Puts a value into whatever kind of view it is given, and loads remote pictures through the
 * shared Universal Image Loader instance. All setViewValue overloads end in the four-argument form
 * with radius 0. The other helpers reuse the cached OPTIONS, or build variants of them for
 * rounded, circular or uncached pictures.
 */
package com.misavio.bfsy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misavio.bfsy.callback.WKBitmapCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 把数据显示到控件上: 文字给TextView, 图片地址或资源id给ImageView, 进度给ProgressBar
 */
public class ViewHelper {

    /**
     * These are the shared defaults, cached in memory and on disk; rounded and circle variants
     * clone them so they keep the same caching.
     */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    public static void setViewValue(View view, Object value) {
        setViewValue(view.getContext(), view, value, 0);
    }

    public static void setViewValue(View view, Object value, Context ctx) {
        setViewValue(ctx, view, value, 0);
    }

    public static void setViewValue(Context ctx, View view, Object value) {
        setViewValue(ctx, view, value, 0);
    }

    /** radius: 图片圆角(像素), 0为不处理 */
    public static void setViewValue(Context ctx, View view, Object value, int radius) {
        // A null view or value leaves the view unchanged, so the view's old content stays.
        if (view == null || value == null) {
            return;
        }
        // TextView is tested first, so its subclasses such as Button and EditText take the text
        // branch.
        if (view instanceof TextView) {
            ((TextView) view).setText(value instanceof CharSequence ? (CharSequence) value : String.valueOf(value));
        } else if (view instanceof ProgressBar) {
            ((ProgressBar) view).setProgress(Integer.parseInt(String.valueOf(value)));
        } else if (view instanceof ImageView) {
            // An Integer means a drawable resource id; anything else is turned into text and
            // loaded as an image URI.
            if (value instanceof Integer) {
                ((ImageView) view).setImageResource((Integer) value);
            } else {
                // A non-zero radius builds fresh options for each call, while radius 0 reuses the
                // shared instance.
                DisplayImageOptions options = radius == 0 ? OPTIONS : new DisplayImageOptions.Builder()
                        .cloneFrom(OPTIONS).displayer(new RoundedBitmapDisplayer(radius)).build();
                ImageLoader.getInstance().displayImage(String.valueOf(value), (ImageView) view, options);
            }
        }
    }

    /** 不缓存的图片(如会变的头像) */
    public static void NoCacheloadImg(ImageView view, Object url) {
        if (url instanceof Integer) { // 资源id(默认头像)
            view.setImageResource((Integer) url);
            return;
        }
        // With caching off, the picture is fetched again on each call, so a changed picture at the
        // same URL shows up.
        ImageLoader.getInstance().displayImage(String.valueOf(url), view,
                new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build());
    }

    /** 圆形图片 */
    public static void LoadCircleImg(Context ctx, ImageView view, String url) {
        ImageLoader.getInstance().displayImage(url, view, new DisplayImageOptions.Builder()
                .cloneFrom(OPTIONS).displayer(new CircleBitmapDisplayer()).build());
    }

    /** 下载图片, 成功或失败都回调(失败时为null) */
    public static void getBitmap(String url, final WKBitmapCallback callback) {
        // This goes through the loader's loadImage with the shared cached options, so a picture
        // fetched before can come from the cache.
        ImageLoader.getInstance().loadImage(url, OPTIONS, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callback.onCall(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callback.onCall(null);
            }
        });
    }
}
