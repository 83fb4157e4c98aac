/*
 * Builds styled Android text by cutting a string into consecutive ranges and giving each range its
 * own foreground color, absolute text size, or both. Each style is described by a TreeMap from
 * range end offset to value. Its keys are walked in ascending order, and each span runs from the
 * previous key (starting at 0) up to the current key, exclusive. The two-range helpers build such
 * a map from one split position plus the text length, then delegate to the map-based methods.
 * Callers reach the methods through a shared instance created on first use.
 */
package com.misavio.bfsy.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.misavio.bfsy.App;
import com.misavio.bfsy.R;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class StringUtils {

    /**
     * Created on the first call to getInstance and reused afterwards; the class holds no other
     * state.
     */
    public static StringUtils instance;
    public static StringUtils getInstance() {
        if (instance == null) {
            instance = new StringUtils();
        }
        return instance;
    }

    /**
     * Colors two ranges: [0,pos) with colorID1 and [pos,length) with colorID2, where 0 means the
     * gray default. Example: "Total: 42" (length 9) with pos 6 colors "Total:" with colorID1 and "
     * 42" with colorID2. If pos equals the length, the second put replaces the first, and only
     * colorID2 covers the whole text.
     */
    public SpannableStringBuilder getColorText2(String  text,int pos, int  colorID1, int  colorID2){
        TreeMap<Integer, Integer> map = new TreeMap <Integer, Integer>();
        if(colorID1 == 0){
            colorID1 = R.color.TextColorGray;
        }
        if(colorID2 == 0){
            colorID2 = R.color.TextColorGray;
        }
        map.put(pos, colorID1);
        map.put(text.length(),colorID2);
        return getColorText(text, map);
    }

    /**
     * Same two-range split for sizes; a zero size is replaced by 14 here before getSizeText passes
     * it through T.dip2px.
     */
    public SpannableString getSizeText2(Context context, String  text, int pos, int  size1, int  size2){
        TreeMap<Integer, Integer> map = new TreeMap <Integer, Integer>();
        if(size1 == 0){
            size1 = 14;
        }
        if(size2 == 0){
            size2 = 14;
        }
        map.put(pos, size1);
        map.put(text.length(),size2);
        return getSizeText(context, text, map);
    }

    /**
     * Color and size use separate split points, pos and pos2; a zero color id becomes gray only
     * later, inside the map-based overload.
     */
    public SpannableString getColorSizeText(Context context, String text, int pos, int pos2, int colorID1,
                                            int  colorID2, int  size1, int  size2){
        TreeMap<Integer, Integer> mcolor = new TreeMap <Integer, Integer>();
        mcolor.put(pos, colorID1);
        mcolor.put(text.length(),colorID2);

        TreeMap<Integer, Integer> msize = new TreeMap <Integer, Integer>();
        msize.put(pos2, size1);
        msize.put(text.length(),size2);

        return getColorSizeText(context, text, mcolor, msize);
    }

    /**
     * 设置字体颜色
     */
    public SpannableStringBuilder  getColorText(String  text, TreeMap<Integer, Integer> map){
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        int breakpos = 0;

        // TreeMap keys iterate ascending, so the ranges are contiguous and never overlap. Every
        // key must lie between 0 and the text length, because setSpan rejects an end past the
        // length or before the start.
        Set<Integer> keySet = map.keySet();
        for (Iterator iter = keySet.iterator(); iter.hasNext();)
        {
            Integer key = (Integer) iter.next();
            int  colorID = (int) map.get(key);

            // Gray is looked up on every pass and kept only when colorID is 0; colors come from
            // the App instance's resources, not from a passed context.
            Integer color = App.getInstance().getResources().getColor(R.color.TextColorGray);
            if(colorID != 0){
                color = App.getInstance().getResources().getColor(colorID);
            }

            builder.setSpan(new ForegroundColorSpan(color), breakpos, key, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next range starts where this one ended.
            breakpos = key;

        }
        return builder;
    }

    /***
     * 设置字体大小
     */
    public  SpannableString getSizeText(Context context, String  text,  TreeMap<Integer, Integer>  map) {

        SpannableString builder = new SpannableString(text);
        // SpannableString对象设置字体大小
        int breakpos = 0;
        Set<Integer> keySet = map.keySet();
        for (Iterator iter = keySet.iterator(); iter.hasNext();)
        {
            Integer key = (Integer) iter.next();
            int  size = (int) map.get(key);
            // A zero size is not converted, so that range gets AbsoluteSizeSpan(0).
            if(size != 0){
                size = T.dip2px(context,size);
            }

            builder.setSpan(new AbsoluteSizeSpan(size), breakpos, key, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            breakpos = key;
        }

        return  builder;
    }

    /***
     * 设置字体大小
     */
    public  SpannableString getSizeText(Context context,SpannableStringBuilder  oldBuilder, TreeMap<Integer, Integer>  map) {

        // Copying the builder keeps its existing spans, so the new size spans are layered over any
        // earlier styling.
        SpannableString builder = new SpannableString(oldBuilder);
        // SpannableString对象设置字体大小
        int breakpos = 0;
        Set<Integer> keySet = map.keySet();
        for (Iterator iter = keySet.iterator(); iter.hasNext();)
        {
            Integer key = (Integer) iter.next();
            int  size = (int) map.get(key);
            if(size != 0){
                size = T.dip2px(context,size);
            }

            builder.setSpan(new AbsoluteSizeSpan(size), breakpos, key, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            breakpos = key;
        }

        return  builder;
    }

    /***
     * 设置字体大小和颜色
     */
    public  SpannableString getColorSizeText(Context context,String text,  TreeMap<Integer, Integer>  mcolor, TreeMap<Integer, Integer>  msize) {

        // SpannableString构造方法传入要操作的字符串作为参数
        SpannableString builder = new SpannableString(text);
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        int breakpos = 0;

        Set<Integer> keySet = mcolor.keySet();
        for (Iterator iter = keySet.iterator(); iter.hasNext();)
        {
            Integer key = (Integer) iter.next();
            int  colorID = (int) mcolor.get(key);

            // Unlike getColorText, this overload resolves colors through the given context.
            Integer color = context.getResources().getColor(R.color.TextColorGray);
            if(colorID != 0){
                color = context.getResources().getColor(colorID);
            }

            builder.setSpan(new ForegroundColorSpan(color), breakpos, key, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            breakpos = key;

        }


        // The copy carries the color spans over, so the returned string holds both color and size
        // spans. The size ranges restart from 0 and are counted independently of the color ranges.
        SpannableString builder2 =  new SpannableString(builder);
        // SpannableString对象设置字体大小
        int breakpos2 = 0;
        Set<Integer> keySet2 = msize.keySet();
        for (Iterator iter = keySet2.iterator(); iter.hasNext();)
        {
            Integer key = (Integer) iter.next();
            int  size = (int) msize.get(key);
            if(size != 0){
                size = T.dip2px(context,size);
            }

            builder2.setSpan(new AbsoluteSizeSpan(size), breakpos2, key, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            breakpos2 = key;
        }

        return  builder2;
    }

}
