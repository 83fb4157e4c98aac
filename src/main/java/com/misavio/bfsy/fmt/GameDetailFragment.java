/*
 * Shows one game's detail page inside a host activity. After the views are bound in onViewCreated,
 * loadData sends three independent GET requests keyed by the client_id argument: one for
 * activities, one for game info and one for the server-open schedule. Each callback parses its
 * JSON into a bean, stores it in a field, and shows or hides its own section. The two inner
 * adapters read those fields directly, so a list redraws only after its callback has replaced the
 * field and called notifyDataSetChanged. onClick toggles the expandable texts and opens other
 * screens, and the recycle entry depends on data and point set by the info response.
 */
package com.misavio.bfsy.fmt;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.HScrollViewAdapter;
import com.misavio.bfsy.bean.GameActiveBean;
import com.misavio.bfsy.bean.GameDetailInfo;
import com.misavio.bfsy.bean.GameKFBean;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.ui.FLSQActivity;
import com.misavio.bfsy.ui.GameActivityH5;
import com.misavio.bfsy.ui.NewGameDetailActivity;
import com.misavio.bfsy.ui.RecoverActivity;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.ExpandableTextView;
import com.misavio.bfsy.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GameDetailFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private LinearLayout ll_vp, ll_czfl, ll_btfl, ll_djhd, ll_kf;
    /**
     * Parsed activity response. It is assigned before validation, so MyActiveAdapter always reads
     * the latest parse, including one the checks rejected.
     */
    private GameActiveBean gameActBean;
    private String client_id;
    /**
     * Row source for MyKFAdapter. The reference is replaced when the schedule response has usable
     * rows.
     */
    private List<GameKFBean.KFBean> beanList;
    /**
     * Stays null until the info response arrives. The ll_hs click handler dereferences it.
     */
    private GameDetailInfo.Data data = null;
    private MyActiveAdapter actAdapter;
    private ExpandableTextView content_2, content_1, content;
    private TextView tv_more_2, tv_more_1, tv_more, tv_sq;
    private MyListView lv, lv_act;
    public TextView tv_title, download;
    private LinearLayout ll_hs;
    /**
     * Proportion string from the info response, passed unchanged to the recycle screen.
     */
    private String point;
    private MyKFAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fmt_game_detail, container, false);
        // Arguments must carry client_id, which keys all three requests and the apply screen. A
        // fragment created without arguments fails here.
        client_id = getArguments().getString("client_id");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ll_vp = view.findViewById(R.id.ll_vp);
        ll_kf = view.findViewById(R.id.ll_kf);
        ll_hs = view.findViewById(R.id.ll_hs);
        // Set before the adapter is attached, so getCount works on an empty list before the
        // schedule response arrives.
        beanList = New.list();
        lv = view.findViewById(R.id.lv);
        adapter = new MyKFAdapter();
        lv.setAdapter(adapter);
        ll_hs.setOnClickListener(this);
        tv_title = view.findViewById(R.id.tv_title);

        content = view.findViewById(R.id.content);
        tv_more = view.findViewById(R.id.tv_more);
        tv_more.setOnClickListener(this);

        ll_btfl = view.findViewById(R.id.ll_btfl);
        ll_czfl = view.findViewById(R.id.ll_czfl);
        content_1 = view.findViewById(R.id.content_1);
        content_2 = view.findViewById(R.id.content_2);
        tv_more_1 = view.findViewById(R.id.tv_more_1);
        tv_more_2 = view.findViewById(R.id.tv_more_2);
        tv_more_1.setOnClickListener(this);
        tv_more_2.setOnClickListener(this);

        tv_sq = view.findViewById(R.id.tv_sq);
        tv_sq.setOnClickListener(this);
        ll_djhd = view.findViewById(R.id.ll_djhd);
        lv_act = view.findViewById(R.id.lv_act);
        actAdapter = new MyActiveAdapter();
        lv_act.setAdapter(actAdapter);
        // Runs only after every view is looked up, because all three callbacks write to these
        // views.
        loadData();
    }


    private void loadData() {
        Map map = New.map();
        map.put("game_id", client_id);
        map.put("page", 1);
        // Page 1 with Integer.MAX_VALUE items asks for the whole activity list in a single page.
        map.put("items", Integer.MAX_VALUE);
        new WKHttp().get("http://games.example/api/activitysoles/activitlist")
                .addParams("map", map).ok(new WKCallback() {
            @Override
            public void onSuccess(String content, int errorCode, String msg) {
                gameActBean = New.parse(content, GameActiveBean.class);
                // The section is shown only when the body is non-empty, the list has at least one
                // entry, and both error fields are empty. Any other outcome hides it.
                if (!TextUtils.isEmpty(content) && gameActBean != null && gameActBean.getData() != null
                        && gameActBean.getData().getDatainfo() != null && gameActBean.getData().getDatainfo().size() > 0
                        && TextUtils.isEmpty(gameActBean.error)
                        && TextUtils.isEmpty(gameActBean.error_description)) {
                    ll_djhd.setVisibility(View.VISIBLE);
                    actAdapter.notifyDataSetChanged();
                } else {
                    ll_djhd.setVisibility(View.GONE);
                }

            }
        });

        Map map_game = New.map();
        map_game.put("game_id", client_id);
        new WKHttp().get("http://games.example/api/clients/info")
                .addParams("map", map_game).ok(new WKCallback() {
            @Override
            public void onSuccess(String content, int errorCode, String msg) {
                GameDetailInfo gdf = New.parse(content, GameDetailInfo.class);
                // A null activity means the fragment is no longer attached, so returning avoids
                // using a context or views that are gone.
                if (gdf == null || gdf.getData() == null || getActivity() == null) {
                    return;
                }
                data = gdf.getData();
                ViewHelper.setViewValue(getActivity(), GameDetailFragment.this.content, Html.fromHtml(data.getDetail_content()));
                // Clears earlier images before HScrollViewAdapter fills ll_vp with piclist, so a
                // repeated response does not stack images.
                ll_vp.removeAllViews();
                List<String> piclist = data.getDetail_url();
                if(data.getDetail_url()!=null){
                    L.e("图片集合数="+piclist.size());
                }else{
                    L.e("图片集合数="+"null");
                }

                if (piclist != null && piclist.size() > 0) {
                    new HScrollViewAdapter(getActivity(), ll_vp, piclist);
                }
                // A discount reaches the host only when it is non-empty and is none of "0", "10",
                // "10.0" or "10.00". For example, "8.5" passes and "10.0" is skipped. The cast
                // requires the host activity to be NewGameDetailActivity.
                if (!TextUtils.isEmpty(data.getDiscount()) && !data.getDiscount().equals("0") && !data.getDiscount().equals("10") && !data.getDiscount().equals("10.0") && !data.getDiscount().equals("10.00")) {
                   //折扣不为0才显示
                   if(gdf!=null && gdf.getData()!=null){
                       ((NewGameDetailActivity) getActivity()).setGameZK(gdf.getData().getDiscount()+"");
                   }
                }
                if (!TextUtils.isEmpty(gdf.getData().getFirstpay())) {
                    if (!gdf.getData().getFirstpay().equals("0")) {
                    }
                }
                if (!TextUtils.isEmpty(gdf.getData().getIntroduce())) {
                    //显示游戏介绍
                    ll_btfl.setVisibility(View.VISIBLE);
                    ViewHelper.setViewValue(getActivity(), content_1, Html.fromHtml(gdf.getData().getIntroduce()));
                    // The 80 threshold measures the raw HTML string, tags included, so short
                    // visible text with markup can still show the toggle.
                    if (gdf.getData().getIntroduce().length() < 80) {
                        tv_more_1.setVisibility(View.GONE);
                    } else {
                        tv_more_1.setVisibility(View.VISIBLE);
                    }
                } else {
                    //隐藏游戏介绍
                    ll_btfl.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(gdf.getData().getIntroduce_two())) {
                    //显示充值返利
                    ll_czfl.setVisibility(View.VISIBLE);
                    ViewHelper.setViewValue(getActivity(), content_2, Html.fromHtml(gdf.getData().getIntroduce_two()));
                    if (gdf.getData().getIntroduce_two().length() < 80) {
                        tv_more_2.setVisibility(View.GONE);
                    } else {
                        tv_more_2.setVisibility(View.VISIBLE);
                    }
                } else {
                    //隐藏充值返利
                    ll_czfl.setVisibility(View.GONE);
                }

                if (gdf.getData().getFirstcard() == null || TextUtils.isEmpty(gdf.getData().getFirstcard().getTitle())) {

                } else {
                    if (!TextUtils.isEmpty(gdf.getData().getFirstcard().getDescript())) {

                    }
                }

                // The recycle entry is hidden when proportion_status is empty or "0".
                if (TextUtils.isEmpty(gdf.getData().getProportion_status()) || gdf.getData().getProportion_status().equals("0")) {
                    ll_hs.setVisibility(View.GONE);

                } else {
                    ll_hs.setVisibility(View.VISIBLE);
                    point = gdf.getData().getProportion();

                    String name = gdf.getData().getName();
                    int rate;
                    try {
                        // The proportion is read as a fraction and truncated to a whole percent:
                        // "0.5" gives 50 and "0.125" gives 12.
                        rate = (int) (Float.parseFloat(gdf.getData().getProportion()) * 100);
                    } catch (NumberFormatException | NullPointerException e) {
                        ll_hs.setVisibility(View.GONE);
                        return;
                    }
                    // Html.fromHtml renders the font tag, so only the percentage number is drawn
                    // in the accent colour.
                    String text = "《" + name + "》" + "享<font color=\"#FFAD0E\">" + rate + "</font>%" + "回收，申请回收";
                    tv_title.setText(Html.fromHtml(text));
                }
            }

            @Override
            public void onFail(String content, String msg) {
            }
        });

        Map map2 = New.map();
        map2.put("game_id", client_id);
        new WKHttp().get("http://games.example/api/clients/openserver")
                .addParams("map", map2).ok(new WKCallback() {
            @Override
            public void onSuccess(String content, int errorCode, String msg) {
                GameKFBean gameKFBean = New.parse(content, GameKFBean.class);
                // Only the first row is inspected. The table shows if that row has a title or an
                // open time.
                if (gameKFBean != null && gameKFBean.getData() != null && gameKFBean.getData().size() > 0
                        && (!TextUtils.isEmpty(gameKFBean.getData().get(0).getTitle())
                        || !TextUtils.isEmpty(gameKFBean.getData().get(0).getOpen_time()))) {
                    // Empties the previous list before the field points at the response list. The
                    // adapter reads the field on every call, so it picks up the new list.
                    beanList.clear();
                    ll_kf.setVisibility(View.VISIBLE);
                    beanList = gameKFBean.getData();
                    adapter.notifyDataSetChanged();
                } else {
                    //隐藏开服表
                    ll_kf.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(String content, String msg) {
                // On a failed request the schedule is logged and hidden, matching the
                // empty-response branch.
                Log.e("content", ":" + content);
                //隐藏开服表
                ll_kf.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more:
                content.onViewClick();
                // Each click pairs onViewClick on the matching ExpandableTextView with a label
                // flip. The next label is chosen by comparing the current text with the first
                // string.
                if (tv_more.getText().equals("展开∨")) {
                    tv_more.setText("收起∧");
                } else {
                    tv_more.setText("展开∨");
                }
                break;
            case R.id.tv_more_1:
                content_1.onViewClick();
                if (tv_more_1.getText().equals("展开∨")) {
                    tv_more_1.setText("收起∧");
                } else {
                    tv_more_1.setText("展开∨");
                }
                break;
            case R.id.tv_more_2:
                content_2.onViewClick();
                if (tv_more_2.getText().equals("展开∨")) {
                    tv_more_2.setText("收起∧");
                } else {
                    tv_more_2.setText("展开∨");
                }
                break;
            case R.id.tv_sq:
                // Without a login, checkLogin returns false and the click ends without navigating.
                if (!T.checkLogin(getActivity())) {
                    return;
                }
                Intent intent = new Intent(getActivity(), FLSQActivity.class);
                intent.putExtra("gameid", client_id);
                startActivity(intent);
                break;
            case R.id.ll_hs:
                if (!T.checkLogin(getActivity())) {
                    return;
                }
                Intent intent1 = new Intent(getActivity(), RecoverActivity.class);
                // Relies on data having been set by the info callback.
                intent1.putExtra("gameid", data.getClient_id());
                intent1.putExtra("gamename", data.getName());
                intent1.putExtra("point", point);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Draws the server-open table from beanList, recycling rows through a ViewHolder kept in the
     * view tag.
     */
    private class MyKFAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return beanList.size();
        }

        @Override
        public Object getItem(int i) {
            return beanList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.gv_item_kf, null);
                holder = new ViewHolder();
                holder.ll_root = view.findViewById(R.id.ll_root);
                holder.tv_number = view.findViewById(R.id.tv_number);
                holder.tv_name = view.findViewById(R.id.tv_name);
                holder.tv_time_day = view.findViewById(R.id.tv_time_day);
                holder.tv_time_h = view.findViewById(R.id.tv_time_h);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Today's date in this MM-dd form is compared below with each row's date.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            if (!TextUtils.isEmpty(beanList.get(i).getTitle())) {
                // The title is split on spaces. "S1 Dragon" puts "S1" in tv_number and "Dragon" in
                // tv_name, while a one-word title fills only tv_number.
                holder.tv_number.setText(beanList.get(i).getTitle().split(" ")[0]);
            } else {
                holder.tv_number.setText(" ");
            }

            if (!TextUtils.isEmpty(beanList.get(i).getTitle()) && beanList.get(i).getTitle().split(" ").length != 1) {
                holder.tv_name.setText(beanList.get(i).getTitle().split(" ")[1]);
            } else {
                holder.tv_name.setText(" ");
            }
            // Only open times with two or three space-separated tokens fill the time views.
            // Otherwise the day text is cleared.
            if (!TextUtils.isEmpty(beanList.get(i).getOpen_time()) && beanList.get(i).getOpen_time().split(" ").length > 1 && beanList.get(i).getOpen_time().split(" ").length <= 3) {
                String str = beanList.get(i).getOpen_time().split(" ")[0];
                if (str.length() >= 5) {
                    // substring(5) drops the first five characters of the date token, so a
                    // yyyy-MM-dd date leaves MM-dd.
                    holder.tv_time_day.setText(str.substring(5));
                }
                String str2 = beanList.get(i).getOpen_time().split(" ")[1];
                if (str2.length() >= 5) {
                    // Keeps the first five characters of the time token, so HH:mm:ss becomes
                    // HH:mm.
                    holder.tv_time_h.setText(str2.substring(0, 5));
                }
            } else {
                holder.tv_time_day.setText("");
            }

            // Even and odd rows alternate between two background shapes.
            if (i % 2 == 0) {
                holder.ll_root.setBackgroundResource(R.drawable.shape_oval_kf_now);
            } else {
                holder.ll_root.setBackgroundResource(R.drawable.shape_oval_kf);
            }
            // Rebuilds the row's MM-dd the same way as above, giving an empty string when there is
            // no open time.
            String str = TextUtils.isEmpty(beanList.get(i).getOpen_time()) ? "" : beanList.get(i).getOpen_time().split(" ")[0];
            if (str.length() >= 5) {
                str = str.substring(5);
            }
            // A row whose MM-dd equals today's gets all four texts in orange, and every other row
            // gets gray. Both branches set colours because recycled views keep their old ones.
            if (!TextUtils.isEmpty(beanList.get(i).getOpen_time()) && sdf.format(new Date(System.currentTimeMillis())).equals(str)) {
                holder.tv_number.setTextColor(getActivity().getResources().getColor(R.color.orangle));
                holder.tv_name.setTextColor(getActivity().getResources().getColor(R.color.orangle));
                holder.tv_time_day.setTextColor(getActivity().getResources().getColor(R.color.orangle));
                holder.tv_time_h.setTextColor(getActivity().getResources().getColor(R.color.orangle));
            } else {
                holder.tv_number.setTextColor(getActivity().getResources().getColor(R.color.common_gray));
                holder.tv_name.setTextColor(getActivity().getResources().getColor(R.color.common_gray));
                holder.tv_time_day.setTextColor(getActivity().getResources().getColor(R.color.common_gray));
                holder.tv_time_h.setTextColor(getActivity().getResources().getColor(R.color.common_gray));
            }
            return view;
        }

        class ViewHolder {
            private LinearLayout ll_root;
            private TextView tv_number, tv_name, tv_time_day, tv_time_h;
        }
    }

    /**
     * Lists activities straight from gameActBean. getCount is 0 until a parsed bean with a
     * non-null list exists.
     */
    private class MyActiveAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (gameActBean == null || gameActBean.getData() == null || gameActBean.getData().getDatainfo() == null) {
                return 0;
            }
            return gameActBean.getData().getDatainfo().size();
        }

        @Override
        public Object getItem(int i) {
            if (gameActBean == null || gameActBean.getData() == null || gameActBean.getData().getDatainfo() == null) {
                // Returns the position itself as a placeholder when no list is present.
                return i;
            }
            return gameActBean.getData().getDatainfo().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.item_lv_game_act, null);
                holder = new ViewHolder();
                holder.tv_tag = view.findViewById(R.id.tv_tag);
                holder.tv_title = view.findViewById(R.id.tv_title);
                holder.ll_root = view.findViewById(R.id.ll_root);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Reads the list without null checks, relying on getCount being 0 whenever the list is
            // missing.
            holder.tv_tag.setText(gameActBean.getData().getDatainfo().get(i).getLabel());
            holder.tv_title.setText(gameActBean.getData().getDatainfo().get(i).getTitle());
            // A fresh listener is set on every bind. It captures position i and reads jump_url at
            // click time from whatever list gameActBean holds then.
            holder.ll_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), GameActivityH5.class);
                    intent.putExtra("url", gameActBean.getData().getDatainfo().get(i).getJump_url());
                    getActivity().startActivity(intent);
                }
            });
            return view;
        }

        class ViewHolder {
            private LinearLayout ll_root;
            private TextView tv_tag, tv_title;
        }

    }
}
