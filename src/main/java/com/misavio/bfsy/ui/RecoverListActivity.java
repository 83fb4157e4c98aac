/*
 * Shows the user's recycle records as a list, with an empty-state layout when there are none.
 * onCreate lays out the screen, binds the ListView to the inner adapter, and then sends one
 * request for the records. The request callback parses the reply into groupData, shows or hides
 * null_layout, and tells the adapter to refresh. The adapter reads groupData directly on every
 * call, so that one field is the only state shared between the network reply and the list. Only
 * page 1 with 10 items is ever requested.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.RecoverBean;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;

import java.util.Map;

public class RecoverListActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private LinearLayout null_layout;
    private ListView lv;
    private MyAdapter adapter;
    /**
     * Last parsed reply; null until a successful non-empty response arrives, then replaced as a
     * whole, never merged.
     */
    private RecoverBean groupData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recover_list);
        StatusBarCompat.compat(this);
        setTitle("回收记录");
        // initView must run before requestData, because the callbacks touch null_layout and
        // adapter and would throw if these were still null.
        initView();
        requestData();
    }

    private void requestData() {
        Map<String, Object> params = New.map();
        // page and items are not sent as separate parameters; they travel together inside the
        // single "map" parameter added below.
        params.put("page", 1);
        params.put("items", 10);
        WKHttp httpclient = new WKHttp();
        httpclient.get("http://api.example/api/accountsales/select")
                .addParams("map", params)
                .ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(String str, int currentPage, String path) {
                        if (!TextUtils.isEmpty(str)) {
                            // New.parse can yield null; the check below then shows the empty
                            // layout, and getCount returns 0 for a null groupData.
                            groupData = New.parse(str, RecoverBean.class);
                            if (groupData != null && groupData.getData() != null && groupData.getData().size() > 0) {
                                null_layout.setVisibility(View.GONE);
                            } else {
                                null_layout.setVisibility(View.VISIBLE);
                            }
                            // Called on both branches, so a reply with an empty list also redraws
                            // the list with zero rows.
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty body only shows the empty layout and leaves groupData as it
                            // was, which is null on the first load.
                            null_layout.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onFail(String str, String url) {
                        null_layout.setVisibility(View.VISIBLE);
                        com.misavio.bfsy.utils.T.toast("请求失败，请联系客服或稍后再试");
                    }
                });
    }

    private void initView() {
        null_layout = (LinearLayout) findViewById(R.id.null_layout);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        lv = (ListView) findViewById(R.id.lv);
        adapter = new MyAdapter();
        lv.setAdapter(adapter);
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 for a null bean, a null list or an empty list, so getView is never called
            // without data.
            if (groupData != null && groupData.getData() != null && groupData.getData().size() > 0) {
                return groupData.getData().size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (groupData != null && groupData.getData() != null && groupData.getData().size() > 0) {
                // Assumes position is below the list size; ListView only asks for positions below
                // getCount.
                return groupData.getData().get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            View view = convertView;
            // A new row is inflated only when there is no view to recycle; its child views are
            // cached in a ViewHolder tag so recycled rows skip findViewById.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(RecoverListActivity.this, R.layout.recover_list_item, null);
                viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                viewHolder.tv_status = (TextView) view.findViewById(R.id.tv_status);
                viewHolder.tv_game = (TextView) view.findViewById(R.id.tv_game);
                viewHolder.tv_money = (TextView) view.findViewById(R.id.tv_money);
                viewHolder.tv_coin = (TextView) view.findViewById(R.id.tv_coin);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Status codes 0, 1 and 2 map to the pending, recycled and rejected labels; any other
            // code sets no text here.
            int status = groupData.getData().get(position).getStatusX();
            if (status == 0) {
                viewHolder.tv_status.setText("审核中");
            } else if (status == 1) {
                viewHolder.tv_status.setText("已回收");
            } else if (status == 2) {
                viewHolder.tv_status.setText("已拒绝");
            }
            viewHolder.tv_time.setText(groupData.getData().get(position).getTimes().getDate());
            viewHolder.tv_game.setText(groupData.getData().get(position).getGamename());
            viewHolder.tv_money.setText(groupData.getData().get(position).getRecycle_price());
            String money = groupData.getData().get(position).getMoney();
            if (money != null && !money.equals("")) {
                // The cast binds before the multiplication, so a money of "12.7" becomes 12 and
                // then shows "120"; a non-numeric string makes parseFloat throw
                // NumberFormatException.
                float c = Float.parseFloat(money);
                viewHolder.tv_coin.setText("" + (int) c * 10);
            }
            return view;
        }

        class ViewHolder {
            private TextView tv_status, tv_time, tv_game, tv_money, tv_coin;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, so it is the only case.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }

    }
}
