/*
 * Shows a list of tag strings in an AdapterView, one item_home_gv_tag cell each, and caches the
 * cell's text view in a ViewHolder stored as the view's tag. Each tag's background is picked from
 * five rounded drawables by its position, so neighbouring tags get different colours.
 */
package com.misavio.bfsy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavio.bfsy.R;

import java.util.List;

public class HomeGameTagAdapter extends BaseAdapter{

    //Tag的五种背景颜色
    private int[] bg_list = { R.drawable.corner_tag_1, R.drawable.corner_tag_2,
            R.drawable.corner_tag_3, R.drawable.corner_tag_4,
            R.drawable.corner_tag_5} ;

    private Context con;
    /**
     * Each string is the text of one tag; its index is also its position in the view.
     */
    private List<String> tagData;
    public HomeGameTagAdapter(Context con, List<String> data) {
        this.tagData = data;
        this.con = con;
    }

    @Override
    public int getCount() {
        return tagData.size();
    }

    @Override
    public Object getItem(int position) {
        return tagData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if(convertView == null){
            // Inflated only when no recycled view is given; a recycled one reuses the holder from
            // its tag.
            convertView = View.inflate(con, R.layout.item_home_gv_tag, null) ;
            holder = new ViewHolder() ;
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content) ;
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        //设置数据
        System.out.print(position) ;
        holder.tv_content.setText(tagData.get(position));
        // The modulo cycles through the five backgrounds, so position 7 gets index 2, which is
        // corner_tag_3, and positions 0 and 5 share a colour.
        holder.tv_content.setBackgroundResource(bg_list[position%5]);
        return convertView;
    }
    class ViewHolder{
        private TextView tv_content ;
    }
}
