/*
 * Shows the latest announcements in a pull-to-refresh list filled by one request that has no
 * paging. initView hides the action bar and banner and binds groupData to a QuickAdapter. onResume
 * and a pull-down call loadData(false), which refetches and replaces the rows. The first
 * successful response sets canLoadMore to false, so a later pull-up only shows the no-more footer
 * and ends the refresh animation.
 */
package com.misavio.bfsy.fmt;

import android.os.Bundle;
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
 * 游戏公告
 */
public class MsgOneFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<IScrollView> {

    public int pageIndex = 0;
    public String bannerJson = null;
    private ImageCycleView banner;
    private LinearLayout layout_null;

    private ListView lv;
    private QuickAdapter adapter;
    /**
     * Rows bound to the adapter; each map's keys match the adapter's key list, and the map also
     * carries id.
     */
    private List<Map<String, Object>> groupData = null;

    private PullToRefreshScrollView scv;
    private TextView tv_foot_nomore;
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

        groupData = New.list();
        layout_null = (LinearLayout) findViewById(R.id.null_layout);

        findViewById(R.id.v_actionbar).setVisibility(View.GONE);

        //add banner
        banner = (ImageCycleView) findViewById(R.id.banner);
        RelativeLayout rl_banner = (RelativeLayout) findViewById(R.id.rl_banner);
        // Banner height is 42% of screen width in integer math: a 1080 px screen gives 1080 * 42 /
        // 100 = 453 px. The banner is hidden right after.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, App.screenWidth_px * 42 / 100);
        rl_banner.setLayoutParams(params);
        rl_banner.setVisibility(View.GONE);
        tv_foot_nomore = (TextView) findViewById(R.id.tv_foot_nomore);

        lv = (ListView) findViewById(R.id.lv);

        //fix ListView onTopping
        banner.setFocusable(true);
        lv.setFocusable(false);

        // setDividerHeight takes pixels, so this gap is 24 px whatever the screen density.
        lv.setDividerHeight(24);

        scv = (PullToRefreshScrollView) findViewById(R.id.scv);
        scv.setMode(PullToRefreshBase.Mode.BOTH);
        scv.setOnRefreshListener(this);

        //add listview
        adapter = new QuickAdapter(getActivity(), groupData, R.layout.item_msg_one, new String[]{"titlepic", "title",
                "content", "created_at", "onclick"}, new int[]{R.id.titlepic, R.id.title, R.id.content, R.id.created_at, R.id.onclick});

        lv.setAdapter(adapter);
    }

    private void loadData(final boolean isLoadMore) {
        // A refused load-more shows the footer and ends the pull animation without sending a
        // request.
        if (isLoadMore) {
            if (!canLoadMore) {
                tv_foot_nomore.setVisibility(View.VISIBLE);
                scv.onRefreshComplete();
                return;
            }
        }

        // Footer hidden before each request; only a refused load-more shows it again.
        tv_foot_nomore.setVisibility(View.GONE);
        new WKHttp().get("http://server.example/api/hints/latest").ok(new WKCallback() {
            @Override
            public void onSuccess(String json, int flag, String msg) {
                NewsBean bean = New.parse(json, NewsBean.class);
                List<NewsBean.Data.DataInfo> info = bean.data.getDatainfo();
                // The endpoint takes no page parameter, so the list counts as complete after any
                // success, and pull-ups stop.
                canLoadMore = false;

                // A refresh clears before the size check, so an empty refresh leaves an empty list
                // with the empty view shown.
                if (!isLoadMore) {
                    groupData.clear();
                }
                if (info != null && info.size() > 0) {
                    layout_null.setVisibility(View.GONE);
                    for (NewsBean.Data.DataInfo adItem : info) {
                        Map<String, Object> map = New.map();
                        map.put("id", adItem.getId());
                        map.put("title", adItem.getTitle());
                        map.put("content", adItem.getContent());
                        map.put("titlepic", adItem.getThumbnail());
                        // String.valueOf turns a null link into the text "null"; created_at gets
                        // the same treatment before getTime.
                        map.put("onclick", String.valueOf(adItem.getLink()));
                        map.put("created_at", getTime(String.valueOf(adItem.getCreated_at())));
                        groupData.add(map);
                    }
                } else {
                    layout_null.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                scv.onRefreshComplete();
            }

            @Override
            public void onFail(String json, String msg) {
                super.onFail(json, msg);
                // A failure shows the empty view but keeps any rows already listed.
                layout_null.setVisibility(View.VISIBLE);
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
