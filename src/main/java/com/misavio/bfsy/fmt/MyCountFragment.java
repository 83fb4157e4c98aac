/*
 * Builds the account page: it inflates fmt_mycount, sends every tappable row and the header to one
 * click handler, and reloads its content each time the fragment resumes. onResume calls
 * onPageShow, which always fires requestInfo to decide whether the invite row rl06 is shown. When
 * T.isToken returns true, onPageShow also fires requestData for the profile and coin balance and
 * requestEarnData for the earnings total; otherwise it resets the header to a logged-out look. The
 * UserInfoBean kept by requestData is the one handed to UserCenterActivity when the header is
 * tapped, so a tap before that request succeeds passes the bean currently held, possibly null.
 */
package com.misavio.bfsy.fmt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.UserInfoBean;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.model.info.UiInfo;
import com.misavio.bfsy.ui.ConnetUsActivity;
import com.misavio.bfsy.ui.InviteFriendsActivity;
import com.misavio.bfsy.ui.MyCardActivity;
import com.misavio.bfsy.ui.MyCoinActivity;
import com.misavio.bfsy.ui.MyMessageActivity;
import com.misavio.bfsy.ui.SettingActivity;
import com.misavio.bfsy.ui.UserCenterActivity;
import com.misavio.bfsy.ui.UserDJQActivity;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SPUtil;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 * 
 */
public class MyCountFragment extends Fragment implements View.OnClickListener {

	private TextView tv_coin,tv_name;
	private ImageView iv_gl,iv_icon2;
	public ListView mlv;
	private LinearLayout ll_ptb,ll_sy;
	/**
	 * Rows that pair each UiInfo.pics entry with the UiInfo.items entry at the same index, under
	 * the keys "iv" and "tv"; built by initData.
	 */
	private List<Map<String, Object>> data;
	private ImageView iv_icon;
	private FragmentActivity instance;
	boolean is_only_wifi = true;
	boolean deletePackage = true;
    private View contentView;
    private LinearLayout ll_login;
    
    private RelativeLayout rl00,rl01,rl02,rl03,rl04,rl05,rl06;

	public View.OnClickListener ItemClick;
	private LinearLayout ll_czjl;
	/**
	 * Last profile parsed by requestData; null until the first successful response, and forwarded
	 * to UserCenterActivity by onClick.
	 */
	private UserInfoBean bean;

	private TextView tv_earn_coin;
	/**
	 * Earnings text from requestEarnData, kept in a field so the Runnable posted to the UI thread
	 * can read it after onSuccess has parsed it.
	 */
	private String total;
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = inflater.inflate(R.layout.fmt_mycount, null);
        // instance keeps the hosting activity for the request callbacks and click handlers that
        // run later.
        instance = getActivity();

