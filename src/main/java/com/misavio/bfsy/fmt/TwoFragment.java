/*
 * Shows a pull-to-refresh scroll screen with an image banner, a grid of activities and a paged
 * list of cards, all filled by HTTP GET requests. onCreateView inflates the layout and wires the
 * views through initView and initCenter, then loadData sends the banner request, the activity
 * request and the first card page. gridData and groupData are the same List objects given to the
 * grid and list adapters, so callbacks change them in place and then notify the adapters. Pulling
 * down reloads page 1, pulling up moves the shared page counter forward, and each list row can
 * fetch its single card again by position.
 */
package com.misavio.bfsy.fmt;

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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.App;
import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.GiftListAdapter;
import com.misavio.bfsy.adapter.NewBannerAdapter;
import com.misavio.bfsy.adapter.QuickAdapter;
import com.misavio.bfsy.bean.BFBanner;
import com.misavio.bfsy.bean.CardBean;
import com.misavio.bfsy.bean.EventsBean;
import com.misavio.bfsy.bean.NewBannerBeanList;
import com.misavio.bfsy.callback.SimpleCallback;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.ui.SearchGameActivity;
import com.misavio.bfsy.utils.Jump;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.view.ImageCycleView;
import com.misavio.bfsy.view.MyListView;
import com.misavio.bfsy.view.pull.IScrollView;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;

import java.util.List;
import java.util.Map;

/**
 * Serves as the refresh listener for the scroll view and as the click listener for the search
 * icon.
 */
public class TwoFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<IScrollView>,View.OnClickListener {

    private TextView tv_foot_nomore, tv_title;
    private PullToRefreshScrollView scv;
    private MyListView lv;
    private ImageCycleView banner;
    private NewBannerBeanList bannerBeanList;
    private ImageView iv_search;
    private BFBanner bean;
    private QuickAdapter grid_Adapter;
    private LinearLayout ll,ll_notice;
    private FrameLayout vp_center;
    public String bannerJson=null;
    private GiftListAdapter adapter;
    private OnButtonClick onButtonClick;
    private List<Map<String, Object>> gridData;
    private List<Map<String, Object>> groupData = null;
    private View child;
    private GridView gv_act;

