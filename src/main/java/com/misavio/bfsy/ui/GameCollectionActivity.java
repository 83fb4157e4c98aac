/*
 * Shows the games in one collection, chosen by the "id" intent extra, as a paged list with an
 * optional banner header inside a pull-to-refresh scroll view. Pulling down calls initData(false),
 * which resets to page 1 and replaces the rows; pulling up calls initData(true), which requests
 * the next page and appends it. Both paths share the game_data list, which the inner adapter reads
 * on every bind, and the page counter, which advances only after a load-more actually appends
 * rows. Tapping a row opens a detail screen; the row's button does too, unless its URL is
 * non-empty and not an apk link, in which case it opens a web page after a login check.
 */
package com.misavio.bfsy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.App;
import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.SpecialsetData;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.RotateTextView;
import com.misavio.bfsy.view.XfermodeRoundImageView;
import com.misavio.bfsy.view.pull.IScrollView;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;

import java.util.List;
import java.util.Map;

public class GameCollectionActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<IScrollView>,
        AdapterView.OnItemClickListener {

    /**
     * Collection id from the intent, sent with every request; null if the extra was not supplied.
     */
    private String id;
    /**
     * Last page successfully loaded: load-more asks for page + 1, refresh resets it to 1.
     */
    private int page = 1;
    /**
     * Most recent parsed success response; onFail inspects this earlier result, not the failed
     * request, to decide whether anything has been shown.
     */
    private SpecialsetData data;
    private ListView lv;
    private MyListAdapter adapter;

    /**
     * Rows accumulated across pages and backing the adapter; both callbacks call
     * notifyDataSetChanged after changing it.
     */
    private List<SpecialsetData.Data.DataInfo> game_data = New.list();

    private ImageView iv_back;
    private LinearLayout null_item_layout;

    private ImageView iv_banner;
    private TextView tv_name;
    private RelativeLayout rl_banner;
    private LinearLayout layout_null;

    private PullToRefreshScrollView scv;

    private TextView tv_foot_nomore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_plv_new);

        StatusBarCompat.compat(this);

        // Read before initView, because initView sends the first request and that request includes
        // this id.
        id = getIntent().getStringExtra("id");

        setTitle("游戏合集");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        initView();
    }

    /**
     * Title-bar left button behaves the same as the back icon.
     */
    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        onBackPressed();
    }

    private void initView() {
        iv_banner = (ImageView) findViewById(R.id.iv_banner);
        tv_name = (TextView) findViewById(R.id.tv_name);
        rl_banner = (RelativeLayout) findViewById(R.id.rl_banner);
        layout_null = (LinearLayout) findViewById(R.id.null_layout);
        null_item_layout = (LinearLayout) findViewById(R.id.null_item_layout);

        // Banner height is 42% of screen width, multiplied before dividing so integer division
        // truncates only once: a 1080px-wide screen gives 1080 * 42 / 100 = 453px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                App.screenWidth_px * 42 / 100);
        ((RelativeLayout) findViewById(R.id.rl_banner)).setLayoutParams(params);

        lv = (ListView) findViewById(R.id.lv);

        tv_foot_nomore = (TextView) findViewById(R.id.tv_foot_nomore);

        scv = (PullToRefreshScrollView) findViewById(R.id.scv);
        scv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        findViewById(R.id.v_banner_div).setVisibility(View.VISIBLE);

        lv.setFocusable(false);

        // BOTH enables pull-down and pull-up, which this listener routes to onPullDownToRefresh
        // and onPullUpToRefresh.
        scv.setMode(PullToRefreshBase.Mode.BOTH);
        scv.setOnRefreshListener(this);

        // Both response callbacks call adapter.notifyDataSetChanged, so the adapter assigned just
        // below must exist before either callback runs.
        initData(false);

        adapter = new MyListAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

    }

    private void initData(final boolean isLoadMore) {
        Map<String, Object> map = New.map();
        map.put("id", id);
        // Load-more requests the following page without changing page; page moves forward only in
        // the success callback, so a failed or repeated response leaves it unchanged for the next
        // pull.
        if (isLoadMore)
            map.put("page", page + 1);
        else {
            page = 1;
            map.put("page", page);
        }
        // The same page size of 12 is the threshold for the "no more" footer in the success
        // callback.
        map.put("items", 12);// 每页的条数

        new WKHttp().get("https://games.example/api/clients/specialset").addParams("map", map).ok(new WKCallback() {
            @Override
            public void onSuccess(String json, int code, String msg) {
                data = New.parse(json, SpecialsetData.class);

                if (data.getData() != null && data.getData().getDatainfo() != null && data.getData().getDatainfo().size() > 0) {
                    null_item_layout.setVisibility(View.GONE);
                    layout_null.setVisibility(View.GONE);

                    /*
                     * 刷新头部
                     */
                    if (data.getData().getSpecialset() != null
                            && !TextUtils.isEmpty(data.getData().getSpecialset().getContent_pic())
                            && !TextUtils.isEmpty(data.getData().getSpecialset().getDescript())) {
                        // The banner appears only when the collection record has both a non-empty
                        // picture and a non-empty description; otherwise it is hidden.
                        rl_banner.setVisibility(View.VISIBLE);
                        ViewHelper.setViewValue(GameCollectionActivity.this, iv_banner, data.getData().getSpecialset()
                                .getContent_pic());
                        tv_name.setText(data.getData().getSpecialset().getDescript());
                    } else {
                        rl_banner.setVisibility(View.GONE);
                    }

                    // A short page means the end was reached: 7 rows shows the footer. Exactly 12
                    // rows hides it even on the final page, so the next pull-up then returns an
                    // empty or repeated page.
                    if (data.getData().getDatainfo().size() < 12) {
                        tv_foot_nomore.setVisibility(View.VISIBLE);
                    } else {
                        tv_foot_nomore.setVisibility(View.GONE);
                    }

                    /*
                     * 刷新列表
                     */
                    if (!isLoadMore)
                        game_data.clear();

                    // Repeat detection: if the new page's last client_id equals the last stored
                    // one, the server sent rows already held, so nothing is appended and a toast
                    // is shown. After a refresh game_data was just cleared, so its size is 0 and
                    // this check is skipped.
                    if (data.getData().getDatainfo() != null
                            && game_data.size() != 0
                            && data.getData().getDatainfo().get(data.getData().getDatainfo().size() - 1).getClient_id()
                            .equals(game_data.get(game_data.size() - 1).getClient_id())) {
                        T.toast("没有更多了");
                    } else {
                        for (SpecialsetData.Data.DataInfo info : data.getData().getDatainfo()) {
                            game_data.add(info);
                        }
                        // a loaded further page becomes the current one
                        if (isLoadMore)
                            page += 1;
                    }

                } else {
                    // An empty response with rows already loaded means the pages are exhausted;
                    // with nothing loaded it shows the empty-item layout instead.
                    if (game_data.size() > 0) {
                        T.toast("没有更多了");
                    } else {
                        null_item_layout.setVisibility(View.VISIBLE);
                    }
                }
                // The empty layout shows only when both the latest response and the stored list
                // are empty; this overrides the GONE set when rows arrived.
                if ((data == null || data.getData() == null || data.getData().getDatainfo() == null || data.getData().getDatainfo().size() <= 0)
                        && (game_data == null || game_data.size() <= 0)) {
                    layout_null.setVisibility(View.VISIBLE);
                } else {
                    layout_null.setVisibility(View.GONE);
                }
                // Ends the pull indicator; both callbacks do this so the spinner stops after
                // success and after failure.
                scv.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String code, String msg) {
                super.onFail(code, msg);
                // The error toast and empty layouts appear only when nothing has been loaded;
                // otherwise the existing rows stay visible and only the spinner is stopped.
                if ((data == null || data.getData() == null || data.getData().getDatainfo() == null || data.getData().getDatainfo().size() <= 0)
                        && (game_data == null || game_data.size() <= 0)) {
                    null_item_layout.setVisibility(View.VISIBLE);
                    T.toast("获取服务器数据失败，请稍后再试");
                    layout_null.setVisibility(View.VISIBLE);
                } else {
                    layout_null.setVisibility(View.GONE);
                }
                scv.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Binds each game_data entry to a row, reading the list directly so that notifyDataSetChanged
     * reflects appends and clears.
     */
    private class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return game_data.size();
        }

        @Override
        public Object getItem(int position) {
            return game_data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v = null;
            // New rows are inflated once and their child views are cached in a ViewHolder tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                v = View.inflate(GameCollectionActivity.this, R.layout.home_item_1, null);
                holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
                holder.tv_zk = (RotateTextView) v.findViewById(R.id.tv_zk);
                holder.tv_info = (TextView) v.findViewById(R.id.tv_info);
                holder.tv_one_text = (TextView) v.findViewById(R.id.tv_one_text);
                holder.ic_icon = (XfermodeRoundImageView) v.findViewById(R.id.ic_icon);
                holder.iv_sck = (TextView) v.findViewById(R.id.iv_sck);
                holder.btn_anzhuang = (TextView) v.findViewById(R.id.btn_anzhuang);
                holder.rl_gameinfo = (RelativeLayout) v.findViewById(R.id.rl_gameinfo);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                v = convertView;
            }

            holder.tv_name.setText(game_data.get(position).getClient().getName());
            ViewHelper.setViewValue(GameCollectionActivity.this, holder.ic_icon, game_data.get(position).getClient()
                    .getClientdetail().getTitle_pic());
            holder.tv_one_text.setText(game_data.get(position).getClient().getClientdetail().getDescript());
            holder.tv_info.setText(game_data.get(position).getClient().getClientdetail().getSize() + "M | "
                    + game_data.get(position).getClient().getClientdetail().getGenre_cn());
            holder.rl_gameinfo.setVisibility(View.VISIBLE);
            // An empty URL or one containing ".apk" gets the "下载" label and any other URL gets
            // "开始", matching the branch the click handler takes below.
            if (TextUtils.isEmpty(game_data.get(position).getClient().getClientdetail().getDown_url())
                    || game_data.get(position).getClient().getClientdetail().getDown_url().contains(".apk")) {
                holder.btn_anzhuang.setText("下载");
            } else {
                holder.btn_anzhuang.setText("开始");
            }
            // A firstpay value of "0" hides the badge; any other value shows it.
            if (game_data.get(position).getClient().getClientdetail().getFirstpay().equals("0")) {// 是否有首充礼
                holder.iv_sck.setVisibility(View.GONE);
            } else {
                holder.iv_sck.setVisibility(View.VISIBLE);
            }

            String zk = game_data.get(position).getClient().getDiscount();
            // The discount badge is skipped for an empty value, "0", or the 10 forms. Otherwise
            // the first three characters are shown with "折": "8.5" and "8.50" both show "8.5折",
            // "8.56" is truncated to "8.5折", and "9" is too short, so it is hidden.
            if (!TextUtils.isEmpty(zk) && !zk.equals("0") && !zk.equals("10") && !(zk.equals("10.0"))
                    && !(zk.equals("10.00"))) {
                if (zk != null && zk.length() >= 3) {
                    holder.tv_zk.setVisibility(View.VISIBLE);
                    holder.tv_zk.setText(game_data.get(position).getClient().getDiscount().substring(0, 3) + "折");
                } else {
                    holder.tv_zk.setVisibility(View.GONE);
                }
            } else {
                holder.tv_zk.setVisibility(View.GONE);
            }

            // The listener is set again on every bind so that a recycled button captures the
            // current position, not the one it was first bound to.
            holder.btn_anzhuang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(game_data.get(position).getClient().getClientdetail().getDown_url())
                            && !game_data.get(position).getClient().getClientdetail().getDown_url().contains(".apk")) {
                        // The web page opens only when T.checkLogin returns true; otherwise the
                        // tap has no further effect here.
                        if (T.checkLogin(GameCollectionActivity.this)) {
                            Intent intent = new Intent(GameCollectionActivity.this, GameActivityH5.class);
                            intent.putExtra("url", game_data.get(position).getClient().getClientdetail().getDown_url());
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(GameCollectionActivity.this, NewGameDetailActivity.class);
                        intent.putExtra("client_id", game_data.get(position).getClient().getId());
                        intent.putExtra("zk", game_data.get(position).getClient().getDiscount());
                        startActivity(intent);
                    }
                }
            });
            return v;
        }

        /**
         * Holds the row's child views, so findViewById runs once per inflated row rather than on
         * every bind.
         */
        class ViewHolder {
            private TextView tv_name;
            private RotateTextView tv_zk;
            private TextView tv_info;
            private TextView tv_one_text;
            private TextView btn_anzhuang;
            private TextView iv_sck;
            private RelativeLayout rl_gameinfo;
            private XfermodeRoundImageView ic_icon;
        }
    }

    /**
     * A row tap always opens the detail screen with the client id and discount, whatever the
     * download URL; only the button distinguishes web links.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(GameCollectionActivity.this, NewGameDetailActivity.class);
        intent.putExtra("client_id", game_data.get(position).getClient().getId());
        intent.putExtra("zk", game_data.get(position).getClient().getDiscount());
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<IScrollView> refreshView) {
        // A pull-down discards the stored rows and reloads from page 1.
        initData(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<IScrollView> refreshView) {
        // A pull-up appends the page after the last one loaded.
        initData(true);
    }

}
