/*
 * Lists a game's first-recharge offers and lets a signed-in user claim one. requestData sends a
 * GET with the game id taken from the activity intent, adding the account when the user is logged
 * in, and every reply comes back as a message on the shared handler. Message 0 refills groupData
 * and refreshes the list, and 404 shows the empty view. Claiming is a chain of messages: 120
 * stores the offer's id, picture and name, 100 checks for a stored token and then calls obtain,
 * and obtain's confirmed request answers with 20. Message 20 shows a success dialog and reloads
 * the list.
 */
package com.misavio.bfsy.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.http.HttpRequestBuilder;
import com.misavio.bfsy.http.HttpUtil;
import com.misavio.bfsy.model.ErrorModel;
import com.misavio.bfsy.model.FirstRechargeListModel;
import com.misavio.bfsy.ui.ChargeRecordActivity2;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SharedPreferencesHelper;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.utils.yz.MyYz;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameChargeFragment extends BaseFragment{
	private ListView lv;
	public MyAdapter adapter;
	/**
	 * Holds one map per offer; handMsg clears and rebuilds it on every successful reply.
	 */
	private List<Map<String, Object>> groupData=null;
	private Handler handler;
	/**
	 * These are set in obtain just before the claim request, so that message 20's dialog can show
	 * the claimed game's picture and name.
	 */
	public String obtainPic=null;
	public String obtainName=null;
	private LinearLayout null_layout;
	
	/**
	 * These start empty. Message 120 fills them and message 100 passes them to obtain.
	 */
	String _id="";
	String _pic="";
	String _name="";

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		// initView has to run before requestData, because it creates the handler that receives the
		// reply.
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.item_lv);
		initView();
		requestData();
	}

	private void initView() {
		handler = createHandler();
		groupData = New.list();
		null_layout=(LinearLayout) findViewById(R.id.null_layout);
		lv=(ListView) findViewById(R.id.lv);
		adapter=new MyAdapter();
		lv.setAdapter(adapter);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			this.getActivity().setTitle("首冲详情");
		}
	}

	public  void requestData() {
		HttpRequestBuilder params=new HttpRequestBuilder().url("http://api.example/v1/first_charge/lists").addParams("client_id", getActivity().getIntent().getStringExtra("gameid"));
		// The account parameter is added only for a logged-in user.
		if (com.misavio.bfsy.utils.T.isLogin(getActivity())) {
			params.addParams("account",SharedPreferencesHelper.getString("username", ""));
		}
		HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, 0, 999);
	}

	@SuppressLint("HandlerLeak")
	private Handler createHandler() {
		Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Replaces the list with the parsed offers.
				case 0:
					handMsg(msg, false);
					break;
				// Parses the error body for logging and switches to the empty view when no offers
				// are loaded.
				case 404://无首充数据
					showFmtView();
					String json_e=(String) msg.obj;
					ErrorModel eModel = New.parseInfo(json_e, ErrorModel.class);
					System.out.println("无首充数据");
					L.e(eModel.error_description );
					break;

				// The claim succeeded. The dialog button opens ChargeRecordActivity2 with "1" and
				// closes the dialog, and the list is requested again so the remaining counts and
				// claim flags update.
				case 20:
					Map<String, String> map=new HashMap<String, String>();
					map.put("title", "恭喜，成功领取游戏首充");
					map.put("pic", obtainPic);
					map.put("name", obtainName);
					map.put("content", "必须在百返中下载该游戏才能使用首充");
					map.put("btntext", "立即使用");
					new DialogHelper(getActivity(),map,new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							com.misavio.bfsy.utils.T.setOnc("1", getActivity(), ChargeRecordActivity2.class);
							DialogHelper.getDialog().dismiss();
						}
					});
					requestData();
					break;

				// An empty stored token sends the user to logout and then login. Otherwise obtain
				// runs with the values that message 120 stored.
				case 100:
					System.out.println("验证成功!");
					if ((SharedPreferencesHelper.getString("token", "")).equalsIgnoreCase("")) {
						com.misavio.bfsy.utils.T.toLogout();
						com.misavio.bfsy.utils.T.toast(getActivity(), "请登录!");
						com.misavio.bfsy.utils.T.toLogin(getActivity());
					}else {
						obtain(_id,_pic,_name);
					}

					break;
				case 101:
					com.misavio.bfsy.utils.T.toast(getActivity(), "图片消失在二次元!");
					break;
				case 102:
					com.misavio.bfsy.utils.T.toast(getActivity(), "验证失败!");
					break;
				// Reads the keys "1", "2" and "3", the same keys getView puts in the map it passes
				// to MyYz.
				case 120:
					Map<String, Object> m120 = (Map<String, Object>) msg.obj;
					_id=(String) m120.get("1");
					_pic=(String) m120.get("2");
					_name=(String) m120.get("3");
					break;
				}
			}
		};
		return handler;

	}


	/**
	 * Shows the empty layout with a tap-to-retry listener when no offers are loaded, and hides it
	 * otherwise.
	 */
	private void showFmtView() {
		if (groupData==null || groupData.isEmpty()) {
			null_layout.setVisibility(View.VISIBLE);
			TextView null_text=(TextView) findViewById(R.id.null_text);
			null_text.setText("暂无首冲，敬请期待！");

			null_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestData();
				}
			});
		}else{
			null_layout.setVisibility(View.GONE);
		}
	}


	/**
	 * Rebuilds groupData from the parsed reply. The "tv_old_rmb" key holds cost, "tv_new_rmb"
	 * holds price, and "btn_get" holds is_click.
	 */
	public void handMsg(Message msg,boolean isLoadMore) {
		String json=(String) msg.obj;
		FirstRechargeListModel  gModels= New.parseInfo(json, FirstRechargeListModel.class);
		FirstRechargeListModel.Data gModel=gModels.data;
		groupData.clear();
		for (FirstRechargeListModel.Data.Datas data :gModel.data) {
			Map<String, Object> map=New.map();
			map.put("id", data.id);
			map.put("client_id", data.client_id);
			map.put("tv_title", data.title);
			map.put("iv", data.titlepic);
			map.put("tv_new_rmb", data.price);
			map.put("tv_old_rmb", data.cost);
			map.put("expires_at", data.expires_at);
			map.put("renum", data.renum);
			map.put("totalnum", data.totalnum);
			map.put("bf_level_id", data.bf_level_id);
			map.put("btn_get", data.is_click);
			groupData.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	public class MyAdapter extends BaseAdapter{
		/**
		 * One holder field is shared across calls; each getView call reassigns it before using it.
		 */
		ViewHolder holder=null;
		@Override
		public int getCount() {
			return groupData.size();
		}

		@Override
		public Map<String, Object> getItem(int pos) {
			return groupData.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {


			View view;
			// A recycled row reuses the holder stored in its tag, and only a new row inflates the
			// layout and looks up its views.
			if (convertView!=null) {
				view=convertView;
				holder = (ViewHolder) view.getTag();
			}else {
				view=View.inflate(getActivity(), R.layout.fmt_firstcharge_list_a_item, null);
				holder=new ViewHolder();

				holder.iv=(ImageView) view.findViewById(R.id.iv);
				holder.tv_title=(TextView) view.findViewById(R.id.tv_title);
				holder.tv_new_rmb=(TextView) view.findViewById(R.id.tv_new_rmb);

				holder.tv_old_rmb=(TextView) view.findViewById(R.id.tv_old_rmb);
				holder.tv_remain=(TextView) view.findViewById(R.id.tv_remain);
				holder.btn_get=(Button) view.findViewById(R.id.btn_get);
				holder.ll_detail=(LinearLayout) view.findViewById(R.id.ll_detail);
				holder.ll_count=(LinearLayout) view.findViewById(R.id.ll_count);
				holder.ll_fc_bg=(LinearLayout) view.findViewById(R.id.ll_fc_bg);
				holder.tv_expect=(TextView) view.findViewById(R.id.tv_expect);
				holder.tv_needvip=(TextView) view.findViewById(R.id.tv_needvip);
				view.setTag(holder);
			}

			// These casts unbox Integer values, so a null renum, cost or bf_level_id would throw
			// NullPointerException.
			int old_rmb=(Integer) this.getItem(pos).get("tv_old_rmb");
			int bf_level_id=(Integer) this.getItem(pos).get("bf_level_id");
			int renum=(Integer) this.getItem(pos).get("renum");
			String expires_at1 = String.valueOf(this.getItem(pos).get("expires_at"));
			String tv_old_rmb = String.valueOf(this.getItem(pos).get("tv_old_rmb"));
			String s = String.valueOf(this.getItem(pos).get("btn_get"));
			String id = String.valueOf(this.getItem(pos).get("id"));
			String get_iv = String.valueOf(this.getItem(pos).get("iv"));
			String get_title = String.valueOf(this.getItem(pos).get("tv_title"));

			holder.ll_count.setVisibility(View.VISIBLE);

			ViewHelper.setViewValue(holder.iv, get_iv, getActivity());
			ViewHelper.setViewValue(holder.tv_title, get_title);
			ViewHelper.setViewValue(holder.tv_new_rmb, tv_old_rmb);
			holder.tv_remain.setText(String.valueOf(renum));
			// A level id of 0 hides the VIP label. A level of 3, for example, shows "Vip3及以上专享".
			if (bf_level_id==0) {
				holder.tv_needvip.setVisibility(View.GONE);
			}else {
				holder.tv_needvip.setVisibility(View.VISIBLE);
				holder.tv_needvip.setText("Vip"+bf_level_id+"及以上专享");
			}
			// Picks the background from cost: a cost of 6 or less gets red, and 7 or more gets
			// purple.
			if (old_rmb<=6) {
				holder.ll_fc_bg.setBackgroundResource(R.drawable.fc_bg_red);
			}else {
				holder.ll_fc_bg.setBackgroundResource(R.drawable.fc_bg_purple);
			}
			// String.valueOf turns a missing expiry into the text "null", which is shown as
			// permanently valid.
			if (expires_at1.equalsIgnoreCase("null")) {
				ViewHelper.setViewValue(holder.tv_old_rmb,"有效期:永久有效");
			}else {
				ViewHelper.setViewValue(holder.tv_old_rmb,"有效期至："+expires_at1.trim().toString());
			}
			// A btn_get value of "1" marks an offer that can still be claimed. With no stock left
			// (renum 0) the button reads "领完" and is disabled. Any other value shows "已领", also
			// disabled.
			if (s.equals("1")) {
				if (renum==0) {
					holder.tv_remain.setText("0");
					holder.btn_get.setText("领完");
					holder.btn_get.setEnabled(false);
					holder.btn_get.setTextColor(Color.WHITE);
				}else {
					holder.btn_get.setText("领取");
					holder.btn_get.setEnabled(true);
					holder.btn_get.setTextColor(getResources().getColor(R.color.item04_yellow));
					// The handler reads only keys "1" to "3" of this map, in message 120; keys "4"
					// and "yzType" go to MyYz alone.
					Map<String, Object> map=New.map();
					map.put("1", id);
					map.put("2", get_iv);
					map.put("3", get_title);
					map.put("4", pos);
					map.put("yzType", 0);
					new MyYz(getActivity(), holder.btn_get, handler ,map);
				}
			}else{
				holder.btn_get.setText("已领");
				holder.btn_get.setTextColor(Color.WHITE);
				holder.btn_get.setEnabled(false);
			}
			return view;
		}
	}


	static class ViewHolder{

		ImageView iv;
		TextView tv_title;
		TextView tv_new_rmb;
		TextView tv_old_rmb;
		TextView tv_remain;
		Button btn_get;
		TextView tv_send;
		TextView tv_expect;
		TextView tv_needvip;
		LinearLayout ll_detail;
		LinearLayout ll_count;
		LinearLayout ll_fc_bg;
	}

	/**
	 * Needs both a login and a token, and otherwise sends the user to login. After confirmation,
	 * button 0 stores the picture and name and sends the claim with the account and offer id, and
	 * the reply arrives as message 20. Either button closes the dialog.
	 */
	public void obtain(final String id, final String pic, final String name) {

		if (com.misavio.bfsy.utils.T.isLogin(getActivity())&&com.misavio.bfsy.utils.T.isToken(getActivity())){
			final DialogHelper.ThreeButtonDialog d=new DialogHelper.ThreeButtonDialog(getActivity(), "百返提示", "确定", "取消");
			d.setMessage("确认领取该首冲？");
			d.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {

				@Override
				public void onClick(View v, int position) {
					if (position==0) {
						String account=SharedPreferencesHelper.getString("username", "");
						HttpRequestBuilder params = new HttpRequestBuilder().url("http://api.example/v1/first_charge/obtain").addParams("account", account)
								.addParams("id", id);

						obtainPic=pic;
						obtainName=name;
						HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, 20);
					}
					d.dismiss();
				}
			});
			d.show();

		}else{
			com.misavio.bfsy.utils.T.toLogout();
			com.misavio.bfsy.utils.T.toast(getActivity(), "请登录!");
			com.misavio.bfsy.utils.T.toLogin(getActivity());
		}
	}



}
