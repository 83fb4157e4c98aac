/*
 * Lists the user's purchase records from a server in pages of 20. It reloads from page 1 whenever
 * the fragment becomes visible, on pull-down, or when the empty placeholder is tapped. refreshList
 * sends a GET tagged with a message code, and the handler field routes code 0 to a full reload and
 * 11 to an append through handMsg, which parses JSON into map rows in groupData and updates
 * maxpage. The pull-up listener advances page and stops at maxpage using code 50. No request is
 * made while no username is stored.
 */
package com.misavio.bfsy.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.http.HttpRequestBuilder;
import com.misavio.bfsy.http.HttpUtil;
import com.misavio.bfsy.model.CostListModel;
import com.misavio.bfsy.model.ErrorModel;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SharedPreferencesHelper;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.view.PullToRefreshLayout;
import com.misavio.bfsy.view.PullableListView;

import java.util.List;
import java.util.Map;

public class CostFragment extends BaseFragment {

    private MyAdapter adapter;
    private List<Map<String, Object>> groupData = null;
    /**
     * Last requested page; starts at 0 and is reset to 1 on every full reload.
     */
    public int page = 0;
    /**
     * Page count from the latest parsed response; 0 until the first one arrives.
     */
    private int maxpage = 0;
    private LinearLayout null_layout;
    private PullToRefreshLayout pl;
    private PullableListView plv;
    private String account = "";
    /**
     * Page size sent as the items parameter.
     */
    private int pageItems = 20;
    /**
     * Created with the fragment and shared by every request. Codes 0 and 11 carry JSON in msg.obj,
     * 50 ends loading, and 404 carries an error body.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    handMsg(msg, false);
                    // A single page means nothing more to load, so code 50 is queued to finish
                    // loading and drop the footer.
                    if (maxpage == 1) {
                        handler.sendEmptyMessage(50);
                    }
                    showFmtView();
                    break;
                case 11:
                    handMsg(msg, true);
                    break;
                case 50:
                    plv.finishLoading();
                    plv.removefoot();
                    break;
                case 404:
                    showFmtView();
                    String json_e = (String) msg.obj;
                    // The error body is only logged; the rows already shown stay as they are.
                    ErrorModel eModel = New.parseInfo(json_e, ErrorModel.class);
                    L.e("错误代码:" + eModel.error);
                    L.e("错误描述:" + eModel.error_description);
                    break;
            }
        }
    };

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_charge);
        initData();
        initView();

    }

    private void initData() {
    }

    private void initView() {
        groupData = New.list();
        null_layout = (LinearLayout) findViewById(R.id.null_layout);
        null_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                refreshList(String.valueOf(page), "all", 0);
            }
        });
        pl = (PullToRefreshLayout) findViewById(R.id.pl);
        plv = (PullableListView) findViewById(R.id.plv);
        pl.setOnRefreshListener(new MyPlvListener());
        plv.setOnLoadListener(new MyOnLoadListener());
        adapter = new MyAdapter();
        plv.setAdapter(adapter);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment turns visible it reloads page 1 instead of keeping earlier
        // results.
        if (isVisibleToUser) {
            //fragment可见时加载数据
            page = 1;
            refreshList(String.valueOf(page), "all", 0);
        }
    }

    private void showFmtView() {
        if (groupData == null || groupData.size() < 1) {
            null_layout.setVisibility(View.VISIBLE);
        } else {
            null_layout.setVisibility(View.GONE);
        }
    }

    public void handMsg(Message msg, boolean isloadmore) {
        String json = (String) msg.obj;
        CostListModel gModel0 = New.parseInfo(json, CostListModel.class);
        CostListModel.CostListData gModel = gModel0.data;
        // Page count is count / items + 1 with integer division: count 45 with 20 items gives 3.
        // An items value of 0 would throw.
        maxpage = gModel.pagination.count / gModel.pagination.items + 1;

        // A full reload clears the rows and ends the pull-down animation; an append only ends the
        // load-more state.
        if (!isloadmore) {
            groupData.clear();
            this.pl.refreshFinish(0);
        } else {
            plv.finishLoading();
        }
        for (CostListModel.CostListData.CostListDatas data : gModel.data) {
            Map<String, Object> map = New.map();
            map.put("created_at", data.created_at);
            map.put("client", data.client);
            map.put("type", data.type);
            // The row key "cost" holds the response's coin field, which getView shows in tv_coin.
            map.put("cost", data.coin);
            groupData.add(map);
        }
        adapter.notifyDataSetChanged();
    }

    private void refreshList(String page, String type, final int msgwhat) {
        account = SharedPreferencesHelper.getString("username", "");
        // A stored username is required; without one only the placeholder is updated, and a
        // pending pull-down or load is not finished here.
        if (!account.equals("")) {
            // The token comes from T.getToken, type is passed through from the caller and source
            // is fixed.
            HttpRequestBuilder params = new HttpRequestBuilder().url("https://api.example/v1/purchases/latest")
                    .addParams("access_token", T.getToken(getActivity(), ""))
                    .addParams("account", account)
                    .addParams("type", type)
                    .addParams("source", "baifan")
                    .addParams("items", pageItems + "")
                    .addParams("page", page);
            HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, msgwhat);
        } else {
            showFmtView();
        }
    }

    // ListView Adapter
    public class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return groupData.size();
        }

        @Override
        public Object getItem(int pos) {
            return groupData.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                view = View.inflate(getActivity(), R.layout.item_mlv_charge, null);
                holder = new ViewHolder();
                holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                holder.tv_type = (TextView) view.findViewById(R.id.tv_type);

                holder.tv_coin = (TextView) view.findViewById(R.id.tv_coin);
                view.setTag(holder);
            }
            // Values are turned into text with String.valueOf, so a missing key shows as "null".
            holder.tv_title.setText(String.valueOf(groupData.get(pos).get("client")));
            holder.tv_type.setText(String.valueOf(groupData.get(pos).get("type")));
            holder.tv_coin.setText(String.valueOf(groupData.get(pos).get("cost")));
            return view;
        }
    }

    static class ViewHolder {
        TextView tv_type, tv_title, tv_coin;
    }

    // 下拉刷新
    private class MyPlvListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Pull-down always restarts at page 1 with a full reload.
            page = 1;
            refreshList(String.valueOf(page), "all", 0);
        }
    }

    // 上拉加载
    public class MyOnLoadListener implements PullableListView.OnLoadListener {
        @Override
        public void onLoad(PullableListView pullableListView) {
            // page advances first. If it passes the last known page (maxpage 3, page going from 3
            // to 4), code 50 ends loading and page steps back. With maxpage 0 no limit applies and
            // the request goes ahead.
            page = page + 1;
            if (page == (maxpage + 1) && maxpage != 0) {
                handler.sendEmptyMessage(50);
                page = page - 1;
                return;
            }
            refreshList(String.valueOf(page), "all", 11);
        }
    }


}
