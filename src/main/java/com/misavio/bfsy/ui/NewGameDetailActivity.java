/*
 * Shows the detail screen for one game, identified by the client_id extra, with an optional
 * discount badge from the zk extra. onCreate reads the extras, builds the header views and three
 * tabs that share one argument bundle. Every onResume registers the download receiver once and
 * calls loadData, which sends two independent requests: one fills the tag row, the other fills the
 * header, chooses between opening the installed app and downloading, and sets up the
 * first-recharge banner. The info response is kept in data, which the click handlers read for the
 * login check, the first-recharge claim and sharing. thisModel ties download broadcasts to this
 * game by game id, and downLoadUtil redraws the button and progress bar.
 */
package com.misavio.bfsy.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.SimpleFragmentPagerAdapter;
import com.misavio.bfsy.bean.DownloadBean;
import com.misavio.bfsy.bean.GameDetailInfo;
import com.misavio.bfsy.bean.GameTagBean;
import com.misavio.bfsy.callback.WKBitmapCallback;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.download.DownLoadUtil;
import com.misavio.bfsy.fmt.BaseFragment;
import com.misavio.bfsy.fmt.GameDetailFragment;
import com.misavio.bfsy.fmt.GameGiftFragment;
import com.misavio.bfsy.fmt.GameTradeFragment;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.service.DownloadService;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.UmengUtil;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.LineBreakLayout;
import com.misavio.bfsy.view.MyTextView;
import com.misavio.bfsy.view.ThemeTabView;
import com.misavio.bfsy.view.XfermodeRoundImageView;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏详情
 */
