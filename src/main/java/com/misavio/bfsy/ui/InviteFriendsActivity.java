/*
 * Runs the invite screen: it loads the invite totals and the payout account, lists invited users,
 * and drives a withdraw flow through a chain of dialogs. requestData fills the amount fields and
 * receivable, and initData also loads the invitee list into MyListAdpater. The button calls
 * requestGet, which either confirms the stored account (leading to toGet) or asks for one
 * (showSet, then toSet, which replaces receivable). A full-screen transparent WebView dialog loads
 * a page with the current token and exposes Xmwhome to its JavaScript for token, uid and share or
 * save-image requests. Network callbacks write the shared fields data, total_temp and receivable,
 * and click handlers read them later.
 */
package com.misavio.bfsy.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.misavio.bfsy.App;
import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.UserInviteBean;
import com.misavio.bfsy.callback.WKBitmapCallback;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.http.asynchttp.AsyncHttpConnection;
import com.misavio.bfsy.http.asynchttp.StringResponseHandler;
import com.misavio.bfsy.http.asynchttp.support.ParamsWrapper;
import com.misavio.bfsy.utils.Jump;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SPUtil;
import com.misavio.bfsy.utils.ScreenShotUtil;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.UmengUtil;
import com.misavio.bfsy.utils.ViewHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener only for the withdraw button; every other view gets an
 * anonymous listener in onCreate or in the dialogs.
 */
