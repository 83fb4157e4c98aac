/*
 * Shows a paged list of coupon claim records fetched from a server, with pull-down refresh and
 * pull-up loading. refreshList sends each request tagged with a message code, and the handler from
 * createHandler routes code 0 to a full reload and code 11 to an append, both through handMsg.
 * handMsg parses the JSON into map rows in groupData, recomputes maxpage and refreshes the
 * adapter. The refresh and load listeners share the page field and compare it with maxpage to
 * decide whether another page exists. Tapping a row opens a game detail screen for that row's
 * client_id.
 */
package com.misavio.bfsy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.callback.mClickCallback;
import com.misavio.bfsy.http.HttpRequestBuilder;
import com.misavio.bfsy.http.HttpUtil;
import com.misavio.bfsy.callback.mClickListener;
import com.misavio.bfsy.model.CouponRecordModel;
import com.misavio.bfsy.ui.ChargeRecordActivity2;
import com.misavio.bfsy.ui.NewGameDetailActivity;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SharedPreferencesHelper;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.BadgeView;
import com.misavio.bfsy.view.PullToRefreshLayout;
import com.misavio.bfsy.view.PullableListView;

import java.util.List;
import java.util.Map;

public class ChargeRecordFragment1 extends BaseFragment {

	/**
	 * Rows drawn by the adapter, one map per record keyed by client_id, user_id, client, titlepic,
	 * costRmb, coin and created_at; cleared on a full reload and appended to on load-more.
	 */
	private List<Map<String, Object>> groupData = null;
	
	public MyAdapter adapter;
	/**
	 * Last requested page, 1-based once any request is made; 0 means nothing has been requested
	 * yet.
	 */
	private int page = 0;
	/**
	 * Page count from the latest parsed response; stays 0 until one arrives.
	 */
	private int maxpage = 0;
	
	private Handler handler;

	private LinearLayout null_layout, ll_right;
	private TextView null_text;

	private PullToRefreshLayout pl;
	private PullableListView plv;
	private BadgeView badge;

