/*
 * Runs the invite-friends screen and shares an invite through the Umeng social SDK. Tapping share
 * opens a dialog built from R.layout.mydialog whose four rows each call Share with QQ, Qzone,
 * WeChat or WeChat Moments. Share sends fixed text, a target link and umImage, and reports the
 * outcome through MyUMShareListener. umImage is created in initView, so Share relies on onCreate
 * having run first, and onActivityResult hands results on to UMShareAPI.
 */
package com.misavio.bfsy.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.misavio.bfsy.R;
import com.misavio.bfsy.utils.T;

public class ShareFriendActivity extends BaseActivity implements View.OnClickListener{

    private Button btn_share;
    private Button btn_goods;
    private LinearLayout ll_sharerule;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sharefriend);
        setLeft(R.drawable.back);
        setTitle("邀请好友");
        initData();
        initView();
    }


    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        onBackPressed();
    }

    private void initData() {

    }



    private void initView() {
        btn_share=(Button)findViewById(R.id.btn_share);
        btn_goods=(Button)findViewById(R.id.btn_goods);
        ll_sharerule=(LinearLayout)findViewById(R.id.ll_sharerule);
        btn_share.setOnClickListener(this);
        btn_goods.setOnClickListener(this);
        ll_sharerule.setOnClickListener(this);
        // The launcher icon is decoded once each time the screen is created, and every platform
        // shares this same image.
        umImage=new UMImage(this, BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
    }

    @Override
    public void onClick(View v) {
        // Each case matches one of the three listeners set in initView, and any other id does
        // nothing.
        switch (v.getId()){
            case R.id.btn_share:
                Dialog dialog=new Dialog(this,R.style.MyDialog2);
                // The content is set before the lookups below because those findViewById calls
                // search this content, and earlier they would find nothing.
                dialog.setContentView(R.layout.mydialog);

                LinearLayout ll_qzon=(LinearLayout) dialog.findViewById(R.id.ll_qzon);
                LinearLayout ll_wx=(LinearLayout) dialog.findViewById(R.id.ll_wx);
                LinearLayout ll_wxcircle=(LinearLayout) dialog.findViewById(R.id.ll_wxcircle);
                dialog.findViewById(R.id.ll_qq).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Share(SHARE_MEDIA.QQ);
                    }
                });
              ll_qzon.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      Share(SHARE_MEDIA.QZONE);
                  }
              });
                ll_wx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Share(SHARE_MEDIA.WEIXIN);
                    }
                });
                ll_wxcircle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Share(SHARE_MEDIA.WEIXIN_CIRCLE);
                    }
                });

                dialog.show();
            break;
            case R.id.btn_goods:
                Intent intent=new Intent();
                intent.setClass(this,RechargeStateActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_sharerule:
                Intent i=new Intent();
                i.setClass(this,ShareRuleActivity.class);
                startActivity(i);
                break;
        }
    }

    /**
     * This field is assigned only in initView and stays null until then, so Share must not run
     * before onCreate completes.
     */
    public UMImage umImage;





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Platform apps that reply through an activity result reach the SDK only by this
        // forwarding, and without it the listener callbacks may not fire for them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    /**
     * The same text, link and image go to whichever platform is chosen. A new listener is made on
     * each call, so each share gets its own callback object.
     */
    public void Share(SHARE_MEDIA platform) {
        new ShareAction(this).setPlatform(platform)
                .setCallback(new MyUMShareListener())
                .withText("无兄弟不游戏！邀请好友赢奖励！")
                .withTargetUrl("http://www.game-invite.example/")
                .withMedia(umImage)
                .share();
    }
    /**
     * Each SDK outcome (cancelled, failed or succeeded) is mapped to a fixed message passed to
     * T.toast, and the platform and Throwable arguments go unused.
     */
    public class MyUMShareListener implements UMShareListener{

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            T.toast(ShareFriendActivity.this,"取消分享");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            T.toast(ShareFriendActivity.this,"分享失败啦！");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            T.toast(ShareFriendActivity.this,"分享成功啦！");

        }
    }
}
