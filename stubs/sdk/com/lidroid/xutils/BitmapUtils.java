// Stand-in written for this project for xUtils 2's BitmapUtils: looks pictures up in the memory
// and disk caches of universal-image-loader (which App initialises), keyed by their URL.
package com.lidroid.xutils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

/**
 * Made with no arguments here, unlike xUtils 2, whose BitmapUtils constructors take a Context.
 */
public class BitmapUtils {
    /** config is accepted as callers pass it; the cache holds one entry per URL and size. */
    public Bitmap getBitmapFromMemCache(String uri, Object config) {
        List<Bitmap> found = MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache());
        return found.isEmpty() ? null : found.get(0);
    }

    public File getBitmapFileFromDiskCache(String uri) {
        return ImageLoader.getInstance().getDiskCache().get(uri);
    }
}
