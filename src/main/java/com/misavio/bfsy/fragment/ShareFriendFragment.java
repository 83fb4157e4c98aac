/*
 * Shows a user's promotion figures and lets them share a link to social platforms. Each resume
 * calls refreshList, which requests the figures for the stored username with an access token.
 * MyHandler passes what 0 to handMsg, which keeps the parsed ShareData in gModel and as the only
 * item of data and then fills three text views, and what 404 shows an error description. The share
 * button needs a stored username and a loaded gModel before it opens a dialog of four platforms,
 * each of which calls Share with gModel's text and URL.
 */
package com.misavio.bfsy.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.misavio.bfsy.R;
import com.misavio.bfsy.http.HttpRequestBuilder;
import com.misavio.bfsy.http.HttpUtil;
import com.misavio.bfsy.model.ErrorModel;
import com.misavio.bfsy.model.ShareTaskModel;
import com.misavio.bfsy.ui.RechargeStateActivity;
import com.misavio.bfsy.ui.ShareRuleActivity;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SharedPreferencesHelper;
import com.misavio.bfsy.utils.T;

import java.util.List;

public class ShareFriendFragment extends BaseFragment implements View.OnClickListener{
	

	private Button btn_share;
	private Button btn_goods;
	private LinearLayout ll_sharerule;
	private TextView tv_todayMoney;
	private TextView tv_invitFriends;
	private TextView tv_totalMoney;
	
	private String account;
	
	/**
	 * Null until the first successful reply; the share button checks it before Share reads its
	 * fields.
	 */
	public ShareTaskModel.ShareData gModel= null;
	private List<ShareTaskModel.ShareData> data = null;
	
	public UMImage umImage;

	@Override
	protected void onCreateView(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.act_sharefriend);
		initView();
	}
	
	@Override
    public void onResume() { 
		super.onResume();
		// Requests the figures each time the screen returns, so a login made on another screen is
		// picked up.
		refreshList(0);
    }
	
	private void initView(){
		data = New.list();
		
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_goods = (Button) findViewById(R.id.btn_goods);
		ll_sharerule =  (LinearLayout) findViewById(R.id.ll_sharerule);
		
		tv_todayMoney = (TextView) findViewById(R.id.tv_todayMoney);
		tv_invitFriends = (TextView) findViewById(R.id.tv_invitFriends);
		tv_totalMoney= (TextView) findViewById(R.id.tv_totalMoney);
		
		btn_share.setOnClickListener(this);
		btn_goods.setOnClickListener(this);
		ll_sharerule.setOnClickListener(this);
		
    	// The launcher icon is decoded once here and reused as the image for every share.
    	umImage = new UMImage( 
 			    getActivity(),BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)); 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			// An empty stored username means no login, so the user is sent to log in instead.
			if(SharedPreferencesHelper.getString("username", "").equals("")) {
				T.toLogin(getActivity());
			} else {
				if(gModel == null) {
					T.toast(getActivity(), "无法获取分享数据,请稍后重试！");
					return;
				}
				// A new dialog is built on each tap, and each of its four rows is wired to one
				// platform.
				final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog2);
				dialog.setContentView(R.layout.mydialog);
				LinearLayout ll_qzon= (LinearLayout) dialog.findViewById(R.id.ll_qzon);
				LinearLayout ll_wx= (LinearLayout) dialog.findViewById(R.id.ll_wx);
				LinearLayout ll_wxcircle= (LinearLayout) dialog.findViewById(R.id.ll_wxcircle);

				dialog.findViewById(R.id.ll_qq).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Share(SHARE_MEDIA.QQ);
					}
				});

				ll_qzon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Share(SHARE_MEDIA.QZONE);                               

					}
				});

				ll_wx.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Share(SHARE_MEDIA.WEIXIN);                               

					}
				});

				ll_wxcircle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Share(SHARE_MEDIA.WEIXIN_CIRCLE);                               
					}
				});

				dialog.show();
			}
			break;
		case R.id.btn_goods:
			if(SharedPreferencesHelper.getString("username", "").equals("")) {
				L.e("请登录！");
				T.toLogin(getActivity());
			} else {
				Intent intent = new Intent();
				intent.setClass(getActivity(),RechargeStateActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.ll_sharerule:
			Intent i = new Intent();
			i.setClass(getActivity(),ShareRuleActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads gModel without a null check, so it is only reached through the share dialog, which
	 * opens after gModel is loaded.
	 */
	public void Share(SHARE_MEDIA platform){
    	new ShareAction(getActivity()).setPlatform(platform)//传入平台
    	.setCallback(new MyUMShareListener())//设置回调监听
    	.withTitle(gModel.shareContent)
    	.withText(gModel.shareContent)
    	.withTargetUrl(gModel.shareUrl)
    	.withMedia(umImage)
    	.share();
    }
	
	public class MyUMShareListener implements UMShareListener{

		@Override
		public void onCancel(SHARE_MEDIA arg0) {
			T.toast(getActivity(), "取消分享");
		}
		@Override
		public void onError(SHARE_MEDIA arg0, Throwable arg1) {
			T.toast(getActivity(), "取消失败啦！");
		}
		@Override
		public void onResult(SHARE_MEDIA arg0) {
			T.toast(getActivity(), "分享成功啦！");
		}
		
	}
	
	
	/**
	 * data is cleared before the add, so it holds at most the one latest ShareData.
	 */
	public void handMsg(Message msg) {
		String json = (String) msg.obj;
		ShareTaskModel shareModel = New.parseInfo(json, ShareTaskModel.class);
		gModel = shareModel.data;
		data.clear();
		data.add(gModel);
		refreshViewData();
	}
	
	public void refreshViewData(){
		// Guards get(0) for when no reply has arrived yet.
		if (!data.isEmpty()) {
			tv_todayMoney.setText(String.valueOf(data.get(0).coin));
			tv_invitFriends.setText(String.valueOf(data.get(0).user));
			tv_totalMoney.setText(String.valueOf(data.get(0).total));
		}
	}
	
	public void refreshList(final int msgwhat) {
		account = SharedPreferencesHelper.getString("username", "");
		// Without a username no request is sent, so the text views keep whatever they last showed.
		if(!account.equals("")){
			HttpRequestBuilder params = new HttpRequestBuilder()
			.url("https://api.example/v1/promotion").addParams("access_token", T.getToken(getActivity(),""))
					.addParams("account", account);
			
			// A new MyHandler is created per request and receives the reply using msgwhat as its
			// what.
			HttpUtil.myRequest(params,HttpRequestBuilder.HttpMethod.GET, new MyHandler(),
			msgwhat);
		}
	}

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				handMsg(msg);
				break;
			// A 404 message carries error JSON, whose error_description is shown as a long toast.
			case 404:
				String json_e = (String) msg.obj;
				ErrorModel eModel = New.parseInfo(json_e, ErrorModel.class);
				T.toast_long(getActivity(), eModel.error_description);
				break;
			default:
				break;
			}
		}
	}
}
