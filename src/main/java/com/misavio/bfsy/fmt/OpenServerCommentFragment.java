/*
 * Shows a paged list of game server openings for the day given by the "type" argument, inside a
 * pull-to-refresh scroll view. onCreateView inflates the layout and reads type, and onViewCreated
 * finds the views and makes the first request. A pull-down reloads page 1, and a pull-up asks for
 * the next page. Successful responses fill kf_data with beans that the inner adapter draws, adding
 * open-time text, a discount badge and up to four tags. A tap on a row opens NewGameDetailActivity
 * with that game's id and discount. The data field keeps the last parsed response, and onFail uses
 * it to decide whether to show the empty view.
 */
package com.misavio.bfsy.fmt;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.EventsBean;
import com.misavio.bfsy.bean.OpenServerBean;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.ui.NewGameDetailActivity;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.RotateTextView;
import com.misavio.bfsy.view.XfermodeRoundImageView;
import com.misavio.bfsy.view.pull.IScrollView;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;

import java.util.List;
import java.util.Map;

/**
 * 开服列表
 */
public class OpenServerCommentFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<IScrollView>, AdapterView.OnItemClickListener {
    private MyListAdapter adapter;
    private PullToRefreshScrollView scv;
    private ListView lv;
    private LinearLayout null_layout;
    private LinearLayout ll_notice;
    private RelativeLayout rl_banner;
    private TextView tv_foot_nomore;
    private View view;
    /**
     * The last successful response. It is kept across calls so onFail can tell whether anything
     * was ever loaded.
     */
    private OpenServerBean data;
    private String type = "1";//1今日 2明日
    /**
     * Created at declaration, so getCount works before the first response arrives.
     */
    private List<OpenServerBean.Data.KFBean> kf_data = New.list();
    private int page = 1;//请求的页码
    private boolean canLoadMore = true;//是否可以加载更多

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fmt_open_server_comment, null);
        // The fragment must be created with an arguments Bundle; otherwise getArguments returns
        // null and this line throws. If the key is missing, type becomes null, and getView later
        // calls type.equals on it.
        type = getArguments().getString("type");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Passes the view kept from onCreateView, which is the same view the framework hands in.
        super.onViewCreated(this.view, savedInstanceState);

// 通知栏、banner
        ll_notice = (LinearLayout) view.findViewById(R.id.ll_notice);
        ll_notice.setVisibility(View.GONE);
        rl_banner = (RelativeLayout) view.findViewById(R.id.rl_banner);
        rl_banner.setVisibility(View.GONE);
        null_layout = (LinearLayout) view.findViewById(R.id.null_layout);
//1今日 2 明日
        loadData(type, false);
        tv_foot_nomore = (TextView) view.findViewById(R.id.tv_foot_nomore);
        tv_foot_nomore.setVisibility(View.VISIBLE);
        lv = (ListView) view.findViewById(R.id.lv);
        lv.setDividerHeight(T.dip2px(1));
        lv.setFocusable(false);
//下拉
        scv = (PullToRefreshScrollView) view.findViewById(R.id.scv);
