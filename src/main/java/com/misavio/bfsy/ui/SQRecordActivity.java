/*
 * Shows the rebate application records for one game, whose id arrives in the "gameid" intent
 * extra. onCreate sets up the layout and back button, then initView binds an adapter to an empty
 * list and calls requestData, which asks for page 1 with the largest int as the item count. When
 * the response holds at least one record, the field groupdata is replaced and the adapter is
 * refreshed. The adapter reads that field on every call, so it picks up the new list. Otherwise
 * the list is hidden and the empty layout is shown.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.BTFLListBean;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;

import java.util.List;
import java.util.Map;

public class SQRecordActivity extends BaseActivity {
    private String game_id;//游戏id
    private ListView lv;
    private MyAdapter adapter;
    private List<BTFLListBean.Data.DataInfo> groupdata;
    private LinearLayout ll_null;//空布局
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_flsq_mx);
        StatusBarCompat.compat(this);
        setTitle("BT返利申请明细");
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // If the caller left out the "gameid" extra this is null, and it still goes into the
        // request map as game_id.
        game_id = getIntent().getStringExtra("gameid");
        initView();
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        onBackPressed();
    }

    private void initView() {
        ll_null = (LinearLayout) findViewById(R.id.null_layout);
        // Starting with an empty list lets getCount return 0 while no response has arrived yet.
        groupdata = New.list();

        adapter = new MyAdapter();
        lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(adapter);
        requestData();
    }

    private void requestData() {
        Map map = New.map();
        map.put("page", 1);
        // Integer.MAX_VALUE as the page size together with page 1 means this screen does no paging
        // of its own.
        map.put("items", Integer.MAX_VALUE);
        map.put("game_id", game_id);

        new WKHttp().get("http://service.example/api/rebate/record").addParams("map", map).ok(new ZWKCallback() {
            @Override
            public void onSuccess(String data, int status, String msg) {
                BTFLListBean btflListBean = New.parse(data, BTFLListBean.class);
                // Each step of the chain is null-checked, so a null result from New.parse, missing
                // data or an empty record list all fall into the else branch.
                if (btflListBean != null && btflListBean.getData() != null && btflListBean.getData().getDatainfo() != null && btflListBean.getData().getDatainfo().size() > 0) {
                    groupdata = btflListBean.getData().getDatainfo();
                    adapter.notifyDataSetChanged();
                    ll_null.setVisibility(View.GONE);
                } else {
                    // Only the failure branch changes the ListView's visibility; the success
                    // branch leaves it as it is.
                    lv.setVisibility(View.GONE);
                    ll_null.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(String data, String msg) {
            }
        });

        // The empty layout is made visible once the request call returns; onSuccess with records
        // sets it to GONE, and onFail leaves it visible.
        ll_null.setVisibility(View.VISIBLE);
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groupdata.size();
        }

        @Override
        public Object getItem(int position) {
            return groupdata.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows carry their ViewHolder in the tag, so findViewById runs only when a
            // row is first inflated.
            ViewHolder nameHolder = null;
            if (convertView == null) {
                convertView = View.inflate(SQRecordActivity.this, R.layout.lv_item_sq_record, null);
                nameHolder = new ViewHolder();
                nameHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                nameHolder.tv_coin = (TextView) convertView.findViewById(R.id.tv_coin);
                nameHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                convertView.setTag(nameHolder);
            } else {
                nameHolder = (ViewHolder) convertView.getTag();
            }
            // Drops the first five characters of date_time; a value shorter than five characters
            // would make substring throw.
            nameHolder.tv_time.setText(groupdata.get(position).getDate_time().substring(5));
            nameHolder.tv_coin.setText(groupdata.get(position).getMoney());
            // Status codes are compared as strings: "3", "4" or "5" mean success, "2" means
            // failure, and any other value, e.g. "1", means waiting. Every branch sets both the
            // text and the background, so a recycled row never keeps the previous row's state.
            if (groupdata.get(position).getStatus().equals("3") || groupdata.get(position).getStatus().equals("4") || groupdata.get(position).getStatus().equals("5")) {
                nameHolder.tv_state.setText("审核成功");
                nameHolder.tv_state.setBackgroundResource(R.drawable.shape_oval_sqfl_success);
            } else if (groupdata.get(position).getStatus().equals("2")) {
                nameHolder.tv_state.setText("审核失败");
                nameHolder.tv_state.setBackgroundResource(R.drawable.shape_oval_sqfl_error);
            } else {
                nameHolder.tv_state.setText("等待审核");
                nameHolder.tv_state.setBackgroundResource(R.drawable.shape_oval_sqfl_load);
            }
            return convertView;
        }

        class ViewHolder {
            private TextView tv_time, tv_coin, tv_state;
        }
    }
}
