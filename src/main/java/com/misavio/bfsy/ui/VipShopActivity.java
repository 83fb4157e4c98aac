/*
 * Shows the VIP centre: the user's profile card (name, avatar, experience bar, level badge) and a
 * grid of VIP goods, both loaded over HTTP each time the screen resumes. Requests go through
 * HttpUtil with this activity's handler and a message code, and the handler routes each reply by
 * that code: 1 fills the profile, 0 replaces the goods list, 11 appends to it and 2 requests the
 * profile again. The goods rows live in groupData, which the grid's adapter reads, so each change
 * to the list is followed by notifyDataSetChanged. Clicks on the banners, the button, the avatar
 * and the grid items open other screens or start an avatar upload.
 */
package com.misavio.bfsy.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.QuickAdapter;
import com.misavio.bfsy.http.HttpRequestBuilder;
import com.misavio.bfsy.http.HttpUtil;
import com.misavio.bfsy.http.request.Uploadicon;
import com.misavio.bfsy.img.ViewUtils;
import com.misavio.bfsy.img.imageUtils;
import com.misavio.bfsy.model.VipGoodsModel;
import com.misavio.bfsy.model.VipcenterModel;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SharedPreferencesHelper;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;

import java.util.List;
import java.util.Map;

@SuppressLint("ClickableViewAccessibility")
public class VipShopActivity extends BaseActivity implements View.OnClickListener {
	private List<Map<String, Object>> groupData;
	private QuickAdapter adapter;
	private GridView pgv;
	private ImageView vip_level;
	private LinearLayout null_layout;
	private TextView null_text;
	/**
	 * Username from SharedPreferences, read again by both request methods; it is also the last
	 * fallback for the displayed name.
	 */
	private String account = "";
	/**
	 * Set in onCreate and used as the Context for intents, the adapter and the upload helper, so
	 * it is null before onCreate runs.
	 */
	public VipShopActivity instance;
	private Handler handler;
	private int page = 0;
	private int maxpage = 0;
	protected static final String ImageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_vipshop);
		setLeft(R.drawable.back);
		setTitle("VIP中心");
		setRight("购买记录");
		instance = this;
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both requests run on every resume, so coming back from a detail or record screen reloads
		// the profile and page 1 of the goods.
		page = 1;
		requestMsg();
		refreshList(page, 0);
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		startActivity(new Intent(instance, ShopRecordActivity.class));
	}

	private void initView() {
		groupData = New.list();
		initNull();
		pgv = (GridView) findViewById(R.id.pgv);
		vip_level = (ImageView) findViewById(R.id.vip_level);
		ImageView iv_vipspecial01=(ImageView) findViewById(R.id.iv_vipspecial01);
		ImageView iv_vipspecial02=(ImageView) findViewById(R.id.iv_vipspecial02);
		ImageView iv_vipspecial03=(ImageView) findViewById(R.id.iv_vipspecial03);
		ImageView iv_vipspecial04=(ImageView) findViewById(R.id.iv_vipspecial04);
		Button btn_tobevip=(Button) findViewById(R.id.btn_tobevip);
		ViewUtils.setOnTouch(iv_vipspecial01);
		ViewUtils.setOnTouch(iv_vipspecial02);
		ViewUtils.setOnTouch(iv_vipspecial03);
		ViewUtils.setOnTouch(iv_vipspecial04);
		iv_vipspecial01.setOnClickListener(this);
		iv_vipspecial04.setOnClickListener(this);
		iv_vipspecial03.setOnClickListener(this);
		btn_tobevip.setOnClickListener(this);
		pgv.setOnItemClickListener(new pgvItemClick());
		// Keys in the from-array must match those put into each row map in handMsg; the row's "id"
		// is not bound to a view and is only read on item click.
		adapter = new QuickAdapter(instance, groupData, R.layout.item_pgv_vipshop, new String[] { "iv", "tv_num", "tv_name", "tv_needvip", "tv_cost" }, new int[] { R.id.iv, R.id.tv_num, R.id.tv_name, R.id.tv_needvip, R.id.tv_cost });
		pgv.setAdapter(adapter);
		// Created here in onCreate, before onResume issues any request that passes it to HttpUtil.
		handler = createHandler();
	}

	private void initNull() {
		null_layout = (LinearLayout) findViewById(R.id.null_layout);
		null_text = (TextView) findViewById(R.id.null_text);
		null_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying from the empty view reloads page 1 with code 0, which replaces the
				// list; the tap is ignored when T.isFastClick returns true.
				if (!T.isFastClick()) {
					page = 1;
					refreshList(page, 0);
				}
			}
		});
	}

	private Handler createHandler() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0:
						handMsg(msg, false);
						break;
					case 2:
						requestMsg();
						break;
					case 11:
						handMsg(msg, true);
						break;
					case 1:
						String json = (String) msg.obj;
						VipcenterModel gModel = New.parseInfo(json, VipcenterModel.class);
						// The display name falls back from nickname to phone to the stored account
						// name.
						if(gModel.data.nickname!=null){
							ViewHelper.setViewValue(findViewById(R.id.vip_name), gModel.data.nickname);
						}else if(gModel.data.phone!=null){
							ViewHelper.setViewValue(findViewById(R.id.vip_name), gModel.data.phone);
						}else{
							ViewHelper.setViewValue(findViewById(R.id.vip_name), account);
						}
						int experience = gModel.data.experience;
						int next_level_experience = gModel.data.next_level_experience;
						int bf_level_id = gModel.data.bf_level_id;
						String avatar = gModel.data.avatar;
						L.e("avatar======="+avatar);
						ViewHelper.NoCacheloadImg((ImageView)instance.findViewById(R.id.vip_avatar), avatar);
						
						ProgressBar pb = (ProgressBar) findViewById(R.id.pb_experience);
						// Percentage toward the next level in integer arithmetic: experience 30 of
						// 120 gives 30 * 100 / 120 = 25; a zero target leaves the bar as it was
						// instead of dividing by zero.
						if (next_level_experience != 0) {
							pb.setProgress(Integer.valueOf(experience * 100 / next_level_experience));
						}
						ViewHelper.setViewValue(findViewById(R.id.tv_experience), experience + "/" + next_level_experience);
						// The level indexes imageUtils.vipimg, so a level outside the array keeps
						// the current badge.
						if (bf_level_id >= 0 && bf_level_id < imageUtils.vipimg.length) {
							ViewHelper.setViewValue(vip_level,Integer.valueOf(imageUtils.vipimg[bf_level_id]));
						}
						// The avatar only becomes clickable after the profile has loaded, so the
						// upload branch in onClick cannot run before that.
						instance.findViewById(R.id.vip_avatar).setOnClickListener(instance);
						break;
				}
			}
		};
		return handler;
	}

	public void handMsg(Message msg, boolean isLoadMore) {
		String json = (String) msg.obj;
		VipGoodsModel gModels = New.parseInfo(json, VipGoodsModel.class);
		VipGoodsModel.Data gModel = gModels.data;
		// Page count is count / items + 1 with integer division, e.g. 20 goods at 15 per page
		// gives 1 + 1 = 2.
		maxpage = gModel.pagination.count / gModel.pagination.items + 1;
		// Code 0 replaces the rows and code 11 appends, so loading further pages keeps the earlier
		// rows.
		if (!isLoadMore) {
			groupData.clear();
		}
		List<VipGoodsModel.Data.Datas> data = gModel.data;
		for (int i = 0; i < data.size(); i++) {
			Map<String, Object> map = New.map();
			map.put("id", String.valueOf(data.get(i).id));
			map.put("iv", String.valueOf(data.get(i).titlepic));
			map.put("tv_num", "剩余：" + data.get(i).renum);
			map.put("tv_name", String.valueOf(data.get(i).name));
			map.put("tv_needvip", "Vip" + data.get(i).bf_level_id + "以上");
			map.put("tv_cost", data.get(i).costCoin);
			groupData.add(map);
		}
		adapter.notifyDataSetChanged();
		// Runs after the data change so the placeholder matches the new row count.
		showFmtView();
	}

	private void showFmtView() {
		if (groupData == null || groupData.isEmpty()) {
			null_layout.setVisibility(View.VISIBLE);
			null_text.setText("敬请期待!");
		} else {
			null_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * The page parameter shadows the field; msgwhat is the code the reply is posted with, which
	 * the handler treats as replace for 0 and append for 11.
	 */
	public void refreshList(int page, int msgwhat) {
		account = SharedPreferencesHelper.getString("username", "");
		// 请求服务器
		HttpRequestBuilder params = new HttpRequestBuilder().url("https://api.shop.example/v1/goods");
		params.addParams("page", String.valueOf(page));
		// Page size is fixed at 15; handMsg takes the real page size from the server's pagination
		// fields.
		params.addParams("items", "15");
		// Anonymous requests omit the account parameter entirely.
		if (!account.equalsIgnoreCase("")) params.addParams("account", account);
		HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, msgwhat);
	}

	public void requestMsg() {
		account = SharedPreferencesHelper.getString("username", "");
		// 请求服务器
		HttpRequestBuilder	params = new HttpRequestBuilder().url("https://api.shop.example/v1/vip");
		if (!account.equals("")) params.addParams("account", account);
		// The reply arrives as code 1 and fills the profile card.
		HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, 1);
	}

	public class pgvItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
			if (!T.isFastClick()) {
				Intent i = new Intent();
				// position indexes groupData directly, which lines up with the grid because the
				// adapter is built on the same list.
				i.putExtra("id", String.valueOf(groupData.get(position).get("id")));
				i.setClass(instance, ShopDetailActivity.class);
				startActivity(i);
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_vipspecial01:
				T.setOnc("1", VipShopActivity.this, GiftActivity.class);
				break;
			case R.id.iv_vipspecial03:
				T.setOnc("0", instance, MyFirstRechargeActivity.class);
				break;
			case R.id.iv_vipspecial04:
				T.setOnc("1", instance, MyFirstRechargeActivity.class);
				break;
			case R.id.btn_tobevip:
				T.setOnc(null, instance, VipRuleActivity.class);
				break;
			case R.id.vip_avatar:
				// Uploadicon receives the activity's handler, so any message it posts is routed
				// through the switch in createHandler.
				Uploadicon uploadicon=new Uploadicon(instance, handler);
				uploadicon.Upload();
				break;
		}
	}
}
