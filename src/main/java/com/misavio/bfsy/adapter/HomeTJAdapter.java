/*
 * Binds recommended game entries (HomeTJBean.Data) to item_home_tj rows that show an icon, a name,
 * a discount label and an action button. Which labels appear depends on a static type shared by
 * every instance of this adapter and set through setType. Type 0 hides both the label and the
 * button, type 1 shows the discount and a first-charge button when firstpay is "1", and any other
 * value hides the discount and shows a "开始" button. setType should be called before the list is
 * drawn, since getView reads the value on every call.
 */
package com.misavio.bfsy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.HomeTJBean;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.XfermodeRoundImageView;

import java.util.List;

/**
 *  首页的推荐界面的适配器
 */
public class HomeTJAdapter extends BaseAdapter {

      /**
       * Each position indexes straight into this list.
       */
      private List<HomeTJBean.Data> data;
      private Context con ;
      /**
       * Static, so it starts at 0 and one setType call changes the rows of every instance the next
       * time they are drawn.
       */
      private static int type ;
    public HomeTJAdapter(List<HomeTJBean.Data> data, Context con) {
        this.con = con ;
        this.data = data ;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if(convertView == null){
            // A new row is inflated only when no recycled view is given; otherwise the cached
            // holder is reused.
            convertView = View.inflate(con,R.layout.item_home_tj,null) ;
            holder = new ViewHolder() ;
            holder.ic_icon = (XfermodeRoundImageView) convertView.findViewById(R.id.ic_icon) ;
            holder.tv_game_name = (TextView) convertView.findViewById(R.id.tv_game_name) ;
            holder.tv_game_zk = (TextView) convertView.findViewById(R.id.tv_game_zk) ;
            holder.tv_game_btn = (TextView) convertView.findViewById(R.id.tv_game_btn) ;
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        //根据类型设置折扣和按钮的显示
            if(type==0) {

                holder.tv_game_zk.setVisibility(View.GONE);
                holder.tv_game_btn.setVisibility(View.GONE);
            }else if(type==1){
                // The visibility set here for type 1 is only provisional; the discount block below
                // sets it again from the discount value.
                holder.tv_game_zk.setVisibility(View.VISIBLE);

                // firstpay must not be null here, since equals is called on it; any value other
                // than "1" hides the button.
                if(data.get(position).getFirstpay().equals("1")){
                    holder.tv_game_btn.setText("送首充");
                    holder.tv_game_btn.setVisibility(View.VISIBLE);
                }else{
                    holder.tv_game_btn.setVisibility(View.GONE);
                }

            }else{
                holder.tv_game_zk.setVisibility(View.GONE);
                // The button text is set on every call because recycled rows may still carry "送首充"
                // from an earlier type 1 binding.
                holder.tv_game_btn.setText("开始");
                holder.tv_game_btn.setVisibility(View.VISIBLE);
            }

        // The icon is loaded through ViewHelper from the entry's titlepic on every bind, so
        // recycled rows never keep an old picture.
        ViewHelper.setViewValue(con,holder.ic_icon,data.get(position).getTitlepic());
        //设置游戏名字
        holder.tv_game_name.setText(data.get(position).getTitle());

        //设置折扣数据
        if(type==1 && !TextUtils.isEmpty(data.get(position).getJia_discount())) {
            // Only type 1 shows a discount. "0", "10" and empty hide the label; "8" shows as "8折".
            if (data.get(position).getJia_discount().equals("0") || data.get(position).getJia_discount().equals("10")) {
                holder.tv_game_zk.setVisibility(View.GONE);
            } else {
                holder.tv_game_zk.setVisibility(View.VISIBLE);
                holder.tv_game_zk.setText(data.get(position).getJia_discount() + "折");
            }
        }else{
            holder.tv_game_zk.setVisibility(View.GONE);
        }

        return convertView;
    }
    /**
     * Changing the type does not redraw rows already on screen; they take the new value only when
     * getView runs for them again.
     */
    public static void setType(int t){
        type = t ;
    }

    /**
     * Holds the four child views found once per inflated row.
     */
    class ViewHolder{
        private XfermodeRoundImageView ic_icon ;
        private TextView tv_game_name ,tv_game_zk, tv_game_btn;
    }

}