public class InviteFriendsActivity extends BaseActivity implements
        OnClickListener {
    private ImageView iv_share, iv_back, iv_code;
    private TextView tv_btn, tv_money, tv_sh_money, tv_ytx_money;
    private ListView lv;
    /**
     * Backing list that the adapter reads directly on every call; initData swaps in the server
     * list by reference and then notifies.
     */
    private List<UserInviteBean.Data.DataInfo> data;
    private MyListAdpater adapter;
    /**
     * Amounts kept as the server's text; total_temp stays null until the first statistics response
     * arrives, and it gates the withdraw button.
     */
    private String total_temp, cashing, cashed;
    /**
     * Payout account from the statistics response or from the toSet response; whether its "name"
     * is non-empty decides which dialog requestGet shows.
     */
    private JSONObject receivable;
    /**
     * Reassigned by every showSet call; the confirm handler reads them when clicked, so they
     * always point at the latest set dialog.
     */
    private EditText edt_name, edt_zfb, edt_phone;
    /**
     * wb and dialog are built once in initDialog and reused each time the code image is tapped.
     */
    private WebView wb;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invite);
        // Must exist before any share call and before onActivityResult, which forwards to it
        // without a null check.
        umengUtil = new UmengUtil();
        // Built before the iv_code listener can fire, so showWebDialog always finds wb and dialog
        // set.
        initDialog();
        setTitle("邀请好友");
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_code = (ImageView) findViewById(R.id.iv_code);

        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        iv_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Jump.web(InviteFriendsActivity.this,
                        "http://server.example/H5/inviteshare",
                        "邀请好友");
            }
        });
        iv_code.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
               showWebDialog();
            }
        });
        // initViews must run before initData, because the request callbacks use adapter, ll_lv,
        // null_layout and the amount views, which initViews assigns.
        initViews();
        initData();
    }
    /**
     * Reloads the page on every tap with the current token as a query parameter, so the page sees
     * a token fetched at that moment; the dialog is shown only when it is not already visible, so
     * repeated taps reload without showing it twice.
     */
    protected void showWebDialog() {
        wb.loadUrl("http://server.example/H5/inviteshare2?access_token=" + T.getToken(""));
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
    protected void initDialog() {
        dialog = new Dialog(this, R.style.float_dialog);
        // Requesting the no-title feature has to happen before setContentView, because Android
        // rejects window features once content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setDimAmount(0f);
        dialog.setContentView(R.layout.dialog_code);
        // MATCH_PARENT on both axes, together with the transparent background and zero dim, makes
        // the page cover the screen with nothing drawn behind it.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        wb = (WebView) dialog.findViewById(R.id.wb);
        wb.setBackgroundColor(0); // 设置背景色
        wb.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
        // Picks the layer type from the running API level: a hardware layer on KitKat and newer, a
        // software layer below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wb.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            wb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // JavaScript must be on for the page to reach the bridge registered next under the name
        // "xmwhome", which exposes only the Xmwhome methods marked @JavascriptInterface.
        wb.getSettings().setJavaScriptEnabled(true);
        wb.addJavascriptInterface(new Xmwhome(), "xmwhome");
        wb.getSettings().setBlockNetworkImage(false);
    }

    /**
     * Refreshes both the totals (requestData) and the invitee list; toGet calls it again after a
     * successful withdrawal, so both update together.
     */
    private void initData() {
        requestData();
        // Passing Integer.MAX_VALUE as items with page 1 asks for every invitee in a single page,
        // so the list has no paging.
        new WKHttp().get("http://server.example/api/invite/invites")
                .addParams("access_token", T.getToken(""))
                .addParams("items", Integer.MAX_VALUE).addParams("page", 1)
                .ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(String content, int code, String msg) {
                        UserInviteBean userInviteBean = New.parse(content,
                                UserInviteBean.class);
                        // A missing level (null bean, null data or null inner list) counts as
                        // empty and shows null_layout; an empty but non-null list still shows the
                        // list container with zero rows.
                        if (userInviteBean != null && userInviteBean.getData() != null && userInviteBean.getData().getData() != null) {
                            ll_lv.setVisibility(View.VISIBLE);
                            null_layout.setVisibility(View.GONE);
                            // Replacing the reference is enough because MyListAdpater reads the
                            // field, not a copy, on each call.
                            data = userInviteBean.getData().getData();
                            adapter.notifyDataSetChanged();
                        } else {
                            null_layout.setVisibility(View.VISIBLE);
                            ll_lv.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFail(String content, String url) {
                        null_layout.setVisibility(View.VISIBLE);
                        ll_lv.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Loads the withdraw statistics. The opt calls turn missing amounts into "0.00" and a missing
     * or non-object receivable into null, and the text views are set through runOnUiThread so the
     * thread the callback runs on does not matter.
     */
    private void requestData() {
        new WKHttp().get("http://server.example/api/invite/statistics")
                .addParams("access_token", T.getToken("")).ok(new WKCallback() {
            @Override
            public void onSuccess(String object, int code, String msg) {
                System.out.println("content:" + object);
                try {
                    JSONObject content = new JSONObject(object);
                    JSONObject data = content.optJSONObject("data");
                    total_temp = data.optString("pending", "0.00");
                    cashing = data.optString("cashing", "0.00");
                    cashed = data.optString("cashed", "0.00");
                    // When this is null, requestGet shows the bind prompt instead of the confirm
                    // dialog.
                    receivable = data.optJSONObject("receivable");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_money.setText(total_temp);
                            tv_sh_money.setText(cashing);
                            tv_ytx_money.setText(cashed);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failure changes nothing; if no response ever arrives, total_temp stays null and the
            // button only toasts a zero amount.
            @Override
            public void onFail(String content, String url) {

            }
        });
    }

    private void initViews() {
        // Starts with a non-null empty list so the ListView's first getCount returns 0 before the
        // server list arrives.
        data = New.list();
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_btn = (TextView) findViewById(R.id.tv_btn);
        tv_sh_money = (TextView) findViewById(R.id.tv_sh_money);
        tv_ytx_money = (TextView) findViewById(R.id.tv_ytx_money);
        lv = (ListView) findViewById(R.id.lv);
        ll_lv = (LinearLayout) findViewById(R.id.ll_lv);
        null_layout = (LinearLayout) findViewById(R.id.null_layout);
        tv_btn.setOnClickListener(this);
        adapter = new MyListAdpater();
        lv.setAdapter(adapter);
    }

    private LinearLayout ll_lv, null_layout;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_btn:
                // The zero check compares text: exactly "0", "0.00" or a null value blocks with a
                // toast, and any other string, for example "12.50", opens the withdraw dialog.
                if (total_temp != null && !total_temp.equals("0")
                        && !total_temp.equals("0.00")) {
                    requestGet();
                } else {
                    T.toast("可提现金额为0元");
                }
                break;
        }
    }

    /**
     * Builds a new dialog on every click. With a stored account name it shows the account for
     * confirmation (confirm leads to toGet, and the underlined link to showSet); without one it
     * shows a bind prompt that leads to showSet.
     */
    private void requestGet() {
        final Dialog d = new Dialog(this, R.style.float_dialog);
        if (receivable != null
                && !TextUtils.isEmpty(receivable.optString("name"))) {
            d.setContentView(R.layout.dialog_invite_info);
            TextView tv_name = (TextView) d.findViewById(R.id.tv_name);
            TextView tv_zfb = (TextView) d.findViewById(R.id.tv_zfb);
            TextView tv_phone = (TextView) d.findViewById(R.id.tv_phone);
            TextView tv_sure = (TextView) d.findViewById(R.id.tv_sure);
            TextView tv_new = (TextView) d.findViewById(R.id.tv_new);
            // Sets the paint flags outright, replacing the existing ones with underline only;
            // anti-aliasing is turned back on in the next line.
            tv_new.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
            tv_new.getPaint().setAntiAlias(true);// 抗锯齿
            tv_name.setText(receivable.optString("name", ""));
            tv_zfb.setText(receivable.optString("account", ""));
            tv_phone.setText(receivable.optString("mobile", ""));
            tv_sure.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // toGet is asynchronous, so the dialog closes at once, and the result arrives
                    // later as a toast.
                    toGet();
                    d.dismiss();
                }
            });
            tv_new.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closed first so only the new input dialog stays on screen.
                    d.dismiss();
                    showSet();
                }
            });
        } else {
            d.setContentView(R.layout.dialog_invite);
            TextView tv_band = (TextView) d.findViewById(R.id.tv_band);
            tv_band.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                    showSet();
                }
            });
        }
        d.show();
    }

    /**
     * Binds the edit fields to this dialog and checks them in order (name, account, mobile),
     * stopping at the first one that is empty after trimming and toasting which one is missing.
     * Whitespace-only input counts as empty. Only when all three are present does the dialog close
     * and toSet get the trimmed values.
     */
    private void showSet() {
        final Dialog d = new Dialog(this, R.style.float_dialog);
        d.setContentView(R.layout.dialog_invite_info_set);
        edt_name = (EditText) d.findViewById(R.id.edt_name);
        edt_zfb = (EditText) d.findViewById(R.id.edt_zfb);
        edt_phone = (EditText) d.findViewById(R.id.edt_phone);
        TextView tv_sure = (TextView) d.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(edt_name.getText().toString().trim())) {
                    T.toast("用户名必须填写");
                    return;
                }
                if (TextUtils.isEmpty(edt_zfb.getText().toString().trim())) {
                    T.toast("支付宝账号必须填写");
                    return;
                }
                if (TextUtils.isEmpty(edt_phone.getText().toString().trim())) {
                    T.toast("手机号必须设置");
                    return;
                }
                d.dismiss();
                toSet(edt_name.getText().toString().trim(), edt_zfb.getText()
                        .toString().trim(), edt_phone.getText().toString()
                        .trim());
            }
        });
        d.show();
    }

    /**
     * Requests the withdrawal. Only status "1" toasts success and reloads the totals and list; any
     * other status is ignored without a message. optString yields "" for a missing status, so the
     * equals call never sees null, and a body that is not JSON reaches the catch and its error
     * toast.
     */
    private void toGet() {
        new WKHttp().get("http://server.example/api/invite/chargerv2")
                .addParams("access_token", T.getToken("")).ok(new ZWKCallback() {
            @Override
            public void onSuccess(String s, int code, String msg) {
                try {
                    JSONObject ret = new JSONObject(s);
                    String status = ret.optString("status");
                    if (status.equals("1")) {
                        T.toast("领取成功");
                        initData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    T.toast("领取失败：服务器返回数据有误");
                }
            }

            @Override
            public void onFail(String content, String url) {
                T.toast("领取失败：请求出错");
            }
        });
    }

    /**
     * Called from the page through Xmwhome.toShare, so it moves to the UI thread first. It fetches
     * the fixed logo bitmap, configures a share with a fixed link, title and text, and starts it;
     * on a share result it reports share_id through onSuccess, but only while T.isLogin is true
     * for this activity. The start, error and cancel callbacks only log.
     */
    public void toShareApp(final int share_id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewHelper
                        .getBitmap(
                                "http://server.example/activityshare/images/s_logo.jpg",
                                new WKBitmapCallback() {
                                    @Override
                                    public void onCall(Bitmap b) {
                                        umengUtil
                                                .setShareParams(
                                                        InviteFriendsActivity.this,
                                                        "http://server.example/H5/activity",
                                                        "百返App", "app", b,
                                                        new UMShareListener() {
                                                            @Override
                                                            public void onStart(
                                                                    SHARE_MEDIA share_media) {
                                                                Log.e("onStart",
                                                                        "onStart");
                                                            }

                                                            @Override
                                                            public void onResult(
                                                                    SHARE_MEDIA share_media) {
                                                                Log.e("onResult",
                                                                        "onResult");
                                                                if (T
                                                                        .isLogin(InviteFriendsActivity.this)) {
                                                                    InviteFriendsActivity.this.onSuccess(share_id);
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(
                                                                    SHARE_MEDIA share_media,
                                                                    Throwable throwable) {
                                                                Log.e("onError",
                                                                        "onError");
                                                            }

                                                            @Override
                                                            public void onCancel(
                                                                    SHARE_MEDIA share_media) {
                                                                Log.e("onCancel",
                                                                        "onCancel");
                                                            }
                                                        }
                                                ).Share(InviteFriendsActivity.this);
                                    }
                                });
            }
        });

    }

    private Dialog dia;

    /**
     * Opens a bottom sheet with three choices: share through toShareUser, save an image of the
     * code dialog, or cancel. A new sheet is created on each call and stored in dia, which its
     * click handlers read to close it.
     */
    public void toShowDialog(final String bitmap, final String url,
                             final String title, final String content) {
        runOnUiThread(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                dia = new Dialog(InviteFriendsActivity.this, R.style.float_dialog);
                dia.setContentView(R.layout.dialog_upload_avatar);
                TextView tv_share = (TextView) dia.findViewById(R.id.tv_share);
                TextView tv_local = (TextView) dia.findViewById(R.id.tv_local);
                TextView tv_cancel = (TextView) dia.findViewById(R.id.tv_cancel);

                tv_share.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toShareUser(bitmap, url, title, content);
                        // Closes the full-screen code dialog as well, since sharing replaces it on
                        // screen.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dia.dismiss();
                    }
                });

                tv_local.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The capture reads the code dialog's own window, not this sheet, so the
                        // sheet can close first without changing the image.
                        dia.dismiss();
                        screenshot(dialog);
                    }
                });
                tv_cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dia.dismiss();
                    }
                });
                Window window = dia.getWindow();
                // With BOTTOM gravity, y counts from the bottom edge, so setting it to 20 lifts
                // the sheet 20 pixels above the screen bottom.
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.y = 20;
                window.setAttributes(wlp);
                dia.show();
            }
        });
    }


    /**
     * Captures the given dialog's decor view through its drawing cache. When a bitmap comes back,
     * it writes it as screenshot.png in the external storage root, replacing any earlier file,
     * then hands it to ScreenShotUtil.createRegistView and toasts. A null cache skips everything
     * without a message, and any exception in the block ends it before the toast.
     */
    private void screenshot(final Dialog v) {
        runOnUiThread(new Runnable() {
            public void run() {
                View view = v.getWindow().getDecorView();
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                Bitmap b = view.getDrawingCache();
                if (b != null) {
                    try {
                        String dir = Environment.getExternalStorageDirectory()
                                .getPath() + File.separator
                                + "screenshot.png";
                        File file = new File(dir);
                        FileOutputStream fos = new FileOutputStream(file);
                        b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                        new ScreenShotUtil(
                                InviteFriendsActivity.this)
                                .createRegistView(b);
                        T.toast("保存到相册成功");
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Works like toShareApp, but the image URL, link, title and text all come from the page, and
     * the listener only toasts the outcome, without reporting a share id to the server.
     */
    public void toShareUser(final String bitmap, final String url,
                            final String title, final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewHelper.getBitmap(bitmap, new WKBitmapCallback() {
                    @Override
                    public void onCall(Bitmap b) {
                        umengUtil.setShareParams(
                                InviteFriendsActivity.this, url,
                                title, content, b, new UMShareListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {
                                    }

                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {
                                        T.toast("分享成功");
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                        T.toast("分享失败");
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {
                                        T.toast("分享取消");
                                    }
                                }
                        ).Share(InviteFriendsActivity.this);
                    }
                });
            }
        });
    }

    /**
     * Reports a completed share to the server with only share_id as parameter; success toasts and
     * failure is ignored. It is called through InviteFriendsActivity.this from toShareApp's share
     * listener.
     */
    private void onSuccess(int i) {
        new WKHttp().get("http://server.example/api/users/userticket").addParams("share_id", i).
                ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(String content, int code, String msg) {
                        T.toast("分享成功");
                    }

                    @Override
                    public void onFail(String content, String url) {
                    }
                });
    }


    /**
     * Bridge whose annotated methods the page's JavaScript calls as xmwhome.name(). WebView runs
     * these calls on a background thread, which is why toShare and toShareU hand off to methods
     * that post to the UI thread.
     */
    public class Xmwhome {

        /**
         * When T.getToken(null) returns an empty value, this toasts, calls T.toLogout and opens
         * LoginActivity with request code 12 and extra "from" set to false. In both branches it
         * returns the value it read, so the page still receives that value.
         */
        @JavascriptInterface
        public String getToken() {
            String token = T.getToken(null);
            if (TextUtils.isEmpty(token)) {
                T.toast("请先登录");
                T.toLogout();
                Intent intent = new Intent();
                intent.putExtra("from", false);
                intent.setClass(InviteFriendsActivity.this,
                        LoginActivity.class);
                startActivityForResult(intent, 12);
            } else
                return token;
            return token;
        }

        /**
         * Same pattern as getToken, but for the stored "uid" preference and with request code 13;
         * the preference is read again for each return.
         */
        @JavascriptInterface
        public String getUid() {
            String id = SPUtil.getString("uid", "");
            if (TextUtils.isEmpty(id)) {
                T.toast("请先登录");
                T.toLogout();
                Intent intent = new Intent();
                intent.putExtra("from", false);
                intent.setClass(InviteFriendsActivity.this,
                        LoginActivity.class);
                startActivityForResult(intent, 13);
            } else
                return SPUtil.getString("uid", "");
            return SPUtil.getString("uid", "");
        }

        @JavascriptInterface
        public void toShare(int id) {
            // Passes the page's share id through to toShareApp, which reports it after a share
            // result.
            toShareApp(id);
        }

        @JavascriptInterface
        public void toShareU(String bitmap, String url, String title, String content) {
            // Hands the page's image URL, link, title and text to the bottom-sheet choice in
            // toShowDialog.
            toShowDialog(bitmap, url, title, content);
        }

        @JavascriptInterface
        public void Login() {
            // Calls T.toLogout first, then T.toLogin with this activity.
            T.toLogout();
            T.toLogin(InviteFriendsActivity.this);
        }

        @JavascriptInterface
        public String getAgent_id() {
            return App.Agent;
        }

        @JavascriptInterface
        public String getPhone() {
            return SPUtil.getString("username", "");
        }

        @JavascriptInterface
        public void fenxiang() {

        }

        @JavascriptInterface
        public String getPlatfrom() {
            // A fixed value, the same platform string toSet sends with the account form.
            return "android";
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Posts the account form with client id, token, agent id and platform. The handler posts both
     * outcomes to the UI thread. On HTTP 200 it toasts first and then replaces receivable with the
     * response's "data" object, or null if that is absent, so the next withdraw click uses what
     * the server returned. Any other code toasts a failure and keeps the old receivable.
     */
    private void toSet(String name, String account, String mobile) {
        AsyncHttpConnection connection = AsyncHttpConnection.getInstance();
        ParamsWrapper wrapper = new ParamsWrapper();
        wrapper.put("client_id", App.client_id);
        wrapper.put("access_token", T.getToken(""));
        wrapper.put("agent_id", App.Agent);
        wrapper.put("platform", "android");
        wrapper.put("name", name);
        wrapper.put("account", account);
        wrapper.put("mobile", mobile);
        connection.Bpost("http://server.example/api/invite/receivable", wrapper,
                new StringResponseHandler() {
                    @Override
                    public void onResponse(final String content, URL url, int code) {
                        System.out.println("to set content: " + content);
                        if (code == 200) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        T.toast("信息提交成功，可点击提现");
                                        JSONObject jsonObject = new JSONObject(content);
                                        receivable = jsonObject.optJSONObject("data");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    T.toast("提交失败，请稍后再试！");
                                }
                            });
                        }
                    }
                });
    }

    private UmengUtil umengUtil;

    /**
     * Forwards every result to umengUtil so the share flow can finish; result code 66 from any
     * request closes this screen, whatever requestCode was used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        umengUtil.onActivityResult(this, requestCode, resultCode, data);
        if (resultCode == 66) {
            finish();
        }
    }

    /**
     * Reads the activity's data field on every call, so swapping the list and calling
     * notifyDataSetChanged is all a refresh needs.
     */
    private class MyListAdpater extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id, since the beans expose no id here.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates the row and looks up its three views only once per row view; recycled views
            // get their holder back from the tag.
            if (convertView == null) {
                convertView = View.inflate(InviteFriendsActivity.this,
                        R.layout.item_invite, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_user = (TextView) convertView
                        .findViewById(R.id.tv_user);
                viewHolder.tv_total = (TextView) convertView
                        .findViewById(R.id.tv_total);
                viewHolder.tv_can_get = (TextView) convertView
                        .findViewById(R.id.tv_can_get);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each row shows the invitee's username, total income and pending income from the bean
            // at that position.
            viewHolder.tv_user.setText(data.get(i).getInvitee().getUsername());
            viewHolder.tv_total.setText(data.get(i).getTotal_income());
            viewHolder.tv_can_get.setText(data.get(i).getPending_income());
            return convertView;
        }

        /**
         * Caches one row's three text views so getView skips findViewById on recycled rows.
         */
        class ViewHolder {
            private TextView tv_user, tv_total, tv_can_get;
        }
    }
}
