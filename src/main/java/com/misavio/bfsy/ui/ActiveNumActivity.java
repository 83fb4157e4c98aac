/*
 * Shows a paged activity list with pull-down refresh and load-more when the last row becomes
 * visible. loadData requests 10 items per page, and its callback replaces or appends rows in
 * groupData, the same list that ZhuanTiAdapter renders. It then toggles the no-more label and
 * BaseActivity's empty view. page, canLoadMore and isLoading together keep load-more from
 * overlapping or running past the last page. Tapping a row opens its jump URL in a web page.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.ZhuanTiAdapter;
import com.misavio.bfsy.bean.EventsBean;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.Jump;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshListView;

import java.util.List;
import java.util.Map;

/**
 * 活动列表
 */
public class ActiveNumActivity
        extends BaseActivity {

    /**
     * Each row is a map with the keys title, titlepic and url. The adapter holds this list
     * instance, so it must be changed in place and never replaced.
     */
    private List<Map<String, Object>> groupData = null;

    private PullToRefreshListView plv;
    private ImageView iv_back;
    private ActiveNumActivity instance;
    private TextView ttvv_nomore;
    private ZhuanTiAdapter adapter;

    /**
     * Set from the last response's pagination. When false, load-more requests are refused until a
     * refresh succeeds.
     */
    private boolean canLoadMore = true;
    private int page = 1;
    /**
     * Guards only load-more. A pull-down refresh always sends a request.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_plv);
        instance = ActiveNumActivity.this;
        StatusBarCompat.compat(instance);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle("活动");

        initView();

        loadData(false);
    }

    private void initView() {
        groupData = New.list();
        ttvv_nomore = (TextView) findViewById(R.id.ttvv_nomore);

        plv = (PullToRefreshListView) findViewById(R.id.plv);
        // Only pull-down is enabled, so load-more comes from the last-item listener.
        plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }
        });
        plv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override public void onLastItemVisible() {
                loadData(true);
            }
        });
        plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Concatenating with "" turns a missing url into the text "null" instead of
                // throwing.
                String url = groupData.get(position).get("url") + "";
                Jump.web(instance, url, "活动详情");
            }

        });
        adapter = new ZhuanTiAdapter(instance, groupData);
        plv.setAdapter(adapter);

    }

    /**
     * A refresh resets page to 1. Load-more raises it only when more pages remain and no request
     * is in flight. Example: with page 2 shown, load-more requests page 3, and a failure sets page
     * back to 2.
     */
    private void loadData(final boolean more) {
        if (more) {
            if (!canLoadMore) {
                // Ends the refresh indicator so the pull header does not stay open when nothing is
                // loaded.
                plv.onRefreshComplete();
                return;
            } else if (isLoading) {
                return;
            } else {
                page++;
            }
        } else {
            page = 1;
        }

        Map<String, Object> map = New.map();
        map.put("page", page);
        map.put("items", 10);
        isLoading = true;

        new WKHttp().get("http://games.example/api/activits/activitlist")
                .addParams("map", map)
                .ok(new WKCallback() {
                    @Override public void onSuccess(String t, int requestId, String k) {
                        isLoading = false;
                        ttvv_nomore.setVisibility(View.GONE);
                        plv.onRefreshComplete();

                        EventsBean bean = New.parse(t, EventsBean.class);
                        List<EventsBean.Data.EventsList> datainfo = bean.data.datainfo;

                        // Example: current 3 of total 3 ends paging and shows the no-more label.
                        if (bean.data.pagination.current >= bean.data.pagination.total) {
                            ttvv_nomore.setVisibility(View.VISIBLE);
                            canLoadMore = false;
                        } else {
                            canLoadMore = true;
                        }

                        if (!more) {
                            // The list is cleared only after the refresh data has arrived, so a
                            // failed refresh keeps the old rows.
                            groupData.clear();
                        }

                        for (EventsBean.Data.EventsList bo : datainfo) {
                            Map<String, Object> map = New.map();
                            map.put("title", bo.title);
                            map.put("titlepic", bo.title_pic);
                            map.put("url", bo.jump_url);
                            groupData.add(map);
                        }
                        adapter.notifyDataSetChanged();
                        showNull(groupData, new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                T.toast("正在刷新..");
                                loadData(false);
                            }
                        });
                    }

                    @Override public void onFail(String msg, String father) {
                        isLoading = false;
                        if (more) {
                            // Undoes the page increment so the next load-more asks for the same
                            // page again.
                            page--;
                        }
                        super.onFail(msg, father);
                        plv.onRefreshComplete();
                        showNull(groupData, new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                loadData(false);
                            }
                        });
                    }
                });
    }


}