    /**
     * handleMessage runs on the Looper of the thread that built the fragment, so a what of 0 sent
     * from a network callback resizes the grid there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The column count follows the current number of activities, so the grid is
                // exactly one row wide.
                setGridView(gridData.size(), gv_act);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_commonlv, container, false);
        StatusBarCompat.compat(getActivity(), view);
        initView(view);
        loadData();
        // A clickable root takes the touches on its empty areas, so they do not reach views
        // stacked below this fragment.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View inflater) {
        tv_title = (TextView) inflater.findViewById(R.id.tv_title);
        tv_title.setText("\u798f\u5229");
        iv_search = (ImageView) inflater.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        ll_notice=(LinearLayout)inflater.findViewById(R.id.ll_notice);
        ll_notice.setVisibility(View.GONE);
        groupData = New.list();
        gridData = New.list();
        banner = (ImageCycleView) inflater.findViewById(R.id.banner);
        inflater.findViewById(R.id.v_actionbar).setVisibility(View.VISIBLE);
        ((RelativeLayout) inflater.findViewById(R.id.rl_banner)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (App.screenWidth_px * 42) / 100));
        inflater.findViewById(R.id.v_banner_div).setVisibility(View.GONE);
        tv_foot_nomore=(TextView) inflater.findViewById(R.id.tv_foot_nomore);
        tv_foot_nomore.setVisibility(View.GONE);
        lv = (MyListView) inflater.findViewById(R.id.lv);
        scv = (PullToRefreshScrollView) inflater.findViewById(R.id.scv);
        scv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scv.setOnRefreshListener(this);
        lv.setFocusable(false);
        // This second call replaces PULL_FROM_START, so both pull-down refresh and pull-up
        // load-more are enabled.
        scv.setMode(PullToRefreshBase.Mode.BOTH);

        // The adapter calls back with a row position as an Integer, and that card is then fetched
        // again on its own.
        adapter = new GiftListAdapter(getActivity(), groupData,new SimpleCallback() {
            @Override
            public void onCall(Object object) {
                refreshCardList((Integer) object);
            }
        });
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The click only records statistics, and these guards skip it when the list is
                // empty or the position is past its end.
                if (groupData.size() == 0) {
                    return;
                }
                if (pos >= groupData.size()) {
                    return;
                }
                T.Statistics("05", "click", "tab" + (pos + 1));
                T.Statistics("07", "enter", "in_libao_clunmn");
            }
        });
        initCenter(inflater);
    }

    // 活动区与“更多”入口
    private void initCenter(View infalter) {
        vp_center = (FrameLayout) infalter.findViewById(R.id.vp_center);
        // Clearing the frame first stops a second call from stacking another copy of the activity
        // section.
        vp_center.removeAllViews();
        ll = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(layoutParams);
        LayoutInflater inflaterAct = LayoutInflater.from(getActivity());
        // child is kept as a field so the network callbacks can show or hide the whole activity
        // section.
        child = inflaterAct.inflate(R.layout.layout_main_center2, null);
        TextView more_act = (TextView) child.findViewById(R.id.more_act);
        gv_act = (GridView) child.findViewById(R.id.gv_act);
        gv_act.setFocusable(false);

        // Each grid cell binds the map's "titlepic" value to the R.id.iv view, and the maps are
        // built in loadData.
        grid_Adapter = new QuickAdapter(getActivity(), gridData, R.layout.item_gv_act,
                new String[]{"titlepic"},
                new int[]{R.id.iv}, true);
        gv_act.setAdapter(grid_Adapter);
        gv_act.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                T.Statistics("04", "click", "tab" + (pos + 1));
                // Concatenating with "" turns the stored values into Strings before the empty
                // check.
                String data = "" + gridData.get(pos).get("data");
                String title = "" + gridData.get(pos).get(("title"));
                // If the jump URL is empty, the activity's description text is passed to Jump.web
                // in its place.
                if (TextUtils.isEmpty(data)) {
                    String newstext = (String) gridData.get(pos).get("newstext");
                    Jump.web(getActivity(), newstext, "\u70ed\u95e8\u6d3b\u52a8", title, 2);
                } else {
                    Jump.web(getActivity(), data, "\u70ed\u95e8\u6d3b\u52a8", title, 2);
                }
            }
        });

        LayoutInflater inflaterMore = LayoutInflater.from(getActivity());
        View moreInflater = inflaterMore.inflate(R.layout.item_more, null);
        moreInflater.findViewById(R.id.tag_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                T.Statistics("05", "click", "more");
                Jump.card(getActivity(),0);
            }
        });

        more_act.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "more" link does nothing until a host has registered a listener through
                // setOnButtonClick.
                if (onButtonClick != null) {
                    onButtonClick.onClick(v);
                }
            }
        });
        // The activity block goes at index 0 and the "more" row at index 1, so the row always sits
        // below the grid.
        ll.addView(child, 0);
        ll.addView(moreInflater, 1);
        vp_center.addView(ll);
    }

    private void loadData() {

        // The raw response is handed to NewBannerAdapter, which fills the banner view itself, and
        // bean is parsed from the same JSON.
        new WKHttp().get("http://games.example/api/screen").addParams("type", "3").ok(new WKCallback() {
            @Override
            public void onSuccess(String response, int code, String message) {
                bean=New.parse(response,BFBanner.class);

                bannerBeanList = new NewBannerBeanList(bean);

                NewBannerAdapter bannerAdapter = new NewBannerAdapter("game");

                bannerAdapter.setBanner(getActivity(), response, banner,"fl");
            }
        });


        Map map = New.map();
        map.put("page", "1");
        map.put("items", "2");
        // Asks for page 1 with 2 items, sent as one nested "map" parameter.
        new WKHttp().get("http://games.example/api/activits/activitlist").addParams("map", map).ok(new ZWKCallback() {
            @Override
            public void onSuccess(String response, int code, String message) {
                EventsBean bean = New.parse(response, EventsBean.class);
                List<EventsBean.Data.EventsList> eventsLists = bean.data.datainfo;
                // Clearing first means a reload replaces the activities instead of adding to them.
                gridData.clear();

                for (EventsBean.Data.EventsList eventsList : eventsLists) {
                    Map map2 = New.map();
                    map2.put("title", eventsList.title);
                    map2.put("titlepic", eventsList.title_pic);
                    map2.put("data", eventsList.jump_url);
                    map2.put("newstext", eventsList.descript);
                    gridData.add(map2);
                }
                // The column resize goes through mHandler, while the adapter is notified directly
                // on the callback's thread.
                mHandler.sendEmptyMessage(0);
                grid_Adapter.notifyDataSetChanged();

                // Once the fragment is detached, getActivity() returns null and there is no
                // Activity to post the visibility change to.
                if (getActivity() == null) {
                    return;
                }
                // The activity section is shown only when at least one activity came back.
                if (gridData != null && gridData.size() > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            child.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            child.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onFail(String content, String requestMessage) {
                L.e("requestMessage : " + requestMessage);
                L.e("content : " + content);
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        child.setVisibility(View.GONE);
                    }
                });
            }
        });
        // The first card page is requested with isLoadMore false, which sets page to 1 and clears
        // groupData on success.
        loadCardList(false);
    }

    /**
     * Fetches one card and writes it into groupData at pos, or appends it when pos is -100.
     */
    private void refreshCardList(final int pos){
        Map map = New.map();
        // With items set to 1, each page holds one card, so page pos + 1 is the card at index pos;
        // for example pos 4 asks for page 5.
        map.put("page", pos + 1);
        map.put("items", 1);
        new WKHttp().get("http://games.example/api/cardnew/cardlist").addParams("map", map)
                .ok(new WKCallback() {
                    @Override
                    public void onSuccess(String response, int code, String message) {
                        CardBean bean = New.parse(response, CardBean.class);
                        List<CardBean.Data.CardList> cardLists = bean.data.data;
                        for (CardBean.Data.CardList cardList : cardLists) {
                            Map<String, Object> item = New.map();
                            item.put("title", cardList.getName());
                            item.put("titlepic", cardList.getClient().getClientdetail().getTitle_pic());
                            // pb is 0 when the remaining count is 0; otherwise the ratio remaining
                            // / total goes to T.roundProgress, for example 30 / 120 = 0.25.
                            int pb;
                            if (cardList.getRemun() == 0) {
                                pb = 0;
                            } else {
                                pb = T.roundProgress((double) cardList.getRemun() / (double) cardList.total);
                            }
                            item.put("pb", pb);
                            item.put("remain", "\u5269\u4f59" + pb + "%");
                            item.put("renum", cardList.getRemun());
                            item.put("cardtext", Html.fromHtml(cardList.getCard_text()));
                            item.put("card_id", cardList.getId());
                            item.put("code", cardList.getStatus());
                            // remove and then add at the same index swaps the row in place, so the
                            // other rows keep their order.
                            if(pos!=-100){
                                groupData.remove(pos);
                                groupData.add(pos, item);
                            }else{
                                groupData.add(item);
                            }
                        }
                        adapter.notifyDataSetChanged();

                    }
                });
    }

