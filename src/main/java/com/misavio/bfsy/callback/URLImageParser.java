package com.misavio.bfsy.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Supplies images for Html.fromHtml text. Each getDrawable call returns a URLDrawable at once;
 * when ImageLoader finishes loading the URL, the bitmap is stored in it and the TextView is made
 * to redraw.
 */
public class URLImageParser implements Html.ImageGetter {

    TextView mTextView;

    public URLImageParser(TextView t) {
        mTextView = t;
    }

    @Override
    public Drawable getDrawable(String source) {
        final URLDrawable urlDrawable = new URLDrawable();

        ImageLoadingListener listener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                urlDrawable.bitmap = loadedImage;
                // Bounds come from the loaded bitmap, so a 200x100 image gets bounds 0,0,200,100
                // and is drawn at its pixel size.
                urlDrawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
                mTextView.invalidate();
                // Setting the same text again makes the TextView measure and lay out anew, taking
                // the drawable's new size into account.
                mTextView.setText(mTextView.getText());
            }
        };

        ImageLoader.getInstance().loadImage(source, listener);

        return urlDrawable;
    }
}
