/*
 * Shows the user's vouchers in a pull-to-refresh list with paging. loadData(false) resets to page
 * 1 and replaces the rows once the response parses. loadData(true), fired when the last row
 * becomes visible, moves to the next page, guarded by canLoadMore and isLoading. Each response
 * flattens two voucher collections into groupData maps with the same five keys, which
 * MyListAdapter renders. showNull shows an empty view that retries with a refresh whenever no rows
 * are left.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.QuickAdapter;
import com.misavio.bfsy.bean.UserDJQBean;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SPUtil;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshListView;

import java.util.List;
import java.util.Map;

public class UserDJQActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        View.OnClickListener {
    private UserDJQActivity instance;
    private ImageView iv_back;
    private ImageView iv_share;
    private PullToRefreshListView plv;
    private MyListAdapter adapter;
    private View footer;
    private TextView tv_foot;
    /**
     * Rows shared by the load callbacks and the adapter; keys are is_use, tv_money, tv_use,
     * tv_time and tv_game_info. It is created in initView, so onCreate must run initView before
     * loadData.
     */
    private List<Map<String, Object>> groupData = null;
    /**
     * Set from the pagination in each parsed response. Once false, load-more calls only hide the
     * footer until a refresh resets it.
     */
    private boolean canLoadMore = true;    //标识是否可以加载更多
    /**
     * One-based page number. It is raised before a load-more request and lowered again if that
     * request fails.
     */
    private int page = 1;
    /**
     * Stops a second load-more while one is in flight. A refresh does not check it.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_plv);
        instance = this;
        StatusBarCompat.compat(instance);
        initData();
        initView();
        loadData(false);
    }

    private void loadData(final boolean isLoadMore) {
        // Trace: with page 2, canLoadMore true and no request in flight, a load-more requests page
        // 3. With canLoadMore false, no request is made.
        if (isLoadMore) {
            if (!canLoadMore) {
                // Hides the "loading" footer that the last-item listener just showed, since no
                // request will follow.
                footer.setVisibility(View.GONE);
                return;
            } else if (isLoading) {
                return;
            } else {
                page++;
            }
        } else {
            page = 1;
        }
        isLoading = true;
        new WKHttp().get("http://api.example/api/firstpay/firstlist1")
                .addParams("xmwopenid", SPUtil.getString("xmwid", ""))
                .addParams("items1", 6)
                .addParams("items2", 6)
                .addParams("page", page)
                .ok(new WKCallback() {
                    @Override
                    public void onSuccess(String result, int pageindex, String msg) {
                        isLoading = false;
                        footer.setVisibility(View.GONE);
                        if (!isLoadMore) {
                            // Only a refresh ends the pull indicator; load-more progress is shown
                            // by the footer instead.
                            plv.onRefreshComplete();
                        }
                        UserDJQBean entries = New.parse(result, UserDJQBean.class);
                        if (entries != null && entries.getData() != null && entries.getData().getDatainfo() != null) {
                            // When the current page has reached the total, paging stops. For
                            // example, current 3 and total 3 shows the "no more" footer; current 2
                            // and total 3 keeps paging on.
                            if (entries.getData().getDatainfo().getFirstpay().getPagination().getCurrent()
                                    >= entries.getData().getDatainfo().getFirstpay().getPagination().getTotal()) {
                                canLoadMore = false;
                                footer.setVisibility(View.VISIBLE);
                                tv_foot.setText("没有更多了~");
                            } else {
                                canLoadMore = true;
                            }
                            // Old rows are cleared only after a refresh response parses, so a
                            // failed refresh keeps the current list.
                            if (!isLoadMore) {
                                groupData.clear();
                            }
                        }
                        // Rows are appended: first the first-pay vouchers, then the group
                        // vouchers. A load-more response therefore adds both kinds after the
                        // existing rows.
                        if (entries != null && entries.getData() != null && entries.getData().getDatainfo() != null) {
                            UserDJQBean.DataBean.DatainfoBean detaInfoBean = entries.getData().getDatainfo();
                            if (detaInfoBean.getFirstpay().getFirstpay_data().size() > 0) {
                                for (UserDJQBean.DataBean.DatainfoBean.FirstpayBean.FirstpayDataBean firstpayBean : entries.getData().getDatainfo().getFirstpay().getFirstpay_data()) {
                                    Map<String, Object> item = New.map();
                                    item.put("is_use", firstpayBean.getIs_use());
                                    item.put("tv_money", firstpayBean.getFirstcard().getMoney());
                                    // The threshold text is built from the card's available
                                    // amount, while group vouchers below use a server-supplied
                                    // description.
                                    item.put("tv_use", "满" + firstpayBean.getFirstcard().getContent().getAvailable() + "可用");
                                    item.put("tv_time", "有效期至" + firstpayBean.getFirstcard().getContent().getExpires_at());
                                    item.put("tv_game_info", "适用游戏：《" + firstpayBean.getGame_name() + "》单笔充值任意金额可使用");
                                    groupData.add(item);
                                }
                            }
                            if (detaInfoBean.getGrouppayvolume().getVolume_data().size() > 0) {
                                for (UserDJQBean.DataBean.DatainfoBean.GrouppayvolumeBean.VolumeDataBean volumeDataBean : entries.getData().getDatainfo().getGrouppayvolume().getVolume_data()) {
                                    Map<String, Object> item = New.map();
                                    item.put("is_use", volumeDataBean.getIs_use());
                                    item.put("tv_money", volumeDataBean.getMoney());
                                    item.put("tv_use", volumeDataBean.getAvailable_desc());
                                    item.put("tv_time", "有效期至" + volumeDataBean.getExpires_at());
                                    item.put("tv_game_info", volumeDataBean.getDesc());
                                    groupData.add(item);
                                }
                            }
                        }
                        // The empty-view check runs after the rows change and before the adapter
                        // is notified.
                        showNull();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(String msg, String json) {
                        isLoading = false;
                        // Rolls back the page increment so the next load-more asks for the same
                        // page. For example, a failed page 3 returns page to 2, and the next
                        // attempt requests page 3 again.
                        if (isLoadMore) page--;
                        com.misavio.bfsy.utils.T.toast(msg);
                        footer.setVisibility(View.GONE);
                        plv.onRefreshComplete();
                        showNull();
                    }
                });
    }

    /**
     * Looks up the empty-state views on each call. When groupData is empty, a tap on the empty
     * layout retries with a refresh.
     */
    public void showNull() {
        final View llNull = findViewById(R.id.null_layout);
        TextView tvNull = (TextView) findViewById(R.id.null_text);
        tvNull.setText("空空如也~");
        if (groupData.size() == 0) {
            llNull.setVisibility(View.VISIBLE);
            llNull.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData(false);
                }
            });
        } else {
            llNull.setVisibility(View.GONE);
        }
    }

    private void initView() {
        groupData = New.list();
        plv = (PullToRefreshListView) findViewById(R.id.plv);
        // Only pulling from the top is set here; paging is driven by the last-item listener below.
        plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        plv.setOnRefreshListener(this);
        plv.setBackgroundColor(getResColor(R.color.cut_line_gray_new));
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to show.
        footer = LayoutInflater.from(instance).inflate(R.layout.pull_foot, null);
        tv_foot = (TextView) footer.findViewById(R.id.tv_foot);
        plv.getRefreshableView().addFooterView(footer);
        plv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Shows the loading text first; loadData may hide the footer right away if there
                // are no more pages.
                tv_foot.setText("加载中..");
                footer.setVisibility(View.VISIBLE);
                loadData(true);
            }
        });
        adapter = new MyListAdapter();
        plv.setAdapter(adapter);
        plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (groupData.size() != 0 && groupData.size() != position) {
                    return;
                }
            }
        });
    }

    private void initData() {
        setTitle("代金券");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setVisibility(View.GONE);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }


    /**
     * Reads groupData directly, so every change to it must be followed by notifyDataSetChanged.
     */
    private class MyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return groupData.size();
        }

        @Override
        public Object getItem(int i) {
            return groupData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            QuickAdapter adpter = new QuickAdapter(instance, groupData, R.layout.item_lv_my_djq,
                    new String[]{"tv_money", "tv_use", "tv_time", "tv_game_info"},
                    new int[]{R.id.tv_money, R.id.tv_use, R.id.tv_time, R.id.tv_game_info});
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only when
            // a row view is inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(instance, R.layout.item_lv_my_djq, null);
                holder.ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
                holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
                holder.tv_use = (TextView) view.findViewById(R.id.tv_use);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                holder.tv_game_info = (TextView) view.findViewById(R.id.tv_game_info);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // A row counts as used only when its is_use value equals the String "1"; any other
            // value gets the normal background.
            if (groupData.get(position).get("is_use").equals("1")) {
                holder.ll_bg.setBackgroundResource(R.drawable.ic_djq_item_bg_used);
            } else {
                holder.ll_bg.setBackgroundResource(R.drawable.ic_djq_item_bg);
            }
            holder.tv_money.setText((String) groupData.get(position).get("tv_money"));
            holder.tv_use.setText((String) groupData.get(position).get("tv_use"));
            holder.tv_time.setText((String) groupData.get(position).get("tv_time"));
            holder.tv_game_info.setText((String) groupData.get(position).get("tv_game_info"));
            return view;
        }

        /**
         * Caches the row's child views so that binding a recycled row skips the lookups.
         */
        class ViewHolder {
            private LinearLayout ll_bg;
            private TextView tv_money;
            private TextView tv_use;
            private TextView tv_game_info;
            private TextView tv_time;

        }
    }
}
