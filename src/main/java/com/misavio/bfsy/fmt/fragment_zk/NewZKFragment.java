/*
 * Builds the discounted-games tab: a pull-to-refresh scroll view holding an activity notice, a
 * banner carousel, a grid of recommended games and a paged list of discounted games. initView
 * finds the views, builds both adapters and the center grid, then calls initData, which sends the
 * notice, banner and list requests and then calls requestSC for the recommended grid. Each
 * response fills a field or one of the two lists and then notifies its adapter. Pull-down reloads
 * page 1, pull-up appends the next page, and item taps open a game detail, a collection or an H5
 * screen depending on the item's data.
 */
package com.misavio.bfsy.fmt.fragment_zk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.App;
import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.NewBannerAdapter;
import com.misavio.bfsy.adapter.NewMainAdapter;
import com.misavio.bfsy.bean.BFBanner;
import com.misavio.bfsy.bean.HomeGameBean;
import com.misavio.bfsy.bean.NewBannerBeanList;
import com.misavio.bfsy.bean.NoticeBean;
import com.misavio.bfsy.bean.SpecialsetData;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.download.DownLoadUtil;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.ui.GameCollectionActivity;
import com.misavio.bfsy.ui.GameActivityH5;
import com.misavio.bfsy.ui.NewGameDetailActivity;
import com.misavio.bfsy.utils.Jump;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.ImageCycleView;
import com.misavio.bfsy.view.MyListView;
import com.misavio.bfsy.view.XfermodeRoundImageView;
import com.misavio.bfsy.view.pull.IScrollView;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;

