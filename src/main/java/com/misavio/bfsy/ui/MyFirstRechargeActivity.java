/*
 * Shows the signed-in user's first-recharge cards in a pull-to-refresh list. Pages of 10 come from
 * the server, and tapping a row's button fetches that game's details to decide whether to wait for
 * a download, open the game or offer to download it. Every request is answered through a new
 * MyHandler, whose message code (0 first page, 11 next page, 404 error, 12 download count, 13 game
 * info) picks the follow-up step; groupData is the list the adapter reads. Game-info replies fill
 * the d_* fields that useCharge and DownOtherOperation then read, so those fields describe
 * whichever game's reply arrived last.
 */
package com.misavio.bfsy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.misavio.bfsy.R;
import com.misavio.bfsy.http.HttpRequestBuilder;
import com.misavio.bfsy.http.HttpUtil;
import com.misavio.bfsy.listener.MyListener;
import com.misavio.bfsy.model.Constants;
import com.misavio.bfsy.bean.DownloadBean;
import com.misavio.bfsy.model.ErrorModel;
import com.misavio.bfsy.model.FirstRechargeCardModel;
import com.misavio.bfsy.model.GameDetailModel;
import com.misavio.bfsy.service.DownloadService;
import com.misavio.bfsy.utils.DatabaseHelper;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SharedPreferencesHelper;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.BadgeView;
import com.misavio.bfsy.view.PullToRefreshLayout;

import java.util.List;
import java.util.Map;

public class MyFirstRechargeActivity extends BaseActivity {
    private String account;
    public MyAdapter adapter;
    private BadgeView badge;
    private List<DownloadBean> dbModels;
    private LinearLayout ll_right;
    private List<DownloadBean> loadingModel;
    private LinearLayout null_layout;
    private PullToRefreshLayout pl;
    private ListView plv;
    private TranslateAnimation myAnim;
    private List<Map<String, Object>> groupData = null;
    /**
     * page is the page last requested; maxpage comes from the last parsed reply and stays 0 until
     * then, so a load-more before any reply steps page back and finishes with state 1.
     */
    private int page = 1;
    private int maxpage = 0;

