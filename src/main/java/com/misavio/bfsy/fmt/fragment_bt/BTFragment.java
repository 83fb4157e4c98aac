/*
 * Fragment that builds a game home page: an activity notice bar, a banner carousel, a horizontal
 * recommended-games grid and a paged game list, all inside a pull-to-refresh scroll view.
 * onCreateView calls initView, which binds the views, builds the grid through initCenter and
 * starts the first load with initData(false). initData requests the notice, the banner and one
 * list page, then calls requestCenter for the grid data. Two lists feed the adapters by reference:
 * game_data for the main list and game_tj_data for the grid, so every change to them is followed
 * by notifyDataSetChanged. Pulling down reloads page 1 and pulling up appends the next page,
 * tracked by the page field.
 */
package com.misavio.bfsy.fmt.fragment_bt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.App;
import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.NewBannerAdapter;
import com.misavio.bfsy.adapter.NewMainAdapterBT;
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
import com.misavio.bfsy.view.XfermodeRoundImageView;
import com.misavio.bfsy.view.pull.IScrollView;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;

import java.util.List;
import java.util.Map;

/**
 * The fragment is its own listener for list item clicks, both pull-to-refresh directions and the
 * notice bar click, so those callbacks are the methods below.
 */
public class BTFragment extends Fragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<IScrollView>, View.OnClickListener {
    public String bannerJson = null;
    public int pageIndex = 0;
    private NewBannerBeanList bannerBeanList;
    private BFBanner bean;
    private HomeGameBean data;
    /**
     * Backing list of NewMainAdapterBT, shared by reference: it is cleared on a refresh and
     * appended to on load-more, and onItemClick reads it by the clicked position.
     */
    private List<HomeGameBean.Data.DataInfo> game_data = New.list();
    private PullToRefreshScrollView scv;
    private ListView lv;
    private NewMainAdapterBT adapter;
    private DownLoadUtil downloadUtil;
    private LinearLayout ll_notice;
    private TextView tv_notice_name, tv_notice_info;
    private NoticeBean n_bean;
    private TextView tv_foot_nomore;
    private LinearLayout null_item_layout;
    private View view;
    private ImageCycleView banner;
    private SpecialsetData s_data;
    /**
     * Backing list of GameTJAdapter and of the grid click listener; it is refilled from scratch
     * each time the specialset request returns items.
     */
    private List<SpecialsetData.Data.DataInfo> game_tj_data = New.list();
    private LinearLayout layout_null;
    private GameTJAdapter tj_adapter;
    private GridView gv_tj;
    private View tjview;
    private FrameLayout vp_center;