	private String token;
	
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chargecard);
		findViewById(R.id.v_actionbar).setVisibility(View.GONE);
		initView();

		// An "item" extra of "1" on the host activity switches its pager to tab 1; the cast means
		// this path requires the host to be ChargeRecordActivity2.
		String item = getActivity().getIntent().getStringExtra("item");
		if (item != null && item.equalsIgnoreCase("1")) {
			ChargeRecordActivity2 charcardAct = (ChargeRecordActivity2) getActivity();
			charcardAct.setCurrentItem(1);
		}

		// refreshList passes this handler with each request, so responses reach the switch in
		// createHandler.
		handler = createHandler();
		
	}

	private void initView() {
		groupData = New.list();
		
		null_layout = (LinearLayout) findViewById(R.id.null_layout);
		null_text = (TextView) findViewById(R.id.null_text);
		// Tapping the empty placeholder restarts from page 1 as a full reload (code 0).
		null_layout.setOnClickListener(new mClickListener(null, new mClickCallback() {
			@Override
			public void mOnClick(View v, Object obj) {
				page = 1;
				refreshList(page, 0);
			}
		}));
		pl = (PullToRefreshLayout) findViewById(R.id.pl);
		plv = (PullableListView) findViewById(R.id.plv);
        
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		badge = new BadgeView(getActivity(), ll_right);
		badge.hide();
		pl.setOnRefreshListener(new MyPlvListener());
		plv.setOnLoadListener(new MyOnLoadListener());
		adapter = new MyAdapter();
		plv.setAdapter(adapter);
		
		plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				Intent i = new Intent();
				i.setClass(getActivity(), NewGameDetailActivity.class);
				i.putExtra("item", "1");
				// Looks up the row by pos in groupData, the same list the adapter draws, and
				// passes its client_id as a string.
				i.putExtra("client_id", String.valueOf(groupData.get(pos).get("client_id")));
				startActivity(i);
	
			}
		});
		
	}

	private void showFmtView() {
		// The placeholder text appears whenever there are no rows, whether after an empty response
		// or when no token is stored.
		if (groupData == null || groupData.isEmpty() || groupData.size() < 1) {
			null_layout.setVisibility(View.VISIBLE);
			null_text.setText("暂无优惠劵领取记录!");
		} else {
			null_layout.setVisibility(View.GONE);
		}
	}

	
	public Handler createHandler() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes: 0 is a full reload, 11 appends a page, 12 only logs, 50 removes the load
				// footer; any other code is ignored.
				switch (msg.what) {
				case 0:
					handMsg(msg, false);
					// With a single page there is nothing more to load, so the footer is removed
					// right after the reload.
					if (maxpage == 1) {
						plv.removefoot();
					}
					break;
				case 11:
					handMsg(msg, true);
					break;
				case 12:
					L.e("downcount+1");
					break;
				case 50:
					plv.removefoot();
					break;
				default:
					break;
				}
			}
		};
		return handler;
	}

	public void handMsg(Message msg, boolean isloadMore) {
		String json = (String) msg.obj;
		L.i(json);

		// msg.obj must be the raw JSON string; the parsed model, its data and its pagination are
		// used without null checks.
		CouponRecordModel gModels = New.parseInfo(json, CouponRecordModel.class);
		CouponRecordModel.Data gModel = gModels.data;
		// Only a full reload clears existing rows and ends the pull-down animation; an append
		// keeps them.
		if (!isloadMore) {// 下拉
			groupData.clear();
			pl.refreshFinish(0);
		}
		// Ceiling division of total count by page size: count 25 with 10 items gives 3 pages,
		// count 20 gives 2. An items value of 0 would throw here.
		if (gModel.pagination.count % gModel.pagination.items == 0) {
			maxpage = gModel.pagination.count / gModel.pagination.items;
		} else {
			maxpage = gModel.pagination.count / gModel.pagination.items + 1;
		}
		
		for (CouponRecordModel.Data.Datas data : gModel.data) {
			Map<String, Object> map = New.map();
			map.put("client_id", data.client_id);
			map.put("user_id", data.user_id);
			map.put("client", data.name);
			map.put("titlepic", data.titlepic);
			map.put("costRmb", data.costRmb);
			map.put("coin", data.coin);
			map.put("created_at", data.created_at);
			groupData.add(map);
		}
		adapter.notifyDataSetChanged();
		L.i("刷新完");
		// Ends any pending load-more in both modes, then toggles the placeholder.
		plv.finishLoading();
		
		showFmtView();
	}



	
	public void refreshList(int page, final int msgwhat) {
	   
			// Token and account are read again on every call.
			token = SharedPreferencesHelper.getString("token", "");
			String account=SharedPreferencesHelper.getString("username", "");
			L.e("token=="+(token.equals("") ? "" : "***"));
			
			// Without a token no request is sent; the refresh finishes with state 1 and the
			// pending load is released so the list does not stay busy.
			if(!token.equals("")){
			HttpRequestBuilder params = new HttpRequestBuilder()
			
			.url("https://api.example/v1/discount_coupon/latest")
			.addParams("access_token", token)
			.addParams("account", account)
			.addParams("items", "10")
			.addParams("page", String.valueOf(page));
			
			// The response comes back to handler under msgwhat, so 0 replaces the rows and 11
			// appends to them.
			HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, msgwhat);
			}else{
				showFmtView();
				pl.refreshFinish(1);
				plv.finishLoading();
			}
		

	}
	
	public class MyAdapter extends BaseAdapter {
		/**
		 * One holder is kept across calls, and each getView reassigns it before use.
		 */
		ViewHolder holder = null;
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
			View view = null;
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getActivity(), R.layout.fmt_firstcharge_list_a_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) view.findViewById(R.id.iv);
				holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
				holder.tv_new_rmb = (TextView) view.findViewById(R.id.tv_new_rmb);
				holder.tv_old_rmb = (TextView) view.findViewById(R.id.tv_old_rmb);
				holder.tv_remain = (TextView) view.findViewById(R.id.tv_remain);
				holder.btn_get = (Button) view.findViewById(R.id.btn_get);
				holder.ll_detail = (LinearLayout) view.findViewById(R.id.ll_detail);
				holder.ll_count = (LinearLayout) view.findViewById(R.id.ll_count);
				holder.ll_fc_bg = (LinearLayout) view.findViewById(R.id.ll_fc_bg);
				holder.tv_whatmoney = (TextView) view.findViewById(R.id.tv_whatmoney);
				holder.tv_expect = (TextView) view.findViewById(R.id.tv_expect);
				holder.tv_needvip = (TextView) view.findViewById(R.id.tv_needvip);
				holder.tv_le = (TextView) view.findViewById(R.id.tv_le);
				view.setTag(holder);
			}

			String client_id = String.valueOf(groupData.get(pos).get("client_id"));

			// coin and costRmb must be stored as Integer; a missing value fails here on unboxing.
			int new_rmb = (Integer) groupData.get(pos).get("coin");
			int old_rmb = (Integer) groupData.get(pos).get("costRmb");
			String iv_path = String.valueOf(groupData.get(pos).get("titlepic"));
			String title = String.valueOf(groupData.get(pos).get("client"));



			// These visibility settings are applied on every bind, so recycled views all end up
			// with the same layout.
			holder.ll_count.setVisibility(View.GONE);
			holder.btn_get.setVisibility(View.GONE);
			holder.tv_le.setVisibility(View.GONE);
			holder.tv_expect.setVisibility(View.VISIBLE);
			holder.tv_expect.setText("点击查看");

			ViewHelper.setViewValue(holder.iv, iv_path);
			ViewHelper.setViewValue(holder.tv_new_rmb,String.valueOf(new_rmb));
			holder.tv_whatmoney.setText("熊猫币");
			ViewHelper.setViewValue(holder.tv_title,"《" + title + "》");
			 ViewHelper.setViewValue(holder.tv_old_rmb, "仅售" + old_rmb + "元");
			// A coin value below 10000 gets the red background and anything else gets purple: 9999
			// is red, 10000 is purple.
			if (new_rmb < 10000) {
				holder.ll_fc_bg.setBackgroundResource(R.drawable.fc_bg_red);
			}else{
				holder.ll_fc_bg.setBackgroundResource(R.drawable.fc_bg_purple);
			}
			
			return view;
		}
	}
	static class ViewHolder {
		ImageView iv;
		TextView tv_title, tv_new_rmb, tv_old_rmb, tv_remain,tv_expect,
				 tv_needvip, tv_le, tv_whatmoney;
		Button btn_get;
		TextView tv_send;
		LinearLayout ll_count, ll_detail, ll_fc_bg;
	}




	public class MyOnLoadListener implements PullableListView.OnLoadListener {
		@Override
		public void onLoad(PullableListView pullableListView) {
			// With no rows there is nothing to continue, so a load-more becomes a full reload of
			// page 1.
			if (groupData.isEmpty()) {
				page = 1;
				refreshList(page, 0);
				return;
			}
			page++;
			// maxpage 0 with page now 1 means no response has set a page count yet, so the first
			// page is fetched as a full reload.
			if (maxpage == 0 && page == 1) {
				refreshList(page, 0);
				return;
			}
			// Past the last page, for example maxpage 3 with page just bumped from 3 to 4: code 50
			// removes the footer and page steps back to 3, so the next pull repeats this check.
			if (page >= maxpage + 1) {
				handler.sendEmptyMessage(50);
				page--;
				return;
			}
			refreshList(page, 11);

		}
	}

	private class MyPlvListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Pull-down always restarts at page 1 with a full reload.
			page = 1;
			refreshList(page, 0);
		}
	}
	
}
