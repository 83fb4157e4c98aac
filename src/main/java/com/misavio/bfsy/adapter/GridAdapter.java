/*
 * Binds a list of string-keyed maps to grid cells, each showing a title, a count and a square
 * background image. getView inflates the given layout only when it gets no recycled view, and
 * stores the three child views in a ViewHolder set as that view's tag so later calls skip
 * findViewById. Every call, recycled or not, then resizes the image to the current screen width
 * and rebinds all three values from the map at that position.
 */
package com.misavio.bfsy.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;

import java.util.List;
import java.util.Map;

public class GridAdapter extends BaseAdapter {
    /**
     * Used to inflate cells and passed to T and ViewHelper for screen size and value binding.
     */
    public Activity ctx;
    /**
     * Each map is read by the keys "title", "num" and "titlepic"; position indexes straight into
     * this list.
     */
    public List<Map<String,Object>> groupData;
    public int layout;

    public GridAdapter(Activity ctx, List<Map<String,Object>> groupData, int layout) {
        this.ctx = ctx;
        this.groupData = groupData;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return groupData.size();
    }

    @Override
    public Object getItem(int position) {
        return groupData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int p, View cv, ViewGroup parent) {
        ViewHolder holder;
        if (cv == null) {
            // Inflated with a null parent, so the cell gets no layout params from the grid.
            cv = View.inflate(ctx, layout, null);
            holder = new ViewHolder();
            holder.type = (TextView) cv.findViewById(R.id.type);
            holder.num = (TextView) cv.findViewById(R.id.num);
            holder.bg = (ImageView) cv.findViewById(R.id.bg);
            cv.setTag(holder);
        } else {
            holder = (ViewHolder) cv.getTag();
        }
        // The width is read from the map returned by T.screensize under the key "w" and unboxed,
        // so that key must hold an Integer.
        int w = (Integer) T.screensize(ctx).get("w");
        // Fits two columns across the screen with three 12dp gaps (two outer, one between); if
        // dip2px(12) is 36 on a 1080px screen, imgw is (1080 - 108) / 2 = 486.
        int imgw = (w - T.dip2px(12.0F) * 3) / 2;
        int imgh = imgw;// 方形图片 高度=宽度
        // The height is set in pixels from the column width while the width fills the cell, which
        // keeps the picture square only when the cell is imgw wide.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, imgh);
        holder.bg.setLayoutParams(lp);

        ViewHelper.setViewValue(ctx, holder.type, groupData.get(p).get("title"));
        ViewHelper.setViewValue(ctx, holder.num, groupData.get(p).get("num"));
        // Concatenating with "" turns the value into a String, so a missing "titlepic" key is
        // passed on as the text "null" instead of a null reference.
        ViewHelper.setViewValue(ctx, holder.bg, "" + groupData.get(p).get("titlepic"));
        return cv;
    }

    /**
     * Static so the holder does not keep a reference to the adapter.
     */
    static class ViewHolder {
        ImageView bg;
        TextView type;
        TextView num;
    }

}
