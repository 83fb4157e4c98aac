/*
 * Shows a paged list of first-charge items fetched from a remote endpoint inside a pull-to-refresh
 * list. refreshList sends a GET request, and the response comes back through the Handler tagged
 * with the request's what code. handMsg parses the JSON into row maps in groupData, and MyAdapter
 * reads those maps by key. Pull-down refresh, tapping the empty placeholder and load-more all go
 * through refreshList: code 0 replaces the list and code 11 appends to it. page and maxpage are
 * shared state: handMsg recomputes maxpage from each response's pagination block, and the load
 * listener compares page with it to decide whether to request another page or drop the footer.
 */
package com.misavio.bfsy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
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
import com.misavio.bfsy.model.FirstRechargeListModel;
import com.misavio.bfsy.ui.NewGameDetailActivity;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SharedPreferencesHelper;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.PullToRefreshLayout;
import com.misavio.bfsy.view.PullableListView;

import java.util.List;
import java.util.Map;

public class TomorrowFragment extends BaseFragment {

	private LinearLayout null_layout;
	private TextView null_text;
	private PullableListView pullableListView;
	private PullToRefreshLayout pullLayout;
	public MyAdapter adapter;

	/**
	 * Built in initView; it must exist before any refreshList call, because HttpUtil posts the
	 * response to it.
	 */
	private Handler handler;

