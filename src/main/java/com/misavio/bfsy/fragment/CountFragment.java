/*
 * Shows a paged list of recharge records for the stored username, fetched over HTTP and drawn by
 * the inner adapter. refreshList sends each request, and the reply comes back to the shared
 * handler under the message code it was given. Code 0 replaces the rows (refresh), 11 appends them
 * (load more), 404 logs the parsed error JSON, and 50 closes the loading footer. The load listener
 * and the handler share page and maxpage, and maxpage is set only by handMsg from a reply's
 * pagination. An empty list or a missing username shows null_layout, and tapping it reloads page
 * 1.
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
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.view.PullToRefreshLayout;
import com.misavio.bfsy.view.PullableListView;

import java.util.List;
import java.util.Map;

public class CountFragment extends BaseFragment {
	private MyAdapter adapter;
	private LinearLayout null_layout;
	private PullToRefreshLayout pullToRefreshLayout;
	private PullableListView pullableListView;
	private List<Map<String, Object>> groupData = null;
	/**
	 * Current page; each refresh resets it to 1 and the load listener increments it.
	 */
	public int page = 0;
	/**
	 * Stays 0 until the first reply is parsed, and while it is 0 every load-more attempt sends a
	 * request.
	 */
	private int maxpage = 0;
	/**
	 * Sent to the server as the "items" parameter, the page size.
	 */
	private int pageItems = 20;
	private String account = "";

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
		this.groupData = New.list();
		this.null_layout = (LinearLayout) findViewById(R.id.null_layout);
		this.null_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page = 1;
				refreshList(String.valueOf(page), 0);
			}
		});
		this.pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pl);
		this.pullableListView = (PullableListView) findViewById(R.id.plv);
		pullToRefreshLayout.setOnRefreshListener(new MyPlvListener());
		pullableListView.setOnLoadListener(new MyOnLoadListener());
		this.adapter = new MyAdapter();
		this.pullableListView.setAdapter(adapter);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			 // Becoming visible reloads page 1 with code 0, so the rows are replaced each time the
			 // fragment is shown.
			 page = 1;
			 refreshList(String.valueOf(page), 0);
		}
	}

	private void showFmtView() {
		// Hides the empty view only when groupData holds at least one row; a null or empty list
		// shows it.
		if (groupData!=null&&!groupData.isEmpty() && groupData.size() >= 1) {
			null_layout.setVisibility(View.GONE);
		} else {
			null_layout.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				handMsg(msg, false);
				// With a single page there is nothing more to load, so the footer is closed at
				// once through message 50.
				if (maxpage == 1) {
					handler.sendEmptyMessage(50);
				}
				showFmtView();
				break;
			case 11:
				handMsg(msg, true);
				break;
			case 404:
				showFmtView();
				String errorJson = (String) msg.obj;
				ErrorModel eModel = New
						.parseInfo(errorJson, ErrorModel.class);
				L.e("错误代码:" + eModel.error);
				L.e("错误描述:" + eModel.error_description);
				break;
			case 50:// 关闭刷新视图
				pullableListView.finishLoading();
				pullableListView.removefoot();
				break;
			}
		}
	};
	
	public void handMsg(Message msg, boolean isloadmore) {
		String json = (String) msg.obj;
		MyFirstRechargeModel parsed = New.parseInfo(json,MyFirstRechargeModel.class);
		MyFirstRechargeModel.MyFirstRechargeData gModel = parsed.data;
		// Integer division plus one; for example, count 45 and items 20 give 45/20 = 2, then
		// maxpage 3.
		maxpage = gModel.pagination.count / gModel.pagination.items + 1;
		// A refresh clears the old rows before adding the new page, while load more keeps them and
		// appends.
		if (!isloadmore) {
			pullToRefreshLayout.refreshFinish(0);
			groupData.clear();
		} else {
			pullableListView.finishLoading();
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

	public void refreshList(String page, int msgwhat) {
		account = SharedPreferencesHelper.getString("username", "");
		// Without a stored username no request is made and only the empty-view state is updated.
		if (!account.equals("")) {
			HttpRequestBuilder params = new HttpRequestBuilder()
					.url("https://api.example/v1/orders/latest")
					.addParams("access_token", T.getToken(getActivity(), ""))
					.addParams("account", account).addParams("type", "all")
					.addParams("source", "baifan")
					.addParams("items", "" + pageItems)
					.addParams("page", page);
			// The reply reaches handler with msgwhat as its message code, which picks replace or
			// append.
			HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, msgwhat);
		} else {
			showFmtView();
		}
	}

	private class MyPlvListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			page = 1;
			refreshList(String.valueOf(page), 0);
		}
	}

	public class MyOnLoadListener implements PullableListView.OnLoadListener {
		@Override
		public void onLoad(PullableListView pullableListView) {
			page++;
			// For example, with maxpage 3 and page 3, page becomes 4 = maxpage + 1, so no request
			// is sent, the footer closes and page goes back to 3.
			if (page == maxpage + 1 && !(maxpage == 0)) {
				handler.sendEmptyMessage(50);
				page--;
			} else {
				refreshList(String.valueOf(page), 11);
			}
		}
	}

	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return CountFragment.this.groupData.size();
		}

		@Override
		public Object getItem(int pos) {
			return CountFragment.this.groupData.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// Reuses the recycled row and the holder stored in its tag instead of inflating and
			// looking up views again.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getActivity(),
						R.layout.item_mlv_charge, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
				holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
				holder.tv_coin = (TextView) view.findViewById(R.id.tv_coin);
				view.setTag(holder);
			}
			holder.tv_title.setText(String.valueOf(groupData.get(pos).get("client")));
			// The type column shows the paid amount times ten, and the casts expect the map values
			// to be Integer.
			holder.tv_type.setText(String.valueOf((Integer)groupData.get(pos).get("amount")*10) );
			// shows the coins beyond ten times the paid amount
			holder.tv_coin.setText("+"+String.valueOf((Integer)groupData.get(pos).get("coin")-(Integer)groupData.get(pos).get("amount")*10));
			return view;
		}
	}
	
	/**
	 * Caches a row's looked-up TextViews and is stored as the row's tag for reuse.
	 */
	static class ViewHolder {
		TextView tv_title;// 标题
		TextView tv_type;
		TextView tv_coin;
	}
}
