/*
 * Shows the user's gift-pack cards as a paged list, with a copy action for each card code.
 * onCreate sets up the title bar, then the list and its footer, then requests page 1. Reaching the
 * last row asks for the next page through loadData(true). The fields page, canLoadMore and
 * isLoading are shared between loadData and its network callback, which turns each card into a row
 * map for the adapter and then updates the empty-state view. Pull gestures are disabled here, so
 * further pages come from the last-row listener.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.QuickAdapter;
import com.misavio.bfsy.bean.MyCardBean;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshListView;

import java.util.List;
import java.util.Map;

public class MyCardActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        View.OnClickListener {

    /**
     * Self reference used as the Context inside anonymous listeners and callbacks.
     */
    private MyCardActivity instance;
    private View footer;
    private TextView tv_foot;
    public int pageIndex = 0;
    private List<Map<String, Object>> groupData = null;
    private QuickAdapter adapter;
    private PullToRefreshListView plv;
    private ImageView iv_back, iv_share;
    /**
     * Cleared once the server reports that the current page has reached the total; while false,
     * load-more requests return without a network call.
     */
    private boolean canLoadMore = true;
    /**
     * Last page requested; set to 1 by a full reload and raised before each load-more request.
     */
    private int page = 1;
    /**
     * Set before each request and cleared in both callbacks, so a second load-more cannot start
     * while one is still pending.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_plv);
        instance = this;
        StatusBarCompat.compat(instance);
        // initView must run before loadData, because loadData's callbacks touch the footer, list
        // and adapter that initView creates.
        initData();
        initView();
        loadData(false);
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        onBackPressed();
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        // Only logs; no right-side action is wired on this screen.
        L.e("搜索");
    }

    private void initData() {
        setTitle("我的礼包");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        // The share icon from the shared title layout is hidden on this screen.
        iv_share.setVisibility(View.GONE);
        iv_back.setOnClickListener(this);
    }

    private void initView() {

        groupData = New.list();
        plv = (PullToRefreshListView) findViewById(R.id.plv);

        // Pull gestures are off, so paging relies on the last-item listener below.
        plv.setMode(PullToRefreshBase.Mode.DISABLED);
        plv.setOnRefreshListener(this);
        plv.setBackgroundColor(getResColor(R.color.cut_line_gray_new));
        //设置尾部刷新视图
        footer = LayoutInflater.from(instance).inflate(R.layout.pull_foot, null);
        tv_foot = (TextView) footer.findViewById(R.id.tv_foot);
        // The footer is added once; after that, only its visibility and text change.
        plv.getRefreshableView().addFooterView(footer);
        plv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Shows the loading text first; loadData(true) hides the footer again if no more
                // pages remain.
                tv_foot.setText("加载中..");
                footer.setVisibility(View.VISIBLE);
                loadData(true);
            }
        });

        // Each key is bound to the view id at the same index, so row maps built in loadData must
        // use these keys; "card_id" is stored in each row but is not among them.
        adapter = new QuickAdapter(MyCardActivity.this, groupData,
                R.layout.item_plv_mycard,
                new String[]{"titlepic", "title", "time", "num", "copy"},
                new int[]{R.id.titlepic, R.id.title, R.id.time, R.id.num, R.id.copy});
        plv.setAdapter(adapter);
        plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (groupData.size() != 0 && groupData.size() != position) {
                    return;
                }
            }
        });
    }

    private void loadData(final boolean isLoadMore) {
        Map<String, Object> params = New.map();

        if (isLoadMore) {
            if (!canLoadMore) {
                footer.setVisibility(View.GONE);
                return;
            }
            if (isLoading) {
                return;
            }
            // The pre-increment sends the next page number, e.g. page 1 becomes 2; onFail steps it
            // back so the same page is retried.
            params.put("page", ++page);
        } else {
            page = 1;
            params.put("page", 1);
        }
        // Fixed page size of 12 cards per request.
        params.put("items", 12);
        isLoading = true;
        new WKHttp()
                .get("http://service.example/api/cardnew/cardme")
                .addParams("map", params)
                .ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(String callBack, int code, String info) {
                        isLoading = false;
                        footer.setVisibility(View.GONE);
                        MyCardBean myCardBean = New.parse(callBack, MyCardBean.class);
                        List<MyCardBean.Data.MyCardList> cardList = myCardBean.data.getDatainfo();
                        // Example: current 3 of total 3 stops paging and shows the no-more footer;
                        // current 2 of 3 keeps paging enabled.
                        if (myCardBean.data.pagination.current >=
                                myCardBean.data.pagination.total) {
                            canLoadMore = false;
                            footer.setVisibility(View.VISIBLE);
                            tv_foot.setText("没有更多了~");
                        } else {
                            canLoadMore = true;
                        }
                        // A full reload replaces the existing rows instead of appending to them.
                        if (!isLoadMore) {
                            groupData.clear();
                            plv.onRefreshComplete();
                        }
                        for (MyCardBean.Data.MyCardList data : cardList) {
                            Map<String, Object> items = New.map();
                            items.put("titlepic", data.getCardnew().getImg_url());
                            items.put("card_id", data.getCardnews_id());
                            items.put("title", data.getCardnew().getName());
                            items.put("time", data.getCardnew().getStart_time() + "至" + data.getCardnew().getEnd_time());
                            // Captured per row so that each copy listener copies its own card
                            // code.
                            final String cdKey = data.getCard_code();
                            items.put("num", cdKey);
                            items.put("copy", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    T.copyToClipboard(instance, cdKey);
                                }
                            });
                            groupData.add(items);
                        }
                        // The empty view is updated after the rows are rebuilt, so it matches the
                        // new row count.
                        showNull();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(String error, String detail) {
                        isLoading = false;
                        // Undo the increment made in loadData so the next attempt asks for the
                        // same page.
                        if (isLoadMore) page--;
                        T.toast(error);
                        footer.setVisibility(View.GONE);
                        plv.onRefreshComplete();
                        showNull();
                    }
                });
    }

    public void showNull() {
        View layout = findViewById(R.id.null_layout);
        TextView textView = (TextView) findViewById(R.id.null_text);
        textView.setText("空空如也~");
        if (groupData.size() == 0) {
            layout.setVisibility(View.VISIBLE);
            // Tapping the empty view triggers a full reload from page 1.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData(false);
                }
            });
        } else {
            layout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The pull callbacks map straight onto a full reload and a next-page load.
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
}
