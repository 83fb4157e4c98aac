/*
 * Lists the rebate entries of one game, identified by the "gameid" argument, in a pull-to-refresh
 * list, and lets the user apply for a single entry. Pulling in either direction calls requestCoin.
 * That request asks for page 1 with Integer.MAX_VALUE items, so every pull reloads the whole set
 * rather than paging. On success the data field is replaced, and MyAdapter reads that field on
 * every call, so notifyDataSetChanged shows the new list. Each row's apply button calls requestFL
 * with the entry id, but only when the entry's status is "0".
 */
package com.misavio.bfsy.fmt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.BTFLListBean;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FLSQFragment extends Fragment {
    private View view;
    private PullToRefreshListView lv;
    private LinearLayout ll_null;
    private MyAdapter adapter;
    private List<BTFLListBean.Data.DataInfo> data = New.list();
    private String game_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fmt_sqfl, container, false);
        // Reads the game id here, before onViewCreated triggers the first request that sends it.
        game_id = getArguments().getString("gameid");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ll_null = (LinearLayout) view.findViewById(R.id.null_layout);
        lv = (PullToRefreshListView) view.findViewById(R.id.plv);
        // BOTH enables pull-down and pull-up; both listeners below run the same full reload.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestCoin();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestCoin();
            }
        });
        // Starts from an empty list, so getCount returns 0 until the first response arrives.
        data = new ArrayList<>();
        adapter = new MyAdapter();
        lv.setAdapter(adapter);
        requestCoin();
    }

    private void requestCoin() {
        Map map = New.map();
        map.put("page", 1);
        map.put("items", Integer.MAX_VALUE);
        map.put("game_id", game_id);
        new WKHttp().get("http://api.example/api/rebate/rebate")
                .addParams("map", map)
                .ok((new ZWKCallback() {
                    @Override
                    public void onSuccess(String content, int code, String msg) {
                        Log.e("tag", ":" + content);
                        BTFLListBean bean = New.parse(content, BTFLListBean.class);
                        if (bean != null && bean.getData() != null
                                && bean.getData().getDatainfo() != null
                                && bean.getData().getDatainfo().size() > 0) {
                            // Replaces the field instead of copying into it; this works because
                            // MyAdapter always reads the current data field.
                            data = bean.getData().getDatainfo();
                        } else {
                            // An empty or unparseable response hides the list and shows the empty
                            // layout.
                            lv.setVisibility(View.GONE);
                            ll_null.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        // Called on both paths so that the pull indicator always stops.
                        lv.onRefreshComplete();
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        // After a failure the empty layout only appears when nothing was loaded
                        // before, so an earlier list stays visible.
                        if (data.isEmpty()) {
                            lv.setVisibility(View.GONE);
                            ll_null.setVisibility(View.VISIBLE);
                        }
                        lv.onRefreshComplete();
                    }
                }));
    }

    protected void requestFL(String ratio_id) {
        Map map = New.map();
        map.put("ratio_id", ratio_id);
        new WKHttp().get("http://api.example/api/rebate/apply")
                .addParams("map", map)
                .ok((new ZWKCallback() {
                    @Override
                    public void onSuccess(String content, int code, String msg) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // Shows the server's "msg" text as returned, falling back to "0" when
                            // the key is absent.
                            String ab = jsonObject.optString("msg", "0");
                            T.toast(ab);
                        } catch (JSONException e) {
                            T.toast("请求失败，请稍后再试");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        T.toast("请求失败，请稍后再试");
                    }
                }));
    }

    private class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Reuses the recycled row's holder so that findViewById only runs when a row is first
            // inflated.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.lv_item_flsq, null);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
                holder.tv_sq = (TextView) view.findViewById(R.id.tv_sq);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            String date_time = data.get(position).getDate_time();
            // substring(5) drops the first five characters; a 10-character value keeps its last
            // five. Shorter values are skipped, so the view keeps whatever text it already had.
            if (date_time != null && date_time.length() >= 5) {
                holder.tv_time.setText(data.get(position).getDate_time().substring(5));
            }
            holder.tv_money.setText(data.get(position).getMoney());
            // A new listener is attached on every bind, capturing the current position, so a
            // recycled row always applies for the entry it now shows.
            holder.tv_sq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Status "0" is the only value that sends an apply request; any other status
                    // shows a toast telling the user it was already applied for.
                    if (data.get(position).getStatus().equals("0")) {
                        requestFL(data.get(position).getId());
                    } else {
                        T.toast("已经申请过该福利，请前往申请记录查看进度！");
                    }

                }
            });
            return view;
        }

        class ViewHolder {
            private TextView tv_time;
            private TextView tv_money;
            private TextView tv_sq;
        }
    }
}