    /**
     * Sent as the "type" parameter of every list request.
     */
    private String jia_game = "hot";
    /**
     * Number of the last requested list page, starting at 1; it is raised before a load-more
     * request and lowered again in onFail.
     */
    private int page = 1;
    /**
     * The only message handled is 0, which requestCenter sends once game_tj_data holds new items,
     * so the grid width is recomputed from the new count.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    setGridView(game_tj_data.size(), gv_tj);
                    break;
            }
        }

        ;
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.layout_commonplv, container, false);

        // initView also fires the first data requests, so the returned view fills in as replies
        // arrive.
        initView();
        return view;
    }

    /**
     * When isloadmore is true the list reply is appended and page moves forward; when false the
     * list restarts at page 1 and is replaced.
     */
    private void initData(final boolean isloadmore) {
        // 获取最新公告
        new WKHttp().get("http://api.games.example/api/activits/activit").addParams("id", "1")
                .ok(new WKCallback() {

                    @Override
                    public void onSuccess(String body, int code, String msg) {
                        n_bean = New.parse(body, NoticeBean.class);
                        // The notice bar stays visible only when both title and descript are
                        // non-empty; any other reply hides it.
                        if (n_bean != null && n_bean.data != null && !TextUtils.isEmpty(n_bean.data.title)
                                && !TextUtils.isEmpty(n_bean.data.descript)) {
                            ll_notice.setVisibility(View.VISIBLE);
                            // Joining a String with the Spanned from Html.fromHtml yields plain
                            // text, so the title loses its HTML styling while the info line below
                            // keeps it.
                            tv_notice_name.setText("【活动】" + Html.fromHtml(n_bean.data.title));
                            tv_notice_info.setText(Html.fromHtml(n_bean.data.descript));
                        } else {
                            ll_notice.setVisibility(View.GONE);
                        }
                    }
                });

        new WKHttp().get("http://api.games.example/api/screen").addParams("type", "2")
                .addParams("place", "bt").ok(new WKCallback() {

            @Override
            public void onSuccess(String body, int code, String msg) {
                // bean and bannerBeanList are kept so the list callbacks can tell whether any
                // banner items arrived when deciding on the empty layout.
                bean = New.parse(body, BFBanner.class);
                bannerBeanList = new NewBannerBeanList(bean);
                new NewBannerAdapter("game").setBanner(getActivity(), body, banner, "bt");
            }
        });
        Map<String, Object> map = New.map();
        map.put("bt", true);
        // Example: after pages 1 and 2 are loaded, page is 2; a pull-up sets it to 3 and requests
        // page 3, and a pull-down resets it to 1.
        if (isloadmore) {
            page = page + 1;
            map.put("page", page);
        } else {
            page = 1;
            map.put("page", page);
        }
        map.put("type", jia_game);
        // Page size of 12, the same number the reply is compared against to show the "no more"
        // footer.
        map.put("items", 12);

        new WKHttp().get("http://api.games.example/api/clients/v2").addParams("map", map).ok(new WKCallback() {


                    @Override
                    public void onSuccess(String body, int code, String msg) {

                        data = New.parse(body, HomeGameBean.class);
                        // A reply without data or datainfo is turned into null, so the later
                        // checks only have to test data itself.
                        if (data != null && (data.getData() == null || data.getData().getDatainfo() == null)) {
                            data = null;
                        }
                        if (data != null && data.getData().getDatainfo().size() > 0) {
                            null_item_layout.setVisibility(View.GONE);
                            layout_null.setVisibility(View.GONE);
                            // A page shorter than the page size means the server has nothing after
                            // it; for example 7 items shows tv_foot_nomore, while 12 hides it.
                            if (data.getData().getDatainfo().size() < 12) {
                                tv_foot_nomore.setVisibility(View.VISIBLE);

                            } else {
                                tv_foot_nomore.setVisibility(View.GONE);
                            }

                            // Cleared only on refresh, so on load-more the new page is appended
                            // after what is already shown.
                            if (!isloadmore) {
                                game_data.clear();
                            }
                            // If the last new item has the same type_id as the last item already
                            // held, the page is taken to be a repeat and is dropped with a toast.
                            // After a refresh the list was just cleared, so this check is skipped
                            // and the page is always added.
                            if (data.getData().getDatainfo() != null && game_data.size() != 0 &&
                                    data.getData().getDatainfo().get(data.getData().getDatainfo().size() - 1).getType_id()
                                            .equals(game_data.get(game_data.size() - 1).getType_id())) {
                                T.toast("没有更多了"); //防止重复加载信息
                            } else {
                                for (HomeGameBean.Data.DataInfo data_i : data.getData().getDatainfo()) {
                                    game_data.add(data_i);
                                }
                            }

                        } else {
                            // An empty reply shows the empty-item layout only when nothing is
                            // listed yet; otherwise existing items stay and a "no more" toast is
                            // shown.
                            if (game_data.size() <= 0) {
                                null_item_layout.setVisibility(View.VISIBLE);
                            } else {
                                T.toast("没有更多了");
                            }
                        }
                        // The whole-page empty layout is hidden as soon as any banner item, any
                        // item in this reply or any listed game exists.
                        if ((bean != null && bannerBeanList != null && bannerBeanList.bData != null && bannerBeanList.bData
                                .size() > 0) ||
                                (data != null && data.getData().getDatainfo().size() > 0) ||
                                (game_data != null && game_data.size() > 0)) {
                            layout_null.setVisibility(View.GONE);
                        } else {
                            layout_null.setVisibility(View.VISIBLE);

                        }


                        // Ends the pull animation in both directions; without it the refresh
                        // header or footer stays visible.
                        scv.onRefreshComplete();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        super.onFail(code, msg);
                        // Undoes the page increment from this load-more call, so the next pull-up
                        // asks for the same page again.
                        if (isloadmore) {
                            page--;
                        }
                        if (game_data.size() <= 0) {
                            null_item_layout.setVisibility(View.VISIBLE);
                        }
                        if ((bean != null && bannerBeanList != null && bannerBeanList.bData != null && bannerBeanList.bData
                                .size() > 0) ||
                                (data != null && data.getData().getDatainfo().size() > 0) ||
                                (game_data != null && game_data.size() > 0)) {
                            layout_null.setVisibility(View.GONE);
                        } else {
                            layout_null.setVisibility(View.VISIBLE);
                        }
                        scv.onRefreshComplete();
                        adapter.notifyDataSetChanged();
                    }

                }


        );
        // The grid data is refreshed on every initData call, including load-more.
        requestCenter();
    }


