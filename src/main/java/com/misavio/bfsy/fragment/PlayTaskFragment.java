/*
 * Shows a paged list of tasks fetched over HTTP. Pull-to-refresh reloads page one, and reaching
 * the list's end loads the next page. refreshList sends a GET whose reply arrives on the handler
 * with what 0 (replace the rows) or 11 (append them), and handMsg turns the JSON into maps in
 * groupData, which the adapter reads for every row. The page and maxpage fields are shared by the
 * load listener and handMsg, so the page limit is known only after a reply. Tapping a row opens a
 * detail screen for that row's client_id, and tapping the empty-state layout reloads page one.
 */
package com.misavio.bfsy.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.http.HttpRequestBuilder;
import com.misavio.bfsy.http.HttpUtil;
import com.misavio.bfsy.model.TaskListModel;
import com.misavio.bfsy.ui.NewGameDetailActivity;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SharedPreferencesHelper;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.PullToRefreshLayout;
import com.misavio.bfsy.view.PullableListView;

import java.util.List;
import java.util.Map;

public class PlayTaskFragment extends BaseFragment{
	private Handler handler;
	/**
	 * Each row is a key/value map; the adapter, click listener and load listener all read this one
	 * list, and handMsg is the only code that fills it.
	 */
	private List<Map<String, Object>> groupData = null;
	public MyAdapter adapter;
	private String account = "";
	/**
	 * Stays 0 until the first reply is parsed, and onLoad treats 0 as an unknown page count.
	 */
	private int maxpage = 0;
	private int page = 0;
	private PullableListView pullableListView;
	private PullToRefreshLayout refreshLayout;
	private LinearLayout null_layout;
	
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.fmt_firstcharge_list);
		initView();
	}
	
	private void initView() {
		handler = createHandler();
		// Must exist before the adapter is attached, since getCount reads its size.
		groupData = New.list();
		setNull();
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.pl);
		pullableListView = (PullableListView) findViewById(R.id.plv);
		refreshLayout.setOnRefreshListener(new MyPlvListener());
		pullableListView.setOnLoadListener(new MyOnLoadListener());
		adapter = new MyAdapter();
		pullableListView.setAdapter(adapter);
		pullableListView.setOnItemClickListener(new MyOnItemClick());
		
	}
	@Override
    public void onResume() {
		super.onResume();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
    }
	
	private void setNull() {
		null_layout = (LinearLayout) findViewById(R.id.null_layout);
		null_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				page = 1;
				refreshList(String.valueOf(page), 0);
			}
		});
	}

	private void showFmtView(){
    	if(groupData!=null&&!groupData.isEmpty()) {
			null_layout.setVisibility(View.GONE);
    	} else {
			null_layout.setVisibility(View.VISIBLE);
    	}
    }
	
	@SuppressLint("HandlerLeak")
	private Handler createHandler() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				 case 0:
					 handMsg(msg,false);
					 break;
				case 11:
					handMsg(msg,true);
					break;
				case 50: 
					pullableListView.removefoot();
					break;
				default:
					break;
				}
			}
		};
		return handler;
	}
	
	public void handMsg(Message msg,boolean isLoadMore) {
		String json = (String) msg.obj;
		TaskListModel gModels = New.parseInfo(json, TaskListModel.class);
		TaskListModel.Data gModel = gModels.data;
		// Integer division plus one: count 25 with items 10 gives 2 + 1 = 3, and count 20 with
		// items 10 also gives 3, so an exact multiple counts one extra page that onLoad will still
		// request. An items value of 0 would throw ArithmeticException.
		maxpage = gModel.pagination.count / gModel.pagination.items +1;
		// A fresh load replaces the rows and ends the pull-to-refresh animation, while an append
		// keeps the rows already shown.
		if (!isLoadMore) {
			groupData.clear();
			refreshLayout.refreshFinish(0);
		}
		for (TaskListModel.Data.Datas data : gModel.data) {
			Map<String, Object> map = New.map();
			map.put("id", data.id);
			map.put("client_id", data.client_id);
			map.put("title", data.title);
			map.put("titlepic", data.titlepic);
			map.put("size", data.size);
			map.put("downtotal", data.downtotal);
			map.put("content", data.content);
			map.put("downlink", data.downlink);
			map.put("coin", data.coin);
			map.put("status", data.status);
			groupData.add(map);
		}
		adapter.notifyDataSetChanged();
		pullableListView.finishLoading();
		showFmtView();
		// With only one page there is nothing more to load, so the footer is removed at once.
		if(maxpage == 1) {
			pullableListView.removefoot();
		}
	}

	public void refreshList(String page, final int msgwhat) {
		account = SharedPreferencesHelper.getString("username", "");
		// Page size is fixed at 10 per request, and the account parameter is added only when a
		// username is stored.
		HttpRequestBuilder params = new HttpRequestBuilder().url("https://api.example/v1/task/lists").addParams("page", page).addParams("items", "10");
		if(!account.equals("")){
			params.addParams("account", account);
		}
		// The reply is posted to handler with msgwhat as its what, which decides between replacing
		// and appending.
		HttpUtil.myRequest(params,HttpRequestBuilder.HttpMethod.GET, handler,
				msgwhat);
	}
	
	public class MyAdapter extends BaseAdapter{
		ViewHolder holder = null;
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
			if (convertView != null) {
				view = convertView;
				// Reused rows carry the ViewHolder set as their tag below, so child lookups run
				// only for newly inflated rows.
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getActivity(), R.layout.item_fmt_todaytask,
						null);
				holder = new ViewHolder();
				holder.iv = (ImageView) view.findViewById(R.id.iv);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.tv01 = (TextView) view.findViewById(R.id.tv01);
				holder.tv02 = (TextView) view.findViewById(R.id.tv02);
				holder.coin = (TextView) view.findViewById(R.id.coin);
				holder.status = (TextView) view.findViewById(R.id.status);
				view.setTag(holder);
			}
			
			ViewHelper.setViewValue(holder.iv, String.valueOf(groupData.get(pos)
					.get("titlepic")), getActivity());
			holder.title.setText(String.valueOf(groupData.get(pos).get("title")));
			// Joins the download total and the size into one line of text.
			String tv01 = String.valueOf(groupData.get(pos).get("downtotal")).concat("人下载\t\t").concat(String.valueOf(groupData.get(pos).get("size")));
			holder.tv01.setText(tv01);
			holder.tv02.setText(String.valueOf(groupData.get(pos).get("content")));
			holder.coin.setText(String.valueOf(groupData.get(pos).get("coin")));
			holder.status.setText(String.valueOf(groupData.get(pos).get("status")));
			
			return view;
		}

	}
	
	public class MyOnItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			if(groupData != null){
				// pos indexes groupData directly, since getItemId and getItem map list positions
				// one to one.
				String clientId = String.valueOf(groupData.get(pos).get("client_id"));
            	Intent i = new Intent();
            	i.putExtra("item", "4");
    			i.putExtra("client_id", clientId);
    			i.setClass(getActivity(), NewGameDetailActivity.class);
    			startActivity(i);
				
			}
		}
		
	}
	
	public class MyOnLoadListener implements PullableListView.OnLoadListener {

		@Override
		public void onLoad(final PullableListView pullableListView) {
			// With no rows yet, page one is requested as a replacing load.
			if (groupData.isEmpty()) {
				page = 1;
				refreshList(String.valueOf(page), 0);
			} else {
				// Trace: with maxpage 3 and page 3, page becomes 4 = maxpage + 1, so no request is
				// sent, the footer is removed and page returns to 3, and the next load repeats
				// this. Any other page is appended using what 11.
				page++;
				if (maxpage == 0 && page == 1) {
					refreshList(String.valueOf(page), 0);
				} else if (page == maxpage + 1 && maxpage != 0) {
					handler.sendEmptyMessage(50);
					page--;
				} else {
					refreshList(String.valueOf(page),11);
				}
			}
		}
	}
	
	private class MyPlvListener implements PullToRefreshLayout.OnRefreshListener{

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Resetting page makes the following loads count on from page 1.
			page=1;
			refreshList("1",0);
		}
		
	}

	static class ViewHolder{
		ImageView iv;
		TextView title;
		TextView tv01;
		TextView tv02;
		TextView coin;
		TextView status;
	}
}