import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class NewZKFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<IScrollView>, View.OnClickListener {

    /**
     * layout_null covers the whole screen only when the banner, the latest list response and the
     * stored list are all empty, while null_item_layout only marks an empty game list.
     */
    private LinearLayout layout_null, null_item_layout;
    private DownLoadUtil downloadUtil;
    public String bannerJson = null;
    private ImageCycleView banner;
    public int pageIndex = 0;
    private MyListView lv;
    private HomeGameBean data;
    private BFBanner bean;
    private NewBannerBeanList bannerBeanList;
    private View view, tjview;
    private TextView tv_c_title, tv_notice_name, tv_notice_info, tv_foot_nomore;
    private NewMainAdapter adapter;
    private LinearLayout ll_notice;
    private FrameLayout vp_center;
    private NoticeBean n_bean;
    private GridView gv_tj;
    private SpecialsetData s_data;
    private PullToRefreshScrollView scv;
    /**
     * Handed to NewMainAdapter at construction; the list callbacks clear or extend this list in
     * place and then call notifyDataSetChanged on that adapter.
     */
    private List<HomeGameBean.Data.DataInfo> game_data = New.list();
    /**
     * Backs GameTJAdapter and the recommended-grid click handler; requestSC replaces its contents
     * on each successful response.
     */
    private List<SpecialsetData.Data.DataInfo> game_tj_data = New.list();
    private GameTJAdapter tj_adapter;
    /**
     * One-based page number of the last list page requested; initData moves it and onFail moves it
     * back.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be inflated before initView, since every findViewById call there goes
        // through this field.
        view = inflater.inflate(R.layout.layout_commonplv, container, false);
        initView();
        return view;
    }

    /**
     * isloadmore is true for pull-up, which asks for the next page and appends it; false reloads
     * page 1 and replaces the list.
     */
    private void initData(final boolean isloadmore) {
        WKHttp httpClient = new WKHttp();
        httpClient.get("http://games.example/api/activits/activit")
                .addParams("id", "1")
                .ok(new WKCallback() {
                    @Override
                    public void onSuccess(String response, int code, String msg) {
                        n_bean = New.parse(response, NoticeBean.class);
                        // The notice bar stays visible only when both title and description are
                        // non-empty; both are rendered as HTML, and the title gets an "[Activity]"
                        // prefix.
                        if (n_bean != null && n_bean.data != null && !TextUtils.isEmpty(n_bean.data.title) && !TextUtils.isEmpty(n_bean.data.descript)) {
                            ll_notice.setVisibility(View.VISIBLE);
                            tv_notice_name.setText("【活动】" + Html.fromHtml(n_bean.data.title));
                            tv_notice_info.setText(Html.fromHtml(n_bean.data.descript));
                        } else {
                            ll_notice.setVisibility(View.GONE);
                        }
                    }
                });
        WKHttp httpClient1 = new WKHttp();
        httpClient1.get("http://games.example/api/screen")
                .addParams("type", "2")
                .addParams("place", "discount")
                .ok(new WKCallback() {
                    @Override
                    public void onSuccess(String response, int code, String msg) {
                        // bannerBeanList is kept so the list callbacks can count banners when
                        // deciding whether the whole screen is empty; the raw response is what
                        // NewBannerAdapter uses to fill the carousel.
                        bean = New.parse(response, BFBanner.class);
                        bannerBeanList = new NewBannerBeanList(bean);
                        new NewBannerAdapter("game").setBanner(getActivity(), response, banner, "zk");
                    }
                });
        Map<String, Object> map = New.map();
        map.put("discount", true);
        map.put("bt", false);
        // Load more increments before sending, so with page at 1 a pull-up requests page 2; a
        // refresh always resets to 1.
        if (isloadmore) {
            page++;
            map.put("page", page);
        } else {
            page = 1;
            map.put("page", page);
        }
        // Page size is 12, and the same number is the threshold below which the "no more" footer
        // is shown.
        map.put("items", 12);
        WKHttp httpClient2 = new WKHttp();
        httpClient2.get("http://games.example/api/clients/v2")
                .addParams("map", map)
                .ok(new WKCallback() {
                    @Override
                    public void onSuccess(String response, int code, String msg) {
                        Log.e("[onSuccess]", response);
                        data = New.parse(response, HomeGameBean.class);
                        if (data != null && data.getData() != null && data.getData().getDatainfo() != null && data.getData().getDatainfo().size() > 0) {
                            null_item_layout.setVisibility(View.GONE);
                            layout_null.setVisibility(View.GONE);
                            // A page shorter than 12 items is taken as the last page, for example
                            // 7 items shows the footer, 12 hides it.
                            if (data.getData().getDatainfo().size() < 12) {
                                tv_foot_nomore.setVisibility(View.VISIBLE);
                            } else {
                                tv_foot_nomore.setVisibility(View.GONE);
                            }
                            // On refresh the old list is cleared only once a non-empty response
                            // has arrived, so a failed or empty reload keeps the previous items.
                            if (!isloadmore) {
                                game_data.clear();
                            }
                            // If the new page's last item has the same type_id as the current
                            // list's last item, the page is treated as already shown and a "no
                            // more" toast replaces the append.
                            if (data.getData().getDatainfo() != null && game_data.size() != 0 && data.getData().getDatainfo().get(data.getData().getDatainfo().size() - 1).getType_id().equals(game_data.get(game_data.size() - 1).getType_id())) {
                                T.toast("没有更多了");
                            } else {
                                for (HomeGameBean.Data.DataInfo datam : data.getData().getDatainfo()) {
                                    game_data.add(datam);
                                }
                            }
                        } else {
                            // An empty response shows the empty-item view only when nothing is
                            // stored yet; otherwise it means the end of the list was reached.
                            if (game_data.size() <= 0) {
                                null_item_layout.setVisibility(View.VISIBLE);
                            } else {
                                T.toast("没有更多了");
                            }
                        }
                        // The full-screen empty view is hidden if any of three sources has
                        // content: banners, this response, or the accumulated list.
                        if ((bean != null && bannerBeanList != null && bannerBeanList.bData != null && bannerBeanList.bData.size() > 0) || (data != null && data.getData() != null && data.getData().getDatainfo() != null && data.getData().getDatainfo().size() > 0) || (game_data != null && game_data.size() > 0)) {
                            layout_null.setVisibility(View.GONE);
                        } else {
                            layout_null.setVisibility(View.VISIBLE);
                        }
                        // The pull indicator must be released in both success and failure paths,
                        // or the scroll view stays in its refreshing state.
                        scv.onRefreshComplete();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        super.onFail(code, msg);
                        // Undoes the increment done before the request, so the next pull-up asks
                        // for the same page again.
                        if (isloadmore) {
                            page--;
                        }
                        if (game_data.size() <= 0) {
                            null_item_layout.setVisibility(View.VISIBLE);
                        }
                        if ((bean != null && bannerBeanList != null && bannerBeanList.bData != null && bannerBeanList.bData.size() > 0) || (data != null && data.getData() != null && data.getData().getDatainfo() != null && data.getData().getDatainfo().size() > 0) || (game_data != null && game_data.size() > 0)) {
                            layout_null.setVisibility(View.GONE);
                        } else {
                            // The failure toast only appears when there is nothing at all to show,
                            // so a failed load-more over an existing list stays quiet.
                            T.toast("获取服务器数据失败，请稍后再试");
                            layout_null.setVisibility(View.VISIBLE);
                        }
                        scv.onRefreshComplete();
                        adapter.notifyDataSetChanged();
                    }
                });
        // Sent on every initData call, so both pull directions also reload the recommended grid.
        requestSC();
    }

    private void initView() {
        ll_notice = (LinearLayout) view.findViewById(R.id.ll_notice);
        tv_notice_name = (TextView) view.findViewById(R.id.tv_notice_name);
        tv_notice_info = (TextView) view.findViewById(R.id.tv_notice_info);
        layout_null = (LinearLayout) view.findViewById(R.id.null_layout);
        null_item_layout = (LinearLayout) view.findViewById(R.id.null_item_layout);
        banner = (ImageCycleView) view.findViewById(R.id.banner);
        RelativeLayout rl_banner = (RelativeLayout) view.findViewById(R.id.rl_banner);
        // Banner height is 42 percent of screen width with integer division, for example 1080 px
        // wide gives 45360 / 100 = 453 px.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (App.screenWidth_px * 42) / 100);
        rl_banner.setLayoutParams(param);
        lv = (MyListView) view.findViewById(R.id.lv);
        tv_foot_nomore = (TextView) view.findViewById(R.id.tv_foot_nomore);
        scv = (PullToRefreshScrollView) view.findViewById(R.id.scv);
        //分割线
        view.findViewById(R.id.v_banner_div).setVisibility(View.VISIBLE);
        // The adapter must exist before initData runs, because the list callbacks call
        // notifyDataSetChanged on it.
        adapter = new NewMainAdapter(getActivity(), game_data);
        lv.setFocusable(false);
        // BOTH enables pull-down and pull-up, which map to onPullDownToRefresh and
        // onPullUpToRefresh below.
        scv.setMode(PullToRefreshBase.Mode.BOTH);
        scv.setOnRefreshListener(this);
        // Must run before initData, because the requestSC callback writes to tjview, tv_c_title
        // and tj_adapter, which are created here.
        initCenter();
        initData(false);
        lv.setAdapter(adapter);
        ll_notice.setOnClickListener(this);
        lv.setOnItemClickListener(this);
    }

    private void initCenter() {
        vp_center = (FrameLayout) view.findViewById(R.id.vp_center);
        // Clearing first keeps only one center view in the frame if this method runs again.
        vp_center.removeAllViews();
        tjview = LayoutInflater.from(getActivity()).inflate(R.layout.layout_main_center, null);
        gv_tj = (GridView) tjview.findViewById(R.id.gv_tj);
        tv_c_title = (TextView) tjview.findViewById(R.id.tv_c_title);
        TextView tv_sc_title = (TextView) tjview.findViewById(R.id.tv_more_sc);
        tv_sc_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GameCollectionActivity.class);
                intent.putExtra("id", "1");
                getActivity().startActivity(intent);
            }
        });
        gv_tj.setFocusable(false);
        gv_tj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Mirrors onItemClick below: an empty download URL gives a toast, a URL ending in
                // ".apk" opens the native detail screen, and any other URL opens in the H5 screen.
                if (TextUtils.isEmpty(game_tj_data.get(i).getClient().getClientdetail().getDown_url())) {
                    T.toast("改游戏暂时没有设置游戏链接，请联系客服！");
                } else {
                    if (game_tj_data.get(i).getClient().getClientdetail().getDown_url().endsWith(".apk")) {
                        Intent intent = new Intent(getActivity(), NewGameDetailActivity.class);
                        intent.putExtra("client_id", game_tj_data.get(i).getClient_id());
                        intent.putExtra("zk",game_tj_data.get(i).getClient().getDiscount());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), GameActivityH5.class);
                        intent.putExtra("url", game_tj_data.get(i).getClient().getClientdetail().getDown_url());
                        startActivity(intent);
                    }
                }
            }
        });
        tj_adapter = new GameTJAdapter();
        gv_tj.setAdapter(tj_adapter);
        vp_center.addView(tjview);
    }

    private void requestSC() {
        // Asks for up to 8 games of special set 1; the grid later gets exactly one column per
        // returned game.
        Map<String, Object> map = New.map();
        map.put("id", "1");
        map.put("items", "8");
        WKHttp httpClient = new WKHttp();
        httpClient.get("http://games.example/api/clients/specialset")
                .addParams("map", map)
                .ok(new WKCallback() {
                    @Override
                    public void onSuccess(String response, int code, String msg) {
                        s_data = New.parse(response, SpecialsetData.class);
                        if (s_data != null && s_data.getData() != null && s_data.getData().getDatainfo() != null && s_data.getData().getDatainfo().size() > 0) {
                            tjview.setVisibility(View.VISIBLE);
                            // Old entries are dropped only on a non-empty response; an empty or
                            // failed response hides the whole center view instead.
                            game_tj_data.clear();
                            for (SpecialsetData.Data.DataInfo dt_ : s_data.getData().getDatainfo()) {
                                game_tj_data.add(dt_);
                            }
                            tv_c_title.setText(s_data.getData().getSpecialset().getTitle());
                            // The grid is resized through mHandler after the list is filled, so
                            // setGridView sees the new item count.
                            mHandler.sendEmptyMessage(0);
                        } else {
                            tjview.setVisibility(View.GONE);
                        }
                        tj_adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        super.onFail(code, msg);
                        tjview.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Only message 0 is handled; it sizes gv_tj to the current number of recommended games.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                setGridView(game_tj_data.size(), gv_tj);
            }
        }
    };

    /**
     * Lays the grid out as a single horizontal row: width is count × 95 dp and there is one column
     * per item, for example 8 items at density 3.0 gives 2280 px wide with 285 px columns.
     */
    public void setGridView(int genritype_ngvnumber, GridView genritype_ngv) {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        // Returns early when the fragment is detached, since no display metrics can be read then.
        if (null == getActivity() || null == getActivity().getWindowManager()) {
            return;
        }
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(localDisplayMetrics);
        float density = localDisplayMetrics.density;
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams((int) (genritype_ngvnumber * 95 * density), RelativeLayout.LayoutParams.WRAP_CONTENT);
        genritype_ngv.setLayoutParams(localLayoutParams);
        genritype_ngv.setColumnWidth((int) (95 * density));
        // This spacing is in raw pixels, unlike the dp-scaled column width.
        genritype_ngv.setHorizontalSpacing(3);
        genritype_ngv.setNumColumns(genritype_ngvnumber);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Type 2 entries are collections and open GameCollectionActivity with their type_id; all
        // other entries are treated as single games.
        if (game_data.get(i).getType() == 2) {
            Intent intent = new Intent(getActivity(), GameCollectionActivity.class);
            intent.putExtra("id", game_data.get(i).getType_id());
            getActivity().startActivity(intent);
        } else {
            if (TextUtils.isEmpty(game_data.get(i).getDown_url())) {
                T.toast("改游戏暂时没有设置游戏链接，请联系客服！");
            } else {
                if (game_data.get(i).getDown_url().endsWith(".apk")) {
                    Intent intent = new Intent(getActivity(), NewGameDetailActivity.class);
                    // The numeric id is sent as a String, matching the recommended grid, which
                    // sends client_id under the same key; the discount goes under "zk".
                    intent.putExtra("client_id", game_data.get(i).getId() + "");
                    intent.putExtra("zk",game_data.get(i).getDiscount());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), GameActivityH5.class);
                    intent.putExtra("url", game_data.get(i).getDown_url());
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<IScrollView> refreshView) {
        // Pull-down reloads from page 1 and replaces the current list.
        initData(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<IScrollView> refreshView) {
        // Pull-up appends the next page; a failure rolls the page counter back.
        initData(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_notice:
                // Uses the notice from the latest activity response, the same data that made
                // ll_notice visible.
                Jump.web(getActivity(), n_bean.data.jump_url, n_bean.data.title);
                break;
        }
    }

    //推荐游戏item
    private class GameTJAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the shared recommended list directly, so every change to it must be followed
            // by notifyDataSetChanged.
            return game_tj_data.size();
        }

        @Override
        public Object getItem(int i) {
            return game_tj_data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById runs
            // only when a row is first inflated.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.item_game, null);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.titlepic = (XfermodeRoundImageView) view.findViewById(R.id.titlepic);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tv_name.setText(game_tj_data.get(i).getClient().getName());
            // Loads the game's title picture into the rounded image view of the row.
            ViewHelper.setViewValue(getActivity(), holder.titlepic,
                    game_tj_data.get(i).getClient().getClientdetail().getTitle_pic());
            return view;
        }

        class ViewHolder {
            private TextView tv_name;
            private XfermodeRoundImageView titlepic;
        }
    }
}
