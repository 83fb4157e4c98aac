/*
 * Shows a paged list of task records for the username saved in shared preferences, loaded over
 * HTTP ten at a time. Pull-down refresh, pull-up load and a tap on the empty layout all go through
 * refreshList, which hands the response to the handler under a message code. The handler routes
 * code 0 to a full reload, 11 to an append and 50 to removing the footer. handMsg turns each
 * record into a map in the shared data list that the adapter reads from, while page and maxpage
 * track the paging position.
 */
package com.misavio.bfsy.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.http.HttpRequestBuilder;
import com.misavio.bfsy.http.HttpUtil;
import com.misavio.bfsy.model.TaskRecordModel;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SharedPreferencesHelper;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.PullToRefreshLayout;
import com.misavio.bfsy.view.PullableListView;

import java.util.List;
import java.util.Map;

/**
 * 任务记录
 */
public class TaskRecordFragment extends BaseFragment {
	/** 页码 */
	public int page = 0;// 表示页码
	/**
	 * Number of pages reported by the last response; stays 0 until the first response arrives.
	 */
	private int maxpage = 0;
	/** 自定义刷新组件 */
	private PullToRefreshLayout pl;
	/** 自定义刷新时的列表 */
	private PullableListView plv;
	public MyAdapter adapter;
	/** 列表数据源 */
	private List<Map<String, Object>> data = null;
	/** 不存在时显示的布局 */
	private LinearLayout null_layout;
	private String account = "";

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.fmt_firstcharge_list);
		initView();
	}

	private void initView() {
		data = New.list();
		null_layout = (LinearLayout) findViewById(R.id.null_layout);
		// Tapping the empty layout reloads from page 1 and replaces the list (code 0).
		this.null_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page = 1;
				refreshList(String.valueOf(page), 0);
			}
		});
		null_layout = (LinearLayout) findViewById(R.id.null_layout);
		pl = (PullToRefreshLayout) findViewById(R.id.pl);
		plv = (PullableListView) findViewById(R.id.plv);
		pl.setOnRefreshListener(new MyPlvListener());
		plv.setOnLoadListener(new MyOnLoadListener());
		adapter = new MyAdapter();
		plv.setAdapter(adapter);
	}

	/** 显示fmt界面 */
	private void showFmtView() {
		if (data != null && !data.isEmpty()) {
			null_layout.setVisibility(View.GONE);
		} else {
			null_layout.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		// The code passed to refreshList comes back here as msg.what and decides whether the list
		// is replaced or appended to.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 50:
				plv.removefoot();
				break;
			case 0:
				handMsg(msg, false);
				break;
			case 11:
				handMsg(msg, true);
				break;
			}
		};
	};

	/** 处理数据 */
	public void handMsg(Message msg, boolean isloadmore) {
		String json = (String) msg.obj;
		TaskRecordModel gModels = New.parseInfo(json, TaskRecordModel.class);
		TaskRecordModel.Data gModel = gModels.data;
		// Integer division plus one, so a count of 25 with 10 items per page gives 2 + 1 = 3.
		maxpage = gModel.pagination.count / gModel.pagination.items + 1;
		// Only a full reload empties the list and closes the pull-down spinner; an append keeps
		// the existing rows.
		if (!isloadmore) {
			data.clear();
			pl.refreshFinish(0);
		}
		for (TaskRecordModel.Data.Datas d : gModel.data) {
			Map<String, Object> map = New.map();
			map.put("titlepic", d.titlepic);
			map.put("content", d.content);
			map.put("coin", d.coin);
			map.put("created_at", d.created_at);
			data.add(map);
		}
		adapter.notifyDataSetChanged();
		plv.finishLoading();
		showFmtView();
		// A value of 1 means count was below items, so there is no next page and the loading
		// footer is removed at once.
		if (maxpage == 1) {
			plv.removefoot();// 去掉底部loading按钮
		}
	}

	public void refreshList(String page, int msgwhat) {
		account = SharedPreferencesHelper.getString("username", "");
		// With no saved username no request is sent; the spinners are closed and the empty layout
		// is shown for whatever data is already there.
		if (account.equals("")) {
			pl.refreshFinish(0);
			plv.finishLoading();
			showFmtView();
		} else {
			HttpRequestBuilder params = new HttpRequestBuilder()
					.url("http://tasks.example/v1/task/latest").addParams("account", account)
					.addParams("items", "10").addParams("page", page);
			// The items and page values must match the per-page size assumed when handMsg computes
			// maxpage.
			HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, msgwhat);
		}

	}

	/** 自定义刷新组件的数据源 */
	public class MyAdapter extends BaseAdapter {
		/**
		 * One holder field is shared by all rows and is reassigned on every getView call before it
		 * is used.
		 */
		ViewHolder holder = null;

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int pos) {
			return data.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = null;
			// Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getActivity(),
						R.layout.item_plv_taskrecord, null);
				holder = new ViewHolder();
				holder.titlepic = (ImageView) view.findViewById(R.id.titlepic);
				holder.content = (TextView) view.findViewById(R.id.content);
				holder.coin = (TextView) view.findViewById(R.id.coin);
				holder.created_at = (TextView) view
						.findViewById(R.id.created_at);
				view.setTag(holder);
			}
			// The stored timestamp is parsed with the full date-time pattern and printed again
			// with the date only.
			String created_at = T.millisecondToTime(T
					.TimeToMillisecond(
							String.valueOf(data.get(pos).get("created_at")),
							"yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd");
			ViewHelper.setViewValue(holder.titlepic,
					String.valueOf(data.get(pos).get("titlepic")),
					getActivity());
			holder.content.setText(String.valueOf(data.get(pos).get("content")));
			holder.coin.setText(String.valueOf(data.get(pos).get("coin")));
			holder.created_at.setText(created_at);
			return view;
		}
	}

	static class ViewHolder {
		ImageView titlepic;
		TextView content;
		TextView coin;
		TextView created_at;
	}

	/** 处理上拉加载的回调事件 */
	public class MyOnLoadListener implements PullableListView.OnLoadListener {
		public void onLoad(PullableListView pullableListView) {
			// 如果列表为空
			if (data.isEmpty()) {
				page = 1;
				refreshList(String.valueOf(page), 0);
			} else {
				page++;
				// 刷新后数据没有
				if (maxpage == 0 && page == 1) {
					refreshList(String.valueOf(page), 0);
				} else if (page == maxpage + 1 && maxpage != 0) {
					handler.sendEmptyMessage(50);
					page--;
				} else {
					refreshList(String.valueOf(page), 11);
				}
			}
		}
	}

	/* 设置刷新回调事件 */
	private class MyPlvListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			page = 1;
			refreshList(String.valueOf(page), 0);
		}
	}

}
