/*
 * Paged, pull-to-refresh list of accounts for sale. Every load goes through initData. It either
 * resets to page 1 or moves to the next page, then requests 10 items sorted by orderby and
 * optionally filtered by client_id. The results replace or extend dataList, and MyAdapter is
 * refreshed. Spinner choices, setClient_id, onResume and pull-down all reload from page 1. Pull-up
 * appends the next page until a response marks the last page through canLoadMore. Tapping a row
 * opens RoleDetailActivity with that row's ids.
 */
package com.misavio.bfsy.fmt;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.TradeBean;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.ui.RoleDetailActivity;
import com.misavio.bfsy.ui.SelectGameActivity;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.MyListView;
import com.misavio.bfsy.view.XfermodeRoundImageView;
import com.misavio.bfsy.view.pull.IScrollView;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeBuyFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<IScrollView>, View.OnClickListener, AdapterView.OnItemClickListener {
    private View view;
    private RelativeLayout rl_banner;
    private Spinner sp_type;
    private ImageView iv_price;
    private Spinner sp_money;
    private TextView tv_select_game;
    private LinearLayout layout_null;
    private PullToRefreshScrollView scv;
    private LinearLayout ll_notice;
    private MyListView lv;
    /**
     * Backing list for MyAdapter and for item clicks. Fresh loads clear it; load-more appends to
     * it.
     */
    private List<TradeBean.Data.DataList> dataList = New.list();
    public int pageIndex = 0;
    private MyAdapter adapter;
    private TextView tv_foot_nomore;
    /**
     * Sort code sent with each request: 1 from sp_type position 0, and 2 or 3 from sp_money
     * positions 0 and 1.
     */
    private int orderby = 1;
    /**
     * Game filter. It is null until setClient_id is called and is only sent when non-empty.
     */
    private String client_id;
    /**
     * 1-based number of the last requested page. It is incremented before a load-more request and
     * decremented again if that request fails.
     */
    private int page = 1;
    /**
     * Cleared when a response reports its current page as the last one, and set again by any later
     * non-empty response that is not the last page.
     */
    private boolean canLoadMore = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the views are looked up in onViewCreated.
        view = inflater.inflate(R.layout.fmt_trade_buy, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rl_banner = (RelativeLayout) view.findViewById(R.id.rl_banner);
        rl_banner.setVisibility(View.GONE);
        ll_notice = (LinearLayout) view.findViewById(R.id.ll_notice);
        ll_notice.setVisibility(View.GONE);

        sp_type = (Spinner) view.findViewById(R.id.sp_type);
        iv_price = (ImageView) view.findViewById(R.id.iv_price);
        sp_money = (Spinner) view.findViewById(R.id.sp_money);

        tv_select_game= (TextView) view.findViewById(R.id.tv_select_game);
        tv_select_game.setOnClickListener(this);

        layout_null = (LinearLayout) view.findViewById(R.id.null_layout);
        tv_foot_nomore = (TextView) view.findViewById(R.id.tv_foot_nomore);
        scv = (PullToRefreshScrollView) view.findViewById(R.id.scv);
        lv = (MyListView) view.findViewById(R.id.lv);
        lv.setFocusable(false);

        // BOTH enables pull-down (onPullDownToRefresh, reload page 1) and pull-up
        // (onPullUpToRefresh, next page).
        scv.setMode(PullToRefreshBase.Mode.BOTH);
        scv.setOnRefreshListener(this);
        adapter = new MyAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only position 0 is handled; other positions leave orderby and the list
                // unchanged.
                if (position == 0) {
                    orderby = 1;
                    initData(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_money.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 sorts with orderby 2 and a down arrow, and position 1 with orderby 3
                // and an up arrow. Both reload from page 1.
                switch (position) {
                    case 0:
                        orderby = 2;
                        iv_price.setImageResource(R.drawable.ic_down);
                        initData(false);
                        break;
                    case 1:
                        orderby = 3;
                        iv_price.setImageResource(R.drawable.ic_up);
                        initData(false);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        initData(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 every time the fragment resumes, so the list refreshes on returning from
        // RoleDetailActivity or SelectGameActivity.
        initData(false);
    }

    /**
     * isLoadMore picks between appending the next page and replacing everything with page 1. The
     * callbacks capture it so they know which case they are finishing.
     */
    private void initData(final boolean isLoadMore) {

        if (isLoadMore) {
            // With no further pages, load-more just stops the refresh indicator and returns with
            // page unchanged.
            if (!canLoadMore) {
                scv.onRefreshComplete();
                return;
            }
            // For example, page 2 becomes 3 here, while a fresh load always resets page to 1.
            page++;
        }else{
            page = 1;
        }


        // All query values go into one map, which is handed to WKHttp as a single parameter named
        // "map".
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("items", 10);
        map.put("orderby", orderby);
        if(!TextUtils.isEmpty(client_id)){
            map.put("client_id", client_id);
        }
        String url = "http://api.example/accountsales/get_account_sales_list";
        new WKHttp().get(url).addParams("map", map).ok(new ZWKCallback() {
            @Override
            public void onSuccess(String json, int num, String result) {
                // The footer is hidden first and shown again only if this response is the last
                // page.
                tv_foot_nomore.setVisibility(View.GONE);
                scv.onRefreshComplete();
                TradeBean tradeBean = New.parse(json, TradeBean.class);
                // An empty page only shows the empty layout. dataList and canLoadMore keep their
                // previous values.
                if (tradeBean.getData().getData().size() > 0) {
                    // For example, current 3 with total 3 is the last page: the footer shows and
                    // canLoadMore becomes false, so later pull-ups stop early. Current 2 with
                    // total 3 keeps loading allowed.
                    if (tradeBean.getData().pagination.current >= tradeBean.getData().pagination.total) {
                        tv_foot_nomore.setVisibility(View.VISIBLE);
                        canLoadMore = false;
                    } else {
                        canLoadMore = true;
                    }
                    layout_null.setVisibility(View.GONE);
                    // A fresh load replaces the old rows; a load-more keeps them and appends after
                    // them.
                    if(!isLoadMore){
                        dataList.clear();
                    }
                    for (TradeBean.Data.DataList date : tradeBean.getData().getData()) {
                        dataList.add(date);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    layout_null.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(String errMsg, String result) {
                // The indicator must be stopped on failure too, or the pull gesture stays in its
                // refreshing state.
                scv.onRefreshComplete();
                if (!isLoadMore) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    // Undoes the increment so the next pull-up asks for the same page again; for
                    // example, 3 goes back to 2.
                    page--;
                }
                layout_null.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<IScrollView> refreshView) {
        initData(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<IScrollView> refreshView) {
        initData(true);
    }

    /**
     * Reads dataList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates the layout and caches its child views in a ViewHolder tag. A
            // recycled row reuses that holder, avoiding repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_trade_sale_list, null);
                holder.iv_icon = (XfermodeRoundImageView) convertView.findViewById(R.id.ic_icon);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tv_game_name = (TextView) convertView.findViewById(R.id.tv_game_name);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field is set on every call, so a recycled row never keeps values from the item
            // it showed before.
            ViewHelper.setViewValue(getActivity(), holder.iv_icon, dataList.get(position).getIcon());
            holder.tv_time.setText("上架时间：" + dataList.get(position).getSale_at());
            holder.tv_money.setText("￥：" + dataList.get(position).getSale_price());
            holder.tv_content.setText(dataList.get(position).getContent());
            holder.tv_title.setText(dataList.get(position).getTitle());
            holder.tv_game_name.setText(dataList.get(position).getGamename());
            return convertView;
        }

        class ViewHolder {
            private XfermodeRoundImageView iv_icon;
            private TextView tv_time;
            private TextView tv_title;
            private TextView tv_content;
            private TextView tv_game_name;
            private TextView tv_money;
        }
    }


    @Override
    public void onClick(View v) {
        // tv_select_game is the only view registered with this listener. It opens
        // SelectGameActivity with type "trade_buy".
        if(v.getId()==R.id.tv_select_game){
            Intent intent = new Intent(getActivity(), SelectGameActivity.class);
            intent.putExtra("type", "trade_buy");
            startActivity(intent);
        }
    }

    /**
     * tv_select_game is assigned in onViewCreated, so this must only be called after that. It sets
     * the filter and reloads from page 1.
     */
    public void setClient_id(String client_id, String game_name) {
        this.client_id = client_id;
        tv_select_game.setText(game_name);
        initData(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), RoleDetailActivity.class);
        intent.putExtra("sales_id", dataList.get(position).getSales_id());
        intent.putExtra("client_id", dataList.get(position).getClient_id());
        startActivity(intent);
    }
}
