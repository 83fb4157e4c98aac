/*
 * Shows a paged list of first-recharge records for the stored username: pulling down reloads page
 * 1, and scrolling to the bottom loads the next page. refreshList sends a GET with the page and a
 * message code to HttpUtil along with handler. handler then rebuilds or extends groupData from the
 * reply, ends the refresh or load animation, and toggles the empty-state layout. page and maxpage
 * are shared by the listeners and handler: each reply recomputes maxpage, and loading stops once
 * page would pass it.
 */
package com.misavio.bfsy.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.http.HttpRequestBuilder;
import com.misavio.bfsy.http.HttpUtil;
import com.misavio.bfsy.model.ErrorModel;
import com.misavio.bfsy.model.MyFirstRechargeModel;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SharedPreferencesHelper;
import com.misavio.bfsy.view.PullToRefreshLayout;
import com.misavio.bfsy.view.PullableListView;

import java.util.List;
import java.util.Map;

/**
 * 我的首充
 */
@SuppressWarnings("deprecation")
public class ChargeFragment extends BaseFragment {
	private PullToRefreshLayout pl;
	private PullableListView plv;
	private MyAdapter adapter;
	private LinearLayout null_layout;
	private List<Map<String, Object>> groupData = null;

	/**
	 * The last requested page; it is set to 1 on refresh and rolled back in onLoad when the next
	 * page does not exist.
	 */
	public int page = 0;
	private int maxpage = 0;
	private int pageItems = 20;
	private String account;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_charge);

		initData();
		initView();
	}

	private void initData() {

	}

	private void initView() {
		groupData = New.list();
		
		null_layout = (LinearLayout) findViewById(R.id.null_layout);
		null_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page = 1;
				refreshList(String.valueOf(page), 0);
			}
		});
		pl = (PullToRefreshLayout) findViewById(R.id.pl);
		plv = (PullableListView) findViewById(R.id.plv);


		pl.setOnRefreshListener(new MyPlvListener());// 下拉刷新
		plv.setOnLoadListener(new MyOnLoadListener());// 上啦加载
		

		adapter = new MyAdapter();
		plv.setAdapter(adapter);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the fragment becomes visible, the list restarts from page 1.
		if (isVisibleToUser) {
			page = 1;
			refreshList(String.valueOf(page), 0);
		}
	}

	private void showFmtView() {
		if ((groupData == null || groupData.isEmpty())) {
			null_layout.setVisibility(View.VISIBLE);
			null_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshList("1", 0);
				}
			});
		} else {
			null_layout.setVisibility(View.GONE);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// what 0 replaces the list; when maxpage comes out as 1 (count below items), message
			// 50 removes the load-more footer.
			case 0:
				handMsg(msg, false);
				if (maxpage == 1)
					handler.sendEmptyMessage(50);
				showFmtView();
				break;
			// what 10 updates the empty view from the current data before replacing the list.
			case 10:
				showFmtView();
				handMsg(msg, false);
				break;
			// what 11 appends a further page.
			case 11:
				handMsg(msg, true);
				break;
			case 50:
				plv.removefoot();
				break;
			// Any error stops both the refresh and the load animation; msg.obj is handed to
			// New.parseInfo as an ErrorModel, and its two fields go to L.e.
			case 404:
				showFmtView();
				pl.refreshFinish(1);
				plv.finishLoading();
				String json_e = (String) msg.obj;
				ErrorModel eModel = New.parseInfo(json_e, ErrorModel.class);
				L.e("错误代码:" + eModel.error);
				L.e("错误描述:" + eModel.error_description);
				break;
			}
		}
	};

	public void handMsg(Message msg, boolean isAddData) {
		String json = (String) msg.obj;
		MyFirstRechargeModel gModel0 = New.parseInfo(json, MyFirstRechargeModel.class);
		MyFirstRechargeModel.MyFirstRechargeData gModel = gModel0.data;
		// Integer division, then plus one: for example, 45 records at 20 per page give 2 + 1 = 3.
		maxpage = (gModel.pagination.count / gModel.pagination.items) + 1;
		// A refresh clears old rows and ends the pull animation with 0, while an append only ends
		// the footer loading.
		if (!isAddData) {
			groupData.clear();
			pl.refreshFinish(0);
		} else {
			plv.finishLoading();
		}
		for (MyFirstRechargeModel.MyFirstRechargeData.MyFirstRechargeDatas data : gModel.data) {
			Map<String, Object> map = New.map();
			map.put("client", data.client);
			map.put("coin", data.coin);
			map.put("amount", data.amount);
			groupData.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	private void refreshList(String page, int msgwhat) {

		account = SharedPreferencesHelper.getString("username", "");
		// Without a stored username, no request is sent and only the empty-state check runs.
		if (!account.equals("")) {
			HttpRequestBuilder params = new HttpRequestBuilder()
					.url("https://api.example/v1/orders/latest")
					.addParams("access_token", com.misavio.bfsy.utils.T.getToken(getActivity(), ""))
					.addParams("account",account)
					.addParams("type","pay")
					.addParams("source", "baifan")
					.addParams("items", pageItems + "")// 每次请求的条数
					.addParams("page", page);
			// msgwhat is passed along with handler; handler treats 0 as a replacing load and 11 as
			// an appended page.
			HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, msgwhat);
		}else {
			showFmtView();
		}
	}

	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return groupData.size();
		}

		@Override
		public Object getItem(int pos) {
			return groupData.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view;
			final ViewHolder holder;
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getActivity(), R.layout.item_mlv_charge, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
				holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
				holder.tv_coin = (TextView) view.findViewById(R.id.tv_coin);

				view.setTag(holder);
			}

			holder.tv_title.setText(String.valueOf(groupData.get(pos).get("client")));
			// tv_type shows amount times ten, and tv_coin shows coin minus that value with a plus
			// sign; amount 6 and coin 80 give 60 and +20. Both values must be stored as Integer
			// for the casts.
			holder.tv_type.setText(String.valueOf((int)groupData.get(pos).get("amount") * 10));
			holder.tv_coin.setText("+"+String.valueOf((int)groupData.get(pos).get("coin") - (int)groupData.get(pos).get("amount") * 10));

			return view;
		}
	}

	public class MyOnLoadListener implements PullableListView.OnLoadListener {
		@Override
		public void onLoad(PullableListView pullableListView) {
			page = page + 1;
			// With maxpage 3 and page already 3, page becomes 4, which equals maxpage + 1, so the
			// footer is removed and page goes back to 3. A maxpage of 0 means no reply has arrived
			// yet, so loading goes ahead.
			if (page == maxpage + 1 && maxpage != 0) {
				handler.sendEmptyMessage(50);
				page = page - 1;
				return;
			} else {
				refreshList(String.valueOf(page), 11);
			}
		}
	}

	private class MyPlvListener implements PullToRefreshLayout.OnRefreshListener {
		//刷新动作
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			page = 1;
			refreshList(String.valueOf(page), 0);
		}
	}

	static class ViewHolder {
		TextView tv_coin,tv_title,tv_type;
	}

}
