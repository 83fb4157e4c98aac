/*
 * Lists the user's group-buy orders with pull-down reload and pull-up paging, ten orders per page.
 * loadData requests a page number and rebuilds or extends groupData, the list of row maps that
 * MyGroupAdapter draws from. Tapping a row opens MyGroupDetailActivity for that order with request
 * code 100. A result code of 100 from that screen closes this one too. The page field is shared
 * between loadData and its callbacks, and it is rolled back when a load-more request fails.
 */
package com.misavio.bfsy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.MyGroupBean;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.XfermodeRoundImageView;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshListView;

import java.util.List;
import java.util.Map;

public class MyGroupActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    private LinearLayout null_layout;
    private PullToRefreshListView lv;
    /**
     * Row maps keyed by the names used in loadData and read back in getView; the adapter keeps no
     * list of its own.
     */
    private List<Map<String, Object>> groupData = New.list();
    private MyGroupAdapter adapter;
    private boolean canLoadMore = true;
    /**
     * Page last requested; set to 1 on reload and raised before each load-more call.
     */
    public int page = 1;
    private TextView tv_nomore;
    private RelativeLayout rl_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_group);
        StatusBarCompat.compat(this);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        initView();
        loadData(false);
    }

    private void initView() {
        null_layout = (LinearLayout) findViewById(R.id.null_layout);
        lv = (PullToRefreshListView) findViewById(R.id.plv);
        lv.setFocusable(false);
        // Pulling down from the top reloads page 1; pulling up at the end loads the next page.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setOnRefreshListener(this);
        adapter = new MyGroupAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        tv_nomore = (TextView) findViewById(R.id.tv_nomore);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    /**
     * Sends page and items=10; a reload resets page to 1, while a load-more raises it first, e.g.
     * from 1 to 2.
     */
    private void loadData(final boolean isLoadMore) {
        Map<String, Object> params = New.map();
        if (isLoadMore) {
            if (!canLoadMore) {
                lv.onRefreshComplete();
                tv_nomore.setVisibility(View.GONE);
                return;
            }
            page += 1;
        } else {
            page = 1;
        }
        params.put("page", page);
        params.put("items", 10);
        new WKHttp()
                .get("http://service.example/api/assemble/user_group_list")
                .addParams("map", params)
                .ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(String callBack, int code, String info) {
                        MyGroupBean myBeanBean = New.parse(callBack, MyGroupBean.class);
                        // An empty page shows null_layout and leaves groupData as it was, so
                        // earlier rows stay in the list.
                        if (myBeanBean.getData().size() > 0) {
                            null_layout.setVisibility(View.GONE);
                            // Only a reload clears the old rows; a load-more appends to them.
                            if (!isLoadMore) {
                                groupData.clear();
                            }
                            for (MyGroupBean.EventsList data : myBeanBean.getData()) {
                                Map<String, Object> maps = New.map();
                                maps.put("order_id", data.getGroup_buy_order_id());
                                maps.put("title", data.getTitle());
                                maps.put("gamename", data.getGamename());
                                maps.put("titlepic", data.getImages());
                                maps.put("reward", data.getReward());
                                // Status string read by getView, where "0", "1" or "2" selects the
                                // row's label and badge.
                                maps.put("status", data.getStatus());
                                maps.put("share_url", data.getShare_url());
                                groupData.add(maps);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            null_layout.setVisibility(View.VISIBLE);
                        }
                        tv_nomore.setVisibility(View.GONE);
                        // Ends the pull animation whether or not the page had rows.
                        lv.onRefreshComplete();
                    }

                    @Override
                    public void onFail(String error, String detail) {
                        if (isLoadMore) {
                            // Undo the increment so the next pull-up asks for the same page again.
                            page--;
                        }
                        tv_nomore.setVisibility(View.GONE);
                        lv.onRefreshComplete();
                        // Hands the current rows to showNull along with a listener that reloads
                        // from page 1.
                        showNull(groupData, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData(false);
                            }
                        });
                    }
                });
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request code used when opening the detail screen; when the detail screen
        // returns result code 100, this screen closes as well.
        if (requestCode == 100 && resultCode == 100) {
            onBackPressed();
        }
    }

    /**
     * Reads straight from groupData, so every change there must be followed by
     * notifyDataSetChanged.
     */
    class MyGroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groupData.size();
        }

        @Override
        public Object getItem(int position) {
            return groupData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Looks up child views only for newly inflated rows; recycled rows get them back from
            // the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(MyGroupActivity.this, R.layout.my_group_list_item, null);
                holder.my_group_list_item_ll = (LinearLayout) convertView.findViewById(R.id.my_group_list_item_ll);
                holder.btn_info = (TextView) convertView.findViewById(R.id.btn_info);
                holder.tv_order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.titlepic = (XfermodeRoundImageView) convertView.findViewById(R.id.titlepic);
                holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_order_id.setText("拼团编号：" + groupData.get(position).get("order_id"));
            holder.tv_name.setText((String) groupData.get(position).get("title"));
            // Status strings other than "0", "1" and "2" set neither text nor background.
            if (((String) groupData.get(position).get("status")).equals("0")) {
                holder.tv_state.setText("拼团中...");
                holder.tv_state.setBackground(getResources().getDrawable(R.drawable.shape_oval_group_ing));
            } else if (((String) groupData.get(position).get("status")).equals("1")) {
                holder.tv_state.setText("拼团成功");
                holder.tv_state.setBackground(getResources().getDrawable(R.drawable.shape_oval_group_suc));
            } else if (((String) groupData.get(position).get("status")).equals("2")) {
                holder.tv_state.setText("拼团失败");
                holder.tv_state.setBackground(getResources().getDrawable(R.drawable.shape_oval_group_fail));
            }
            // Passes the stored titlepic value to ViewHelper to fill the image view.
            ViewHelper.setViewValue(MyGroupActivity.this, holder.titlepic, groupData.get(position).get("titlepic"));
            // A fresh listener is set on every bind, so a recycled row opens the order at its
            // current position, not the one it was first built for.
            holder.my_group_list_item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MyGroupActivity.this, MyGroupDetailActivity.class);
                    intent.putExtra("order_id", (String) groupData.get(position).get("order_id"));
                    intent.putExtra("share_url", (String) groupData.get(position).get("share_url"));
                    startActivityForResult(intent, 100);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views so getView skips findViewById when a row is reused.
         */
        class ViewHolder {
            TextView tv_name;
            TextView tv_order_id;
            TextView tv_state;
            TextView btn_info;
            LinearLayout my_group_list_item_ll;
            XfermodeRoundImageView titlepic;
        }

    }
}