    // 礼包列表
    public void loadCardList(final boolean isLoadMore) {
        // page is shared by all calls: a load-more raises it by one and a refresh sets it back to
        // 1.
        Map map = New.map();
        if (isLoadMore) {
            page++;
        } else {
            page = 1;
        }
        map.put("page", page);
        map.put("items", "12");
        new WKHttp().get("http://games.example/api/cardnew/cardlist").addParams("map", map)
                .ok(new WKCallback() {
                    @Override
                    public void onFail(String content, String requestMessage) {
                        super.onFail(content, requestMessage);
                        if (isLoadMore) {
                            // After a failed load-more the counter goes back one, so the next
                            // pull-up asks for the same page again.
                            page--;
                        }
                        // The refresh indicator is stopped on failure as well, or the pull gesture
                        // would stay in its loading state.
                        scv.onRefreshComplete();
                    }
                    @Override
                    public void onSuccess(String response, int code, String message) {
                        CardBean bean = New.parse(response, CardBean.class);
                        List<CardBean.Data.CardList> cardLists = bean.data.data;

                        // Only a refresh clears the list, while a load-more adds to the end of it.
                        if (!isLoadMore) {
                            groupData.clear();
                        }
                        // 最后一条与已有列表末尾相同，说明没有新数据
                        if (isLoadMore && cardLists != null && cardLists.size() > 1 && groupData.size() > 1
                                && cardLists.get(cardLists.size() - 1).getId()
                                == (Integer) groupData.get(groupData.size() - 1).get("card_id")) {
                            // When the last ids match, none of the cards from this page are added.
                            T.toast("\u6ca1\u6709\u66f4\u591a\u4e86");
                        } else {
                            for (CardBean.Data.CardList cardList : cardLists) {
                                Map<String, Object> item = New.map();
                                item.put("title", cardList.getName());
                                item.put("titlepic", cardList.getClient().getClientdetail().getTitle_pic());
                                int pb;
                                if (cardList.getRemun() == 0) {
                                    pb = 0;
                                } else {
                                    pb = T.roundProgress((double) cardList.getRemun() / (double) cardList.total);
                                }
                                item.put("pb", pb);
                                item.put("remain", "\u5269\u4f59" + pb + "%");
                                item.put("renum", cardList.getRemun());
                                item.put("cardtext", Html.fromHtml(cardList.getCard_text()));
                                item.put("card_id", cardList.getId());
                                item.put("code", cardList.getStatus());
                                groupData.add(item);
                            }
                        }
                        // The indicator is stopped before the adapter is notified, and this
                        // happens on both the duplicate path and the append path.
                        scv.onRefreshComplete();
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * page starts at 1 and is only changed by loadCardList.
     */
    private int page = 1;

    // 下拉
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<IScrollView> refreshView) {
        // Pulling down always reloads from page 1.
        loadCardList( false);

    }

    // 上拉
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<IScrollView> refreshView) {
        // Pulling up asks for the page after the last one loaded.
        loadCardList( true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchGameActivity.class);
                // Opens the search screen with its "type" extra set to "normal".
                intent.putExtra("type", "normal");
                getActivity().startActivity(intent);
                break;
        }
    }

    public OnButtonClick getOnButtonClick() {
        return onButtonClick;
    }

    public void setOnButtonClick(OnButtonClick onButtonClick) {
        this.onButtonClick = onButtonClick;
    }

    // 设置GridView列数
    public void setGridView(int count, GridView gridView) {
        // For example, 3 activities at density 2.0 give a width of 310 * 3 * 2.0 = 1860 px with
        // columns of 620 px, so the grid is one row that can scroll sideways.
        DisplayMetrics dm = new DisplayMetrics();
        // There is no Activity to measure the display with before the fragment is attached or
        // after it is detached.
        if(getActivity()==null){
            return;
        }
        if(getActivity().getWindowManager()==null){
            return;
        }
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int totalWidth = 310;
        float density = dm.density;
        int allWidth = (int) (totalWidth * count * density);
        gridView.setLayoutParams(new RelativeLayout.LayoutParams(allWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        gridView.setColumnWidth((int) (totalWidth * density));
        // The spacing value is in pixels, not dp, so it does not grow with the density.
        gridView.setHorizontalSpacing(3);
        gridView.setNumColumns(count);
    }

    /**
     * Lets a host respond to the "more" link in the activity section.
     */
    public interface OnButtonClick {
        void onClick(View v);
    }

}
