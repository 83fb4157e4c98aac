/*
 * Lists the entries of a UserSCBean.Data, showing each entry's first-card money amount and game
 * name in an item_lv_sc row. getCount, getItem and getView all call bean.getDatainfo() each time,
 * so they follow whatever that list holds at the moment.
 */
package com.misavio.bfsy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.UserSCBean;

public class SCAdapter extends BaseAdapter {

    private Context con;
    private UserSCBean.Data bean;

    public SCAdapter(Context con, UserSCBean.Data bean) {
        this.con = con;
        this.bean = bean;
    }

    @Override
    public int getCount() {
        return bean.getDatainfo().size();
    }

    @Override
    public Object getItem(int position) {
        return bean.getDatainfo().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        // A new row is inflated only when no recycled view is offered; its holder is stored as the
        // tag so a recycled row skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(con, R.layout.item_lv_sc, null);
            holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Both texts are set on every call, so a recycled row never keeps the previous entry's
        // values.
        holder.tv_num.setText(bean.getDatainfo().get(position).getFirstcard().getMoney());
        holder.tv_title.setText(bean.getDatainfo().get(position).getGame_name());

        return view;
    }

    class ViewHolder {

        private TextView tv_title, tv_num;

    }
}
