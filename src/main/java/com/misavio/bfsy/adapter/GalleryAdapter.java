/*
 * Supplies a Gallery with one ImageView per image string and loads each one through ViewHelper.
 * Every getView call builds a fresh ImageView and does not reuse convertView. Each view is scaled
 * to fit inside its bounds.
 */
package com.misavio.bfsy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.misavio.bfsy.utils.ViewHelper;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> arrayImages = null;
    private int width;
    public GalleryAdapter(Context mContext,List<String> arrayImages,int w) {
        this.mContext = mContext;
        this.arrayImages = arrayImages;
        width=w;
    }
    @Override
    public int getCount() {
        return arrayImages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.arrayImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(mContext);

        ViewHelper.setViewValue(mContext,imageView,arrayImages.get(position));

        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);//缩放模式
        // -2 and -1 are the values of LayoutParams.WRAP_CONTENT and MATCH_PARENT, so the width
        // wraps the image and the height fills the gallery.
        imageView.setLayoutParams(new Gallery.LayoutParams(-2, -1));
        return imageView;
    }
}