@SuppressLint("ResourceAsColor")
public class NewGameDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab fragments in page order, filled by addTab and handed to the pager adapter, so the order
     * of the addTab calls is the tab order.
     */
    private List<BaseFragment> fragments = New.list();
    private ViewPager mViewPager;
    private ThemeTabView mTab;

    /**
     * Game id from the launching intent, sent as game_id in every request and passed to all three
     * tabs.
     */
    private String client_id;
    /**
     * Discount text from the intent; when the badge is shown it goes through Double.parseDouble,
     * so it must be numeric.
     */
    private String zk;
    private XfermodeRoundImageView ic_icon;
    /**
     * Set only when the game is missing or older than the server version; the download click
     * passes it to downLoadUtil.start, and the receiver matches broadcasts against its game id.
     */
    public DownloadBean thisModel;
    private TextView tv_game_name, tv_game_type, download;
    private MyTextView tv_game_zk;
    private ImageView iv_back, iv_share;
    public DownLoadUtil downLoadUtil;
    public ProgressBar pb;

    private GameDetailFragment detailFragment;
    private GameGiftFragment giftFragment;
    private GameTradeFragment tradeFragment;

    private RelativeLayout rl_get_sc;

    private LinearLayout ll_sc_bg;

    private UmengUtil umengUtil;
    private LineBreakLayout ll_bt_root;

    /**
     * Replaced by the server's tag list when a tag response has at least one entry.
     */
    private List<GameTagBean.TagBean> beanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_new_gamedetail);
        umengUtil = new UmengUtil();
        StatusBarCompat.compat(this);
        setTitle("下载游戏");
        // The extras must be read before initViews, which uses zk for the badge and client_id for
        // the fragment arguments.
        client_id = getIntent().getStringExtra("client_id");
        zk = getIntent().getStringExtra("zk");
        downLoadUtil = new DownLoadUtil(this);
        initViews(savedInstanceState);
        // Initialized after initViews; this is safe because loadData, its only writer, first runs
        // in onResume.
        beanList = New.list();
    }

    /**
     * Titles already shown as chips. The list lives as long as the activity, so the reload on
     * every resume adds no second chip for a title, and duplicate titles in one response appear
     * once.
     */
    private List<String> temp_tag = New.list();
    /**
     * Chip background colors chosen by tag index modulo the array length, e.g. the twelfth tag (i
     * = 11) gets colors[1].
     */
    private String[] colors = {"#ff717c", "#f29950", "#976fff", "#5ba7f8", "#e386cc", "#83d68f", "#ee93ed", "#e7839d", "#f1635e", "#52dcb5"};

    /**
     * The two requests run independently, with no order between their callbacks.
     */
    private void loadData() {
        new WKHttp().get("http://api.gamebox.example/api/clients/label")
                .addParams("game_id", client_id)
                .ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(String result, int code, String message) {
                        try {
                            JSONObject ob = new JSONObject(result);
                            String err = ob.optString("error_description");
                            // A non-empty error_description marks a failed tag lookup, so the tag
                            // row is hidden.
                            if (!TextUtils.isEmpty(err)) {
                                ll_bt_root.setVisibility(View.GONE);
                            } else {
                                GameTagBean tagBean = New.parse(result, GameTagBean.class);
                                // A null bean, null data or empty list leaves the row as it was.
                                if (tagBean != null && tagBean.getData() != null && tagBean.getData().size() > 0) {
                                    beanList = tagBean.getData();
                                    ll_bt_root.setVisibility(View.VISIBLE);
                                    // One LayoutParams object is shared by all chips; every pass
                                    // sets the same margins on it, so all chips get equal spacing.
                                    LinearLayout.LayoutParams pams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    for (int i = 0; i < beanList.size(); i++) {
                                        //取巧避免有重复的标签
                                        if (!temp_tag.contains(beanList.get(i).getTitle())) {
                                            temp_tag.add(beanList.get(i).getTitle());
                                            TextView textView = new TextView(NewGameDetailActivity.this);
                                            textView.setTextColor(getResColor(R.color.white));
                                            GradientDrawable drawable = new GradientDrawable();
                                            drawable.setCornerRadius(50);
                                            // i counts every tag, skipped duplicates included, so
                                            // a chip's color follows its position in the response,
                                            // not its position in the row.
                                            drawable.setColor(Color.parseColor(colors[i % colors.length]));
                                            textView.setBackground(drawable);
                                            textView.setText(beanList.get(i).getTitle());
                                            textView.setTextSize(11f);
                                            // Padding, margins and the corner radius are raw
                                            // pixels, not dp.
                                            textView.setPadding(15, 1, 15, 1);
                                            pams.setMargins(10, 5, 10, 5);
                                            textView.setLayoutParams(pams);
                                            ll_bt_root.addView(textView);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ll_bt_root.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFail(String result, String message) {
                        ll_bt_root.setVisibility(View.GONE);
                    }
                });

        new WKHttp().get("http://api.gamebox.example/api/clients/info")
                .addParams("game_id", client_id).ok(new ZWKCallback() {
            @Override
            public void onSuccess(String result, int code, String message) {
                GameDetailInfo detailInfo = New.parse(result, GameDetailInfo.class);
                // Without usable info there is nothing to show or download, so the activity
                // closes.
                if (detailInfo == null || detailInfo.getData() == null) {
                    T.toast("请求数据有误");
                    finish();
                    return;
                }
                data = detailInfo.getData();
                int appVersionCode = T.getAppVersionCode(NewGameDetailActivity.this, data.getPackagename());
                // Opens the game when it is installed and the server versioncode is not newer,
                // e.g. server 5 with installed 5 gives the open label, while server 6 with
                // installed 5 falls through to the download model.
                if (T.IsAppInstall(NewGameDetailActivity.this, data.getPackagename()) && data.getVersioncode() <= appVersionCode) {
                    download.setText("打开");
                    // Replaces the activity-level listener, so onClick's download case no longer
                    // runs for this button.
                    download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            T.openApplication(NewGameDetailActivity.this, data.getPackagename());
                        }
                    });
                } else {
                    // The download model is built from the response and handed to
                    // DownloadService.update; from then on the receiver reacts to broadcasts for
                    // this game id.
                    thisModel = DownloadBean.create(data.getName(), data.getTitle_pic(), data.getSize(), "0", data.getDown_url(), data.getId());
                    DownloadService.update(NewGameDetailActivity.this, thisModel);
                }

                tv_game_name.setText(data.getName());
                // The displayed version comes from getVersion_code, while the install comparison
                // above uses getVersioncode.
                tv_game_type.setText("版本：" + data.getVersion_code() + "    大小：" + data.getSize() + "M");
                ll_bt_root.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams pams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ViewHelper.setViewValue(NewGameDetailActivity.this, ic_icon, data.getTitle_pic());

                // 首充活动
                if (data.getFirstcard() != null && !TextUtils.isEmpty(data.getFirstcard().getMoney())) {
                    rl_get_sc.setVisibility(View.VISIBLE);
                    float c = Float.valueOf(data.getFirstcard().getMoney());
                    // The amount is truncated to an int, and exactly 10 picks the sc_10 art while
                    // anything else picks sc_6, e.g. "10.5" gives 10 and the sc_10 art, and "6"
                    // gives the sc_6 art.
                    int n = (int) c;
                    // A claim flag of "0" selects the *_get background; any other value, or no
                    // flag, selects *_normal.
                    if (data != null && data.getIs_receive_firstpay() != null) {
                        if (n == 10) {
                            if (data.getIs_receive_firstpay().equals("0")) {
                                ll_sc_bg.setBackgroundResource(R.drawable.sc_10_get);
                            } else {
                                ll_sc_bg.setBackgroundResource(R.drawable.sc_10_normal);
                            }
                        } else {
                            if (data.getIs_receive_firstpay().equals("0")) {
                                ll_sc_bg.setBackgroundResource(R.drawable.sc_6_get);
                            } else {
                                ll_sc_bg.setBackgroundResource(R.drawable.sc_6_normal);
                            }
                        }
                    } else {
                        if (n == 10) {
                            ll_sc_bg.setBackgroundResource(R.drawable.sc_10_normal);
                        } else {
                            ll_sc_bg.setBackgroundResource(R.drawable.sc_6_normal);
                        }
                    }
                } else {
                    rl_get_sc.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(String result, String message) {
                T.toast("请求数据有误");
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter is rebuilt on each resume but is used only at the first registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction("xmw.bfsy.download");
        // Registration happens once per activity instance. Later resumes skip it, and the receiver
        // stays registered until onDestroy, so it also gets broadcasts while the activity is
        // paused.
        if (receiver == null) {
            /**广播接收者 **/
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("xmw.bfsy.download".equals(action)) {
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            DownloadBean model = (DownloadBean) bundle.getSerializable("model");
                            // Broadcasts for other games are ignored, and so are all broadcasts
                            // while thisModel is still null.
                            if (thisModel != null && model.getMgameid() == thisModel.getMgameid()) {
                                downLoadUtil.updateDownloadState(model, download, pb);
                            }
                        }
                    }
                }
            };
            registerReceiver(receiver, filter);
        }
        // Runs on every resume, so returning to the screen fetches tags and info again and
        // refreshes the open/download state and the banner.
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to umengUtil for the share flow started from onClick.
        umengUtil.onActivityResult(this, requestCode, resultCode, data);
    }

    private void initViews(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        ll_sc_bg = (LinearLayout) findViewById(R.id.ll_sc_bg);
        ll_bt_root = (LineBreakLayout) findViewById(R.id.ll_bt_root);
        ic_icon = (XfermodeRoundImageView) findViewById(R.id.ic_icon);
        tv_game_name = (TextView) findViewById(R.id.tv_game_name);
        tv_game_zk = (MyTextView) findViewById(R.id.tv_game_zk);
        // The badge is hidden for empty text, "0", and 10 written as "10", "10.0" or "10.00".
        // Other values are shown with one decimal, e.g. "8.5" shows 8.5 and "7" shows 7.0.
        if (!TextUtils.isEmpty(zk) && !zk.equals("0") && !zk.equals("10") && !zk.equals("10.0") && !zk.equals("10.00")) {
            tv_game_zk.setVisibility(View.VISIBLE);
            DecimalFormat df = new DecimalFormat("0.0");
            tv_game_zk.setText(df.format(Double.parseDouble(zk)));
        } else {
            tv_game_zk.setVisibility(View.GONE);
        }
        tv_game_type = (TextView) findViewById(R.id.tv_game_type);

        rl_get_sc = (RelativeLayout) findViewById(R.id.rl_get_sc);
        rl_get_sc.setOnClickListener(this);
        fragments.clear();
        // One bundle is shared as the arguments of all three fragments, so each of them receives
        // client_id.
        Bundle gift_bundle = new Bundle();
        gift_bundle.putString("client_id", client_id);
        giftFragment = new GameGiftFragment();
        giftFragment.setArguments(gift_bundle);
        detailFragment = new GameDetailFragment();
        detailFragment.setArguments(gift_bundle);

        tradeFragment = new GameTradeFragment();
        tradeFragment.setArguments(gift_bundle);

        addTab("详情", detailFragment);
        addTab("礼包", giftFragment);
        addTab("交易", tradeFragment);

        mTab = (ThemeTabView) findViewById(R.id.tabs);
        mTab.setTabsShorter(T.dip2px(20));
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // A limit of 3 keeps all three tab pages alive rather than rebuilding them while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageMargin(10);
        mViewPager.setAdapter(new SimpleFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        mTab.setViewPager(mViewPager);
        pb = (ProgressBar) findViewById(R.id.pb);
        download = (TextView) findViewById(R.id.download);
        download.setOnClickListener(this);
    }

    /**
     * Must be called before the adapter is created, since the adapter receives the fragments list
     * in initViews.
     */
    public void addTab(CharSequence title, BaseFragment fragment) {
        fragment.setTitle(title);
        fragments.add(fragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    public BroadcastReceiver receiver;
    /**
     * Stays null until the info request succeeds; the click handlers test it before using it.
     */
    private GameDetailInfo.Data data = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.download:
                // When verify_login is 1 the download starts only if T.checkLogin passes;
                // otherwise it starts at once with thisModel.
                if (data != null && data.getVerify_login() == 1) { //需要登录
                    if (T.checkLogin(this)) {
                        downLoadUtil.start(thisModel, null);
                    }
                } else {
                    downLoadUtil.start(thisModel, null);
                }
                break;
            case R.id.rl_get_sc:
                // A claim flag of "1" only toasts and "0" claims. Any other non-null value does
                // nothing, while a missing flag or missing data still tries to claim.
                if (data != null && data.getIs_receive_firstpay() != null) {
                    if (data.getIs_receive_firstpay().equals("1")) {
                        T.toast("已领取过了");
                    } else if (data.getIs_receive_firstpay().equals("0")) {
                        getSC();
                    }
                } else {
                    getSC();
                }
                break;
            case R.id.iv_share: {
                if (data != null) {
                    // Sharing waits for the icon bitmap to load and then reads the share URL and
                    // name from data inside the callback.
                    ViewHelper.getBitmap(data.getTitle_pic(), new WKBitmapCallback() {
                        @Override
                        public void onCall(Bitmap bmp) {
                            String url = data.getShare_url();
                            String text = data.getName();
                            umengUtil.setShareParams(NewGameDetailActivity.this, url, text, "game", bmp).Share(NewGameDetailActivity.this);
                            T.Statistics("14", "click", "in_game_detail");
                        }
                    });
                }
            }
            break;
        }
    }

    //首充-获取首充礼包
    private void getSC() {
        // Nothing is requested unless T.checkLogin passes.
        if (!T.checkLogin(this)) return;
        new WKHttp().get("http://api.gamebox.example/api/firstpay/firstuser")
                .addParams("game_id", data.getId())
                .ok(new WKCallback() {
                    @Override
                    public void onSuccess(String result, int code, String message) {
                        try {
                            JSONObject ob = new JSONObject(result);
                            String status = ob.optString("status");
                            String msg = ob.optString("msg", "");
                            // Only a status of "1" counts as success: the success dialog shows,
                            // loadData reloads so the banner reflects the claim, and the server
                            // message is toasted.
                            if (status.equals("1")) {
                                showDialog();
                                // This reload also refetches tags, and temp_tag keeps the existing
                                // chips from being added again.
                                loadData();
                                T.toast(msg);
                            } else {
                                T.toast("领取失败：" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            T.toast("领取失败：请求失败");
                        }
                    }
                });
    }

    private Dialog dialog;

    //领取首充成功框
    protected void showDialog() {
        // The dialog is created once and reused, while its content view and button listener are
        // set again on every show.
        if (dialog == null) {
            dialog = new Dialog(this, R.style.transparentDialog);
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_djq);
        TextView tv_sure = (TextView) dialog.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts to the UI thread, so other threads can call it. Unlike initViews it always shows the
     * badge, e.g. "9" displays 9.0.
     */
    public void setGameZK(final String zk) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_game_zk.setVisibility(View.VISIBLE);
                DecimalFormat df = new DecimalFormat("0.0");
                tv_game_zk.setText(df.format(Double.parseDouble(zk)));
            }
        });
    }
}
