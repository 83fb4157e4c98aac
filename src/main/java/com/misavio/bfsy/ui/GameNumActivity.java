/*
 * Shows a paged list of games from a clients endpoint, filtered by one query parameter picked by
 * the intent's "type" extra, and either opens a tapped game or returns it to the caller as a
 * result. onCreate reads the extras, builds the list and fires the first load. Pulling down
 * reloads page 1, and reaching the last item asks for the next page through loadData, which shares
 * page, canLoadMore and isLoading with its callbacks. Each row is a map whose "model" DownloadBean
 * is passed to DownloadService, and while the activity is resumed a receiver hands download
 * broadcasts to DownLoadUtil together with the rows and adapter.
 */
package com.misavio.bfsy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.DownListAdapter;
import com.misavio.bfsy.bean.DownloadBean;
import com.misavio.bfsy.bean.HomeGameBean;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.download.DownLoadUtil;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.service.DownloadService;
import com.misavio.bfsy.utils.Jump;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshListView;

import java.util.List;
import java.util.Map;

public class GameNumActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Kept so anonymous listeners and callbacks can pass the activity as a Context.
	 */
	private GameNumActivity instance;
	private PullToRefreshListView lv;
	private DownListAdapter adapter;
	private View footer;
	private TextView tv_foot;
	private ImageView iv_back;

	// selects which query parameter loadData sends:
	// 0 listType, 1 genre, 2 character, 3 special_id, 4 keyword
	private int type = 0;
	private String title = null;

	/**
	 * Row maps shared by the adapter, the receiver and loadData; each row holds title, client_id,
	 * titlepic, msg, hasCard, versioncode, packagename, content, discount and model.
	 */
	private List<Map<String, Object>> groupData = null;
	private DownLoadUtil downLoadUtil;

	/**
	 * Registered in onResume and unregistered in onPause, so "xmw.bfsy.download" broadcasts only
	 * reach the list while the activity is in front; each one carries a DownloadBean under
	 * "model".
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("xmw.bfsy.download".equals(action)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					DownloadBean db = (DownloadBean) bundle.getSerializable("model");
					downLoadUtil.onDownload(db, groupData, adapter);
				}
			}
		}
	};
	/**
	 * Decides what a row click does: "normal" opens the game, while "sale_role" and "buy_role"
	 * return client_id and name with result codes 100 and 101 and close the activity.
	 */
	private String search_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_plv);
		instance = this;
		StatusBarCompat.compat(instance);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		search_type = getIntent().getStringExtra("search_type");
		// initData must run before loadData because it sets type, and initView must too because it
		// creates groupData, the list and the footer that the request and its callback use.
		initData();
		initView();
		loadData(false);
		downLoadUtil = new DownLoadUtil(instance);
	}

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		T.Statistics("02", "enter", "in_game_column");
		Intent intent = new Intent(instance, SearchGameActivity.class);
		intent.putExtra("type", "normal");
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("xmw.bfsy.download");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	private void initData() {
		type = getIntent().getIntExtra("type", 0);
		title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			title = "游戏列表";
		}
		setTitle(title);
		setRight(R.drawable.ic_one_search);
	}

	private void initView() {
		groupData = New.list();
		lv = (PullToRefreshListView) findViewById(R.id.plv);
		View parent=findViewById(R.id.ll_parent);
		parent.setBackgroundColor(getResColor(R.color.cut_line_gray_new));
		lv.setFocusable(false);
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv.setOnRefreshListener(this);

		adapter = new DownListAdapter(instance, groupData);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
									int position, long id) {
				// Clicks on the footer row added below the data, or after the rows were cleared,
				// give positions outside groupData and are ignored.
				if(groupData.size()==0)
					return;
				if (position >= groupData.size())
					return;
				String client_id = String.valueOf(groupData.get(position).get("client_id"));

				if(search_type.equals("normal")){
					T.Statistics("06", "enter", "in_clunmn_detail");
					Jump.game(instance,client_id,(String)groupData.get(position).get("discount"));
				}else if (search_type.equals("sale_role")) {
					Intent intent1 = new Intent();
					intent1.putExtra("client_id", client_id);
					intent1.putExtra("gamename", (String)groupData.get(position).get("title"));
					setResult(100,intent1);
					finish();
				}else if (search_type.equals("buy_role")) {
					Intent intent1 = new Intent();
					intent1.putExtra("client_id", client_id);
					intent1.putExtra("gamename", (String)groupData.get(position).get("title"));
					setResult(101,intent1);
					finish();
				}
			}
		});
		// The footer serves as both the loading indicator and the end-of-list message. It is shown
		// when the last item becomes visible and hidden when a request ends, unless no pages
		// remain.
		footer = LayoutInflater.from(instance).inflate(R.layout.pull_foot, null);
		tv_foot = (TextView) footer.findViewById(R.id.tv_foot);
		lv.getRefreshableView().addFooterView(footer);
		lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				footer.setVisibility(View.VISIBLE);
				loadData(true);
			}
		});
	}

	/**
	 * canLoadMore turns false once the server reports the current page at or past the total.
	 * isLoading stops a second load-more while one is in flight, since onLastItemVisible can fire
	 * repeatedly.
	 */
	private boolean canLoadMore = true;
	private boolean isLoading = false;


	/**
	 * Builds the query from the filter chosen by type plus page and items=10. A fresh load resets
	 * page to 1 and replaces the rows, and a load-more raises page and appends. Example: with page
	 * 2 shown, load-more sends page 3; if that fails, onFail sets page back to 2, so the next
	 * attempt asks for page 3 again.
	 */
	private void loadData(final boolean isLoadMore) {
		Map<String, Object> params = New.map();
		if (type == 0) {
			params.put("type", getIntent().getStringExtra("listType"));
		} else if (type == 1) {
			params.put("genre", getIntent().getStringExtra("genre"));
		} else if (type == 2) {
			params.put("character", getIntent().getStringExtra("character"));
		}else if(type==3){
			params.put("special_id", getIntent().getStringExtra("special_id"));
		}else if(type==4){
			params.put("keyword", getIntent().getStringExtra("name"));
		}
		if (isLoadMore) {
			if (!canLoadMore) {
				lv.onRefreshComplete();
				footer.setVisibility(View.GONE);
				return;
			} else if (isLoading) {
				return;
			} else {
				page++;
			}
		} else {
			page = 1;
		}
		params.put("page", page);
		params.put("items", 10);
		isLoading = true;
		new WKHttp().get("http://games.example/api/clients/v2").addParams("map", params).ok(new ZWKCallback() {
			@Override
			public void onSuccess(String result, int ret_code, String ret_msg) {
					isLoading = false;
					footer.setVisibility(View.GONE);
					HomeGameBean bean = New.parse(result, HomeGameBean.class);
					List<HomeGameBean.Data.DataInfo> datainfo = bean.getData().getDatainfo();
					int current = bean.getData().pagination.current;
					int total = bean.getData().pagination.total;
					// Example: current 3 with total 3 ends paging and leaves the footer showing
					// the end text; current 2 of 3 keeps load-more enabled.
					if (current >= total) {
						canLoadMore = false;
						footer.setVisibility(View.VISIBLE);
						tv_foot.setText("没有更多了~");
					} else {
						tv_foot.setText("加载中..");
						canLoadMore = true;
					}
					// Clearing only once the response arrives keeps the old rows on screen during
					// a pull-to-refresh.
					if (!isLoadMore) {
						groupData.clear();
					}
					if (datainfo != null && datainfo.size() > 0) {
						String str;
						Map<String, Object> map;
						for (HomeGameBean.Data.DataInfo data : datainfo) {
							// Entries with an empty name are skipped and never become rows.
							if (TextUtils.isEmpty(data.getId() + "") || TextUtils.isEmpty(data.getName())) {
								continue;
							}
							map = New.map();
							map.put("title", data.getName());
							map.put("client_id", data.getId());
							map.put("titlepic", data.getTitle_pic());
							str = data.getSize() + " | " + data.getGener();
							map.put("msg", str);
							map.put("hasCard", 0);
							map.put("versioncode",data.getVersioncode());
							map.put("packagename", data.getPackagename());
							map.put("content", data.getDescript());
							map.put("discount", data.getDiscount());
							// This bean is the object that DownloadService.update and the
							// receiver's DownLoadUtil.onDownload work with for the row.
							map.put("model", DownloadBean.create(data.getName(), data.getTitle_pic(), data.getSize(), "",
									data.getDown_url(), data.getId()));
							groupData.add(map);
						}
						lv.onRefreshComplete();
						// Every row, earlier pages included, is passed to DownloadService.update
						// before the adapter is notified.
						for (int i = 0; i < groupData.size(); i++) {
							DownloadService.update(instance,
									(DownloadBean) groupData.get(i).get("model"));
						}
						adapter.notifyDataSetChanged();
					} else {
						// An empty response still ends the refresh and redraws. On a fresh load
						// this shows an empty list, since the rows were cleared above.
						lv.onRefreshComplete();
						adapter.notifyDataSetChanged();
						T.toast("搜索有误，请输入正确的游戏名");
					}

			}

			@Override
			public void onFail(String hint, String errorCodeMsg) {
				isLoading = false;
				Log.e("fail ",hint);
				if (isLoadMore) {
					page--;
				}
				footer.setVisibility(View.GONE);
				lv.onRefreshComplete();
				// The retry listener given to showNull always restarts from page 1.
				showNull(groupData, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadData(false);
					}
				});
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(false);
	}

	/**
	 * Left empty because initView sets the mode to PULL_FROM_START; paging runs from
	 * onLastItemVisible instead.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	/**
	 * Last page requested; loadData sets it and onFail undoes a load-more increment.
	 */
	public int page = 1;
}