    /**
     * Set by handlerGameInfo from each code-13 reply and read later by useCharge and
     * DownOtherOperation; d_id must hold an integer string there.
     */
    public String d_id = null;
    public String d_titlepic = null;// 游戏图标
    public String d_name = null;// 游戏名
    public String d_downtotal = null;
    public String d_size = null;// 游戏大小
    public String d_downlink = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chargecard);
        setTitle("我的首冲");
        setLeft(R.drawable.back);
        // The download button, its click and the badge refresh in onResume all depend on the same
        // T.isHideDownload() flag.
        if (!T.isHideDownload()) {
            setRight(R.drawable.ic_downtips);
        }
        initData();
        initView();
        // The spinner stays up until a list reply or the empty-account branch of refreshList
        // closes it; the first request is sent from onResume.
        showLoading();
    }

    private void initData() {
        dbModels = New.list();
        loadingModel = New.list();

        // The badge slides in from 100 pixels to the left over one second with a bounce;
        // refreshTip plays it only when the badge becomes visible.
        myAnim = new TranslateAnimation(-100, 0, 0, 0);
        myAnim.setInterpolator(new BounceInterpolator());
        myAnim.setDuration(1000);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Uses message code 0 on every resume, so the reply replaces groupData instead of
        // appending to it.
        refreshList(0);
        if (!T.isHideDownload() && badge != null) {
            refreshTip();
        }
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        onBackPressed();
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        if (!T.isHideDownload()) {
            startActivity(new Intent(this, MyGameActivity.class));
        }
    }

    private void initView() {
        groupData = New.list();
        null_layout = (LinearLayout) findViewById(R.id.null_layout);
        pl = (PullToRefreshLayout) findViewById(R.id.pl);
        plv = (ListView) findViewById(R.id.plv);
        ll_right = (LinearLayout) findViewById(R.id.ll_right);
        // The badge sits on the right title-bar area and stays hidden until refreshTip finds
        // unfinished downloads.
        badge = new BadgeView(this, ll_right);
        badge.hide();
        pl.setOnRefreshListener(new MyListener());
        pl.setOnRefreshListener(new MyPlvListener());
        adapter = new MyAdapter();
        plv.setAdapter(adapter);
    }

    private void showFmtView() {
        // A null or empty groupData shows the empty placeholder.
        if (groupData == null || groupData.isEmpty()) {
            null_layout.setVisibility(View.VISIBLE);
        } else {
            null_layout.setVisibility(View.GONE);
        }
    }

    // 解析数据
    public void handMsg(Message msg, boolean isloadMore) {
        String json = (String) msg.obj;
        FirstRechargeCardModel gModel = New.parseInfo(json, FirstRechargeCardModel.class);
        // Ceiling division of total rows by page size: count 23 with items 10 gives (23 + 9) / 10
        // = 3 pages. An items value of 0 would throw ArithmeticException.
        maxpage = (gModel.data.pagination.count + gModel.data.pagination.items - 1) / gModel.data.pagination.items;
        // Only code-0 replies clear the list; code-11 replies append the next page to it.
        if (!isloadMore) {
            groupData.clear();
        }
        for (FirstRechargeCardModel.Datas data : gModel.getData()) {
            Map<String, Object> map = New.map();
            map.put("client_id", data.client_id);
            map.put("user_id", data.user_id);
            // String concatenation turns a null field into the text "null" rather than leaving it
            // null.
            map.put("client", data.client + "");
            map.put("title", data.title + "");
            map.put("coin", data.coin + "");
            map.put("created_at", data.created_at + "");
            groupData.add(map);
        }
    }

    public String handlerGameInfo(String info) {
        // The returned package name may be null, which useCharge checks before doing anything.
        GameDetailModel gameModel = New.parseInfo(info, GameDetailModel.class);
        d_id = gameModel.id + "";
        d_titlepic = gameModel.titlepic;
        d_name = gameModel.name;
        d_downtotal = gameModel.downtotal + "";
        d_size = gameModel.size;
        d_downlink = gameModel.downlink;
        String packagename = gameModel.packagename;
        return packagename;
    }


    public void refreshList(int msgwhat) {
        account = SharedPreferencesHelper.getString("username", "");
        // An empty stored username means no one is signed in: no request is sent, and the
        // placeholder is shown and the spinner closed right away.
        if (!account.equals("")) {
            HttpRequestBuilder params = new HttpRequestBuilder()
                    .url("https://api.example/first_charge/latest")
                    .addHeader("Authorization", Constants.base64EncodedCredentials)
                    .addParams("account", account)
                    .addParams("items", "10")
                    .addParams("page", String.valueOf(page));
            // msgwhat selects the MyHandler branch: 0 replaces the list.
            HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, new MyHandler(), msgwhat, 999);
        } else {

            showFmtView();
            closeLoading();

        }
    }

    private void getGameMsg(String client_id) {
        HttpRequestBuilder params = new HttpRequestBuilder()
                .url("http://api.example/baifan/task/info")
                .addHeader("Authorization", Constants.base64EncodedCredentials)
                .addParams("client_id", client_id)
                .addParams("items", "10")
                .addParams("page", "1");
        // The reply comes back as code 13, which parses the game and runs useCharge.
        HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, new MyHandler(), 13);
    }

    public class MyAdapter extends BaseAdapter {
        /**
         * Holds the holder of the row bound most recently, not one per row; toDetail compares
         * against it.
         */
        ViewHolder holder = null;

        @Override
        public int getCount() {
            // The adapter reads groupData directly, so each change to it must be followed by
            // notifyDataSetChanged.
            return groupData.size();
        }

        @Override
        public Object getItem(int pos) {
            return groupData.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View view;
            // A recycled row reuses the holder stored in its tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                view = View.inflate(MyFirstRechargeActivity.this, R.layout.item_firstchargecard, null);
                holder = new ViewHolder();
                holder.iv = (ImageView) view.findViewById(R.id.iv);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.btn = (Button) view.findViewById(R.id.btn);
                holder.time = (TextView) view.findViewById(R.id.time);
                view.setTag(holder);
            }

            ViewHelper.setViewValue(holder.iv, String.valueOf(groupData.get(pos).get("title")));
            holder.name.setText("《" + groupData.get(pos).get("client") + "》首冲");
            // New listeners are attached on every bind, so a recycled row always carries the
            // client_id of the row it now shows.
            holder.btn.setOnClickListener(new lvButtonListener(String.valueOf(groupData.get(pos).get("client_id"))));
            holder.iv.setOnClickListener(new toDetail(String.valueOf(groupData.get(pos).get("client_id"))));

            return view;
        }

        class toDetail implements View.OnClickListener {
            private String client_id;

            toDetail(String ids) {
                this.client_id = ids;
            }

            @Override
            public void onClick(View v) {
                int vid = v.getId();
                // Every row's image has the id R.id.iv, so this matches any row image that is
                // tapped.
                if (vid == holder.iv.getId()) {//跳到详情页面
                    Intent i = new Intent();
                    i.setClass(MyFirstRechargeActivity.this, NewGameDetailActivity.class);
                    i.putExtra("item", "1");
                    i.putExtra("client_id", client_id);
                    startActivity(i);
                }
            }
        }

        class lvButtonListener implements View.OnClickListener {

            private String id;

            lvButtonListener(String client_id) {
                this.id = client_id;
            }

            @Override
            public void onClick(View v) {
                getGameMsg(id);
            }

        }
    }

    static class ViewHolder {
        ImageView iv;
        TextView name;
        Button btn;
        TextView time;
    }

    /**
     * 根据下载和安装状态处理充值
     */
    public void useCharge(String packageName) {
        // The checks run in a fixed order: a download already recorded for this downlink, then
        // whether the package is installed, and only then the install dialog.
        if (packageName != null) {
//            1.判断是否存在。
            DownloadBean dm = DatabaseHelper.findByKeyValue(DownloadBean.class, "downlink", d_downlink);
            if (dm != null) {
//                存在，跳转到我的下载页面。
                startActivity(new Intent(this, MyGameActivity.class));
                T.toast_long(this, "请等待游戏下载完成！");

            } else {
//                不存在，继续判断是否安装
                if (T.checkIsAppInstall(this, packageName)) {
//                安装跳到游戏中
                    L.e("进入游戏！！！！！！！！！！！！！");
                    T.openApplication(this, packageName);
                    T.toast_long(this, "进入游戏即可充值！");
                } else {
                    DialogHelper.ThreeButtonDialog d = new DialogHelper.ThreeButtonDialog(MyFirstRechargeActivity.this, "提示", "去安装", "下次再说");
                    d.setMessage("检测到游戏未安装，是否安装？");
                    d.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(View v, int position) {
                            // Only position 0 starts the download; any click closes the dialog.
                            if (position == 0) {
                                DownOtherOperation();
                            }
                            d.dismiss();
                        }
                    });
                    d.show();
                }
            }
        } else {
            L.e("packageName null");
        }
    }

    protected void DownOtherOperation() {
        // Integer.parseInt throws NumberFormatException if d_id is not a whole number.
        DownloadBean thisModel = DownloadBean.create(d_name, d_titlepic, d_size, d_downtotal, d_downlink, Integer.parseInt(d_id));
        if (T.isWifiConnected()) {
            Intent intent = new Intent(MyFirstRechargeActivity.this, DownloadService.class);
            // The same bean is passed to the service under both the "tag" and the "model" extras.
            intent.putExtra("tag", thisModel);
            intent.putExtra("model", thisModel);
            startService(intent);
            // The Handler is built on the main thread, so refreshTip runs there one second after
            // the service is started.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshTip();
                }
            }, 1000);
