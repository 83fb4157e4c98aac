/*
 * Fills a home-page list from a list of DataInfo entries, choosing one of four row layouts by each
 * entry's type field. getItemViewType reads that type, and getView switches on it to build a
 * holder and fill its views from the entry. It also attaches click handlers that open a web page,
 * a game page, a collection screen or a server-list screen. Type 1 rows also get colored label
 * chips from the colors array, a button text chosen from install state and download URL, a
 * first-pay marker and a discount badge.
 */
package com.misavio.bfsy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.HomeGameBean;
import com.misavio.bfsy.ui.GameCollectionActivity;
import com.misavio.bfsy.ui.OpenServerActivity;
import com.misavio.bfsy.utils.Jump;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.LineBreakLayout;
import com.misavio.bfsy.view.RotateTextView;
import com.misavio.bfsy.view.XfermodeRoundImageView;

import java.util.List;

public class NewMainAdapterBT extends BaseAdapter {


    /**
     * Context used for inflation, resources, image loading and starting activities, kept for the
     * adapter's whole life.
     */
    private Context con;
    /**
     * Backing entries, held by reference; getView and the click handlers both index into it, so
     * changes to the list show up on the next getView call or click.
     */
    private List<HomeGameBean.Data.DataInfo> list;
    private LayoutInflater inflater;

