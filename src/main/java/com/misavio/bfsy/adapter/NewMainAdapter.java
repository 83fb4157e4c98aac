/*
 * Binds home-feed entries (HomeGameBean.Data.DataInfo) to rows whose layout depends on each
 * entry's getType(). Types 0, 3 and 4 show a full-width ad image from home_item_0, type 1 a game
 * row with an install-state button and a discount badge, and type 2 a collection row that opens
 * GameCollectionActivity. getView ignores convertView and inflates a new view on every call, so
 * the holder classes only group lookups within one call and are never stored as tags. The click
 * listeners capture the position and read the list again when clicked, so the entry at that index
 * at click time decides what opens.
 */
package com.misavio.bfsy.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.HomeGameBean;
import com.misavio.bfsy.ui.GameCollectionActivity;
import com.misavio.bfsy.ui.OpenServerActivity;
import com.misavio.bfsy.utils.Jump;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.RotateTextView;
import com.misavio.bfsy.view.XfermodeRoundImageView;

import java.util.List;

public class NewMainAdapter extends BaseAdapter {
    private List<HomeGameBean.Data.DataInfo> list;
    private Context con;
    /**
     * Created once from con and reused for every row inflation.
     */
    private LayoutInflater inflater;

    public NewMainAdapter(Context con, List<HomeGameBean.Data.DataInfo> list) {
        this.con = con;
        this.list = list;
        inflater = LayoutInflater.from(con);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //根据位置返回布局样式
    @Override
    public int getItemViewType(int position) {
        // This value chooses the switch branch in getView; it is read from the entry each time,
        // not cached.
        return list.get(position).getType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder0 holder0;
        ViewHolder1 holder1;
        ViewHolder2 holder2;

        // A type outside 0 to 4 matches no case and gets a new empty view.
        switch (getItemViewType(position)) {
            // Ad row: tapping opens a web page for "h5", the game whose id is in type_url for
            // "game", and the server list for "kf"; any other type_type does nothing on tap.
            case 0:
                holder0 = new ViewHolder0();
                // Inflating against the parent with attach false gives the row the list's layout
                // params without adding it twice.
                convertView = inflater.inflate(R.layout.home_item_0, parent, false);
                holder0.iv_ad = (ImageView) convertView.findViewById(R.id.iv_ad);
                ViewHelper.setViewValue(con, holder0.iv_ad, list.get(position).getType_pic());
                holder0.iv_ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (list.get(position).getType_type().equals("h5")) {
                            // For both "h5" and "game" the target comes from type_url, so that one
                            // field holds either a link or a game id.
                            Jump.web(con, list.get(position).getType_url(), list.get(position).getType_title(), 2);
                        } else if (list.get(position).getType_type().equals("game")) {//游戏
                            Jump.game(con, list.get(position).getType_url(), "");
                        } else if (list.get(position).getType_type().equals("kf")) {//开服
                            Intent i = new Intent(con, OpenServerActivity.class);
                            con.startActivity(i);
                        }

                    }
                });
                break;
            // Game row: name, icon, description, size and genre, install-state button,
            // first-charge tag and discount badge.
            case 1:
                holder1 = new ViewHolder1();
                convertView = inflater.inflate(R.layout.home_item_1, parent, false);
                holder1.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder1.tv_zk = (RotateTextView) convertView.findViewById(R.id.tv_zk);
                holder1.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
                holder1.tv_one_text = (TextView) convertView.findViewById(R.id.tv_one_text);
                holder1.ic_icon = (XfermodeRoundImageView) convertView.findViewById(R.id.ic_icon);
                holder1.iv_sck = (TextView) convertView.findViewById(R.id.iv_sck);
                holder1.btn_anzhuang = (TextView) convertView.findViewById(R.id.btn_anzhuang);
                holder1.rl_gameinfo = (RelativeLayout) convertView.findViewById(R.id.rl_gameinfo);
                holder1.tv_name.setText(list.get(position).getName());
                ViewHelper.setViewValue(con, holder1.ic_icon, list.get(position).getTitle_pic());
                holder1.tv_one_text.setText(list.get(position).getDescript());
                // Size and genre joined into one line; size "120" and genre "RPG" show as "120M |
                // RPG".
                holder1.tv_info.setText(list.get(position).getSize() + "M | " + list.get(position).getGener());
                holder1.rl_gameinfo.setVisibility(View.VISIBLE);
                //应用的查看、开始、下载三种状态
                //首先判断应用是否存在
                if (T.IsAppInstall(con, list.get(position).getPackagename())) {
                    holder1.btn_anzhuang.setText("查看");
                } else {
                    //如果app下载的地址下载的是 .apk文件类型或地址为空，显示下载按钮
                    if (list.get(position).getDown_url().contains(".apk") || TextUtils.isEmpty(list.get(position).getDown_url())) {
                        holder1.btn_anzhuang.setText("下载");
                    } else {
                        holder1.btn_anzhuang.setText("开始");
                    }
                }
                // Only the exact string "0" hides the first-charge tag; any other value shows it.
                if (list.get(position).getFirstpay().equals("0")) {
                    holder1.iv_sck.setVisibility(View.GONE);
                } else {
                    holder1.iv_sck.setVisibility(View.VISIBLE);
                }
                String discount = list.get(position).getDiscount();
                // Zero and every spelling of ten ("10", "10.0", "10.00") count as no discount and
                // hide the badge.
                if (!TextUtils.isEmpty(discount) && !discount.equals("0")
                        && !discount.equals("10")&&!discount.equals("10.0")&&!discount.equals("10.00")) {

                    // Only the first three characters are shown, so "8.5" shows "8.5折" and "7.25"
                    // shows "7.2折"; a shorter value such as "8" passes the check above but sets no
                    // text, and the badge keeps the visibility the fresh layout gives it.
                    if (discount != null && discount.length() >= 3) {
                        holder1.tv_zk.setVisibility(View.VISIBLE);
                        holder1.tv_zk.setText(list.get(position).getDiscount().substring(0,
                                3) + "折");
                    }
                } else {
                    holder1.tv_zk.setVisibility(View.GONE);
                }
                break;
            // Collection row: title and type text from the entry, and a button that opens
            // GameCollectionActivity with the entry's type_id under the extra "id".
            case 2:
                holder2 = new ViewHolder2();
                convertView = inflater.inflate(R.layout.home_item_2, parent, false);
                holder2.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder2.tv_one_text = (TextView) convertView.findViewById(R.id.tv_one_text);
                holder2.ic_icon = (XfermodeRoundImageView) convertView.findViewById(R.id.ic_icon);
                holder2.iv_sck = (TextView) convertView.findViewById(R.id.iv_sck);
                holder2.btn_get = (TextView) convertView.findViewById(R.id.btn_get);
                holder2.tv_name.setText(list.get(position).getType_title());
                ViewHelper.setViewValue(con, holder2.ic_icon, list.get(position).getType_pic());
                // The second line shows the raw type_type string, not a description.
                holder2.tv_one_text.setText(list.get(position).getType_type());
                holder2.btn_get.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(con, GameCollectionActivity.class);
                        i.putExtra("id", list.get(position).getType_id());
                        con.startActivity(i);
                    }
                });

                break;
            // Same ad layout as type 0, but a tap opens the server list only when type_type is
            // "kf" and does nothing for any other value.
            case 3:
                holder0 = new ViewHolder0();
                convertView = inflater.inflate(R.layout.home_item_0, parent, false);
                holder0.iv_ad = (ImageView) convertView.findViewById(R.id.iv_ad);
                ViewHelper.setViewValue(con, holder0.iv_ad, list.get(position).getType_pic());
                holder0.iv_ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (list.get(position).getType_type().equals("kf")) {//开服
                            Intent i = new Intent(con, OpenServerActivity.class);
                            con.startActivity(i);
                        }

                    }
                });
                break;
            // Same ad image layout as types 0 and 3.
            case 4:
                holder0 = new ViewHolder0();
                convertView = inflater.inflate(R.layout.home_item_0, parent, false);
                holder0.iv_ad = (ImageView) convertView.findViewById(R.id.iv_ad);
                ViewHelper.setViewValue(con, holder0.iv_ad, list.get(position).getType_pic());
                holder0.iv_ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        list.get(position).getType_type().equals("kf");

                    }
                });
                break;
            default:
                // Any type outside 0 to 4 gets a blank placeholder view, so the list never
                // receives null.
                convertView = new View(con);
                break;
        }
        return convertView;
    }

    /**
     * Groups the single ad image view used by types 0, 3 and 4.
     */
    class ViewHolder0{
        private ImageView iv_ad ;
    }

    /**
     * Groups the child views of the type 1 game row.
     */
    class ViewHolder1 {
        private RelativeLayout rl_gameinfo;

        private TextView tv_name ;
        private RotateTextView tv_zk ;
        private TextView tv_info ;
        private TextView tv_one_text ;
        private XfermodeRoundImageView ic_icon ;
        private TextView iv_sck,btn_anzhuang ;
    }

    /**
     * Groups the child views of the type 2 collection row; iv_sck is declared but never looked up.
     */
    class ViewHolder2 {
        private TextView tv_name ;
        private TextView tv_one_text ;
        private XfermodeRoundImageView ic_icon;
        private TextView iv_sck,btn_get ;
    }

}