//            统计下载量
            downloadCountAdd(d_id);
            MobclickAgent.onEvent(this, "click BackMoneyActivity btn download");
        } else {
            T.toast(this, "请在WIFI状态下载!");
        }
    }

    private void downloadCountAdd(String id) {
        HttpRequestBuilder params = new HttpRequestBuilder()
                .url("http://api.example/statistics/clients/download")
                .addHeader("Authorization", Constants.base64EncodedCredentials)
                .addParams("client_id", id);
        HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, new MyHandler(), 12);
    }

    //    刷新download tips
    public void refreshTip() {
        // Rebuilds the count from the database each time: with three saved downloads, one of them
        // in state 6, the badge shows "2".
        loadingModel.clear();
        List<DownloadBean> databaseModels = DatabaseHelper.findAll(DownloadBean.class);
        for (DownloadBean model : databaseModels) {
            if (model.getState() != 6) {
                loadingModel.add(model);
            }
        }
        if (loadingModel.size() > 0) {
            badge.setText(String.valueOf(loadingModel.size()));
            // Plays the slide-in only when the badge goes from hidden to shown; if it is already
            // visible, only the number changes.
            if (!badge.isShown()) {
                badge.show(myAnim);
            }
        } else {
            if (badge.isShown()) {
                badge.hide();
            }
        }
        L.e("refresh tips！");
    }

    /**
     * Created on the main thread, so each reply is handled on the UI thread and can touch views
     * directly.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String json = null;
            switch (msg.what) {
                case 0:
                    // refreshFinish(0) ends the pull-down as a success, while the 404 branch
                    // passes 1.
                    pl.refreshFinish(0);
                    null_layout.setVisibility(View.GONE);
                    handMsg(msg, false);
                    adapter.notifyDataSetChanged();
                    closeLoading();
                    break;
                case 404:
                    pl.refreshFinish(1);
                    null_layout.setVisibility(View.VISIBLE);
                    json = (String) msg.obj;
                    // A 404 body is parsed as ErrorModel and its error_description is shown in a
                    // toast.
                    ErrorModel eModel = New.parseInfo(json, ErrorModel.class);
                    L.e(eModel.toString());
                    T.toast_long(MyFirstRechargeActivity.this, eModel.error_description);
                    showFmtView();
                    closeLoading();
                    break;
                case 11:
                    pl.loadmoreFinish(0);
                    null_layout.setVisibility(View.GONE);
                    handMsg(msg, true);
                    adapter.notifyDataSetChanged();
                    closeLoading();
                    break;
                case 12:
                    L.e("downcount+1");
                    break;
                case 13:
                    // The package name from the reply drives useCharge, but only when downloads
                    // are not hidden.
                    String json_gameInfo = (String) msg.obj;
                    String pn = handlerGameInfo(json_gameInfo);
//                    游戏充值逻辑
                    if (!T.isHideDownload()) {
                        useCharge(pn);
                    }
                    break;
            }
        }
    }

    private class MyPlvListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Pull-down always restarts from the first page with code 0, so the reply replaces the
            // list.
            page = 1;
            refreshList(0);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Increments first and undoes it if past maxpage, so page keeps the last page loaded:
            // with maxpage 3 and page 3, page becomes 4 and then 3 again, and a toast says it is
            // the last page.
            page++;
            L.e("最大页数:" + maxpage);
            if (page <= maxpage) {
                HttpRequestBuilder params = new HttpRequestBuilder()
                        .url("https://api.example/first_charge/latest")
                        .addHeader("Authorization", Constants.base64EncodedCredentials)
                        .addParams("account", account)
                        .addParams("items", "10")
                        .addParams("page", String.valueOf(page));
                HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, new MyHandler(), 11, 999);
            } else {
                page--;
                pullToRefreshLayout.loadmoreFinish(1);
                T.toast(MyFirstRechargeActivity.this, "已是最后一页！");
            }
        }
    }

}