    private void initView() {
        // 通知活动信息
        ll_notice = (LinearLayout) view.findViewById(R.id.ll_notice);
        tv_notice_name = (TextView) view.findViewById(R.id.tv_notice_name);
        tv_notice_info = (TextView) view.findViewById(R.id.tv_notice_info);
        ll_notice.setOnClickListener(this);
        layout_null = (LinearLayout) view.findViewById(R.id.null_layout);
        null_item_layout = (LinearLayout) view.findViewById(R.id.null_item_layout);
        banner = (ImageCycleView) view.findViewById(R.id.banner);
        RelativeLayout rl_banner = (RelativeLayout) view.findViewById(R.id.rl_banner);
        // The banner height is 42% of the screen width, in integer arithmetic; for a 1080 px wide
        // screen that is 1080 * 42 / 100 = 453 px.
        LinearLayout.LayoutParams lp_ibv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                App.screenWidth_px * 42 / 100);
        rl_banner.setLayoutParams(lp_ibv);
        lv = (ListView) view.findViewById(R.id.lv);  //游戏列表
        tv_foot_nomore = (TextView) view.findViewById(R.id.tv_foot_nomore);
        scv = (PullToRefreshScrollView) view.findViewById(R.id.scv);  //游戏列表

        view.findViewById(R.id.v_banner_div).setVisibility(View.VISIBLE);
        adapter = new NewMainAdapterBT(getActivity(), game_data);
        lv.setFocusable(false);
        // BOTH enables pulling from either end: pulling down calls onPullDownToRefresh and pulling
        // up calls onPullUpToRefresh.
        scv.setMode(PullToRefreshBase.Mode.BOTH);
        scv.setOnRefreshListener(this);
        // initCenter must run before initData, because the requestCenter callbacks use tjview and
        // tj_adapter, which are created here.
        initCenter();
        initData(false);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

    }

    @SuppressLint("InflateParams")
    private void initCenter() {
        vp_center = (FrameLayout) view.findViewById(R.id.vp_center);
        vp_center.removeAllViews();
        tjview = LayoutInflater.from(getActivity()).inflate(R.layout.layout_main_center, null);
        LinearLayout ll_re = (LinearLayout) tjview.findViewById(R.id.ll_hot);
        gv_tj = (GridView) tjview.findViewById(R.id.gv_tj);
        // The ll_hot section of the shared center layout is hidden in this fragment; only the grid
        // is used.
        ll_re.setVisibility(View.GONE);

        gv_tj.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // A game with no download URL only shows a toast. A URL ending in ".apk" opens the
                // native detail screen with its client id and discount, and any other URL opens
                // the H5 game screen.
                if (TextUtils.isEmpty(game_tj_data.get(position).getClient().getClientdetail().getDown_url())) {
                    T.toast("改游戏暂时没有设置游戏链接，请联系客服！");
                } else if (game_tj_data.get(position).getClient().getClientdetail().getDown_url().endsWith(".apk")) {
                    Intent intent = new Intent(getActivity(), NewGameDetailActivity.class);
                    intent.putExtra("client_id", game_tj_data.get(position).getClient_id()); //game_id
                    intent.putExtra("zk", game_tj_data.get(position).getClient().getDiscount());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), GameActivityH5.class);
                    intent.putExtra("url", game_tj_data.get(position).getClient().getClientdetail().getDown_url());
                    startActivity(intent);
                }
            }
        });

        tj_adapter = new GameTJAdapter();
        gv_tj.setAdapter(tj_adapter);
        vp_center.addView(tjview);
    }

    /**
     * Requests up to 8 items of special set 1 and fills game_tj_data; the grid block is hidden
     * when the reply is empty or the request fails.
     */
    private void requestCenter() {
        Map<String, Object> map = New.map();
        map.put("id", "1");    //id
        map.put("items", "8"); //条目
        new WKHttp().get("http://api.games.example/api/clients/specialset").addParams("map", map).ok(new WKCallback() {

            @Override
            public void onSuccess(String body, int code, String msg) {

                s_data = New.parse(body, SpecialsetData.class);
                if (s_data != null && s_data.getData() != null && s_data.getData().getDatainfo() != null && s_data.getData
                        ().getDatainfo().size() > 0) {
                    tjview.setVisibility(View.VISIBLE);
                    // The old items are cleared only after a non-empty reply, so an empty reply
                    // keeps them in the adapter while the block is hidden.
                    game_tj_data.clear();
                    for (SpecialsetData.Data.DataInfo data_i : s_data.getData().getDatainfo()) {
                        game_tj_data.add(data_i);
                    }
                    // The resize goes through mHandler, so it runs from the handler's queue after
                    // this callback has returned.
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
     * Sizes the grid as a single horizontal row with one column per item, each 90 dp wide.
     * Example: 8 items at density 2.0 give a width of 90 * 8 * 2 = 1440 px and a column width of
     * 180 px. The layout params are RelativeLayout ones, so the grid's parent must be a
     * RelativeLayout. Nothing changes when the fragment has no activity.
     */
    public void setGridView(int num, GridView gridView) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (getActivity() != null && getActivity().getWindowManager() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float density = displayMetrics.density;
            int gvWidth = (int) (90 * num * density);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gvWidth,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            gridView.setLayoutParams(params);
            int n_w = (int) (90 * density);
            gridView.setColumnWidth(n_w);
            gridView.setHorizontalSpacing(3);
            gridView.setNumColumns(num);
        }
    }

    /**
     * ListView子条目的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // An entry of type 2 is a collection and opens GameCollectionActivity with its type_id;
        // every other entry is treated as a single game.
        if (game_data.get(position).getType() == 2) {
            Intent intent = new Intent(getActivity(), GameCollectionActivity.class);
            intent.putExtra("id", game_data.get(position).getType_id());
            getActivity().startActivity(intent);
        } else {
            if (TextUtils.isEmpty(game_data.get(position).getDown_url())) {

                T.toast("改游戏暂时没有设置游戏链接，请联系客服！");
            } else if (game_data.get(position).getDown_url().endsWith(".apk")) {
                Intent intent = new Intent(getActivity(), NewGameDetailActivity.class);
                // The id is passed as a String by prefixing "", matching the String client_id the
                // grid passes for the same extra.
                intent.putExtra("client_id", "" + game_data.get(position).getId()); //game_id
                intent.putExtra("zk", game_data.get(position).getDiscount());
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), GameActivityH5.class);
                intent.putExtra("url", game_data.get(position).getDown_url());
                startActivity(intent);
            }
        }
    }

    /**
     * 刷新监听 顶部刷新数据
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<IScrollView> refreshView) {
        // Restarts the list at page 1, replacing its items, and reloads the notice, banner and
        // grid.
        initData(false);
        requestCenter();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<IScrollView> refreshView) {
        // Requests the page after the current one; the reply is appended, or dropped when it
        // repeats the last item.
        initData(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_notice:
                // Uses the last notice reply; the bar can only be tapped while visible, and it is
                // visible only after a reply with a title and description.
                Jump.web(getActivity(), n_bean.data.jump_url, n_bean.data.title);
                break;

            default:
                break;
        }
    }

    /**
     * 精选适配器
     */
    private class GameTJAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return game_tj_data.size();
        }

        @Override
        public Object getItem(int position) {

            return game_tj_data.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The position is used as the item id because the items carry no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Item views are inflated once and then reused; the holder stored in the tag spares a
            // findViewById call on every bind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_game, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.titlepic = (XfermodeRoundImageView) convertView.findViewById(R.id.titlepic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Name and cover picture both come from the item's nested client object.
            holder.tv_name.setText(game_tj_data.get(position).getClient().getName());
            ViewHelper.setViewValue(getActivity(), holder.titlepic, game_tj_data.get(position).getClient()
                    .getClientdetail().getTitle_pic());
            return convertView;
        }

        class ViewHolder {
            private TextView tv_name;
            private XfermodeRoundImageView titlepic;
        }
    }

}
