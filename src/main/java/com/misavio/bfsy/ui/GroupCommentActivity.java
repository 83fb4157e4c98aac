/*
 * Shows a group-buy product screen filled entirely from Intent extras, in a mode chosen by the
 * "type" extra: "kt" shows the start-a-group panel and "buy" shows the direct-purchase panel.
 * onCreate reads type, group_id and client_id, then initView reads the remaining extras, binds
 * them to views and registers click listeners. onClick dispatches to sharing, a start-group
 * network request, or GroupBuyActivity launched for result with request code 100. A successful
 * start-group response swaps the panels for a status view, and onActivityResult forwards to
 * UmengUtil and closes this screen when the purchase screen returns result 100.
 */
package com.misavio.bfsy.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.callback.WKBitmapCallback;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.UmengUtil;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.XfermodeRoundImageView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupCommentActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back,rl_share,rl_buy,rl_kt;
    private TextView tv_group,tv_again,tv_start_time,tv_end_time,tv_buy,tv_top_title,tv_state;
    private XfermodeRoundImageView kt_pic,titlepic;
    private TextView tv_title,tv_value,tv_name,tv_content;
    private LinearLayout ll_state;
    private String type;
    private String group_id;
    private UmengUtil umengUtil;
    private String client_id;
    /**
     * Values copied from the launching Intent in initView; they are reused later by the share
     * callbacks and passed on to GroupBuyActivity, so initView must run before any click is
     * handled.
     */
    private String share_url,images2,icon,title,money,start_time,end_time,content,gamename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_comment);
        StatusBarCompat.compat(this);
        // type is expected to be present: initView and onClick call type.equals on it, so an
        // Intent without a "type" extra throws a NullPointerException.
        type=getIntent().getStringExtra("type");
        group_id=getIntent().getStringExtra("group_id");
        client_id=getIntent().getStringExtra("client_id");
        // Created before initView so that share clicks and onActivityResult always find it set.
        umengUtil=new UmengUtil();
        initView();
    }

    private void initView() {
        rl_back=findViewById(R.id.rl_back);
        rl_share=findViewById(R.id.rl_share);
        share_url=getIntent().getStringExtra("share_url");
        images2=getIntent().getStringExtra("images2");
        icon=getIntent().getStringExtra("icon");
        title=getIntent().getStringExtra("title");
        money=getIntent().getStringExtra("money");
        start_time=getIntent().getStringExtra("start_time");
        end_time=getIntent().getStringExtra("end_time");
        content=getIntent().getStringExtra("content");
        gamename=getIntent().getStringExtra("gamename");
        ll_state=findViewById(R.id.ll_state);
        // The status row stays hidden until a start-group request succeeds in requestKT.
        ll_state.setVisibility(View.GONE);
        rl_buy=findViewById(R.id.rl_buy);
        titlepic=findViewById(R.id.titlepic);
        tv_name=findViewById(R.id.tv_name);
        tv_content=findViewById(R.id.tv_content);
        tv_value=findViewById(R.id.tv_value);
        tv_buy=findViewById(R.id.tv_buy);

        rl_kt=findViewById(R.id.rl_kt);
        kt_pic=findViewById(R.id.kt_pic);//图标
        tv_title=findViewById(R.id.tv_title);//标题
        tv_group=findViewById(R.id.tv_group);//一键开团
        tv_again=findViewById(R.id.tv_again);//再来一单
        tv_start_time=findViewById(R.id.tv_start_time);
        tv_end_time=findViewById(R.id.tv_end_time);
        tv_top_title=findViewById(R.id.tv_top_title);
        tv_state=findViewById(R.id.tv_state);

        tv_again.setOnClickListener(this);

        //----------------数据展示
        ViewHelper.setViewValue(this,kt_pic,icon);
        tv_title.setText(title);
        tv_start_time.setText(start_time);
        tv_end_time.setText(end_time);
        tv_content.setText(Html.fromHtml(content));
        ViewHelper.setViewValue(this,titlepic,icon);
        tv_name.setText(title);
        // money is inserted unformatted, so an extra of "9.9" shows "￥9.9元确认付款" on the button and
        // "￥9.9" as the value.
        tv_buy.setText("￥"+money+"元确认付款");
        tv_value.setText("￥"+money);

        // A type other than "kt" or "buy" matches neither branch, so both panels keep the
        // visibility set in the layout.
        if (type.equals("kt")){
            rl_kt.setVisibility(View.VISIBLE);
            rl_buy.setVisibility(View.GONE);
            tv_top_title.setText("一键开团");
        }else if (type.equals("buy")){
            rl_kt.setVisibility(View.GONE);
            rl_buy.setVisibility(View.VISIBLE);
            ll_state.setVisibility(View.GONE);
            tv_top_title.setText("直接购买");
        }
        rl_back.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        tv_group.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.rl_share:
                // The share dialog opens only inside the callback, after images2 has been loaded
                // as a bitmap, so nothing is shared until that load calls back.
                ViewHelper.getBitmap(images2, new WKBitmapCallback() {
                    @Override
                    public void onCall(Bitmap bitmap) {
                        umengUtil.setShareParams(GroupCommentActivity.this, share_url, gamename, "game", bitmap).Share(GroupCommentActivity.this);
                    }
                });
                break;
            case R.id.tv_group:
                requestKT();
                break;
            // The role of tv_again depends on type: in "kt" mode it shares again (relabelled
            // "邀请好友" after success), otherwise it returns result code 100 to the launching screen
            // and closes.
            case R.id.tv_again:
                if (type.equals("kt")){
                    ViewHelper.getBitmap(images2, new WKBitmapCallback() {
                        @Override
                        public void onCall(Bitmap bitmap) {
                            umengUtil.setShareParams(GroupCommentActivity.this, share_url, gamename, "game", bitmap).Share(GroupCommentActivity.this);
                        }
                    });
                }else {
                    setResult(100);
                    finish();
                }
                break;
            case R.id.tv_buy:
                // Extras are renamed for the purchase screen, with gamename under "name" and icon
                // under "pic"; request code 100 is matched again in onActivityResult.
                Intent intent=new Intent(this,GroupBuyActivity.class);
                intent.putExtra("name",gamename);
                intent.putExtra("title",title);
                intent.putExtra("content",content);
                intent.putExtra("money",money);
                intent.putExtra("pic",icon);
                intent.putExtra("client_id",client_id);
                intent.putExtra("group_id",group_id);
                startActivityForResult(intent,100);
                break;
        }
    }

    private void requestKT() {
        // The request sends the token, group_id as the group-buy product id and client_id, all
        // packed under the "map" key.
        Map<String,String> params= New.map();
        params.put("token", T.getToken(""));
        params.put("group_buy_product_id",group_id);
        params.put("client_id",client_id);
        new WKHttp().get("https://api.example/api/assemble/create_assemble").addParams("map",params).ok(new ZWKCallback() {
            @Override
            public void onSuccess(String data, int statusCode, String headers) {
                JSONObject jo= null;
                try {
                    jo = new JSONObject(data);
                    if (jo!=null){
                        // The server signals success with the literal "success" in the "error"
                        // field; any other value shows error_description, or a fallback message if
                        // that field is absent. Unparseable JSON is only printed, leaving the
                        // screen unchanged.
                        if (jo.optString("error","").equals("success")){
                            // On success the start panel is replaced by the buy panel, but its pay
                            // button and the end time are hidden and the status row is shown.
                            rl_kt.setVisibility(View.GONE);
                            rl_buy.setVisibility(View.VISIBLE);
                            tv_buy.setVisibility(View.GONE);
                            ll_state.setVisibility(View.VISIBLE);
                            tv_end_time.setVisibility(View.GONE);
                            if (type.equals("kt")){
                                tv_state.setText("开团成功");
                                tv_top_title.setText("开团成功");
                                tv_again.setText("邀请好友");
                            }else if (type.equals("buy")){
                                tv_top_title.setText("直接购买");
                                tv_again.setText("再来一单");
                            }else {
                                tv_state.setText("拼团成功");
                                tv_top_title.setText("拼团成功");
                                tv_again.setText("再来一单");
                            }
                        }else {
                            T.toast(jo.optString("error_description","请求开团失败，请稍后再试"));
                        }
                    }else {
                        T.toast("请求开团失败，请稍后再试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String failjson, String errorMsg) {
                T.toast("请求开团失败，请稍后再试");
                onBackPressed();
            }
        });
    }

    /**
     * 购买页面返回后的回调，同时交给友盟分享处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to UmengUtil first so that share results reach it whatever the
        // request code.
        umengUtil.onActivityResult(this,requestCode,resultCode,data);
        // Code 100 as both request and result means the purchase screen finished with result 100,
        // so this screen closes too and the user returns past both.
        if (requestCode==100&&resultCode==100){
            finish();
        }
    }
}
