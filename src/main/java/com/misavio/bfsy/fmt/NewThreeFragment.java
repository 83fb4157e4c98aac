/*
 * Shows a paged list of events from the server inside a pull-to-refresh scroll view, and opens an
 * entry's link in a web page when its row is tapped. onCreateView builds the views through
 * initView and then asks for page 1. A pull-down reloads page 1, and a pull-up asks for the next
 * page while canLoadMore allows it. The network callback turns each entry into a map in actData,
 * which the inner adapter and onItemClick both read by position. page and canLoadMore are shared
 * between loadData and its callbacks, and initView must run first because the callbacks use scv,
 * adapter and null_layout.
 */
package com.misavio.bfsy.fmt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.EventsBean;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.Jump;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.pull.IScrollView;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;

import java.util.List;
import java.util.Map;

/**
 * 活动界面
 */
public class NewThreeFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<IScrollView>, AdapterView.OnItemClickListener {
    private PullToRefreshScrollView scv;
    private ListView lv;
    private View v_banner_div;
    private RelativeLayout rl_banner;
    private LinearLayout ll_notice;
    private TextView tv_foot_nomore;
    private MyListAdapter adapter;
    private LinearLayout null_layout;
    private int page = 1;//请求的页码
    private boolean canLoadMore = true;//是否可以加载更多
    /**
     * One map per row with the keys "title", "content", "titlepic" and "url". It is created in
     * initView, cleared on refresh, appended to on load-more, and read by the adapter and
     * onItemClick.
     */
    private List<Map<String, Object>> actData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_commonplv, container, false);
        StatusBarCompat.compat(getActivity(), view);
        initView(view);
        loadData(false);
        // A clickable root takes the touches that reach it, so taps on empty space are handled
        // here and go no further.
        view.setClickable(true);
        return view;
    }

    private void initView(View view) {
        v_banner_div = view.findViewById(R.id.v_banner_div);
        // The shared list layout also holds a banner, its divider and a notice bar, and this
        // screen hides all three.
        v_banner_div.setVisibility(View.GONE);
        rl_banner = (RelativeLayout) view.findViewById(R.id.rl_banner);
        rl_banner.setVisibility(View.GONE);
        ll_notice = (LinearLayout) view.findViewById(R.id.ll_notice);
        ll_notice.setVisibility(View.GONE);
        null_layout = (LinearLayout) view.findViewById(R.id.null_layout);
        actData = New.list();
        tv_foot_nomore = (TextView) view.findViewById(R.id.tv_foot_nomore);
        // The footer starts out visible. onSuccess hides it and shows it again only when the last
        // page has been reached.
        tv_foot_nomore.setVisibility(View.VISIBLE);
        lv = (ListView) view.findViewById(R.id.lv);
        lv.setDividerHeight(T.dip2px(10));
        lv.setFocusable(false);
        scv = (PullToRefreshScrollView) view.findViewById(R.id.scv);
        //是否支持上拉，下拉
        scv.setMode(PullToRefreshBase.Mode.BOTH);
        scv.setOnRefreshListener(this);
        adapter = new MyListAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    /**
     * Loading more moves page forward by one, while a refresh resets it to 1. For example, after
     * page 2 has loaded, a pull-up asks for page 3; if that request fails, onFail sets page back
     * to 2.
     */
    private void loadData(boolean isLoadMore) {
        if (isLoadMore) {
//如果不能加载更多，就结束刷新动作
            if (!canLoadMore) {
                // The pull-to-refresh indicator has to be ended here because no request is made,
                // so no callback will end it.
                scv.onRefreshComplete();
                return;
            }
            page++;//请求页码+1
        } else {
            page = 1;
        }
        Map param = New.map();
        param.put("page", page);
        param.put("items", 10);

        new WKHttp().get("http://api.example/api/activits/activitlist")
                .addParams("map", param)
                .ok(new ZWKCallback() {

                    @Override
                    public void onSuccess(String result, int id, String msg) {
// The footer is hidden before the response is checked, so it stays visible only if the last-page
// test below shows it again.
tv_foot_nomore.setVisibility(View.GONE);
                        scv.onRefreshComplete();
                        EventsBean eb = New.parse(result, EventsBean.class);
                        List<EventsBean.Data.EventsList> list = eb.data.datainfo;
                        if (list.size() > 0) { //如果有列表显示的视图界面隐藏
                            null_layout.setVisibility(View.GONE);
                            // A page is the last one when current reaches total. For example,
                            // current 3 with total 3 shows the footer and blocks later pull-ups,
                            // while current 2 with total 3 allows one more.
                            if (eb.data.pagination.current >= eb.data.pagination.total) {
                                tv_foot_nomore.setVisibility(View.VISIBLE);
                                //禁止加载
                                canLoadMore = false;
                            } else {
                                //本次加载有数据，下次才能继续允许加载
                                canLoadMore = true;
                            }

                            if (!isLoadMore) {//判断是刷新还是加载更多
                                // Only a refresh clears the list, so a pull-down replaces the rows
                                // and a pull-up appends to them.
                                actData.clear();
                            }
                            // Each entry is copied into a map under the keys that getView and
                            // onItemClick read back.
                            for (EventsBean.Data.EventsList el : list) {
                                Map map = New.map();
                                map.put("title", el.title);
                                map.put("content", el.descript);
                                map.put("titlepic", el.title_pic);
                                map.put("url", el.jump_url);
                                actData.add(map);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty page changes neither actData nor canLoadMore, so rows from
                            // earlier pages stay in the list behind the empty view.
                            null_layout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFail(String errorMsg, String body) {
                        if (isLoadMore) {
                            // This undoes the increment made in loadData, so the next pull-up asks
                            // for the same page again.
                            page--;
                        }
                        scv.onRefreshComplete();
                        null_layout.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<IScrollView> refreshView) {
        loadData(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<IScrollView> refreshView) {
        loadData(true);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Concatenating with "" turns the stored value into a String; a missing url becomes the
        // text "null" instead of throwing.
        String uu = actData.get(position).get("url")+"";
        Jump.web(getActivity(),uu,"活动详情");

    }

    /**
     * Reads actData directly, so a change to the list only shows after notifyDataSetChanged.
     */
    public class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return actData.size();
        }

        @Override
        public Object getItem(int position) {
            return actData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            View view;
            // A new row is inflated only when there is no view to recycle. Its child views are
            // kept in a ViewHolder tag so recycled rows skip findViewById.
            if (convertView == null) {
                vh = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.item_plv_active, null);
                vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
                vh.iv_img = (ImageView) view.findViewById(R.id.iv_img);
                vh.tv_one_text = (TextView) view.findViewById(R.id.tv_one_text);
                view.setTag(vh);
            } else {
                view = convertView;
                vh = (ViewHolder) view.getTag();
            }
            // Title and content are parsed as HTML so markup in the server text is rendered. The
            // cast expects the map values to be Strings.
            vh.tv_name.setText(Html.fromHtml((String) actData.get(position).get("title")));
            ViewHelper.setViewValue(getActivity(), vh.iv_img, (String) actData.get(position).get("titlepic"));
            vh.tv_one_text.setText(Html.fromHtml((String) actData.get(position).get("content")));
            return view;
        }

        class ViewHolder {
            private TextView tv_name;
            private ImageView iv_img;
            private TextView tv_one_text;
        }
    }


}
