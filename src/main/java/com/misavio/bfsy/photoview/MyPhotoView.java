/*
 * A zoomable PhotoView that adds loadImage, which hands the given URL and this view to the shared
 * ImageLoader instance to fetch and show the picture.
 */
package com.misavio.bfsy.photoview;

import android.content.Context;
import android.util.AttributeSet;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyPhotoView extends PhotoView {

    public MyPhotoView(Context context) {
        super(context);
    }

    public MyPhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void loadImage(String url) {
        ImageLoader.getInstance().displayImage(url, this);
    }
}
