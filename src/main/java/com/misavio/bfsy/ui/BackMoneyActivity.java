/*
 * Shows a paged, filterable list of games fetched from a remote catalogue and lets the user
 * download or install each one. Every query goes through refreshList, the pull-to-refresh listener
 * or the load-more listener, and each posts its JSON reply to one shared Handler. That handler
 * parses the reply into groupData, which MyAdapter renders. refreshList stores the active filter
 * in loadMoreTag and the lm_* fields so that later pages and refreshes repeat the same query.
 * Download state for each row comes from the local DownloadBean table, which also drives the badge
 * counting unfinished downloads.
 */
package com.misavio.bfsy.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import com.misavio.bfsy.App;
import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.Backmoney_gv_Adapter;
import com.misavio.bfsy.http.HttpRequestBuilder;
import com.misavio.bfsy.http.HttpUtil;
import com.misavio.bfsy.bean.DownloadBean;
import com.misavio.bfsy.model.GameDownListModel;
import com.misavio.bfsy.service.DownloadService;
import com.misavio.bfsy.utils.DatabaseHelper;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SharedPreferencesHelper;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.BadgeView;
import com.misavio.bfsy.view.MyListView;
import com.misavio.bfsy.view.PullToRefreshLayout;
import com.misavio.bfsy.view.PullableListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackMoneyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public int itemCount = 0;
	private TextView tv_search, tv_letter, tv_type, tv_new, tv_downloadcount;
	private EditText et_search;
	private GridView gv;
	private String[] letters;
	private String[] types, types_2;
	private MyAdapter adapter;
	private PullToRefreshLayout pl;
	private PullableListView plv;
	private Handler handler;
	/**
	 * Row data shared by handMsg, which fills it, and by MyAdapter and onItemClick, which read it;
	 * each map holds string keys such as "id", "tv_name", "downlink" and "first_charge".
	 */
	private List<Map<String, Object>> groupData;
	private List<DownloadBean> dbModels, loadingModel;
	private PopupWindow gv_popuWindow, popuWindow;
	private MyListView mlv;
	private View view, gview;
	private String name = null;
	private LinearLayout ll_right;
	private BadgeView badge = null;
	private TranslateAnimation myAnim;
	/**
	 * Last page requested; refreshList and pull-to-refresh reset it to 1, and load-more increments
	 * it before each request.
	 */
	private int page = 0;
	/**
	 * Page count derived from the latest reply in handMsg; it stays 0 until the first reply
	 * arrives, which onLoad uses to detect that nothing has loaded yet.
	 */
	private int maxpage = 0;
	/**
	 * Which single filter the current query uses (0 none, 1 name, 2 first letter, 3 genre, 4 sort
	 * order); the matching lm_* field holds its value so paging and refreshing can rebuild the
	 * request.
	 */
	public int loadMoreTag = 0;
	public String lm_name = null, lm_first_charter = null, lm_genre = null, lm_orderBy = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fmt_backmoney);
		setTitle("返利大厅");
		setLeft(R.drawable.back);
		if (!T.isHideDownload()) {
			setRight(R.drawable.ic_downtips);
		}
		initData();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!T.isHideDownload()) {
			if (badge != null) {
				refreshTip(false);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		if (!T.isHideDownload()) {
			startActivity(new Intent(this, MyGameActivity.class));
		}
	}

	private void initData() {
		name = getIntent().getStringExtra("name");
		dbModels = New.list();
		loadingModel = New.list();
		// Slides the badge in from 100 px to the left and settles it with a bounce over one
		// second; refreshTip replays it whenever the badge is shown.
		myAnim = new TranslateAnimation(-100, 0, 0, 0);
		myAnim.setInterpolator(new BounceInterpolator());
		myAnim.setDuration(1000);
	}

	/**
	 * The Handler must exist before any request is sent, because every request posts its reply to
	 * it; initPopupWindow runs last and reuses the same Handler through refreshList.
	 */
	private void initView() {
		handler = createHandler();
		groupData = New.list();
		adapter = new MyAdapter();
		et_search = (EditText) findViewById(R.id.etSearch);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_letter = (TextView) findViewById(R.id.tv_letter);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_new = (TextView) findViewById(R.id.tv_new);
		tv_downloadcount = (TextView) findViewById(R.id.tv_downloadcount);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		if (!T.isHideDownload()) {
			// The badge is created only when downloads are shown, so refreshTip, which
			// dereferences it, may only run under the same T.isHideDownload check.
			badge = new BadgeView(this, ll_right);
			badge.hide();
		}
		tv_search.setOnClickListener(this);
		tv_new.setOnClickListener(this);
		tv_downloadcount.setOnClickListener(this);
		tv_letter.setOnClickListener(new PopuOnClickListener());
		tv_type.setOnClickListener(new PopuOnClickListener());
		pl = (PullToRefreshLayout) findViewById(R.id.pl);
		plv = (PullableListView) findViewById(R.id.plv);
		plv.setAdapter(adapter);
		plv.setOnItemClickListener(this);
		pl.setOnRefreshListener(new MyPlvListener());
		plv.setOnLoadListener(new MyOnLoadListener());
		initPopupWindow();
	}

	// 初始化refresh数据
	public void initRefresh() {
		if (name != null) {
			refreshList(name, null, null, null, 1);
		} else {
			refreshList(null, null, null, null, 0);
		}
	}

	// 初始化popupwindow
	@SuppressWarnings({ "deprecation" })
	private void initPopupWindow() {
		types = new String[] { "a", "b", "c", "d", "e" };
		types_2 = new String[] { "角色", "卡牌", "策略", "养成", "模拟" };
		view = getLayoutInflater().inflate(R.layout.item_pw2_backmoney, null);
		mlv = (MyListView) view.findViewById(R.id.mlv);
		RelativeLayout rl_w = (RelativeLayout) view.findViewById(R.id.rl_w);
		// Sizes the genre menu to a quarter of the screen width taken from the "w" entry of
		// T.screensize.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((Integer) T.screensize(this).get("w") / 4, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl_w.setLayoutParams(params);
		mlv.setAdapter(new Backmoney_gv_Adapter(this, R.layout.item_mlv_pw, types_2));
		popuWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popuWindow.setFocusable(true);
		popuWindow.setOutsideTouchable(false);
		mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				if (!T.isFastClick()) {
					popuWindow.dismiss();
					// types holds the request codes and types_2 the labels shown in the menu; both
					// are indexed by the same position, so the two arrays must stay the same
					// length and order.
					refreshList(null, null, types[pos], null, 3);
				}
			}
		});
		letters = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
		gview = getLayoutInflater().inflate(R.layout.item_pw_gridview, null);
		gv = (GridView) gview.findViewById(R.id.gv);
		gv.setAdapter(new Backmoney_gv_Adapter(this, R.layout.item_pw_gridview_item, letters));
		gv_popuWindow = new PopupWindow(gview, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		gv_popuWindow.setFocusable(true);
		gv_popuWindow.setOutsideTouchable(false);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				gv_popuWindow.dismiss();
				// Filters by the tapped letter, e.g. position 2 sends first_charter "C" with tag
				// 2.
				refreshList(null, letters[pos], null, null, 2);
			}
		});
	}

	public Handler createHandler() {
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Code 0 replies replace the list, code 11 replies append a page; 51 means there
				// are no more pages and falls through to 404, so both remove the list footer.
				// Download-count replies arrive as code 12, which has no case here and are
				// ignored.
				case 0:
					handMsg(msg, false);
					break;
				case 11:
					handMsg(msg, true);
					break;
				case 51:
					plv.removefoot();
				case 404:
					plv.removefoot();
					break;
				}
			}
		};
		return handler;
	}

	/**
	 * Parses one page of results into groupData, notifies the adapter, and ends whichever refresh
	 * or load animation is running.
	 */
	public void handMsg(Message msg, boolean isloadMore) {
		String json = (String) msg.obj;
		final GameDownListModel gModel = New.parseInfo(json, GameDownListModel.class);
		// Integer division plus one; for example, a count of 25 with 10 items gives 25/10 + 1 = 3
		// pages.
		maxpage = gModel.data.pagination.count / gModel.data.pagination.items + 1;
		// A fresh query clears the old rows first, while load-more keeps them and appends below.
		if (!isloadMore) {
			groupData.clear();
		}
		for (GameDownListModel.Newdata.Datas data : gModel.data.data) {
			Map<String, Object> map = New.map();
			map.put("id", String.valueOf(data.id));
			map.put("tv_name", String.valueOf(data.title));
			map.put("iv", String.valueOf(data.titlepic));
			map.put("tv01", String.valueOf(data.downtotal + "次下载" + "\t\t" + data.size));
			map.put("tv02", data.content);
			map.put("size", data.size);
			map.put("downtotal", data.downtotal);
			map.put("downlink", data.downlink);
			map.put("first_charge", data.first_charge);
			map.put("packagename", data.packagename);
			groupData.add(map);
		}
		adapter.notifyDataSetChanged();

		if (!isloadMore) {
			pl.refreshFinish(0);
		}
		plv.finishLoading();
		// With a single page there is nothing more to load, so the footer is removed straight away
		// instead of waiting for a load-more attempt.
		if (maxpage == 1) {
			handler.sendEmptyMessage(51);
		}
	}

	/**
	 * Rebuilds loadingModel from every stored DownloadBean whose state is not 6 and shows that
	 * count on the badge, hiding the badge when the count is zero.
	 */
	public void refreshTip(boolean isdown) {
		loadingModel.clear();
		List<DownloadBean> databaseModels = DatabaseHelper.findAll(DownloadBean.class);
		for (DownloadBean model : databaseModels) {
			if (model.getState() != 6) {
				loadingModel.add(model);
			}
		}
		if (loadingModel.size() > 0) {
			badge.setText(String.valueOf(loadingModel.size()));
			// After a new download the animation always replays, to draw attention; on resume it
			// plays only if the badge was hidden, so an already visible badge just updates its
			// number.
			if (isdown) {
				badge.show(myAnim);
			} else {
				if (!badge.isShown()) {
					badge.show(myAnim);
				}
			}
		} else {
			if (badge.isShown()) {
				badge.hide();
			}
		}
		L.e("refresh tips！");
	}

	public void startDownLoad(DownloadBean thisModel, View v, String gameid) {
		L.e("非wifi下载=" + !SharedPreferencesHelper.getBoolean("is_only_wifi", false));
		// Downloads go ahead unless the "is_only_wifi" preference is set and Wi-Fi is not
		// connected; the preference defaults to false when it is missing.
		if (!SharedPreferencesHelper.getBoolean("is_only_wifi", false) || T.isWifiConnected()) {
			MobclickAgent.onEvent(BackMoneyActivity.this, "click BackMoneyActivity btn download");
			Intent intent = new Intent(BackMoneyActivity.this, DownloadService.class);
			intent.putExtra("tag", thisModel);
			intent.putExtra("model", thisModel);
			startService(intent);
			((TextView) v).setText("下载中");
			((TextView) v).setEnabled(false);
			downloadCountAdd(gameid);
			if (!T.isHideDownload()) {
				// The badge count is taken one second later rather than immediately after the
				// service is started.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshTip(true);
					}
				}, 1000);
			}
		} else {
			T.toast(BackMoneyActivity.this, "请在我的账户-设置，打开非WIFI环境下载!");
		}
	}

	/**
	 * Reports one download of the game to the statistics endpoint; the reply arrives as Handler
	 * code 12.
	 */
	private void downloadCountAdd(String id) {
		HttpRequestBuilder params = new HttpRequestBuilder().url("http://api.example/v1/statistics/clients/download").addParams("client_id", id);
		HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, 12);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			// trim() never returns null, so this branch always runs, and an empty box sends an
			// empty name filter.
			String gameName = et_search.getText().toString().trim();
			if (gameName != null) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("searchName", gameName);
				map.put("page", "BackMoneyActivity");
				MobclickAgent.onEvent(BackMoneyActivity.this, "search", map);
				refreshList(gameName, null, null, null, 1);
			} else {
				refreshList(null, null, null, null, 0);
			}
			break;
		case R.id.tv_new:
			// Sorting buttons reuse tag 4, with "created_at" for newest first and "downtotal" for
			// the download count.
			refreshList(null, null, null, "created_at", 4);
			break;
		case R.id.tv_downloadcount:
			refreshList(null, null, null, "downtotal", 4);
			break;
		}
	}

	/**
	 * Starts a new query at page 1 and records the filter in loadMoreTag and lm_*, so
	 * MyOnLoadListener and MyPlvListener repeat it for later pages and refreshes. Only the
	 * parameter that matches tag is sent, and each page holds 10 items.
	 */
	private void refreshList(String name, String first_charter, String genre, String orderBy, int tag) {
		page = 1;
		loadMoreTag = tag;
		lm_name = name;
		lm_first_charter = first_charter;
		lm_genre = genre;
		lm_orderBy = orderBy;
		HttpRequestBuilder params = new HttpRequestBuilder().url("http://api.example/v1/clients").addParams("items", "10").addParams("page", String.valueOf(page));
		switch (tag) {
		case 0:
			break;
		case 1:
			params.addParams("name", name);
			break;
		case 2:
			params.addParams("first_charter", first_charter);
			break;
		case 3:
			params.addParams("genre", genre);
			break;
		case 4:
			params.addParams("orderBy", orderBy);
			break;
		}
		HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (popuWindow.isShowing()) {
			popuWindow.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> v, View vv, int pos, long arg3) {
		if (!T.isFastClick()) {
			Intent i = new Intent();
			i.setClass(this, NewGameDetailActivity.class);
			i.putExtra("item", "0");
			// The row id saved by handMsg is passed on as the detail screen's "client_id".
			i.putExtra("client_id", String.valueOf(groupData.get(pos).get("id")));
			startActivity(i);
		}
	}

	/**
	 * Builds one row per groupData entry; the button state comes from a database lookup keyed by
	 * the game id, made on every bind.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groupData.size();
		}

		@Override
		public Object getItem(int position) {
			return groupData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(BackMoneyActivity.this, R.layout.plv_item_backmoney, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.iv = (ImageView) view.findViewById(R.id.iv);
				holder.tv01 = (TextView) view.findViewById(R.id.tv01);
				holder.tv02 = (TextView) view.findViewById(R.id.tv02);
				holder.tv02 = (TextView) view.findViewById(R.id.tv02);
				holder.tv_down = (TextView) view.findViewById(R.id.tv_down);
				holder.tv_hasgift = (TextView) view.findViewById(R.id.tv_hasgift);
				holder.tv_downstate = (TextView) view.findViewById(R.id.tv_downstate);
				holder.ll_downmsg_0 = (LinearLayout) view.findViewById(R.id.ll_downmsg_0);
				holder.ll_downmsg_1 = (LinearLayout) view.findViewById(R.id.ll_downmsg_1);
				holder.ll_d = (LinearLayout) view.findViewById(R.id.ll_d);
				holder.pb = (ProgressBar) view.findViewById(R.id.pb);
				holder.tv_pb = (TextView) view.findViewById(R.id.tv_pb);
				holder.rl_progress = (RelativeLayout) view.findViewById(R.id.rl_progress);
				view.setTag(holder);
			}
			final String gameid = String.valueOf(groupData.get(position).get("id"));
			final String packagename = String.valueOf(groupData.get(position).get("packagename"));
			final String tv_names = String.valueOf(groupData.get(position).get("tv_name"));
			final String downlink = String.valueOf(groupData.get(position).get("downlink"));
			final String game_size = String.valueOf(groupData.get(position).get("size"));
			final String game_downtotal = String.valueOf(groupData.get(position).get("downtotal"));
			String tv01 = String.valueOf(groupData.get(position).get("downtotal") + "次下载" + "\t\t" + groupData.get(position).get("size"));
			String tv02 = String.valueOf(groupData.get(position).get("tv02"));
			String iv = String.valueOf(groupData.get(position).get("iv"));
			ViewHelper.setViewValue(holder.iv, iv, BackMoneyActivity.this);
			holder.tv_name.setText(tv_names);
			holder.tv01.setText(tv01);
			holder.tv02.setText(tv02);
			if (String.valueOf(groupData.get(position).get("first_charge")).equals("1")) {
				holder.tv_hasgift.setVisibility(View.VISIBLE);
			} else {
				holder.tv_hasgift.setVisibility(View.GONE);
			}

			DownloadBean mModel = null;
			try {// 查询相关游戏
				// Looks up a local download record whose mgameid matches this row's game id; null
				// means the game was never queued.
				mModel = (DownloadBean) App.getInstance().getDatabase().findFirst(Selector.from(DownloadBean.class).where("mgameid", "=", gameid));
			} catch (DbException e) {
				// A DbException here is treated as a changed table layout: the DownloadBean table
				// is dropped and the row is drawn as if no record existed.
				try {
					L.e("表有更新，直接删除之前的！");
					App.getInstance().getDatabase().dropTable(DownloadBean.class);
				} catch (DbException e1) {
					e1.printStackTrace();
				}
			}

			holder.ll_downmsg_0.setVisibility(View.VISIBLE);
			holder.ll_downmsg_1.setVisibility(View.GONE);
			if (!T.isHideDownload()) {
				holder.ll_d.setVisibility(View.VISIBLE);
			} else {
				holder.ll_d.setVisibility(View.INVISIBLE);
			}

			if (dbModels != null) {
				holder.tv_down.setEnabled(true);
				if (mModel != null) {
					// db有该游戏
					L.e("数据库有对应的游戏");
					holder.tv_down.setText("下载中");
					holder.tv_down.setEnabled(false);
					// Any stored record shows a disabled "downloading" button unless its state is
					// 4, which switches the button to an install action using the stored file
					// path.
					if (mModel.getState() == 4) {
						holder.tv_down.setText("安装");
						holder.tv_down.setEnabled(true);
						holder.tv_down.setOnClickListener(new MyClickListener1(mModel, 0));
					}
				} else {
					holder.tv_down.setText("下载");
					// Integer.parseInt throws on a non-numeric id, so ids from the server must be
					// numeric for the download button to work.
					DownloadBean thisModel = DownloadBean.create(tv_names, iv, game_size, game_downtotal, downlink, Integer.parseInt(gameid));
					holder.tv_down.setOnClickListener(new MyClickListener(thisModel, gameid, packagename));
				}
			} else {
				T.toast(BackMoneyActivity.this, "获取数据失败");
			}
			return view;
		}

		public class MyClickListener implements View.OnClickListener {

			private DownloadBean thisModel;
			private String gameid, packagename;

			public MyClickListener(DownloadBean dm, String id, String pckname) {
				thisModel = dm;
				gameid = id;
				packagename = pckname;
			}

			@Override
			public void onClick(final View vv) {
				// If the package is already installed, a dialog asks first, and only its first
				// button (position 0) starts the download; any button closes the dialog.
				if (T.checkIsAppInstall(BackMoneyActivity.this, packagename)) {
					final DialogHelper.ThreeButtonDialog d = new DialogHelper.ThreeButtonDialog(BackMoneyActivity.this, "提示", "去下载", "下次再说");
					d.setMessage("该游戏本地已安装，是否继续下载？");
					d.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {
						@Override
						public void onClick(View v, int position) {
							if (position == 0) {
								startDownLoad(thisModel, vv, gameid);
							}
							d.dismiss();
						}
					});
					d.show();
				} else {
					startDownLoad(thisModel, vv, gameid);
				}
			}
		}

		/**
		 * Tag 0 installs the downloaded file from its path and tag 1 opens the installed app by
		 * package name.
		 */
		public class MyClickListener1 implements View.OnClickListener {

			private DownloadBean thisModel;
			private int tag;

			public MyClickListener1(DownloadBean dm, int _tag) {
				thisModel = dm;
				tag = _tag;
			}

			@Override
			public void onClick(View v) {
				switch (tag) {
				case 0:// 安装
					T.install(BackMoneyActivity.this, thisModel.getPath());
					break;
				case 1:// 打开
					T.openApplication(BackMoneyActivity.this, thisModel.getPackageName());
					break;

				}
			}
		}
	}

	static class ViewHolder {
		TextView tv_name, tv01, tv02, tv_down, tv_hasgift, tv_downstate, tv_pb;
		ImageView iv;
		LinearLayout ll_downmsg_0, ll_downmsg_1, ll_d;
		ProgressBar pb;
		RelativeLayout rl_progress;
	}

	static class ViewHolder_PW {
		TextView tv;
	}

	/**
	 * Requests the next page with the stored filter and posts the reply as code 11, so handMsg
	 * appends instead of replacing.
	 */
	public class MyOnLoadListener implements PullableListView.OnLoadListener {

		@Override
		public void onLoad(PullableListView pullableListView) {
			page += 1;
			// Before any reply, page moves from 0 to 1 and maxpage is still 0, so the first load
			// runs the initial query instead of asking for a later page.
			if (page == 1 && maxpage == 0) {
				initRefresh();
			} else {
				// Stepping past the last page only removes the footer and undoes the increment;
				// for example, with maxpage 3 and page 3, the next load makes page 4, which equals
				// 3 + 1, so page goes back to 3.
				if (page == maxpage + 1 && maxpage != 0) {
					handler.sendEmptyMessage(51);
					page -= 1;
				} else {
					HttpRequestBuilder params = new HttpRequestBuilder().url("http://api.example/v1/clients").addParams("items", "10").addParams("page", String.valueOf(page));
					switch (loadMoreTag) {
					case 0:
						break;
					case 1:
						params.addParams("name", lm_name);
						break;
					case 2:
						params.addParams("first_charter", lm_first_charter);
						break;
					case 3:
						params.addParams("genre", lm_genre);
						break;
					case 4:
						params.addParams("orderBy", lm_orderBy);
						break;
					}
					HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, 11, 999);

				}
			}
		}
	}

	public class PopuOnClickListener implements View.OnClickListener {
		@SuppressWarnings({ "deprecation" })
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_letter:
				// Both menus get a fully transparent background before they are shown below the
				// tapped label.
				ColorDrawable cd1 = new ColorDrawable(0x00000000);
				gv_popuWindow.setBackgroundDrawable(cd1);
				gv_popuWindow.showAsDropDown(v, 0, 0);
				break;
			case R.id.tv_type:
				// The genre label toggles its menu, while the letter label always opens the grid.
				if (popuWindow.isShowing()) {
					popuWindow.dismiss();
				} else {
					ColorDrawable cd = new ColorDrawable(0x00000000);
					popuWindow.setBackgroundDrawable(cd);
					popuWindow.showAsDropDown(v, 0, 0);
				}
				break;
			}
		}
	}

	/**
	 * Pull-to-refresh reloads page 1 with the stored filter and posts the reply as code 0, which
	 * replaces the rows and ends the refresh animation in handMsg.
	 */
	private class MyPlvListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			page = 1;
			HttpRequestBuilder params = new HttpRequestBuilder().url("http://api.example/v1/clients").addParams("items", "10").addParams("page", String.valueOf(page));
			switch (loadMoreTag) {
			case 0:
				break;
			case 1:
				params.addParams("name", lm_name);
				break;
			case 2:
				params.addParams("first_charter", lm_first_charter);
				break;
			case 3:
				params.addParams("genre", lm_genre);
				break;
			case 4:
				params.addParams("orderBy", lm_orderBy);
				break;
			}
			HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, 0);
		}
	}
}