	/**
	 * Row maps read directly by MyAdapter, so every change to this list must be followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> groupData = null;

	private String account = "";

	public String obtainPic = null;
	public String obtainName = null;
	/**
	 * Last page number requested, counted from 1 when sent; it stays 0 until the first request.
	 */
	public int page = 0;
	/**
	 * Total page count from the latest response; it stays 0 until a response has been parsed.
	 */
	private int maxpage = 0;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.fmt_fc_list);
		initView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Clears the hosting activity's tips text each time this page becomes visible to the user.
		if (isVisibleToUser) {
			// 恢复tips
			((TextView) (getActivity().findViewById(R.id.tv_tips)))
					.setText("");
		}
	}

	private void initView() {
		handler = createHandler();
		groupData = New.list();
		null_layout = (LinearLayout) findViewById(R.id.null_layout);
		null_text = (TextView) findViewById(R.id.null_text);
		// Tapping the empty placeholder reloads page 1 as a full replace; T.isFastClick filters
		// out rapid repeat taps.
		null_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!T.isFastClick()) {
					page = 1;
					refreshList(String.valueOf(page), 0);
				}
			}
		});

		pullLayout = (PullToRefreshLayout) findViewById(R.id.pl);
		pullableListView = (PullableListView) findViewById(R.id.plv);
		pullLayout.setOnRefreshListener(new MyPlvListener());
		pullableListView.setOnLoadListener(new MyOnLoadListener());
		adapter = new MyAdapter();
		pullableListView.setAdapter(adapter);
	}

	/**
	 * Shows the placeholder with its "coming soon" text when there are no rows, and hides it
	 * otherwise.
	 */
	private void showFmtView() {
		if (null == groupData || groupData.isEmpty()) {
			null_layout.setVisibility(View.VISIBLE);
			null_text.setText("敬请期待!");
		} else {
			null_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Message codes: 0 is a response that replaces the list, 11 is a response to append, and 50
	 * means there are no more pages, so the load footer is removed.
	 */
	private Handler createHandler() {
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					handMsg(msg, false);
					break;
				case 11:
					handMsg(msg, true);
					break;
				case 50:
					pullableListView.removefoot();
					break;
				}
			}
		};
		return h;
	}

	public void handMsg(Message msg, boolean isLoadMore) {
		String json = (String) msg.obj;
		FirstRechargeListModel gModels = New.parseInfo(json,
				FirstRechargeListModel.class);
		FirstRechargeListModel.Data gModel = gModels.data;
		// Rounds the page count up: count 25 with items 10 gives 25 % 10 = 5, so 2 + 1 = 3 pages;
		// count 20 gives exactly 2.
		if (gModel.pagination.count % gModel.pagination.items == 0) {
			maxpage = gModel.pagination.count / gModel.pagination.items;
		} else {
			maxpage = gModel.pagination.count / gModel.pagination.items + 1;
		}
		// Only a full reload clears old rows and ends the pull-down animation; appended pages keep
		// the rows already loaded.
		if (!isLoadMore) {
			groupData.clear();
			pullLayout.refreshFinish(0);
		}
		Map<String, Object> map;
		// Flattens each server row into a map under the keys getView reads; note that "tv_old_rmb"
		// holds cost and "btn_get" holds is_click.
		for (FirstRechargeListModel.Data.Datas data : gModel.data) {
			map = New.map();
			map.put("id", data.id);
			map.put("client_id", data.client_id);
			map.put("tv_title", data.title);
			map.put("iv", data.titlepic);
			map.put("tv_new_rmb", data.price);
			map.put("tv_old_rmb", data.cost);
			map.put("expires_at", data.expires_at);
			map.put("created_at", data.created_at);
			map.put("bf_level_id", data.bf_level_id);
			map.put("renum", data.renum);
			map.put("totalnum", data.totalnum);
			map.put("btn_get", data.is_click);
			groupData.add(map);
		}
		adapter.notifyDataSetChanged();
		pullableListView.finishLoading();
		showFmtView();
		// With a single page there is nothing more to load, so the footer is removed right away.
		if (maxpage == 1) {
			pullableListView.removefoot();
		}
	}

	/**
	 * msgwhat is echoed back as msg.what, which tells the Handler whether to replace or append.
	 */
	public void refreshList(String page, int msgwhat) {
		// The stored username is re-read on every call, so a login change applies to the next
		// request; the account parameter is sent only when it is non-empty.
		account = (String) SharedPreferencesHelper.getString("username", "");
		HttpRequestBuilder params = new HttpRequestBuilder()
				.url("http://api.example/v1/first_charge/lists")
				.addParams("forecast", "12345")
				.addParams("items", "10")
				.addParams("page", page);
		if (!account.equals("")) {
			params.addParams("account", account);
		}

		HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, msgwhat);

	}

	public class MyAdapter extends BaseAdapter {

		/**
		 * Shared across getView calls and reassigned on each one, either from the recycled view's
		 * tag or as a new holder.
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
				view = View.inflate(getActivity(),
						R.layout.fmt_firstcharge_list_a_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) view.findViewById(R.id.iv);
				holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
				holder.tv_new_rmb = (TextView) view
						.findViewById(R.id.tv_new_rmb);
				holder.tv_old_rmb = (TextView) view
						.findViewById(R.id.tv_old_rmb);
				holder.tv_remain = (TextView) view.findViewById(R.id.tv_remain);
				holder.btn_get = (Button) view.findViewById(R.id.btn_get);
				holder.ll_detail = (LinearLayout) view
						.findViewById(R.id.ll_detail);
				holder.ll_count = (LinearLayout) view
						.findViewById(R.id.ll_count);
				holder.ll_fc_bg = (LinearLayout) view
						.findViewById(R.id.ll_fc_bg);
				holder.tv_expect = (TextView) view.findViewById(R.id.tv_expect);
				holder.tv_needvip = (TextView) view.findViewById(R.id.tv_needvip);
				holder.tv_le = (TextView) view.findViewById(R.id.tv_le);
				view.setTag(holder);
			}
			// Both values must be Integers in the row map or the casts throw; the cost is shown in
			// tv_new_rmb and picks the background, while created_at goes into tv_old_rmb with a
			// launch-date label.
			final int old_rmb = (Integer) getItem(pos).get("tv_old_rmb");
			int bf_level_id = (Integer) getItem(pos).get("bf_level_id");
			final String client_id = String
					.valueOf(getItem(pos).get("client_id"));
			final String created_at = String.valueOf(groupData.get(pos)
					.get("created_at"));
			final String title = String.valueOf(getItem(pos).get("tv_title"));

			final String iv = String.valueOf(getItem(pos).get("iv"));

			// Visibility is reset on every bind because recycled rows keep the previous row's
			// state; ll_count is hidden here and shown again further down.
			holder.ll_count.setVisibility(View.GONE);
			holder.btn_get.setVisibility(View.GONE);
			holder.tv_le.setVisibility(View.GONE);
			holder.tv_expect.setVisibility(View.VISIBLE);
			// A level of 0 hides the VIP label; level 3, for example, shows "Vip3及以上专享".
			if (bf_level_id == 0) {
				holder.tv_needvip.setVisibility(View.GONE);
			} else {
				holder.tv_needvip.setVisibility(View.VISIBLE);
				holder.tv_needvip.setText("Vip" + bf_level_id + "及以上专享");
			}
			// A cost of 6 or less gives the red background, and 7 or more gives purple.
			if (old_rmb <= 6) {
				holder.ll_fc_bg.setBackgroundResource(R.drawable.fc_bg_red);
			} else {
				holder.ll_fc_bg.setBackgroundResource(R.drawable.fc_bg_purple);
			}

			holder.ll_count.setVisibility(View.VISIBLE);
			ViewHelper.setViewValue(holder.iv, iv, getActivity());
			ViewHelper.setViewValue(holder.tv_title, title);
			ViewHelper.setViewValue(holder.tv_new_rmb, Integer.valueOf(old_rmb));
			ViewHelper.setViewValue(holder.tv_old_rmb, "上线日期：" + created_at);
			// client_id is handed to mClickListener and returned as o, then passed on to the
			// detail screen together with item "1".
			holder.ll_detail
					.setOnClickListener(new mClickListener(client_id,
							new mClickCallback() {
								@Override
								public void mOnClick(View v, Object o) {
									Intent i = new Intent();
									i.setClass(getActivity(),
											NewGameDetailActivity.class);
									i.putExtra("item", "1");
									i.putExtra("client_id", (String) o);
									startActivity(i);
								}
							}));
			return view;
		}
	}

	static class ViewHolder {
		ImageView iv;
		TextView tv_title;
		TextView tv_new_rmb;
		TextView tv_old_rmb;
		TextView tv_remain;
		Button btn_get;
		LinearLayout ll_detail;
		LinearLayout ll_count;
		LinearLayout ll_fc_bg;
		TextView tv_expect;
		TextView tv_needvip;
		TextView tv_le;
	}

	/**
	 * Example: with maxpage 3 and page 3, page becomes 4, which is at least 3 + 1, so code 50
	 * removes the footer and page goes back to 3. An empty list instead reloads page 1 as a full
	 * replace.
	 */
	public class MyOnLoadListener implements PullableListView.OnLoadListener {
		@Override
		public void onLoad(PullableListView pullableListView) {
			if (groupData.isEmpty()) {
				page = 1;
				refreshList(String.valueOf(page), 0);
			} else {
				page++;
				// page reaches 1 here only if it was 0, meaning nothing had been requested yet, so
				// it is loaded as a full replace.
				if (maxpage == 0 && page == 1) {
					refreshList(String.valueOf(page), 0);
				} else if (page >= maxpage + 1) {
					handler.sendEmptyMessage(50);
					page--;
				} else {
					refreshList(String.valueOf(page), 11);
				}
			}
		}
	}

	/**
	 * Pull-down refresh restarts from page 1 and replaces the list.
	 */
	private class MyPlvListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			page = 1;
			refreshList(String.valueOf(page), 0);
		}
	}

}
