/*
 * Shows the announcement history page by page in a pull-to-refresh list. onResume and a pull-down
 * call loadData(false), which resets pageIndex to 1 and turns paging back on. A pull-up calls
 * loadData(true), which steps pageIndex and appends the returned rows. Paging stops when a
 * load-more returns no items or fails with "无数据"; after that a pull-up only shows the footer until
 * the next refresh. Each response item becomes a map keyed for the QuickAdapter bound in initView.
 */
package com.misavio.bfsy.fmt;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.App;
import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.QuickAdapter;
import com.misavio.bfsy.bean.NewsBean;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.view.ImageCycleView;
import com.misavio.bfsy.view.pull.IScrollView;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;

import java.util.List;
import java.util.Map;

/**
 * 游戏动态
 */
public class MsgThreeFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<IScrollView> {

    public String bannerJson = null;
    /**
     * Set to 1 on refresh and incremented before a load-more. A failed load-more steps it back by
     * one.
     */
    public int pageIndex = 1;
    private ImageCycleView banner;
    private LinearLayout ll_notice, layout_null;
    private ListView lv;
    private QuickAdapter adapter;
    private List<Map<String, Object>> groupData = null;

    private PullToRefreshScrollView scv;
    private TextView tv_foot_nomore;
    /**
     * Cleared only by a load-more that returns no items or fails with "无数据", and set again on
     * every refresh.
     */
    boolean canLoadMore = true;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commonlv);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData(false);

    }


    private void initView() {

        ll_notice = (LinearLayout) findViewById(R.id.ll_notice);
        ll_notice.setVisibility(View.GONE);

        groupData = New.list();
        findViewById(R.id.v_actionbar).setVisibility(View.GONE);

        layout_null = (LinearLayout) findViewById(R.id.null_layout);
        tv_foot_nomore = (TextView) findViewById(R.id.tv_foot_nomore);

        banner = (ImageCycleView) findViewById(R.id.banner);
        RelativeLayout rl_banner = (RelativeLayout) findViewById(R.id.rl_banner);
        // Banner height is 42% of screen width in integer math: 1080 px gives 453 px. The banner
        // stays hidden.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, App.screenWidth_px * 42 / 100);
        rl_banner.setLayoutParams(params);
        rl_banner.setVisibility(View.GONE);

        lv = (ListView) findViewById(R.id.lv);
        lv.setDividerHeight(24);

        //fix ListView onTopping
        banner.setFocusable(true);
        lv.setFocusable(false);

        scv = (PullToRefreshScrollView) findViewById(R.id.scv);
        scv.setMode(PullToRefreshBase.Mode.BOTH);
        scv.setOnRefreshListener(this);

        // Keys pair with view ids by position, so each key fills the view with the same id.
        adapter = new QuickAdapter(getActivity(), groupData, R.layout.item_msg_three, new String[]{"titlepic",
                "title", "content", "onclick", "created_at"}, new int[]{
                R.id.titlepic, R.id.title, R.id.content, R.id.onclick, R.id.created_at});

        lv.setAdapter(adapter);
    }

    private void loadData(final boolean isLoadMore) {

        // Example: a refresh sends page 1, and pull-ups send 2 and then 3. If page 3 succeeds with
        // no items, paging stops and pageIndex stays 3, so the next pull-up sends nothing. If page
        // 3 fails instead, pageIndex goes back to 2.
        if (isLoadMore) {
            if (!canLoadMore) {
                tv_foot_nomore.setVisibility(View.VISIBLE);
                scv.onRefreshComplete();
                return;
            } else {
                pageIndex++;
            }
        } else {
            pageIndex = 1;
            // Because a refresh always re-enables paging, a list that reached its end can page
            // again after a pull-down.
            canLoadMore = true;
        }

        tv_foot_nomore.setVisibility(View.GONE);
        new WKHttp().get("http://server.example/api/hints/history").addParams("page", pageIndex).ok(new WKCallback() {
            @Override
            public void onSuccess(String json, int flag, String msg) {
                // Logs the raw response at error level under the tag "TAG :".
                Log.e("TAG :", json);
                NewsBean bean = New.parse(json, NewsBean.class);
                List<NewsBean.Data.DataInfo> info = bean.data.getDatainfo();

                // A refresh clears before the size check, so an empty refresh leaves the list
                // empty with the empty view shown.
                if (!isLoadMore) {
                    groupData.clear();
                }
                // A null or empty result shows the empty view on refresh, or ends paging on load-more.
                if (info != null && info.size() > 0) {
                    layout_null.setVisibility(View.GONE);

                    for (NewsBean.Data.DataInfo adItem : info) {
                        Map<String, Object> map = New.map();
                        map.put("id", adItem.getId());
                        map.put("title", adItem.getTitle());
                        map.put("content", adItem.getContent());
                        map.put("titlepic", adItem.getThumbnail());
                        // String.valueOf turns a null link or timestamp into the text "null"; the
                        // timestamp then passes through getTime.
                        map.put("onclick", String.valueOf(adItem.getLink()));
                        map.put("created_at", getTime(String.valueOf(adItem.getCreated_at())));
                        groupData.add(map);
                    }
                } else if (isLoadMore) {
                    canLoadMore = false;
                    tv_foot_nomore.setVisibility(View.VISIBLE);
                } else {
                    layout_null.setVisibility(View.VISIBLE);
                }
                // The adapter is notified even when nothing was added, because a refresh may have
                // cleared the rows.
                adapter.notifyDataSetChanged();
                scv.onRefreshComplete();
            }

            @Override
            public void onFail(String json, String msg) {
                super.onFail(json, msg);
                // Undoes the page step made before the request; a load-more answered "无数据" is past
                // the last page, so paging ends. The rows and empty view are left unchanged.
                if (isLoadMore) {
                    pageIndex--;
                    if ("无数据".equals(json)) {
                        canLoadMore = false;
                        tv_foot_nomore.setVisibility(View.VISIBLE);
                    }
                }
                scv.onRefreshComplete();

            }
        });
    }

    /**
     * Keeps the text before the first space, so "a b" gives "a". Input without a space comes back
     * whole, and input starting with a space gives an empty string.
     */
    public String getTime(String timeString) {
        String timeData = timeString.split(" ")[0];
        return timeData;
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<IScrollView> refreshView) {
        loadData(false);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<IScrollView> refreshView) {
        loadData(true);

    }
}