//是否支持上拉，下拉
        scv.setMode(PullToRefreshBase.Mode.BOTH);
        scv.setOnRefreshListener(this);
        adapter = new MyListAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), NewGameDetailActivity.class);
        // The detail screen receives the game id and its discount string under the extras
        // "client_id" and "zk".
        intent.putExtra("client_id", kf_data.get(position).getId());
        intent.putExtra("zk", kf_data.get(position).getDiscount());
        startActivity(intent);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<IScrollView> refreshView) {

        loadData(type, false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<IScrollView> refreshView) {
        loadData(type, true);
    }


    /**
     * status is sent as the "status" parameter; the callers always pass the fragment's type.
     * Loading more moves page forward unless canLoadMore is false, while a refresh resets it to 1.
     */
    private void loadData(String status, boolean isLoadMore) {
        if (isLoadMore) {
        //如果不能加载更多，就结束刷新动作
            if (!canLoadMore) {
                // No request is made here, so the refresh indicator must be ended here or it would
                // keep spinning.
                scv.onRefreshComplete();
                return;
            }
            page++;//请求页码+1
        } else {
            page = 1;
        }
        Map param = New.map();
        param.put("page", page);
        param.put("status", status);
        param.put("items", 10);
        new WKHttp().get("http://api.example/api/clients/openserver2")
                .addParams("map", param)
                .ok(new ZWKCallback() {
                    private List<EventsBean.Data.EventsList> list;
                    @Override
                    public void onSuccess(String result, int id, String msg) {
                        Log.e("json",result);
                        data = New.parse(result, OpenServerBean.class);
                        if (data.getData().getDataInfo().size() > 0 ) { //如果有列表显示的视图界面隐藏
                            null_layout.setVisibility(View.GONE);
                            // The footer depends only on how many rows this response holds. With
                            // 10 items requested, a full page of 10 is under 12, so the footer
                            // shows.
                            if (data.getData().getDataInfo().size() < 12){
                                tv_foot_nomore.setVisibility(View.VISIBLE);
                            }else{
                                tv_foot_nomore.setVisibility(View.GONE);
                            }

                            if (!isLoadMore) {//判断是刷新还是加载更多
                                kf_data.clear();
                            }

                            // When appending, the page counts as a repeat if its last id equals
                            // the last id already held, and it is then skipped with a toast. For
                            // example, if both last ids are "57", nothing is added. After a
                            // refresh kf_data is empty, so this test is false and the page is
                            // always added.
                            if (data.getData() != null && kf_data.size() != 0 && data.getData().getDataInfo().get(data.getData().getDataInfo().size()-1).getId().equals(kf_data.get(kf_data.size() - 1).getId())) {
                                T.toast( "没有更多了");
                            } else {
                                for (OpenServerBean.Data.KFBean oblist : data.getData().getDataInfo()) {
                                    kf_data.add(oblist);
                                }
                            }


                        } else {
                            // An empty page only shows the empty view when nothing has been loaded
                            // before; otherwise existing rows stay and a toast is shown.
                            if (kf_data.size() > 0) {
                                T.toast( "没有更多了");
                            } else {
                                null_layout.setVisibility(View.VISIBLE);
                            }
                        }


                        // Because && binds tighter than ||, this reads as (the response has rows)
                        // or (kf_data has rows). The empty view is hidden if either holds, which
                        // overrides the choice made above.
                        if (data != null && data.getData().getDataInfo().size() > 0 || kf_data != null && kf_data.size() > 0) {
                            null_layout.setVisibility(View.GONE);
                        } else {
                            null_layout.setVisibility(View.VISIBLE);
                        }
                        // The indicator is ended and the list redrawn after every success,
                        // including the repeat and empty-page cases.
                        scv.onRefreshComplete();
                        adapter.notifyDataSetChanged();
                    }


                    @Override
                    public void onFail(String errorMsg, String body) {
                        if (isLoadMore) {
                            // This undoes the increment made in loadData, so the next pull-up asks
                            // for the same page again.
                            page--;
                        }
                        // data here is the last successful response, not this failed one. The
                        // empty view and error toast appear only when neither it nor kf_data holds
                        // any rows.
                        if (data != null && data.getData().getDataInfo().size() > 0 || kf_data != null && kf_data.size() > 0) {
                            null_layout.setVisibility(View.GONE);
                        } else {
                            T.toast("获取服务器数据失败，请稍后再试");
                            null_layout.setVisibility(View.VISIBLE);
                        }
                        scv.onRefreshComplete();
                    }
                });
    }

    public class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return kf_data.size();
        }

        @Override
        public Object getItem(int position) {
            return kf_data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            View view;
            if (convertView == null) {
                vh = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.item_plv_open_server, null);
                vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
                vh.tv_tag_one = (TextView) view.findViewById(R.id.tv_tag_one);
                vh.tv_tag_two = (TextView) view.findViewById(R.id.tv_tag_two);
                vh.tv_tag_three = (TextView) view.findViewById(R.id.tv_tag_three);
                vh.tv_tag_four = (TextView) view.findViewById(R.id.tv_tag_four);
                vh.tv_info = (TextView) view.findViewById(R.id.tv_info);
                vh.tv_open_time = (TextView) view.findViewById(R.id.tv_open_time);
                vh.tv_server_num = (TextView) view.findViewById(R.id.tv_server_num);
                vh.btn_anzhuang = (TextView) view.findViewById(R.id.btn_anzhuang);
                vh.tv_zk = (RotateTextView) view.findViewById(R.id.tv_zk);
                vh.ic_icon = (XfermodeRoundImageView) view.findViewById(R.id.ic_icon);
                view.setTag(vh);
            } else {
                view = convertView;
                vh = (ViewHolder) view.getTag();
            }
            vh.tv_name.setText(kf_data.get(position).getGamename());//游戏名称
            ViewHelper.setViewValue(getActivity(), vh.ic_icon,kf_data.get(position).getTitle_pic());//游戏图标
            // Joins genre and size with a separator and appends "M"; for example, a genre "RPG"
            // and a size "512" give "RPG | 512M".
            vh.tv_info.setText(kf_data.get(position).getGenre_id() + " | " + kf_data.get(position).getGamesize() + "M");
            vh.tv_server_num.setText(kf_data.get(position).getServer_name());
            // An empty server time shows a fixed placeholder instead of a time.
            if (TextUtils.isEmpty(kf_data.get(position).getServer_time())) {
                vh.tv_open_time.setText("不详");
            } else {
                // The server time must contain a space, since the part after the first space is
                // taken and cut to at most six characters. A value with no space makes [1] throw.
                String timeStamp = kf_data.get(position).getServer_time().split(" ")[1];
                if (timeStamp != null && timeStamp.length() >= 6) timeStamp = timeStamp.substring(0, 6);
                // Type "1" and "2" put a day label before the time; any other type shows only the
                // part before the first space.
                if (type.equals("1")) {
                    vh.tv_open_time.setText("今日-" + timeStamp);
                } else if (type.equals("2")) {
                    vh.tv_open_time.setText("明日-" + timeStamp);
                } else{
                    vh.tv_open_time.setText( kf_data.get(position).getServer_time().split(" ")[0]);
                }
            }
            String zk = kf_data.get(position).getDiscount();
            // No badge is shown for an empty discount, for "0", or for 10 written as "10", "10.0"
            // or "10.00". Any other value keeps its first three characters plus the discount
            // suffix: "6.55" gives "6.5", and "7" stays "7".
            if (TextUtils.isEmpty(zk) || zk.equals("0") || zk.equals("10") || zk.equals("10.0") || zk.equals("10.00")) {
                vh.tv_zk.setVisibility(View.GONE);

            } else {
                if (zk != null) {
                    vh.tv_zk.setVisibility(View.VISIBLE);
                    vh.tv_zk.setText((zk.length() >= 3 ? zk.substring(0, 3) : zk) + "折");
                }
            }
            // Each of the four tag views is shown only when the title list holds that exact
            // string. Every branch sets all four visibilities, so a recycled row never keeps the
            // tags of the row it showed before.
            if (kf_data.get(position).getTitle() != null && kf_data.get(position).getTitle().size() > 0) {
                if (kf_data.get(position).getTitle().contains("送金币")) {
                    vh.tv_tag_one.setVisibility(View.VISIBLE);
                } else {
                    vh.tv_tag_one.setVisibility(View.GONE);
                }
                if (kf_data.get(position).getTitle().contains("送元宝")) {
                    vh.tv_tag_two.setVisibility(View.VISIBLE);
                } else {
                    vh.tv_tag_two.setVisibility(View.GONE);
                }
                if (kf_data.get(position).getTitle().contains("官方变态服")) {
                    vh.tv_tag_three.setVisibility(View.VISIBLE);
                } else {
                    vh.tv_tag_three.setVisibility(View.GONE);
                }
                if (kf_data.get(position).getTitle().contains("送满V")) {
                    vh.tv_tag_four.setVisibility(View.VISIBLE);
                } else {
                    vh.tv_tag_four.setVisibility(View.GONE);
                }
            } else {
                vh.tv_tag_one.setVisibility(View.GONE);
                vh.tv_tag_two.setVisibility(View.GONE);
                vh.tv_tag_three.setVisibility(View.GONE);
                vh.tv_tag_four.setVisibility(View.GONE);
            }

            return view;
        }

        class ViewHolder {
            private TextView tv_name;
            private TextView tv_tag_one;
            private TextView tv_tag_two;
            private TextView tv_tag_three;
            private TextView tv_tag_four;
            private TextView tv_info;
            private TextView tv_open_time;
            private TextView tv_server_num;
            private TextView btn_anzhuang;
            private RotateTextView tv_zk;
            private XfermodeRoundImageView ic_icon;
        }
    }


}
