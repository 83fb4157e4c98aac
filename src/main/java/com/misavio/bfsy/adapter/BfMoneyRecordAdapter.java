/*
 * Binds money record entries to rows of an UltimateRecyclerView, one bfmoeny_record_item layout
 * per row. The ViewHolder fills in the time, status, amount and actual amount. When the base
 * adapter's customHeaderView is set, adapter positions are one ahead of list indexes, and both
 * onBindViewHolder and getItem apply that shift. No header holder is created, and every header id
 * is 0.
 */
package com.misavio.bfsy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.BfMoneyRecordBean;

import java.util.List;

public class BfMoneyRecordAdapter extends UltimateViewAdapter<BfMoneyRecordAdapter.ViewHolder> {
    /**
     * The list is kept as the caller passed it. getAdapterItemCount reads its size on every call,
     * so it must not be null.
     */
    private List<BfMoneyRecordBean.DataBeanX.DataBean> list;
    private Context context;

    public BfMoneyRecordAdapter(Context context, List<BfMoneyRecordBean.DataBeanX.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public BfMoneyRecordAdapter.ViewHolder getViewHolder(View view) {
        return new BfMoneyRecordAdapter.ViewHolder(view);
    }

    @Override
    public BfMoneyRecordAdapter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bfmoeny_record_item, parent, false);
        ViewHolder viewHolder;
        viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Returns null because this adapter builds no header row holder.
        return null;
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(BfMoneyRecordAdapter.ViewHolder holder, int position) {
        // With a header, position 0 is the header and is skipped, and positions 1 to size are
        // bound. Without a header, only positions below size are bound. With a header and 3 items,
        // position 3 binds list index 2.
        if (position < getItemCount() && (customHeaderView != null ? position <= list.size() : position < list.size()) && (customHeaderView == null || position > 0)) {
            holder.setText(getItem(position));
        }
    }

    public BfMoneyRecordBean.DataBeanX.DataBean getItem(int position) {
        // The header takes adapter position 0, so position 1 maps to list index 0.
        if (customHeaderView != null)
            position--;
        // Returns null for indexes past the end of the list instead of throwing.
        if (position < list.size())
            return list.get(position);
        else
            return null;
    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }


    static class ViewHolder extends UltimateRecyclerviewViewHolder {
        private TextView tv_time, tv_status, tv_coin, tv_actual_money;

        public ViewHolder(View v) {
            super(v);
            tv_time = (TextView) v.findViewById(R.id.tv_time);
            tv_status = (TextView) v.findViewById(R.id.tv_status);
            tv_coin = (TextView) v.findViewById(R.id.tv_coin);
            tv_actual_money = (TextView) v.findViewById(R.id.tv_actual_money);


        }

        void setText(BfMoneyRecordBean.DataBeanX.DataBean dataBean) {
            tv_time.setText(dataBean.getCreated_at());
            // Status values 0, 1 and 2 each set their own label. Any other value leaves tv_status
            // untouched.
            int statusX = dataBean.getStatusX();
            if (statusX == 0) {
                tv_status.setText("审核中");
            } else if (statusX == 1) {
                tv_status.setText("已打款");
            } else if (statusX == 2) {
                tv_status.setText("已拒绝");
            }
            // Concatenating with an empty string sends the String overload of setText, whatever
            // type getMoney returns.
            tv_coin.setText(dataBean.getMoney() + "");
            tv_actual_money.setText(dataBean.getActual_money() + "");
        }
    }
}
