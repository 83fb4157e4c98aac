/*
 * Shows one account listing for sale, identified by the sales_id extra, and lets the user share
 * it, favorite it or buy it. onCreate reads the intent extras, wires up the views and then fetches
 * the listing; the parsed bean is kept and reused by the share, buy and order steps, and share and
 * buy do nothing while it is null. Buying runs through a notice dialog whose checkbox sets
 * hasRead, then a user-info request, then BuyRoleActivity started for a result; a 100/100 result
 * closes this screen. Favoriting posts a multipart form and flips the collected flag only after a
 * success reply.
 */
package com.misavio.bfsy.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.App;
import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.TradeDetailInfo;
import com.misavio.bfsy.bean.UserInfoBean;
import com.misavio.bfsy.callback.WKBitmapCallback;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.model.info.Urls;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.UmengUtil;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.XfermodeRoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

public class RoleDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_goods_info,tv_goods_title,tv_role_num,tv_name,tv_game_info, tv_money, tv_cz_money, tv_time, tv_server_name, tv_buy;
    private ImageView iv_back, iv_share, iv_collect;
    private XfermodeRoundImageView titlepic;
    private LinearLayout ll_btn, ll_pic;
    /**
     * Image URLs split from the listing's comma-separated images field; stays null when that field
     * is empty.
     */
    private String[] imglist;
    private String sales_id;
    /**
     * Passed in by the caller and used for the game-detail screen and the purchase; client_id32
     * below is the server's value and is only used when favoriting.
     */
    private String client_id;
    private TradeDetailInfo bean;
    private UmengUtil umengUtil;
    /**
     * Mirrors the notice checkbox; confirm only proceeds while it is true.
     */
    private boolean hasRead = false;
    /**
     * Type 1 or 3 hides the buy button in initView; other values, including the default 0, keep it
     * shown.
     */
    private int clickType = 0;
    /**
     * Static, so it is shared by every instance of this activity; showInfoDialog replaces it on
     * each call.
     */
    private static Dialog buyNoticeDialog;
    /**
     * Tracks whether the icon shows the favorited state, and so picks the status to send and the
     * way to flip on success.
     */
    private boolean collected = false;
    private String client_id32;
    private UserInfoBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_role_detail);
        StatusBarCompat.compat(this);
        umengUtil=new UmengUtil();
        sales_id = getIntent().getStringExtra("sales_id");
        client_id = getIntent().getStringExtra("client_id");
        clickType = getIntent().getIntExtra("type", 0);
        initView();
        requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every time the screen returns to the foreground, the checkbox must be ticked again
        // before confirming.
        hasRead = false;
    }

    private void requestData() {
        WKHttp httpclient = new WKHttp();
        httpclient.get("http://api.example/accountsales/get_account_sales_info")
                .addParams("sales_id", sales_id)
                .addParams("access_token", T.getToken(""))
                .ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(String str, int currentPage, String path) {
                        // When parsing yields null or no data, nothing is filled in and no message
                        // is shown.
                        bean = New.parse(str, TradeDetailInfo.class);
                        if (bean != null && bean.getData() != null) {
                            client_id32 = bean.getData().getClient_id();
                            int is_collection = bean.getData().getIs_collection();
                            // Only 1 counts as favorited; any other value shows the plain icon.
                            if (is_collection == 1) {
                                iv_collect.setBackgroundResource(R.drawable.ic_collected);
                                collected = true;
                            } else {
                                iv_collect.setBackgroundResource(R.drawable.ic_collect);
                                collected = false;
                            }
                            tv_name.setText(bean.getData().getGamename());
                            ViewHelper.setViewValue(RoleDetailActivity.this, titlepic, bean.getData().getTitle_pic());
                            tv_game_info.setText("版本：" + bean.getData().getVersion_code() + "   大小：" + bean.getData().getGamesize() + "M");
                            tv_money.setText("￥："+bean.getData().getSale_price());
                            tv_time.setText(bean.getData().getSale_at());
                            tv_server_name.setText(bean.getData().getServer_id());
                            tv_cz_money.setText("￥" + bean.getData().getMoney());
                            tv_role_num.setText(bean.getData().getSales_id());
                            tv_goods_title.setText(bean.getData().getTitle());
                            tv_goods_info.setText(bean.getData().getContent());
                            if (!TextUtils.isEmpty(bean.getData().getImages())) {
                                // For example "a.jpg,b.jpg" gives two entries and two ImageViews
                                // below, each as wide as ll_pic and added in order.
                                imglist = bean.getData().getImages().split(",");
                            }
                            if (imglist != null && imglist.length > 0) {
                                for (int i = 0; i < imglist.length; i++) {
                                    ImageView imageView = new ImageView(RoleDetailActivity.this);
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    imageView.setLayoutParams(params);
                                    ViewHelper.setViewValue(RoleDetailActivity.this, imageView, imglist[i]);
                                    ll_pic.addView(imageView);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(String str, String url) {
                        T.toast("查询小号出错，请稍后再试");
                    }
                });
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_game_info = (TextView) findViewById(R.id.tv_game_info);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_cz_money = (TextView) findViewById(R.id.tv_cz_money);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_server_name = (TextView) findViewById(R.id.tv_server_name);
        tv_role_num = (TextView) findViewById(R.id.tv_role_num);
        tv_goods_title = (TextView) findViewById(R.id.tv_goods_title);
        tv_goods_info = (TextView) findViewById(R.id.tv_goods_info);

        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_collect.setOnClickListener(this);


        titlepic = (XfermodeRoundImageView) findViewById(R.id.titlepic);

        ll_btn = (LinearLayout) findViewById(R.id.ll_btn);
        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
        ll_btn.setOnClickListener(this);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        tv_buy.setOnClickListener(this);
        if (clickType == 3 || clickType == 1) {
            tv_buy.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_share:
                // Sharing needs the loaded listing for its picture, URL and name, so it is skipped
                // until the detail reply has arrived.
                if (bean == null || bean.getData() == null) break;
                // The title picture is loaded first, and the share is only built once the bitmap
                // arrives in the callback.
                ViewHelper.getBitmap(bean.getData().getTitle_pic(), new WKBitmapCallback() {
                    @Override
                    public void onCall(final Bitmap resource) {
                        String share_url = bean.getData().getShare_url();
                        String gamename = bean.getData().getGamename();
                        umengUtil.setShareParams(RoleDetailActivity.this ,share_url,gamename,"game",resource).Share(RoleDetailActivity.this);
                    }
                });
                break;
            case R.id.iv_collect:
                //收藏小号
                if (T.checkLogin(this)) {
                    if (collected) {
                        //取消收藏
                        requestCollect(0);
                    } else {
                        requestCollect(1);
                    }
                }
                break;
            case R.id.ll_btn:
                Intent intent = new Intent(RoleDetailActivity.this, NewGameDetailActivity.class);
                intent.putExtra("client_id", client_id);
                // Opens the game page for the caller-supplied client_id, with an empty "zk" extra.
                intent.putExtra("zk", "");
                startActivity(intent);
                break;
            case R.id.tv_buy:
                // Buying also waits for the loaded listing, because requestCreateOrder reads its
                // fields.
                if (bean == null || bean.getData() == null) break;
                if (T.checkLogin(this)) {
                    showInfoDialog();
                }
                break;
        }

    }

    private void showInfoDialog() {
        // A fresh dialog each time; because it can't be cancelled by back or by an outside tap,
        // only the close area or a confirmed purchase dismisses it.
        buyNoticeDialog = new Dialog(this, R.style.Mydialog);
        buyNoticeDialog.setCancelable(false);
        buyNoticeDialog.setCanceledOnTouchOutside(false);
        buyNoticeDialog.setContentView(R.layout.dialog_buy_role_notice);
        TextView tv_sure = (TextView) buyNoticeDialog.findViewById(R.id.tv_sure);
        CheckBox cb_sure = (CheckBox) buyNoticeDialog.findViewById(R.id.cb_sure);
        cb_sure.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // hasRead simply follows isChecked; a new dialog starts unchecked, and
                    // onResume has already cleared the flag.
                    hasRead = true;
                } else {
                    hasRead = false;
                }
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm closes the dialog and starts the order only when the notice box is
                // ticked; otherwise it shows a toast and keeps the dialog open.
                if (hasRead) {
                    buyNoticeDialog.dismiss();
                    requestCreateOrder();

                } else {
                    T.toast("请先阅读购买须知并勾选再进行购买");
                }
            }
        });
        if (!buyNoticeDialog.isShowing()) {
            buyNoticeDialog.show();
        }
        // The close area is wired after show(); it only dismisses the dialog and leaves hasRead
        // unchanged.
        RelativeLayout rl_buy_close = (RelativeLayout) buyNoticeDialog.findViewById(R.id.rl_buy_close);
        rl_buy_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyNoticeDialog.dismiss();
            }
        });

    }

    /**
     * status is 1 to add the favorite and 0 to remove it; the result handler flips the local state
     * from collected, not from this argument.
     */
    private void requestCollect(final int status) {
        RequestParams params = new RequestParams("http://api.example/api/accountsales/add_collection");
        // Authorization and Content-Type headers go on the request before the multipart body is
        // set.
        params.addHeader("Authorization",Urls.base64EncodedCredentialsYW);
        params.addHeader("Content-Type", "multipart/form-data");

        List<KeyValue> list = new ArrayList<>();
        list.add(new KeyValue("access_token", T.getToken("")));
        if (sales_id != null && !sales_id.equals("")) {
            // sales_id is sent as an int; a missing or empty id sends 0, and a non-numeric one
            // makes parseInt throw NumberFormatException.
            list.add(new KeyValue("sales_id", Integer.parseInt(sales_id)));
        } else {
            list.add(new KeyValue("sales_id", 0));
        }
        // Uses the client id from the detail reply, so it is null if favoriting happens before
        // that reply arrives.
        list.add(new KeyValue("client_id", client_id32));
        list.add(new KeyValue("status", status));
        list.add(new KeyValue("platform", "android"));
        list.add(new KeyValue("agent_id", App.Agent));
        params.setRequestBody(new MultipartBody(list, "UTF-8"));
        params.setMultipart(true);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Success is an "error" field equal to "success"; then the icon, the flag and
                    // the toast all switch to the opposite of the previous state.
                    if (jsonObject.optString("error").equals("success")) {
                        if (collected) {
                            //之前收藏了
                            iv_collect.setBackgroundResource(R.drawable.ic_collect);
                            collected = false;
                            T.toast("取消收藏成功");
                        } else {
                            iv_collect.setBackgroundResource(R.drawable.ic_collected);
                            collected = true;
                            T.toast("收藏成功");
                        }
                    } else {
                        // Any other value leaves the state unchanged and shows the server's
                        // error_description.
                        T.toast("提交失败:" + jsonObject.optString("error_description"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON is reported as a failed submission, and the state
                    // is left unchanged.
                    T.toast("提交失败，请联系客服或稍后再试！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                T.toast("请求失败，请联系客服或稍后再试！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * The buyer id comes from a separate user-info request, so the order screen only opens after
     * that reply; a missing profile stops it silently, with no message.
     */
    private void requestCreateOrder() {
        WKHttp httpClient = new WKHttp();
        httpClient.get("http://api.example/api/users/info")
                .ok(new WKCallback() {
                    @Override
                    public void onSuccess(String data, int currentPage, String path) {
                        userBean = New.parse(data, UserInfoBean.class);
                        if (userBean == null || userBean.data == null || userBean.data.profile == null) return;
                        UserInfoBean.Data.Profile profile = userBean.data.profile;
                        Intent i5 = new Intent(RoleDetailActivity.this, BuyRoleActivity.class);
                        i5.putExtra("client_id", client_id);
                        i5.putExtra("buy_id", profile.id);
                        // bean is not null here, because tv_buy only reaches showInfoDialog after
                        // the same null check in onClick.
                        i5.putExtra("sales_id",bean.getData().getSales_id());
                        i5.putExtra("sale_id", bean.getData().getSale_id());
                        i5.putExtra("server", bean.getData().getServer_id());
                        i5.putExtra("amount", bean.getData().getSale_price());
                        i5.putExtra("title", bean.getData().getGamename() + "-" + bean.getData().getTitle());
                        // Request code 100 marks the purchase, which onActivityResult checks to
                        // close this screen.
                        startActivityForResult(i5, 100);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share helper first, so share results are handled
        // whatever the request code.
        umengUtil.onActivityResult(this,requestCode, resultCode, data);
        // The detail screen closes only when the purchase request code comes back with result code
        // 100 as well.
        if (requestCode == 100 && resultCode == 100) {
            finish();
        }
    }
}