        initData();
        initView(contentView);
        contentView.setClickable(true);
        return contentView;
    }

	private void initData() {
		data = New.list();
		// The loop is bounded by pics, so items must have at least as many entries or items[i]
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < UiInfo.pics.length; i++) {
			Map<String, Object> map = New.map();
			map.put("iv",UiInfo.pics[i]);
			map.put("tv",UiInfo.items[i]);
			data.add(map);
		}
	}

	private void initView(View view) {

		ll_sy = (LinearLayout) view.findViewById(R.id.ll_sy);
		ll_ptb= (LinearLayout) view.findViewById(R.id.ll_ptb);
		iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
		iv_gl = (ImageView) view.findViewById(R.id.iv_gl);
		ll_login = (LinearLayout) view.findViewById(R.id.ll_login);
		tv_coin = (TextView) view.findViewById(R.id.tv_coin);
		ll_czjl = (LinearLayout) view.findViewById(R.id.ll_czjl);
		rl00 = (RelativeLayout) view.findViewById(R.id.rl00);
		rl01 = (RelativeLayout) view.findViewById(R.id.rl01);
		rl02 = (RelativeLayout) view.findViewById(R.id.rl02);
		rl03 = (RelativeLayout) view.findViewById(R.id.rl03);
		rl04 = (RelativeLayout) view.findViewById(R.id.rl04);
        rl05 = (RelativeLayout) view.findViewById(R.id.rl05);
        rl06 = (RelativeLayout) view.findViewById(R.id.rl06);
        tv_earn_coin = (TextView) view.findViewById(R.id.tv_earn_coin);
        iv_icon2 = (ImageView) view.findViewById(R.id.iv_icon2);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        
        
		// The header, the login area and all rows route to onClick, which branches on the view id.
		ll_login.setOnClickListener(this);
        iv_icon.setOnClickListener(this);
		rl00.setOnClickListener(this);
		rl01.setOnClickListener(this);
		rl02.setOnClickListener(this);
		rl03.setOnClickListener(this);
		rl04.setOnClickListener(this);
		rl05.setOnClickListener(this);
		rl06.setOnClickListener(this);
		ll_sy.setOnClickListener(this);
		ll_ptb.setOnClickListener(this);
		iv_icon.setOnClickListener(this);
	}
	
	 @Override
     public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from any screen started by onClick reloads the
		// page.
		onPageShow();
	}
	
     
	@Override
    public void onPause() {
    	super.onPause();

    }
	
	public void onPageShow(){
	    requestInfo();
	    // Logged out, the coin count is reset to "0" and the default head image restored; iv_icon2
	    // is made visible in both branches.
	    if(T.isToken(getActivity())){
	        iv_icon2.setVisibility(View.VISIBLE);
	        requestData();
	        requestEarnData();
	    }else{
	        tv_coin.setText("0");
	        tv_name.setText("登录");
	        iv_icon.setImageResource(R.drawable.ic_head_normal);
	        iv_icon2.setVisibility(View.VISIBLE);
	    }
	}
	
	
	/**
	 * Shows rl06 unless the server reports open_invite as "0" or sends no data object; a malformed
	 * body or a failed request leaves the row visible.
	 */
	private void requestInfo(){
	        new WKHttp().get("https://games.example/api/distributors/find").ok(new WKCallback() {
	            
	            @Override
	            public void onSuccess(String result, int code, String msg) {
	                
	                try {
	                    JSONObject obj = new JSONObject(result);
	                    JSONObject data = obj.optJSONObject("data");
	                    // Example: {"data":{"open_invite":"1"}} shows the row, while {"data":{}}
	                    // hides it because optString falls back to "0".
	                    String status = data == null ? "0" : data.optString("open_invite","0");
	                    if(status.equals("0")){
	                        rl06.setVisibility(View.GONE);
	                    }else{
	                        rl06.setVisibility(View.VISIBLE);
	                    }
	                    
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                    rl06.setVisibility(View.VISIBLE);
	                }
	                
	            }
	            
	            @Override
	            public void onFail(String code, String msg) {
	                super.onFail(code, msg);
	                
	                rl06.setVisibility(View.VISIBLE);
	            }
	        });
	    }
	
	/**
	 * Skips the request when T.checkLogin returns false; on success it parses the body into bean
	 * and fills the name, avatar and coin views.
	 */
	public void requestData() {
		if(!T.checkLogin(getActivity()))
			return;
		new WKHttp().get("https://games.example/api/users/info").ok(new WKCallback() {
			
			@Override
			public void onSuccess(String result, int code, String msg) {
				bean = New.parse(result, UserInfoBean.class);
				// Stops when any level of the nested profile is missing, leaving the views as they
				// were.
				if (bean == null || bean.data == null || bean.data.profile == null) {
					return;
				}
				// Both ids are written to SPUtil before any view is touched, so readers of "xmwid"
				// and "uid" get the new values even if a later line throws.
				SPUtil.putString("xmwid",bean.data.xmw_open_id);
				UserInfoBean.Data.Profile profile = bean.data.profile;
				
				String mobile = bean.data.mobile;
				String username = bean.data.username;
				String nick_name = profile.nickname;
				String avatar = profile.avatar;
				SPUtil.putString("uid", profile.user_id);
				String _name = T.getName(nick_name, username,T.spitphone(mobile));
				ViewHelper.setViewValue(instance, tv_name, _name);

				
				// An empty or null avatar falls back to the nav_logo drawable instead of loading a
				// circular image.
				if(!TextUtils.isEmpty(avatar)){
				    ViewHelper.LoadCircleImg(instance, iv_icon, avatar);
				}else{
				    iv_icon.setImageResource(R.drawable.nav_logo);
				}
				tv_coin.setText(bean.data.wallet.coin);
			}
		});
	}

    /**
     * Fetches the invite earnings total, sending the stored token as access_token, and writes it
     * into tv_earn_coin; a parse error only prints the stack trace and leaves the text unchanged.
     */
    private void requestEarnData() {
    	System.out.println("ttt");
    	new WKHttp().get("https://games.example/api/invite/statistics")
    	.addParams("access_token", T.getToken(""))
    	.ok(new WKCallback() {
    		
    		@Override
    		public void onSuccess(String result, int code, String msg) {
    			try {
					JSONObject obj = new JSONObject(result);
					JSONObject dataObject = obj.optJSONObject("data");;
					// A missing data object or field yields "0.00", so the view never shows an
					// empty total.
					total = dataObject == null ? "0.00" : dataObject.optString("total_money", "0.00");;
					
					
					FragmentActivity activity = getActivity();
					// Once the fragment is detached getActivity returns null, and the update is
					// dropped instead of throwing.
					if (activity == null) {
						return;
					}
					// The text is set through runOnUiThread so tv_earn_coin is only touched on the
					// main thread.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							tv_earn_coin.setText(total);
						}
					});
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    		public void onFail(String code, String msg) {
    			System.out.println(msg);
    		}
    	});
    }

	@Override
	public void onClick(View v) {
		// Some rows check login first, with T.checkLogin or T.isLogin; rl04 and rl05 open their
		// screens without any check.
		switch (v.getId()) {
		case R.id.ll_login:
		case R.id.iv_icon:
			// Logged out goes to T.toLogin; logged in opens UserCenterActivity for a result with
			// code 100, passing the current bean under "userinfobean".
			if(!T.isLogin(getActivity())){
			    T.toLogin(instance);
			}else{
			    Intent it = new Intent();
                it.putExtra("userinfobean", bean);
                it.setClass(instance, UserCenterActivity.class);
                startActivityForResult(it, 100);
			}
			
			break;
		case R.id.rl00:

            if(T.checkLogin(instance)){
                    Intent it = new Intent(instance,MyCoinActivity.class);
            		// MyCoinActivity receives type as the string "0", not a number.
            		it.putExtra("type", "0");
                    startActivity(it);
            }else{

            }
            break;
		case R.id.rl01:
		    // rl01 calls T.toLogin itself when T.isLogin is false, whereas rl02, rl03 and rl06
		    // only proceed when T.checkLogin returns true.
		    if(T.isLogin(getActivity())){
		        Intent it01 = new Intent();
		        it01.setClass(instance, UserDJQActivity.class);
		        startActivity(it01);
		    }else{
		        T.toLogin(instance);
		    }
			break;
		case R.id.rl02:
			if(T.checkLogin(instance)){
				T.setOnc(instance, MyCardActivity.class);
			}
			break;
		case R.id.rl03:
			if(T.checkLogin(instance)){
				Intent it3 = new Intent(instance,MyMessageActivity.class);
				startActivity(it3);
			}
			break;
		case R.id.rl04:
			Intent it4 = new Intent(instance,SettingActivity.class);
			startActivity(it4);
			break;
            case R.id.rl05:
            	T.setOnc(instance, ConnetUsActivity.class);
            	break;
		case R.id.rl06:
			if(T.checkLogin(instance)){

				T.setOnc(instance, InviteFriendsActivity.class);
			}
			break;
		default:
			break;
		}
		
	}


}
