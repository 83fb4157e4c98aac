/*
 * Fills a horizontal LinearLayout with one ImageView per image URL, but only after the first image
 * has loaded. The constructor asks ImageLoader for the first URL only to learn its orientation;
 * the completion callback then chooses shared layout params, adds one FIT_XY image per URL and
 * starts loading each one into its view. Clicking an image records a statistic and opens
 * PictureDetailActivity with that image's index, the orientation flag and the full URL array, so
 * the detail screen can page through the whole set.
 */
package com.misavio.bfsy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.misavio.bfsy.ui.PictureDetailActivity;
import com.misavio.bfsy.utils.T;

import java.util.List;

public class HScrollViewAdapter {
    public HScrollViewAdapter(final Context instance, final LinearLayout ll_vp, List<String> list) {
        // Copied to an array so the same sequence can be indexed here and sent as an Intent extra.
        final String[] array = list.toArray(new String[list.size()]);

        System.out.println("图集总数=" + array.length);


        // The list must hold at least one URL, because array[0] on an empty array throws before
        // any view is added.
        ImageLoader.getInstance().loadImage(array[0], new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                int bHeight = loadedImage.getHeight();
                int bWidth = loadedImage.getWidth();
                final boolean isLandScape;
                LinearLayout.LayoutParams lp;
                // Orientation comes from the first image alone and applies to every item; a square
                // image counts as portrait. For example, an 800x600 first image gives every item a
                // 256x145dp landscape frame.
                if(bHeight < bWidth){
                    isLandScape = true;
                    lp = new LinearLayout.LayoutParams(
                            T.dip2px(256.0F), T.dip2px(145.0F));
                }else {
                    isLandScape = false;
                    lp = new LinearLayout.LayoutParams(
                            T.dip2px(145.0F), T.dip2px(256.0F));
                }
                // A single params object is shared by all items, and these margins are raw pixels
                // rather than dp.
                lp.setMargins(10, 0, 10, 0);
                for (int i = 0; i < array.length; i++) {
                    ImageView iv_item = new ImageView(instance);
                    iv_item.setLayoutParams(lp);
                    iv_item.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Copied into a final local so each listener sends its own index instead of
                    // the loop variable.
                    final int pos = i;
                    iv_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            T.Statistics("06","click","picture");//统计
                            Intent i = new Intent();
                            i.putExtra("pos", pos);
                            i.putExtra("isLandScape", isLandScape);
                            i.putExtra("list", array);
                            i.setClass(instance, PictureDetailActivity.class);
                            instance.startActivity(i);
                        }
                    });
                    // The view is added before its image is requested, so the row takes its full
                    // length at once and each picture fills in as it loads.
                    ll_vp.addView(iv_item);
                    ImageLoader.getInstance().displayImage(array[i], iv_item);
                }
            }});

    }

}