    public NewMainAdapterBT(Context con, List<HomeGameBean.Data.DataInfo> list) {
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
        // Ids are just positions, so an entry's id changes when it moves in the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's own type decides the row layout; getView switches on this value, so any type
        // other than 0–3 yields an empty row.
        return list.get(position).getType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Types 0–3 always inflate a new row and ignore convertView. Any other type returns
        // a new empty view.
        View view = null;
        switch (getItemViewType(position)) {
            case 0:
                final ViewHolder0 holder0;
                // Type 0 rows show only the ad image loaded from type_pic.
                view = inflater.inflate(R.layout.home_item_0, parent, false);
                holder0 = new ViewHolder0();
                holder0.iv_ad = (ImageView) view.findViewById(R.id.iv_ad);
                ViewHelper.setViewValue(con, holder0.iv_ad, list.get(position).getType_pic());
                // The handler captures position and reads the list only when clicked, so it acts
                // on whatever entry sits at that index then. "h5" opens a web page with the
                // entry's title, "game" passes type_url to the game jump with an empty second
                // argument, and any other type_type does nothing.
                holder0.iv_ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (list.get(position).getType_type().equals("h5")) {
                            Jump.web(con, list.get(position).getType_url(), list.get(position).getType_title(), 2);
                        } else if (list.get(position).getType_type().equals("game")) {
                            Jump.game(con, list.get(position).getType_url(), "");
                        }
                    }
                });
                break;
            case 1:
                final ViewHolder1 holder1;
                view = inflater.inflate(R.layout.home_item_1_new, parent, false);
                holder1 = new ViewHolder1();
                holder1.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder1.tv_zk = (RotateTextView) view.findViewById(R.id.tv_zk);
                holder1.tv_one_text = (TextView) view.findViewById(R.id.tv_one_text);
                holder1.ic_icon = (XfermodeRoundImageView) view.findViewById(R.id.ic_icon);
                holder1.iv_sck = (TextView) view.findViewById(R.id.iv_sck);
                holder1.btn_anzhuang = (TextView) view.findViewById(R.id.btn_anzhuang);
                holder1.rl_gameinfo = (RelativeLayout) view.findViewById(R.id.rl_gameinfo);

                //游戏标签
                holder1.home_item_1_lbl = (LineBreakLayout) view.findViewById(R.id.home_item_1_lbl);


                // Type 1 rows build the game card from name, title_pic and descript.
                holder1.tv_name.setText(list.get(position).getName());

                ViewHelper.setViewValue(con, holder1.ic_icon, list.get(position).getTitle_pic());
                holder1.tv_one_text.setText(list.get(position).getDescript());
                // Forced visible here whatever the layout's default is.
                holder1.rl_gameinfo.setVisibility(View.VISIBLE);

                // One LayoutParams object is shared by every label chip in this row; each pass
                // sets the same margins on it.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                HomeGameBean.Data.DataInfo.LabelsBean labels = list.get(position).getLabels();
                // Entries with no labels or no title list add no chips.
                if (labels != null && labels.getTitle() != null) {
                    for (int i = 0; i < labels.getTitle().size(); i++) {
                        final TextView textView = new TextView(con);
                        textView.setTextColor(con.getResources().getColor(R.color.white));
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setCornerRadius(50);
                        // The i-th label takes the i-th color, so the first chip is #ff717c, the
                        // second #f29950, and so on.
                        gradientDrawable.setColor(Color.parseColor(colors[i]));
                        textView.setBackground(gradientDrawable);
                        textView.setText(labels.getTitle().get(i));
                        textView.setTextSize(11);
                        textView.setPadding(15, 1, 15, 1);
                        lp.setMargins(10, 5, 10, 5);
                        textView.setLayoutParams(lp);
                        holder1.home_item_1_lbl.addView(textView);
                    }
                }


                // Button text priority: an installed package shows "查看"; otherwise a download URL
                // that contains ".apk" or is empty shows "下载" with a left icon; what is left is a
                // non-empty URL without ".apk", which shows "开始".
                if (T.IsAppInstall(con, list.get(position).getPackagename())) {
                    holder1.btn_anzhuang.setText("查看");
                } else if (list.get(position).getDown_url().contains(".apk") || TextUtils.isEmpty(list.get(position).getDown_url())) {
                    Drawable drawable = con.getResources().getDrawable(R.drawable.ic_home_left);
                    // setCompoundDrawables only draws a drawable that has bounds
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    holder1.btn_anzhuang.setText("下载");
                    holder1.btn_anzhuang.setCompoundDrawables(drawable, null, null, null);
                } else if (!list.get(position).getDown_url().contains(".apk") || !TextUtils.isEmpty(list.get(position).getDown_url())) {
                    holder1.btn_anzhuang.setText("开始");
                }

                // Only the exact string "0" hides the first-pay marker; any other value shows it.
                if (list.get(position).getFirstpay().equals("0")) {
                    holder1.iv_sck.setVisibility(View.GONE);

                } else {
                    holder1.iv_sck.setVisibility(View.VISIBLE);
                }
                String discount = list.get(position).getDiscount();
                // Empty, zero and the four spellings of ten all mean no discount and hide the
                // badge.
                if (TextUtils.isEmpty(discount) ||
                        (discount.equals("0") || discount.equals("10") || discount.equals("10.0") || discount.equals("10.00") )) {
                    holder1.tv_zk.setVisibility(View.GONE);
                } else if (discount != null && discount.length() >= 3) {
                    holder1.tv_zk.setVisibility(View.VISIBLE);
                    holder1.tv_zk.setText(list.get(position).getDiscount().substring(0, 3) + "折");
                }

                break;
            case 2:
                final ViewHolder2 holder2;
                view = inflater.inflate(R.layout.home_item_2, parent, false);
                holder2 = new ViewHolder2();
                holder2.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder2.tv_one_text = (TextView) view.findViewById(R.id.tv_one_text);
                holder2.ic_icon = (XfermodeRoundImageView) view.findViewById(R.id.ic_icon);
                holder2.iv_sck = (TextView) view.findViewById(R.id.iv_sck);
                holder2.btn_get = (TextView) view.findViewById(R.id.btn_get);

                // Types 2 and 3 fill from the type_* fields rather than name and descript, with
                // type_type shown as the description text.
                holder2.tv_name.setText(list.get(position).getType_title());

                ViewHelper.setViewValue(con, holder2.ic_icon, list.get(position).getType_pic());
                holder2.tv_one_text.setText(list.get(position).getType_type());

                // Opens GameCollectionActivity with the entry's type_id as extra "id", read at
                // click time.
                holder2.btn_get.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(con, GameCollectionActivity.class);
                        intent.putExtra("id", list.get(position).getType_id());
                        con.startActivity(intent);
                    }
                });
                break;

            case 3:
                final ViewHolder3 holder3;
                view = inflater.inflate(R.layout.home_item_3, parent, false);
                holder3 = new ViewHolder3();
                holder3.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder3.tv_one_text = (TextView) view.findViewById(R.id.tv_one_text);
                holder3.ic_icon = (XfermodeRoundImageView) view.findViewById(R.id.ic_icon);
                holder3.iv_sck = (TextView) view.findViewById(R.id.iv_sck);
                holder3.btn_get = (TextView) view.findViewById(R.id.btn_get);

                holder3.tv_name.setText(list.get(position).getType_title());

                ViewHelper.setViewValue(con, holder3.ic_icon, list.get(position).getType_pic());
                holder3.tv_one_text.setText(list.get(position).getType_type());

                // Same as type 2 but opens OpenServerActivity, passing type_id as "id".
                holder3.btn_get.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(con, OpenServerActivity.class);
                        intent.putExtra("id", list.get(position).getType_id());
                        con.startActivity(intent);
                    }
                });
                break;
            case 4:
                final ViewHolder4 holder4;
                // The holder is built, then control falls through to default and an empty view is
                // returned.
                holder4 = new ViewHolder4();

            default:
                view = new View(con);
                break;
        }

        return view;
    }

    /**
     * Label chip colors, indexed by a label's position within its row.
     */
    private String [] colors = new String[]{
            "#ff717c",
            "#f29950",
            "#976fff",
            "#5ba7f8",
            "#e386cc",
            "#83d68f",
            "#ee93ed",
            "#e7839d",
            "#f1635e",
            "#52dcb5",
    };

    /**
     * Holders are created fresh in getView and never stored as view tags, so each one lives only
     * for a single getView call.
     */
    class ViewHolder0 {

        private ImageView iv_ad;

    }

    class ViewHolder1 {

        private XfermodeRoundImageView ic_icon;
        private TextView tv_name, tv_one_text, iv_sck, btn_anzhuang;
        private RotateTextView tv_zk;//折扣
        private RelativeLayout rl_gameinfo;
        private LineBreakLayout home_item_1_lbl;

    }

    class ViewHolder2 {

        private XfermodeRoundImageView ic_icon;
        private TextView tv_name, tv_one_text, iv_sck, btn_get;

    }

    class ViewHolder3 {

        private XfermodeRoundImageView ic_icon;
        private TextView tv_name, tv_one_text, iv_sck, btn_get;

    }

    class ViewHolder4 {

        private XfermodeRoundImageView ic_icon;
        private TextView tv_name, tv_one_text, iv_sck, btn_get;

    }


}
